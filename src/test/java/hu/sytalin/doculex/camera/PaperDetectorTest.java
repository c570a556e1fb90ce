/*
 * Checks two geometry helpers of PaperDetector. The first orders four corners around their centre.
 * The second gives the cosine of the angle between two points, as seen from a third.
 */
package hu.sytalin.doculex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import hu.sytalin.doculex.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nu.pattern.OpenCV;

import org.junit.Test;
import org.opencv.core.Point;

public class PaperDetectorTest extends AppTest {

    private static PaperDetector detector() {
        // OpenCV's native code has to be loaded before a detector or Mat is built. Camera.Size is
        // an inner class, so a camera instance is needed to make the 640x480 size.
        OpenCV.loadLocally();
        Camera camera = Camera.open();
        return new PaperDetector(camera.new Size(640, 480));
    }

    @Test
    public void sortCornersOrdersBottomLeftFirstAndDropsUnevenSplits() {
        PaperDetector detector = detector();
        Point tl = new Point(10, 10), tr = new Point(100, 12), br = new Point(98, 90), bl = new Point(12, 88);
        List<Point> corners = new ArrayList<>(Arrays.asList(tr, bl, tl, br));
        // The centre is (55, 50). bl and br have y above 50 and tl and tr below it, so the
        // two-and-two split is kept.
        detector.sortCorners(corners);
        assertEquals(Arrays.asList(bl, br, tr, tl), corners);

        // Three corners above the centre, one below
        corners = new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(50, 1), new Point(100, 2), new Point(50, 100)));
        // The centre y is 25.75: three points have a smaller y and one a larger, so the uneven
        // split empties the list.
        detector.sortCorners(corners);
        assertTrue(corners.isEmpty());
    }

    @Test
    public void findAngleGivesTheCosineAtTheThirdPoint() {
        PaperDetector detector = detector();
        Point origin = new Point(0, 0);
        // (5,0) and (0,7) are perpendicular, giving 0. Next, both vectors have length 2 and dot
        // product 2, giving 2/4 = 0.5. Last, opposite vectors give -1.
        assertEquals(0, detector.findAngle(new Point(5, 0), new Point(0, 7), origin), 1e-9);
        assertEquals(0.5, detector.findAngle(new Point(2, 0), new Point(1, Math.sqrt(3)), origin), 1e-9);
        assertEquals(-1, detector.findAngle(new Point(3, 0), new Point(-4, 0), origin), 1e-9);
    }
}
