package hu.sytalin.doculex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.StringGenerator;
import hu.sytalin.doculex.camera.PaperDetector;
import hu.sytalin.doculex.ui.fragment.PhotoPageFragment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

import timber.log.Timber;

/**
 * Captures the pages of a new document. Camera preview frames go through PaperDetector and are
 * shown with the detected border; each picture is cropped to the tracked paper and saved as JPEG
 * in the files dir. Done returns the saved names in the "Images" list.
 */
public class PhotoActivity extends AppCompatActivity {

    static {
        // The desktop OpenCV build extracts and loads the native library for the running
        // architecture; it must be loaded before the first Mat.
        OpenCV.loadLocally();
    }

    private final ArrayList<String> images = new ArrayList<>();
    private Camera camera;
    private Camera.Size previewSize;
    private PaperDetector paperDetector;
    private ImageView previewIv;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        previewIv = findViewById(R.id.photo_preview);
        TextView helperTv = findViewById(R.id.photo_helper_text);
        pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("ImageURI", images.get(position));
                PhotoPageFragment fragment = new PhotoPageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });

        camera = Camera.open();
        previewSize = camera.getParameters().getPreviewSize();
        paperDetector = new PaperDetector(previewSize);
        paperDetector.setOnHelperMessageListener(helperTv::setText);
        try {
            // Frames are shown in the ImageView, but the preview only runs with a target surface.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            Timber.e(e, "Failed to set the preview texture");
        }
        camera.setPreviewCallback((data, cam) -> showFrame(data));
        camera.startPreview();

        findViewById(R.id.photo_capture_btn).setOnClickListener(v -> camera.takePicture(null, null, (data, cam) -> savePicture(data)));
        findViewById(R.id.photo_done_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, images.isEmpty() ? null : new Intent().putStringArrayListExtra("Images", images));
            finish();
        });
    }

    /**
     * NV21 preview frame → RGBA Mat → detector → ARGB pixels of the shown bitmap.
     */
    private void showFrame(byte[] data) {
        Mat yuv = new Mat(previewSize.height * 3 / 2, previewSize.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat frame = new Mat();
        Imgproc.cvtColor(yuv, frame, Imgproc.COLOR_YUV2RGBA_NV21);
        frame = paperDetector.imageProcessing(frame);
        // The detector draws with colour-only scalars (alpha 0); the camera frame is opaque
        Core.add(frame, new Scalar(0, 0, 0, 255), frame);
        // BGRA bytes read as little-endian ints give ARGB colours
        Imgproc.cvtColor(frame, frame, Imgproc.COLOR_RGBA2BGRA);
        byte[] bytes = new byte[(int) frame.total() * 4];
        frame.get(0, 0, bytes);
        int[] pixels = new int[bytes.length / 4];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
        previewIv.setImageBitmap(Bitmap.createBitmap(pixels, frame.cols(), frame.rows(), Bitmap.Config.ARGB_8888));
    }

    /**
     * Crops the JPEG picture to the tracked paper (if any) and saves it as a new page.
     */
    private void savePicture(byte[] data) {
        // Taking a picture stops the preview
        camera.startPreview();
        Mat picture = Imgcodecs.imdecode(new MatOfByte(data), Imgcodecs.IMREAD_COLOR);
        // The tracked corners are in preview pixels; both axes are scaled to the picture.
        List<Point> corners = paperDetector.getBorderOfPaper((double) picture.width() / previewSize.width,
                (double) picture.height() / previewSize.height, 1, 0);
        if (corners.size() == 4) {
            picture = paperDetector.warp(picture, Converters.vector_Point2f_to_Mat(corners));
        }
        String name = StringGenerator.generateRandomName("jpg");
        Imgcodecs.imwrite(new File(getFilesDir(), name).getPath(), picture);
        images.add(name);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(images.size() - 1);
    }

    @Override
    protected void onDestroy() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        super.onDestroy();
    }
}
