/*
 * Stores the gallery's pager and title label in the fragment, failing at once if either id is
 * missing, and nulls them on unbind; a second unbind throws IllegalStateException.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class GalleryFragment_ViewBinding implements Unbinder {
    private GalleryFragment target;

    public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.gallery_viewpager, "field 'viewPager'", ViewPager.class);
        // The label is bound from the shared R.id.title id, not a gallery-specific one.
        target.imageNumberLbl = Utils.findRequiredViewAsType(source, R.id.title, "field 'imageNumberLbl'", TextView.class);
    }

    @Override
    public void unbind() {
        GalleryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.imageNumberLbl = null;
    }
}
