/*
 * Shows one gallery page: a small sampled preview decoded as soon as the view is created, plus a
 * zoomable SubsamplingScaleImageView. The zoomable view holds the full image only between
 * loadImage and unloadImage. Image paths are relative to the app's files directory. The parent
 * pager calls loadImage when this page is selected and unloadImage when it is left. A page created
 * with IS_FIRST_LOAD set loads its full image already in onCreateView.
 */
package hu.sytalin.doculex.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.alvetor.basestarter.BaseApp;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.utils.Utils;

import java.io.File;

public class GalleryPageFragment extends Fragment {

    static public final String PHOTO_PATH = "PHOTO_PATH";
    static public final String IS_FIRST_LOAD = "IS_FIRST_LOAD";

    @BindView(R.id.gallery_page_image)
    SubsamplingScaleImageView photoIv;

    @BindView(R.id.gallery_page_preview)
    ImageView preview;

    private String path;
    private Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_gallery_page, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // The scale type is set before any image is assigned, so the first image displays with
        // center-crop.
        photoIv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        if (args != null) {
            path = args.getString(PHOTO_PATH);
            boolean isFirstLoad = args.getBoolean(IS_FIRST_LOAD);
            if (path != null) {
                // The preview is decoded through Utils.decodeSampledBitmapFromFile with a
                // requested size of 100 by 100, which keeps memory low while the full image is not
                // loaded.
                Bitmap myBitmap = Utils.decodeSampledBitmapFromFile(new File(BaseApp.getContext().getFilesDir().getPath() + "/" + path), 100, 100);
                preview.setImageBitmap(myBitmap);
                if (isFirstLoad) {
                    photoIv.setVisibility(View.VISIBLE);
                    // Only the first-load page shows the full image here. Other pages wait for
                    // loadImage.
                    photoIv.setImage(ImageSource.uri(BaseApp.getContext().getFilesDir().getPath() + "/" + path));
                }
            }
        }
        return view;
    }

    public void loadImage() {
        // path is null when the arguments had no PHOTO_PATH, and then nothing is loaded.
        if (path != null) {
            photoIv.setVisibility(View.VISIBLE);
            photoIv.setImage(ImageSource.uri(BaseApp.getContext().getFilesDir().getPath() + "/" + path));
        }
    }

    public void unloadImage() {
        // recycle releases the view's decoded image data. The view stays GONE until the next
        // loadImage.
        photoIv.recycle();
        photoIv.setVisibility(View.GONE);
    }
}
