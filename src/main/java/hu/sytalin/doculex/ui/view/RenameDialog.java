/*
 * Dialog that renames one Document. It fills the rename layout's texts, reads the new name from an
 * edit field, and writes it to the document on confirm. Confirming works either through the done
 * view or through the keyboard's Done action, and both routes share onDoneClicked.
 */
package hu.sytalin.doculex.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetor.starterrecylerview.ui.view.BaseDialog;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bo.Document;

public class RenameDialog extends BaseDialog {

    @BindView(R.id.dialog_done)
    TextView dialogDone;
    @BindView(R.id.dialog_cancel)
    TextView dialogCancel;
    @BindView(R.id.dialog_rename_newname)
    EditText dialogRename;
    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_subtitle)
    TextView dialogSubtitle;

    private Document doc;

    public RenameDialog(Context context, Document doc) {
        super(context, R.layout.dialog_rename, R.style.NewDialog);
        // Binding must come before the setText calls and the editor listener below, because the
        // fields stay null until ButterKnife fills them.
        ButterKnife.bind(this, mDialog);
        this.doc = doc;

        dialogCancel.setText(R.string.dialog_cancel_btn);
        dialogDone.setText(R.string.dialog_rename_done_btn);
        dialogTitle.setText(R.string.dialog_rename_title);
        dialogSubtitle.setText(R.string.dialog_rename_subtitle);
        // The keyboard's Done action confirms exactly like tapping the done view. Returning true
        // marks that action as consumed; any other action returns false and falls through to the
        // default handling.
        dialogRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.dialog_cancel)
    void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.dialog_done)
    void onDoneClicked() {
        // The analytics event is sent first, then the title is set from the field's current text,
        // then the dialog closes.
        AnalyticsHandler.getInstance().sendRenamedDocument();
        // The text is taken as typed, with no trimming or empty check, so an empty field sets an
        // empty title.
        doc.setTitle(dialogRename.getText().toString());
        dismiss();
    }
}
