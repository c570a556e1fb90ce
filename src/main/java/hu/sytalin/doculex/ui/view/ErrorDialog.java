/*
 * Single-button error dialog: a fixed error title, a caller-supplied message as the subtitle, and
 * an OK view that only dismisses.
 */
package hu.sytalin.doculex.ui.view;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetor.starterrecylerview.ui.view.BaseDialog;

import hu.sytalin.doculex.R;

public class ErrorDialog extends BaseDialog {

    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_subtitle)
    TextView dialogSubtitle;

    public ErrorDialog(Context context, String message) {
        super(context, R.layout.dialog_error, R.style.NewDialog);
        ButterKnife.bind(this, mDialog);

        dialogTitle.setText(R.string.dialog_error_title);
        // The message comes from the caller unchanged, while the title is a fixed string resource.
        dialogSubtitle.setText(message);
    }

    @OnClick(R.id.dialog_ok)
    void onOkClicked() {
        dismiss();
    }
}
