/*
 * Stores the page's preview ImageView and zoomable image view in the fragment, failing at once if
 * either id is missing, and nulls both on unbind; a second unbind throws IllegalStateException.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import hu.sytalin.doculex.R;

public class GalleryPageFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is what makes a repeated unbind throw.
     */
    private GalleryPageFragment target;

    public GalleryPageFragment_ViewBinding(GalleryPageFragment target, View source) {
        this.target = target;

        target.preview = Utils.findRequiredViewAsType(source, R.id.gallery_page_preview, "field 'preview'", ImageView.class);
        target.photoIv = Utils.findRequiredViewAsType(source, R.id.gallery_page_image, "field 'photoIv'", SubsamplingScaleImageView.class);
    }

    @Override
    public void unbind() {
        GalleryPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.preview = null;
        target.photoIv = null;
    }
}
