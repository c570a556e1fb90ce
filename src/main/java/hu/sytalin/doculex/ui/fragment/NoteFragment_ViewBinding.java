/*
 * Binds NoteFragment's note text field and sends clicks on the close view to onClose through a
 * DebouncingOnClickListener. unbind nulls the field, removes that listener, and throws
 * IllegalStateException if called a second time.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class NoteFragment_ViewBinding implements Unbinder {
  private NoteFragment target;

  /**
   * Keeps the close view so unbind can remove its listener.
   */
  private View view7f09010b;

  @UiThread
  public NoteFragment_ViewBinding(final NoteFragment target, View source) {
    this.target = target;

    View view;
    target.noteTv = Utils.findRequiredViewAsType(source, R.id.note_text, "field 'noteTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.note_close, "method 'onClose'");
    view7f09010b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteTv = null;

    view7f09010b.setOnClickListener(null);
    view7f09010b = null;
  }
}
