/*
 * Shows one stored photo. The file name comes from the "ImageURI" argument. The file is loaded
 * from the app's internal files directory at a quarter of its width and height, turned upright if
 * it is landscape, and set on the bound image view. Missing arguments, an empty name or an
 * unreadable file leave the image view empty.
 */
package hu.sytalin.doculex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvetor.basestarter.BaseApp;

import hu.sytalin.doculex.R;

import timber.log.Timber;

public class PhotoPageFragment extends Fragment {

    public static final String TAG = "PhotoPageFragment";

    @BindView(R.id.view_photo_image)
    ImageView mPhotoIv;

    private Unbinder unbinder;
    /**
     * Set from the arguments in onCreateView; it stays null until then or when no name was passed.
     */
    private String imageName;


    public PhotoPageFragment() {

    }

    public String getImageName() {
        return imageName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_photo_page, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        Bundle args = getArguments();
        if (args != null) {

            imageName = args.getString("ImageURI");
            if (imageName != null && !imageName.isEmpty()) {
                // Sample size 4 keeps every fourth pixel in each direction, so a 4000x3000 file
                // becomes a 1000x750 bitmap using a sixteenth of the memory.
                Bitmap photo = getBitmapFromLocalPath(imageName, 4);
                if (photo != null) {
                    // Landscape images are rotated to portrait
                    if (photo.getWidth() > photo.getHeight()) {
                        Matrix matrix = new Matrix();
                        // A 90 degree rotation swaps the sides, so 1000x750 becomes 750x1000. The
                        // last argument filters the scaled pixels.
                        matrix.setRotate(90);
                        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                    }

                    mPhotoIv.setImageBitmap(photo);
                }
            }
        }

        return rootView;
    }

    /**
     * Resolves name against getFilesDir(), so it must be a path relative to that directory.
     * Returns null when the file cannot be decoded, and also when an exception is thrown, which is
     * logged.
     */
    public static Bitmap getBitmapFromLocalPath(String name, int sampleSize) {
        Bitmap bitmap = null;
        try {
            String storagePath = BaseApp.getContext().getFilesDir().getPath() + "/" + name;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // ARGB_8888 uses four bytes per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(storagePath, options);

        } catch (Exception e) {
            Timber.e(e, "Failed to get bitmap.");
        }

        return bitmap;
    }
}
