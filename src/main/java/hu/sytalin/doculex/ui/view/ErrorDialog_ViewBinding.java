/*
 * Binds ErrorDialog's title and subtitle views and makes the OK view call onOkClicked through a
 * debounced listener. Only the OK view is kept privately, because it is the only one with a
 * listener to remove. unbind nulls both fields, detaches that listener, and throws
 * IllegalStateException if the binding was already cleared.
 */
package hu.sytalin.doculex.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class ErrorDialog_ViewBinding implements Unbinder {
  private ErrorDialog target;

  private View view2131296392;

  public ErrorDialog_ViewBinding(final ErrorDialog target, View source) {
    this.target = target;

    View view;
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
    target.dialogSubtitle = Utils.findRequiredViewAsType(source, R.id.dialog_subtitle, "field 'dialogSubtitle'", TextView.class);
    // The OK view has no field on the dialog. It is looked up only to attach the click listener,
    // and the lookup still throws if the id is missing.
    view = Utils.findRequiredView(source, R.id.dialog_ok, "method 'onOkClicked'");
    view2131296392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ErrorDialog target = this.target;
    // Nulling target straight after the check makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.dialogSubtitle = null;

    // Removing the listener drops its captured reference to the dialog.
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
  }
}
