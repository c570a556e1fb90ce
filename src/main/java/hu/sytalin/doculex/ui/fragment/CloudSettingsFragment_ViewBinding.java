/*
 * Binds CloudSettingsFragment's views. The constructor looks up the two service buttons and two
 * account-name TextViews in the fragment's inflated view. It also attaches debounced click
 * listeners to the Google Drive and Dropbox containers, which call onGDriveContainerSelected and
 * onDropboxContainerSelected. unbind nulls the four fields, detaches both listeners and throws if
 * bindings were already cleared.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class CloudSettingsFragment_ViewBinding implements Unbinder {
  private CloudSettingsFragment target;

  /**
   * This field holds the Google Drive container view so that unbind can remove its click listener.
   */
  private View view7f09015b;

  /**
   * This field holds the Dropbox container view so that unbind can remove its click listener.
   */
  private View view7f090159;

  /**
   * The fragment calls ButterKnife.bind(this, v) with its inflated layout, which arrives here as
   * source. Each required lookup fails if the id is absent from that layout.
   */
  public CloudSettingsFragment_ViewBinding(final CloudSettingsFragment target, View source) {
    this.target = target;

    View view;
    target.gDriveBtn = Utils.findRequiredViewAsType(source, R.id.settings_cloud_gdrive, "field 'gDriveBtn'", ImageView.class);
    target.dropboxBtn = Utils.findRequiredViewAsType(source, R.id.settings_cloud_dropbox, "field 'dropboxBtn'", ImageView.class);
    target.gDriveUserTv = Utils.findRequiredViewAsType(source, R.id.cloud_settings_gdrive_user, "field 'gDriveUserTv'", TextView.class);
    target.dropboxUserTv = Utils.findRequiredViewAsType(source, R.id.cloud_settings_dropbox_user, "field 'dropboxUserTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_cloud_gdrive_container, "method 'onGDriveContainerSelected'");
    view7f09015b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGDriveContainerSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_cloud_dropbox_container, "method 'onDropboxContainerSelected'");
    view7f090159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDropboxContainerSelected();
      }
    });
  }

  @Override
  public void unbind() {
    CloudSettingsFragment target = this.target;
    // target is cleared on the first call, so this guard makes any repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gDriveBtn = null;
    target.dropboxBtn = null;
    target.gDriveUserTv = null;
    target.dropboxUserTv = null;

    view7f09015b.setOnClickListener(null);
    view7f09015b = null;
    view7f090159.setOnClickListener(null);
    view7f090159 = null;
  }
}
