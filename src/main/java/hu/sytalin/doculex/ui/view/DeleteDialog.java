/*
 * Confirmation dialog for deleting one Document. It reuses the delete layout and fills in
 * delete-specific texts. On confirm, it deletes the document and starts a sync before closing.
 */
package hu.sytalin.doculex.ui.view;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetor.starterrecylerview.ui.view.BaseDialog;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;

public class DeleteDialog extends BaseDialog {

    @BindView(R.id.dialog_done)
    TextView dialogDone;
    @BindView(R.id.dialog_cancel)
    TextView dialogCancel;
    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_subtitle)
    TextView dialogSubtitle;

    private Document doc;

    public DeleteDialog(Context context, Document doc) {
        super(context, R.layout.dialog_delete, R.style.NewDialog);
        // Binding must come before the setText calls below, because the fields stay null until
        // ButterKnife fills them from mDialog.
        ButterKnife.bind(this, mDialog);
        this.doc = doc;

        dialogCancel.setText(R.string.dialog_cancel_btn);
        dialogDone.setText(R.string.dialog_delete_done_btn);
        dialogTitle.setText(R.string.dialog_delete_title);
        dialogSubtitle.setText(R.string.dialog_delete_subtitle);
    }

    @OnClick(R.id.dialog_cancel)
    void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.dialog_done)
    void onDoneClicked() {
        // The steps run in order: analytics event, local delete, then a sync so the deletion is
        // pushed. dismiss comes last, so the dialog stays open if any earlier step throws.
        AnalyticsHandler.getInstance().sendDocumentDeleted();
        doc.deleteThis();
        SyncHandler.getInstance().sync();
        dismiss();
    }
}
