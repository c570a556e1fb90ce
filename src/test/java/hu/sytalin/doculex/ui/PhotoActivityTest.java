/*
 * Tests PhotoActivity against a camera shadow that receives synthetic frames and pictures built
 * with OpenCV. Preview frames must drive the helper text and the border drawn on the preview.
 * Captures must return cropped page files through the "Images" extra, which MainActivity turns
 * into one document. The shadow records the camera that started previewing, so tests can push
 * frames to the activity's own camera.
 */
package hu.sytalin.doculex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.Document;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The whole class uses the shadow below in place of Robolectric's default camera shadow.
 */
@Config(shadows = PhotoActivityTest.ShadowPictureCamera.class)
public class PhotoActivityTest extends AppTest {

    /**
     * The camera shadow, with the picture the test holds in front of the lens.
     */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Set when a preview starts. Tests read it only after the activity has been set up.
         */
        static ShadowPictureCamera current;
        /**
         * Bytes handed to the JPEG callback on capture; a test must set it before pressing
         * capture.
         */
        static byte[] picture;

        @Implementation
        protected void startPreview() {
            // The base shadow keeps its preview state; this override only adds recording of the
            // instance.
            super.startPreview();
            current = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, and at once, so a capture completes within the
            // click that triggers it.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /**
     * A 640x480 (the shadow's preview size) gray scene: dark, with a bright slightly turned page.
     */
    private static Mat scene(boolean page) {
        // The Mat has 480 rows and 640 columns at gray 30. The optional page is a four-corner
        // polygon at gray 220.
        Mat gray = new Mat(480, 640, CvType.CV_8UC1, new Scalar(30));
        if (page) {
            Imgproc.fillConvexPoly(gray, new MatOfPoint(new Point(150, 60), new Point(520, 90), new Point(500, 430), new Point(130, 400)), new Scalar(220));
        }
        return gray;
    }

    /**
     * The scene as an NV21 preview frame: the luma plane, then neutral chroma.
     */
    private static byte[] frame(boolean page) {
        // 640*480*3/2 = 460800 bytes. The first 307200 are luma, copied in from the scene; the
        // rest keep the neutral chroma value 128.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) 128);
        scene(page).get(0, 0, data);
        return data;
    }

    /**
     * True as soon as any pixel of the preview bitmap equals the resource colour exactly,
     * including alpha.
     */
    private static boolean hasColor(ImageView view, int colorRes) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int color = ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorRes);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void framesDriveHelperTextAndBorder() {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        TextView helper = activity.findViewById(R.id.photo_helper_text);
        ImageView preview = activity.findViewById(R.id.photo_preview);
        String nothing = activity.getString(R.string.camera_position_notthing_message);

        // A frame with no page keeps the "nothing" helper message and still puts a bitmap in the
        // preview.
        ShadowPictureCamera.current.invokePreviewCallback(frame(false));
        assertEquals(nothing, helper.getText().toString());
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        ShadowPictureCamera.current.invokePreviewCallback(frame(true));
        assertNotEquals(nothing, helper.getText().toString());
        // Either the found or the hit border colour is accepted in the drawn preview.
        assertTrue(hasColor(preview, R.color.border_line_found_color) || hasColor(preview, R.color.border_line_hit_color));
    }

    @Test
    public void doneWithNoPageReturnsNoData() {
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        photo.findViewById(R.id.photo_done_btn).performClick();
        assertNull(shadowOf(photo).getResultIntent());
    }

    @Test
    public void twoCapturesMakeOneDocumentWithTwoPages() {
        // With the permission already granted, the camera button starts PhotoActivity at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_camera_btn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
        // A page frame is given before capturing so the activity has a detected page to crop to.
        ShadowPictureCamera.current.invokePreviewCallback(frame(true));
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", scene(true), jpeg);
        ShadowPictureCamera.picture = jpeg.toArray();
        photo.findViewById(R.id.photo_capture_btn).performClick();
        photo.findViewById(R.id.photo_capture_btn).performClick();
        photo.findViewById(R.id.photo_done_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        List<String> images = result.getStringArrayListExtra("Images");
        assertEquals(2, images.size());
        for (String image : images) {
            // Cropped to the page: the dark background is gone
            Mat saved = Imgcodecs.imread(new File(main.getFilesDir(), image).getPath());
            // The page covers 126400 of 307200 pixels. The uncropped image would average about 30
            // + 190 * 0.41 = 108, while a crop to the page lies near 220. Above 150 therefore
            // shows that the crop happened.
            assertTrue(Core.mean(saved).val[0] > 150);
        }

        // Handing the result to the main screen must create exactly one document whose images are
        // the returned names in order.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(1, Document.getAll().size());
        assertEquals(images, Document.getAll().get(0).getImages());
    }
}
