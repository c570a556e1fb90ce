/*
 * Binds the photo fragment's required image view and throws if the layout lacks it. unbind nulls
 * the field and may be called only once.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class PhotoPageFragment_ViewBinding implements Unbinder {
  private PhotoPageFragment target;

  public PhotoPageFragment_ViewBinding(PhotoPageFragment target, View source) {
    this.target = target;

    target.mPhotoIv = Utils.findRequiredViewAsType(source, R.id.view_photo_image, "field 'mPhotoIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoIv = null;
  }
}
