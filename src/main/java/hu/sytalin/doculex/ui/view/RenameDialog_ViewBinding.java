/*
 * Binds RenameDialog's done and cancel views, its name field, and its title and subtitle from
 * source. Taps on done and cancel reach onDoneClicked and onCancelClicked through debounced
 * listeners. The two clicked views are kept privately so unbind can detach those listeners. unbind
 * nulls all five fields and throws IllegalStateException when the binding was already cleared.
 */
package hu.sytalin.doculex.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class RenameDialog_ViewBinding implements Unbinder {
  private RenameDialog target;

  private View view2131296391;

  private View view2131296390;

  public RenameDialog_ViewBinding(final RenameDialog target, View source) {
    this.target = target;

    View view;
    // This lookup throws at bind time if the rename layout lacks the done view or it is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.dialog_done, "field 'dialogDone' and method 'onDoneClicked'");
    target.dialogDone = Utils.castView(view, R.id.dialog_done, "field 'dialogDone'", TextView.class);
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_cancel, "field 'dialogCancel' and method 'onCancelClicked'");
    target.dialogCancel = Utils.castView(view, R.id.dialog_cancel, "field 'dialogCancel'", TextView.class);
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // No listener is set on dialogRename here. Its editor action is set in RenameDialog itself, so
    // unbind has nothing of it to detach.
    target.dialogRename = Utils.findRequiredViewAsType(source, R.id.dialog_rename_newname, "field 'dialogRename'", EditText.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
    target.dialogSubtitle = Utils.findRequiredViewAsType(source, R.id.dialog_subtitle, "field 'dialogSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RenameDialog target = this.target;
    // target doubles as the bound flag; nulling it right after the check makes every repeated
    // unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogDone = null;
    target.dialogCancel = null;
    target.dialogRename = null;
    target.dialogTitle = null;
    target.dialogSubtitle = null;

    // Removing both listeners releases their captured reference to the dialog.
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
  }
}
