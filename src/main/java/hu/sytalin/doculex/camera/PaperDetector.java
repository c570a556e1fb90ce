/*
 * Finds the outline of a sheet of paper in camera preview frames and draws feedback onto each
 * frame. imageProcessing is the per-frame entry point. It shrinks the frame and runs blur,
 * adaptive threshold, Canny and dilation. It then keeps the largest convex four-corner contour
 * with near-right, near-equal corners, and processSquares holds that result briefly across frames
 * where detection fails. filterGUISquare averages the new corners with the previous displayed
 * ones, and drawBorderLines scores them, draws them scaled back up and sends a hint message to the
 * listener. Tracked corners stay in downscaled coordinates and are scaled by the static
 * scaleDownFactor when drawn, exported by getBorderOfPaper or checked for degeneracy.
 */
package hu.sytalin.doculex.camera;

import android.graphics.Color;
import android.hardware.Camera;

import com.alvetor.basestarter.BaseApp;
import com.alvetor.basestarter.async.SafeAsyncTask;

import hu.sytalin.doculex.R;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

import timber.log.Timber;

public class PaperDetector {

    /**
     * Polygon approximation tolerance as a fraction of the contour perimeter; a 400 px perimeter
     * gives an epsilon of 8 px.
     */
    private static final double ARCLENGTH_FACTOR = 0.02;
    /**
     * Minimum polygon area in downscaled pixels; on a 128x72 detection image (9216 px) that is
     * about 11% of the frame.
     */
    private static final int AREA_THRESHOLD = 1000;
    /**
     * Largest accepted absolute corner cosine, so checked corners must lie between about 78.5 and
     * 101.5 degrees.
     */
    private static final double COSINE_THRESHOLD = 0.2;

    /**
     * Candidates covering this fraction of the detection image or more are rejected.
     */
    private static final double AREA_PERCENTAGE = 0.85;

    private static final boolean DEBUG_MODE = false;

    private static final int P_SYNC_MODE = 5366;
    @SuppressWarnings("unused")
    private static final int P_ASYNC_MODE = 455;
    private static final int PROCESSING_MODE = DEBUG_MODE ? P_ASYNC_MODE : P_SYNC_MODE;
    /**
     * While true, imageProcessing skips detection and only redraws from the tracked corners; the
     * task callbacks reset it to false.
     */
    private boolean isImageProcessing = false;

    /**
     * Milliseconds for which the last detected corners are still used after detection starts
     * failing.
     */
    private static final long DETECTION_TIME_LIMIT = 170;

    /**
     * Frame centre and guide-grid cell size; both cell dimensions use height/5, so cells are
     * square (1280x720 gives centre 640,360 and cell 144).
     */
    private final int mDisplayCenterX;
    private final int mDisplayCenterY;
    private final int mGuideLineCellW;
    private final int mGuideLineCellH;

    /**
     * Static, so each constructor overwrites it for every instance; integer division width/128
     * turns 1280 into 10, so detection runs on 128x72.
     */
    private static double scaleDownFactor = 5;

    private IHelperMessage helperMessageListener;

    private final Camera.Size camSize;

    public boolean isPerfectPosition() {
        return isPerfectPosition;
    }

    /**
     * Recomputed only when drawBorderLines has four corners; otherwise it keeps its value from the
     * last such frame.
     */
    private boolean isPerfectPosition = false;

    /**
     * Scratch images reused every frame: blurred colour, grayscale, binary threshold, the edge map
     * that findContours reads, and the masked grayscale for the second pass.
     */
    private final Mat blurred;
    private final Mat gray;
    private final Mat gray_temp;
    private final Mat gray2_temp;
    private final Mat threshold;

    private final Mat mask;

    /**
     * Both lists are cleared at the start of detectSquare; the index getsquare returns points into
     * squares.
     */
    private final List<MatOfPoint> contours;
    private final List<MatOfPoint> squares;

    private long lastSeenPaperTime = 0;
    /**
     * An empty Mat means nothing is tracked. The processor set holds the latest accepted raw
     * corners, and the GUI set holds their running average.
     */
    private MatOfPoint2f lastTrackedSquarePointsForImageProcessor = new MatOfPoint2f();
    private MatOfPoint2f lastTrackedSquarePointsForGUI = new MatOfPoint2f();

    public PaperDetector(Camera.Size camSize) {
        this.mDisplayCenterX = camSize.width/2;
        this.mDisplayCenterY = camSize.height/2;
        this.mGuideLineCellW = camSize.height/5;
        this.mGuideLineCellH = camSize.height/5;
        PaperDetector.scaleDownFactor = camSize.width/128;
        this.camSize = camSize;

        this.blurred = new Mat();
        this.gray = new Mat();
        this.gray_temp = new Mat();
        this.gray2_temp = new Mat();
        this.threshold = new Mat();

        this.mask = new Mat();

        contours = new ArrayList<>();
        squares = new ArrayList<>();
    }

    /**
     * Runs detection synchronously on the caller's thread unless the flag is set. It then always
     * smooths and draws the tracked outline and grid into src in place and returns the same Mat.
     */
    public Mat imageProcessing(Mat src) {
        if(!isImageProcessing) {
            processing(src);
        }
        drawBorderLines(src, filterGUISquare(lastTrackedSquarePointsForImageProcessor));
        drawGuideLines(src);
        return src;
    }

    /**
     * Copies the frame so the caller may reuse its buffer, runs detection in the background and
     * clears the busy flag whether the work succeeds or throws.
     */
    private class ImageProcessingTask extends SafeAsyncTask<Void, Void, Void> {

        private final Mat src;
        public ImageProcessingTask(Mat src) {
            this.src = new Mat();
            src.copyTo(this.src);
        }

        @Override
        protected Void doWorkInBackground(Void... params) {
            processing(src);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            super.onSuccess(aVoid);
            isImageProcessing = false;
        }

        @Override
        protected void onException(Exception e) {
            super.onException(e);
            Timber.e(e, "ImageProcessing Exception");
            isImageProcessing = false;
        }
    }

    /**
     * Get the points of the square in the source image
     * @param original Original image from OpenCV
     * @return A MatOfPoint object containing the square
     */
    public MatOfPoint detectSquare(Mat original) {
        // Clearing first keeps earlier frames' contours and candidates out of this frame's result.
        contours.clear();
        squares.clear();
        // blur will enhance edge detection
        Imgproc.GaussianBlur(original, blurred, new Size(5, 5), 1.5);
        blurred.copyTo(gray_temp);
        Imgproc.cvtColor(gray_temp, gray_temp, Imgproc.COLOR_RGB2GRAY);
        // With C = -10 a pixel turns white only where it is more than 10 above its
        // Gaussian-weighted 89x89 neighbourhood mean, which isolates locally bright areas such as
        // paper.
        Imgproc.adaptiveThreshold(gray_temp, threshold, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 89, -10);
        // Edges in a binary image are full 0/255 jumps, so low Canny thresholds are enough.
        Imgproc.Canny(threshold, gray, 20, 30);
        // A 2x2 dilation bridges one-pixel gaps so paper edges form closed contours.
        Imgproc.dilate(gray, gray, Mat.ones(new Size(2, 2), CvType.CV_8U));

        int detected = getsquare(original);
        if (detected == -1) {
            // Dividing 255 by the binary image gives 1 where it is white and 0 where it is black,
            // because OpenCV yields 0 on division by zero; the product keeps gray values only
            // inside bright regions.
            Core.divide(255.0, threshold, mask);
            Core.multiply(gray_temp, mask, gray2_temp);
            // The second pass uses lower Canny thresholds and a larger 4x4 dilation to catch
            // fainter, broken edges.
            Imgproc.Canny(gray2_temp, gray, 9, 11);

            Imgproc.dilate(gray, gray, Mat.ones(new Size(4, 4), CvType.CV_8U));

            detected = getsquare(original);
        }

        // getsquare returns -1 only when squares is empty, so the index used here is always valid.
        if (!squares.isEmpty()) {
            return squares.get(detected);
        } else {
            return new MatOfPoint();
        }
    }

    /**
     * Divides the frame size by scaleDownFactor (1280x720 / 10 = 128x72), detects on the small
     * copy and passes the corners to processSquares still in downscaled coordinates.
     */
    private Void processing(Mat src) {
        // Downscale before detection
        Mat src_smaller = new Mat();
        Imgproc.resize(src, src_smaller, new Size(src.width() / scaleDownFactor, src.height() / scaleDownFactor));
        MatOfPoint sq = detectSquare(src_smaller);
        src_smaller.release();

        // When no square is found this has zero rows, which sends processSquares into its miss
        // branch.
        MatOfPoint2f square2f = new MatOfPoint2f(sq.toArray());
        processSquares(square2f);

        return null;
    }

    /**
     * Scans every contour in the edge map and accepts only convex polygons with exactly four
     * vertices whose area exceeds the threshold, whose checked corners pass the cosine tests and
     * that fill under 85% of the image. It returns the index of the largest accepted polygon, or
     * -1.
     */
    private int getsquare(Mat original) {
        // RETR_LIST returns every contour without hierarchy, so nested outlines such as both sides
        // of a thick edge are all tested.
        Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint2f approxCurve = new MatOfPoint2f();
        MatOfPoint2f contour2f = new MatOfPoint2f();
        MatOfPoint approxCurveInt = new MatOfPoint();
        // For each contour found
        for (int i = 0; i < contours.size(); i++) {

            // Convert contours from MatOfPoint to MatOfPoint2f
            MatOfPoint contour = contours.get(i);
            contour.convertTo(contour2f, CvType.CV_32FC2);
            // Approximate the contour with a polygon
            double arcLen = Imgproc.arcLength(contour2f, true) * ARCLENGTH_FACTOR;
            Imgproc.approxPolyDP(contour2f, approxCurve, arcLen, true);
            // Convert back to MatOfPoint
            approxCurve.convertTo(approxCurveInt, CvType.CV_32S);
            // Area is measured on the float polygon, while isContourConvex is given the integer
            // copy.
            if (Math.abs(Imgproc.contourArea(approxCurve)) > AREA_THRESHOLD && approxCurve.rows() == 4 && Imgproc.isContourConvex(approxCurveInt)) {
                double maxCosine = 0.0;
                double firstCosine = 0;
                boolean hasUnequalCorners = false;
                Point[] points = approxCurve.toArray();
                // The vertex is points[j-1], so j = 2, 3, 4 tests the corners at points[1],
                // points[2] and points[3]; the corner at points[0] is not tested.
                for (int j = 2; j < 5; j++) {
                    double cosine = Math.abs(findAngle(points[j % 4], points[j - 2], points[j - 1]));
                    if (j == 2) {
                        // The first tested corner is the reference that the other two must stay
                        // within 0.05 of.
                        firstCosine = cosine;
                    } else {
                        // A cosine more than 0.05 away from the first corner's sets hasUnequalCorners,
                        // and the shape is then rejected.
                        if (cosine > (firstCosine + 0.05) || cosine < (firstCosine - 0.05)) {
                            hasUnequalCorners = true;
                        }
                    }

                    maxCosine = Math.max(maxCosine, cosine);
                }

                if (maxCosine < COSINE_THRESHOLD) {
                    MatOfPoint square = new MatOfPoint();
                    approxCurve.convertTo(square, CvType.CV_32S);
                    // Area over pixel count; a 128x72 image has 9216 pixels, so an 8000 px polygon
                    // gives 0.87 and is dropped.
                    double percent = Imgproc.contourArea(approxCurve) / original.total();
                    if (percent < AREA_PERCENTAGE && !hasUnequalCorners) {
                        squares.add(square);
                    }
                }
            }
        }

        // Picks the largest area; on equal areas the earlier candidate is kept.
        int k = 0;
        double maxArea = 0;
        for (int i = 0; i < squares.size(); i++) {
            double curArea = Math.abs(Imgproc.contourArea(squares.get(i)));
            if (curArea > maxArea) {
                k = i;
                maxArea = curArea;
            }
        }

        return squares.isEmpty() ? -1 : k;
    }

    // Helper function to find a cosine of angle between vectors
    // from pt2 to pt0 and from pt2 to pt1
    public double findAngle(Point pt0, Point pt1, Point pt2) {
        double dx1 = pt0.x - pt2.x;
        double dy1 = pt0.y - pt2.y;
        double dx2 = pt1.x - pt2.x;
        double dy2 = pt1.y - pt2.y;
        // The 1e-10 term avoids dividing by zero when a vector has zero length, giving 0 instead.
        // Perpendicular vectors give 0, and parallel ones give 1 or -1.
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Uses the same three vertices as getsquare and needs at least four points; drawBorderLines
     * calls it only when rows == 4.
     */
    public double getMaxCosineFromSquare(MatOfPoint2f approxCurve) {
        double maxCosine = 0;

        Point[] points = approxCurve.toArray();
        for (int j = 2; j < 5; j++) {
            double cosine = Math.abs(findAngle(points[j % 4], points[j - 2], points[j - 1]));
            maxCosine = Math.max(maxCosine, cosine);
        }

        return maxCosine;
    }

    /**
     * On the first call it stores and returns the input unchanged. Afterwards it matches each
     * previous corner with its nearest new corner and stores the midpoint, so a corner at (10,10)
     * that moves to (14,12) is shown at (12,11). It returns an empty Mat when the first smoothed
     * corners coincide.
     */
    private MatOfPoint2f filterGUISquare(MatOfPoint2f approxCurve) {
        if(lastTrackedSquarePointsForGUI.rows() == 0) {
            // Stores the same Mat object rather than a copy.
            lastTrackedSquarePointsForGUI = approxCurve;
            return approxCurve;
        }

        MatOfPoint2f nearestNewCorners = sortSecondSquarePointsNearestToFirstForInterpolate(lastTrackedSquarePointsForGUI, approxCurve);

        MatOfPoint2f smoothedPoints = new MatOfPoint2f();

        for (int i = 0; i < nearestNewCorners.rows(); i++) {
            if(lastTrackedSquarePointsForGUI.get(i, 0) == null) {
                continue;
            }

            double[] point = {(lastTrackedSquarePointsForGUI.get(i, 0)[0] + nearestNewCorners.get(i, 0)[0])/2,(lastTrackedSquarePointsForGUI.get(i, 0)[1] + nearestNewCorners.get(i, 0)[1])/2};
            MatOfPoint2f middlePoint = new MatOfPoint2f(createPoint(point));
            smoothedPoints.push_back(middlePoint);
        }

        // Storing the average makes the next frame smooth against it, so old positions fade by
        // half each frame.
        lastTrackedSquarePointsForGUI = smoothedPoints;

        return (isCornersInDifferentPositions(smoothedPoints))? lastTrackedSquarePointsForGUI : new MatOfPoint2f();
    }

    /**
     * The result follows firstSquare's corner order; two first corners may pick the same second
     * corner.
     */
    private MatOfPoint2f sortSecondSquarePointsNearestToFirstForInterpolate(MatOfPoint2f firstSquare, MatOfPoint2f secondSquare) {
        MatOfPoint2f sortedPoints = new MatOfPoint2f();

        for (int i = 0; i < firstSquare.rows(); i++) {
            Point firstSquarePoint = createPoint(firstSquare.get(i, 0));
            int index = findNearestPointIndexInSquare(firstSquarePoint, secondSquare);

            MatOfPoint2f point = new MatOfPoint2f(createPoint(secondSquare.get(index, 0)));
            sortedPoints.push_back(point);
        }

        return sortedPoints;
    }

    /**
     * Linear search; on equal distances the lower index wins, and null points never win because
     * distance returns Double.MAX_VALUE.
     */
    private int findNearestPointIndexInSquare(Point point, MatOfPoint2f square) {
        double minDist = distance(point, createPoint(square.get(0, 0)));
        int minIndex = 0;
        for (int i = 1; i < square.rows(); i++) {
            double dist = distance(point, createPoint(square.get(i, 0)));
            if (dist < minDist) {
                minDist = dist;
                minIndex = i;
            }
        }

        return minIndex;
    }

    private double distance(Point p1, Point p2) {
        if (p1 != null && p2 != null) return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
        else                          return Double.MAX_VALUE;
    }

    /**
     * mat is the full-size frame, so dividing each side by scaleDownFactor gives the detection
     * image's area (1280x720 / 10 gives 9216); a square of 4608 then yields 0.5.
     */
    private double getOpenCVResizedImageAreaPercentWithSquare(Mat mat, MatOfPoint2f square) {
        double matArea = mat.width()/scaleDownFactor * (mat.height()/scaleDownFactor);
        double sqArea = Math.abs(Imgproc.contourArea(square));
        return sqArea/matArea;
    }

    /**
     * Points are in downscaled coordinates, so the 200 px offset is in that space too. Takes the
     * cosine at a point 200 px below the edge start, between the directions to both edge ends, and
     * tells whether it lies in [0.73, 0.99).
     */
    private boolean isPageStanding(Point p1, Point p2, Point p3) {

        double a;
        // Measure the longer edge against a vertical reference point
        if ((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y)
                > (p3.x - p2.x) * (p3.x - p2.x) + (p3.y - p2.y) * (p3.y - p2.y)) {
            Point vertical = new Point(p1.x, p1.y);
            vertical.y += 200;
            a = Math.abs(findAngle(p1, p2, vertical));
        } else {
            Point vertical = new Point(p2.x, p2.y);
            vertical.y += 200;
            a = Math.abs(findAngle(p2, p3, vertical));
        }

        // A cosine from 0.73 to just under 0.99 means the angle at that lower point is between
        // about 8 and 43 degrees.
        return a >= 0.73f && a < 0.99f;
    }

    /**
     * With four corners the frame starts as perfect, and each failed check clears that and
     * replaces the message. The checks are a corner cosine above 0.08 (more than about 4.6 degrees
     * off square), a failed isPageStanding and a fill under half the frame. The last failing check
     * sets the message shown, and the listener gets a message on every call.
     */
    private void drawBorderLines(Mat mat, MatOfPoint2f approxCurve2f) {

        String helperMessage = null;

        int rows = approxCurve2f.rows();
        if(rows == 4) {
            double maxCosine = getMaxCosineFromSquare(approxCurve2f);
            double areaRatio = getOpenCVResizedImageAreaPercentWithSquare(mat, approxCurve2f);

            isPerfectPosition = true;

            if(maxCosine > 0.08) {
                isPerfectPosition = false;
                helperMessage = BaseApp.getAppString(R.string.camera_position_orthogonal_message);
            }

            List<Point> aPoints = approxCurve2f.toList();
            boolean pageStanding = isPageStanding(aPoints.get(0), aPoints.get(1), aPoints.get(2));
            if(!pageStanding) {
                isPerfectPosition = false;
                helperMessage = BaseApp.getAppString(R.string.camera_position_parallelEdges_message);
            }

            if(areaRatio < 0.5f) {
                isPerfectPosition = false;
                helperMessage = BaseApp.getAppString(R.string.camera_position_nearer_message);
            }

            // Corners are scaled back to frame coordinates for drawing, e.g. (12,7) with factor 10
            // becomes (120,70).
            Point p1 = createResizedPoint(approxCurve2f.get(0, 0));
            Point p2 = createResizedPoint(approxCurve2f.get(1, 0));
            Point p3 = createResizedPoint(approxCurve2f.get(2, 0));
            Point p4 = createResizedPoint(approxCurve2f.get(3, 0));

            if(helperMessage == null) {
                helperMessage = BaseApp.getAppString(R.string.camera_position_notthing_message);
            }

            // When every check passes, the perfect-position text replaces any earlier message.
            if (isPerfectPosition) {
                helperMessage = BaseApp.getAppString(R.string.camera_position_perfect_message);
            }

            if(p1 != null && p2 != null && p3 != null && p4 != null) {
                // Alpha is dropped; the colour goes into the Scalar in R, G, B order.
                final Scalar color = getScalarFromColor(BaseApp.getAppColor(isPerfectPosition? R.color.border_line_hit_color : R.color.border_line_found_color));
                Imgproc.line(mat, p1, p2, color, 5);
                Imgproc.line(mat, p2, p3, color, 5);
                Imgproc.line(mat, p3, p4, color, 5);
                Imgproc.line(mat, p4, p1, color, 5);
            }
        } else {
            helperMessage = BaseApp.getAppString(R.string.camera_position_notthing_message);
        }

        if(helperMessageListener != null) {
            helperMessageListener.onMessageReceived(helperMessage);
        }
    }

    /**
     * Lines sit half a cell either side of the centre and then every cell outward, so the centre
     * falls mid-cell. For 1280x720 and cell 144, vertical lines are at 712, 856, 1000, 1144 and
     * 568, 424, 280, 136, and horizontal lines at 432, 576 and 288, 144. The colour's alpha is
     * dropped, so the lines are opaque gray.
     */
    private void drawGuideLines(Mat mat) {
        Scalar color = getScalarFromColor(Color.argb(128, 128, 128, 128));
        for (int i = 0; i < mDisplayCenterX/mGuideLineCellW; i++) {
            int right = mDisplayCenterX+mGuideLineCellW/2+mGuideLineCellW*i;
            Imgproc.line(mat, new Point(right, 0), new Point(right, mat.height()), color, 1);
            int left = mDisplayCenterX-mGuideLineCellW/2-mGuideLineCellW*i;
            Imgproc.line(mat, new Point(left, 0), new Point(left, mat.height()), color, 1);
        }

        for (int i = 0; i < mDisplayCenterY/mGuideLineCellH; i++) {
            int below = mDisplayCenterY+mGuideLineCellH/2+mGuideLineCellH*i;
            Imgproc.line(mat, new Point(0, below), new Point(mat.width(), below), color, 1);
            int above = mDisplayCenterY-mGuideLineCellH/2-mGuideLineCellH*i;
            Imgproc.line(mat, new Point(0, above), new Point(mat.width(), above), color, 1);
        }
    }

    //Framesize
    public Size getFrameSize() {
        return new Size(camSize.width, camSize.height);
    }

    //Border of paper
    public List<Point> getBorderOfPaper(double bitmapWidth, double bitmapHeight, double previewAR, int orientation) {
        // Integer division, so an odd orientation loses its half.
        int halfOrientation = orientation/2;

        List<Point> borders = new ArrayList<>();
        if(lastTrackedSquarePointsForGUI.rows() == 4) {
            Point p1 = new Point(lastTrackedSquarePointsForGUI.get(0,0)[0]*scaleDownFactor*bitmapWidth, lastTrackedSquarePointsForGUI.get(0,0)[1]*scaleDownFactor*bitmapHeight);
            Point p2 = new Point(lastTrackedSquarePointsForGUI.get(1,0)[0]*scaleDownFactor*bitmapWidth, lastTrackedSquarePointsForGUI.get(1,0)[1]*scaleDownFactor*bitmapHeight);
            Point p3 = new Point(lastTrackedSquarePointsForGUI.get(2,0)[0]*scaleDownFactor*bitmapWidth, lastTrackedSquarePointsForGUI.get(2,0)[1]*scaleDownFactor*bitmapHeight);
            Point p4 = new Point(lastTrackedSquarePointsForGUI.get(3,0)[0]*scaleDownFactor*bitmapWidth, lastTrackedSquarePointsForGUI.get(3,0)[1]*scaleDownFactor*bitmapHeight);

            p1.y = (p1.y-halfOrientation)/ previewAR+halfOrientation;
            p2.y = (p2.y-halfOrientation)/ previewAR+halfOrientation;
            p3.y = (p3.y-halfOrientation)/ previewAR+halfOrientation;
            p4.y = (p4.y-halfOrientation)/ previewAR+halfOrientation;

            borders.add(p1);
            borders.add(p2);
            borders.add(p3);
            borders.add(p4);

            sortCorners(borders);
        }

        return borders;
    }

    private Point createResizedPoint(final double[] coord) {
        return (coord == null)? null : new Point(coord[0]*scaleDownFactor, coord[1]*scaleDownFactor);
    }

    private Scalar getScalarFromColor(int color) {
        return new Scalar(Color.red(color), Color.green(color), Color.blue(color));
    }

    private Point createPoint(final double[] coord) {
        return (coord == null)? null : new Point(coord[0], coord[1]);
    }

    /**
     * A result with four or more points stamps the time and is kept. On a miss within the time
     * limit, the previous corners are reused; after it, both tracked sets are emptied, so the
     * outline disappears and smoothing restarts. Because lastSeenPaperTime starts at 0, a miss
     * before any detection exceeds the limit.
     */
    private void processSquares(MatOfPoint2f approxCurve) {
        long lastSeenBefore = System.currentTimeMillis() - lastSeenPaperTime;
        if(approxCurve.rows() < 4) {
            if(lastSeenBefore > DETECTION_TIME_LIMIT) {
                lastTrackedSquarePointsForImageProcessor = new MatOfPoint2f();
                lastTrackedSquarePointsForGUI = new MatOfPoint2f();
                return;
            } else {
                approxCurve = lastTrackedSquarePointsForImageProcessor;
            }
        } else {
            lastSeenPaperTime = System.currentTimeMillis();
        }

        if(!isCornersInDifferentPositions(approxCurve)) {
            lastTrackedSquarePointsForImageProcessor = new MatOfPoint2f();
        } else {
            lastTrackedSquarePointsForImageProcessor = approxCurve;
        }
    }

    /**
     * Checks that the first two edges have nonzero squared length in frame coordinates; callers
     * must supply at least three points.
     */
    private boolean isCornersInDifferentPositions(MatOfPoint2f approxCurve) {
        Point p1 = createResizedPoint(approxCurve.get(0, 0));
        Point p2 = createResizedPoint(approxCurve.get(1, 0));
        Point p3 = createResizedPoint(approxCurve.get(2, 0));

        double dist1 = (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y);
        double dist2 = (p3.x - p2.x) * (p3.x - p2.x) + (p3.y - p2.y) * (p3.y - p2.y);

        return dist1 > 0 && dist2 > 0;
    }

    //Warp
    public Mat warp(Mat inputMat, Mat lastTrackedSquarePoints) {

        int resultWidth = inputMat.width();
        int resultHeight = inputMat.height();

        Point ocvPOut1 = new Point(0, resultHeight);
        Point ocvPOut2 = new Point(resultWidth, resultHeight);
        Point ocvPOut3 = new Point(resultWidth, 0);
        Point ocvPOut4 = new Point(0, 0);

        if(inputMat.height() > inputMat.width()) {
            ocvPOut4 = new Point(0, resultHeight);
            ocvPOut1 = new Point(resultWidth, resultHeight);
            ocvPOut2 = new Point(resultWidth, 0);
            ocvPOut3 = new Point(0, 0);
        }

        Size newImage = new Size(resultWidth, resultHeight);

        // warpPerspective reallocates the output to newImage's size and the input's type when they
        // differ.
        Mat outputMat = new Mat(resultWidth, resultHeight, CvType.CV_8UC4);

        List<Point> dest = new ArrayList<>();
        dest.add(ocvPOut1);
        dest.add(ocvPOut2);
        dest.add(ocvPOut3);
        dest.add(ocvPOut4);

        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(lastTrackedSquarePoints, Converters.vector_Point2f_to_Mat(dest));

        Imgproc.warpPerspective(inputMat,
                outputMat,
                perspectiveTransform,
                newImage,
                Imgproc.INTER_CUBIC);

        return outputMat;
    }

    /**
     * Sorts four corners in place into bottom-left, bottom-right, top-right, top-left. Points with
     * y above the centroid's are top, and ties go to the bottom. For (0,0), (10,0), (10,10),
     * (0,10) the centroid is (5,5) and the result is (0,10), (10,10), (10,0), (0,0). A split other
     * than two and two leaves the list empty, and an empty input throws on get(0).
     */
    @SuppressWarnings("ConstantConditions")
    public void sortCorners(List<Point> corners)
    {
        // Get mass center
        List<Point> top = new ArrayList<>(), bot = new ArrayList<>();
        Point center = new Point(corners.get(0).x, corners.get(0).y);
        for (int i = 1; i < corners.size(); i++)
        {
            center.x += corners.get(i).x;
            center.y += corners.get(i).y;
        }

        center.x /= corners.size();
        center.y /= corners.size();

        for (int i = 0; i < corners.size(); i++)
        {
            if (corners.get(i).y < center.y)
                top.add(corners.get(i));
            else
                bot.add(corners.get(i));
        }
        corners.clear();

        if (top.size() == 2 && bot.size() == 2){
            Point tl = top.get(0).x > top.get(1).x ? top.get(1) : top.get(0);
            Point tr = top.get(0).x > top.get(1).x ? top.get(0) : top.get(1);
            Point bl = bot.get(0).x > bot.get(1).x ? bot.get(1) : bot.get(0);
            Point br = bot.get(0).x > bot.get(1).x ? bot.get(0) : bot.get(1);

            corners.add(bl);
            corners.add(br);
            corners.add(tr);
            corners.add(tl);
        }
    }

    /**
     * drawBorderLines calls this once per drawn frame with the hint text from the app's string
     * resources.
     */
    public interface IHelperMessage {
        void onMessageReceived(String message);
    }

    /**
     * Replaces any earlier listener; passing null stops the messages.
     */
    public void setOnHelperMessageListener(IHelperMessage helperMessageListener) {
        this.helperMessageListener = helperMessageListener;
    }
}
