/*
 * Retry prompt for a document that failed processing. It borrows the delete dialog's layout,
 * replaces its texts with error and retry wording, and hands the retry action to the caller
 * through IDoneCallback.
 */
package hu.sytalin.doculex.ui.view;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetor.starterrecylerview.ui.view.BaseDialog;

import hu.sytalin.doculex.R;

public class DocErrorDialog extends BaseDialog {

    @BindView(R.id.dialog_done)
    TextView dialogDone;
    @BindView(R.id.dialog_cancel)
    TextView dialogCancel;
    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_subtitle)
    TextView dialogSubtitle;

    private IDoneCallback callback;

    /**
     * callback must not be null, because onDoneClicked calls it directly.
     */
    public DocErrorDialog(Context context, IDoneCallback callback) {
        super(context, R.layout.dialog_delete, R.style.NewDialog);
        ButterKnife.bind(this, mDialog);
        this.callback = callback;

        dialogCancel.setText(R.string.dialog_cancel_btn);
        dialogDone.setText(R.string.dialog_retry_done_btn);
        dialogTitle.setText(R.string.dialog_error_title);
        dialogSubtitle.setText(R.string.dialog_doc_error_processing);
    }

    @OnClick(R.id.dialog_cancel)
    void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.dialog_done)
    void onDoneClicked() {
        // The callback runs before dismiss, so the caller's retry starts while the dialog is still
        // showing.
        callback.onDonePressed();
        dismiss();
    }

    /**
     * Implemented by the caller; it holds what happens when the user chooses retry.
     */
    public interface IDoneCallback {
        void onDonePressed();
    }
}
