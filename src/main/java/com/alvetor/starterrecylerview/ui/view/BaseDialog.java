/*
 * Wraps an Android Dialog that has no title bar, shows the given layout and uses a fade window
 * animation; both constructors differ only in the theme and share init.
 */
package com.alvetor.starterrecylerview.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.alvetor.starterrecylerview.R;

public class BaseDialog {

    protected Dialog mDialog;

    public BaseDialog(Context context, int layoutResId, int dialogThemeResId) {
        this.mDialog = new Dialog(context, dialogThemeResId);
        init(layoutResId);
    }

    public BaseDialog(Context context, int layoutResId) {
        this.mDialog = new Dialog(context);
        init(layoutResId);
    }

    private void init(int layoutResId) {
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutResId);
        // The animation style applies to the dialog's window each time it is shown or dismissed.
        mDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    public void show(){
        mDialog.show();
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
