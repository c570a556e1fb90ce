/*
 * Edits the note of one Document, picked by the DOCUMENT_ID argument. The note text is loaded into
 * noteTv when the view is built. saveNote writes it back in every onStop and also sends an
 * analytics event. onClose hides the keyboard and then goes back through the host's onBackPressed.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bo.Document;

public class NoteFragment extends BaseFragment{

    /**
     * Argument key holding the document's int id.
     */
    public static final String DOCUMENT_ID = "DOCUMENT_ID";
    private Unbinder unbinder;
    @BindView(R.id.note_text)
    TextView noteTv;
    private Document currentDocument;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_note, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();
        if (bundle != null){
            // An absent key makes getInt return 0. If getById finds nothing, currentDocument stays
            // null, and neither the text nor saveNote touches any document.
            currentDocument = Document.getById(bundle.getInt(DOCUMENT_ID));
            if (currentDocument != null){
                noteTv.setText(currentDocument.note);
            }
        }

        return rootView;
    }

    @OnClick(R.id.note_close)
    void onClose(){
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteTv.getWindowToken(), 0);
        parentActivity.onBackPressed();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        // onStop comes before onDestroyView, so noteTv is still bound when saveNote reads it.
        super.onStop();
        saveNote();
    }

    private void saveNote(){
        if (currentDocument != null){
            currentDocument.saveNote(String.valueOf(noteTv.getText()));
            AnalyticsHandler.getInstance().sendNoteCharacterCount(currentDocument.uid, Document.getNumberOfDocsWithNotes());
        }
    }
}
