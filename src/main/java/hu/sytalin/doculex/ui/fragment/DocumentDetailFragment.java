/*
 * Shows one stored document, found by the integer id in its arguments: its title, a cropped first
 * image, a tappable list of references, and buttons for note, gallery, rename, delete and share.
 * onCreateView binds the views and loads the document. Only when that lookup succeeds does it fill
 * the title and image and set up the reference list and share button, since those steps read the
 * currentDocument field. While the fragment is started it is registered on the default EventBus: a
 * deletion event pops the screen, and a title-modification event rereads the title. Sharing builds
 * a FileProvider URI for the document's file and offers ACTION_VIEW, falling back to ACTION_SEND.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.fragment.BaseFragment;
import com.alvetor.starterrecylerview.bo.BaseViewHolder;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.adapter.ReferenceAdapter;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.bo.event.DocumentDeletedEvent;
import hu.sytalin.doculex.bo.event.DocumentModifiedEvent;
import hu.sytalin.doculex.ui.view.DeleteDialog;
import hu.sytalin.doculex.ui.view.RenameDialog;
import hu.sytalin.doculex.ui.view.SimpleDividerItemDecoration;
import hu.sytalin.doculex.utils.Utils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentDetailFragment extends BaseFragment {
    /**
     * Argument key for the document id. It is read with getInt, so a missing key yields 0 rather
     * than failing.
     */
    public static final String DOCUMENT_ID = "document_id";

    @BindView(R.id.document_detail_image)
    ImageView image;

    @BindView(R.id.document_detail_list)
    RecyclerView referenceList;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.document_detail_reference_lbl)
    TextView referenceLbl;
    @BindView(R.id.document_detail_share)
    ImageView shareBtn;

    /**
     * Set only in onCreateView. It stays null when there are no arguments or Document.getById
     * returns null.
     */
    private Document currentDocument;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView, which nulls the bound view
     * fields.
     */
    private Unbinder unbinder;

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart/onStop, so event handlers run only while the fragment is
        // started. Unregistering in onStop stops the default bus from holding this fragment after
        // it stops.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_detail, container, false);
        // Must run before any bound view field is used below, because until then the fields are
        // null.
        unbinder = ButterKnife.bind(this, view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            int id = arguments.getInt(DOCUMENT_ID);
            currentDocument = Document.getById(id);
            if(currentDocument != null) {
                title.setText(currentDocument.title);

                File firstImage = currentDocument.getFirstImage();
                if(firstImage != null) {
                    // Glide decodes the file asynchronously and center-crops it into the header
                    // view.
                    Glide.with(getContext()).load(firstImage).centerCrop().into(image);
                }
                else {
                    // With no image, the header is collapsed to zero height rather than made
                    // invisible.
                    hideImage();
                }

                // Both calls dereference currentDocument, which is why they sit inside the null
                // check.
                initReferenceList();
                updateShareButton();

            }
        }

        return view;
    }

    private void initReferenceList(){
        // No references: the list and its label are hidden, and the image gets full height.
        if(currentDocument.getRefCount() == 0) {
            hideReferenceList();
        }
        else {
            referenceList.setLayoutManager(new LinearLayoutManager(parentActivity));
            final ReferenceAdapter adapter = new ReferenceAdapter(currentDocument.getReferences());
            // The position comes from the holder and is mapped back to a Reference through the
            // adapter.
            adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Reference item = adapter.getItemAtIndex(pos);
                    // A tap does something only for a non-null reference whose lawid is non-null
                    // and does not contain the literal "netjogtar=false". Otherwise it is ignored.
                    // The lawid is parsed as a URI and opened with ACTION_VIEW.
                    if(item != null && item.lawid != null && !item.lawid.contains("netjogtar=false")) {
                        AnalyticsHandler.getInstance().sendReferenceSelected(item.title);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.lawid));
                        startActivity(intent);
                    }
                }
            });
            referenceList.setAdapter(adapter);
            // Each call adds another divider decoration. This runs once per onCreateView, on a
            // freshly inflated list.
            referenceList.addItemDecoration(new SimpleDividerItemDecoration(
                    getResources()
            ));
        }
    }

    private void updateShareButton(){
        // The button is enabled only if a file name is set, the file exists on disk, and canShare
        // finds a receiving app. Every other case disables it.
        if(currentDocument.rtffilename != null) {

            File document = getDocument();

            if(!document.exists() || !canShare(document)) {
                shareBtn.setEnabled(false);
            }
            else {
                shareBtn.setEnabled(true);
            }
        }
        else {
            shareBtn.setEnabled(false);
        }

    }

    private File getDocument() {
        // The file lives at filesDir/"RTF Dokumentumok"/rtffilename. Both the enable check and
        // share() resolve it here.
        File rootDir = new File(parentActivity.getFilesDir(), "RTF Dokumentumok");
        return new File(rootDir, currentDocument.rtffilename);
    }

    private Intent getViewIntent(File f) {
        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException. The file must also sit under one of that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(parentActivity, "com.complex.doculex", f);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // Lets the receiving app read the content URI without holding storage permissions itself.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The MIME type is chosen from the file name by Utils.isRTF. Any name it rejects is
        // labeled application/msword.
        if(Utils.isRTF(currentDocument.rtffilename)) {
            i.setDataAndType(uri, "application/rtf");
        }
        else {
            i.setDataAndType(uri, "application/msword");
        }

        return i;
    }

    // True if some app can view the file, or failing that, receive it via ACTION_SEND
    private boolean canShare(File f) {
        if(f.exists()) {
            Intent i = getViewIntent(f);

            PackageManager packageManager = getContext().getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(i, 0);
            if(activities.size() > 0) {
                return true;
            }
            else {
                // Only the action changes. The data and MIME type stay the same, so the second
                // query asks which apps accept ACTION_SEND for that type.
                i.setAction(Intent.ACTION_SEND);
                List<ResolveInfo> senders = packageManager.queryIntentActivities(i, 0);
                if(senders.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void hideImage() {
        // Changing LayoutParams in place does not trigger a new layout, so requestLayout is needed
        // for the height to take effect.
        image.getLayoutParams().height = 0;
        image.requestLayout();
    }

    private void showReferences() {
        // LayoutParams heights are raw pixels, so 150 here is not density-scaled.
        image.getLayoutParams().height = 150;
        image.requestLayout();

        referenceLbl.setVisibility(View.VISIBLE);
        referenceList.setVisibility(View.VISIBLE);
    }

    private void hideReferenceList() {
        // MATCH_PARENT lets the image take the space left by the hidden list.
        image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        image.requestLayout();

        referenceLbl.setVisibility(View.GONE);
        referenceList.setVisibility(View.GONE);
    }

    @OnClick(R.id.document_detail_note)
    void note() {
        AnalyticsHandler.getInstance().sendNoteClicked();
        Bundle args = new Bundle();
        // The note screen receives the id under its own key and is pushed onto the parent
        // activity's fragment stack.
        args.putInt(NoteFragment.DOCUMENT_ID, currentDocument.id);
        parentActivity.addFragmentContentToStack(new FragmentContent(NoteFragment.class.getName(), args));
    }

    @OnClick(R.id.document_detail_delete)
    void delete() {
        // The dialog performs the deletion. This fragment only reacts afterwards, through
        // onDeleted.
        new DeleteDialog(parentActivity, currentDocument).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleted(DocumentDeletedEvent event) {
        // Every DocumentDeletedEvent pops the last stack entry. The event's contents are not
        // inspected.
        parentActivity.removeLastFragmentContentFromStack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleModified(DocumentModifiedEvent event) {
        // Only a TITLE change refreshes the title. The text is reread from currentDocument, the same
        // object passed to RenameDialog.
        if(event.event == DocumentModifiedEvent.TITLE) {
            title.setText(currentDocument.title);
        }
    }

    @OnClick(R.id.document_detail_share)
    void share() {
        // This resolves the same path the enable check tested, so it reflects the file as it is at
        // click time.
        File f = getDocument();
        // This mirrors canShare: it offers a chooser for ACTION_VIEW, and when no viewer exists
        // it falls back to ACTION_SEND with the same data. A missing file does nothing.
        if(f.exists()) {
            Intent i = getViewIntent(f);

            PackageManager packageManager = getContext().getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(i, 0);
            if(activities.size() > 0) {
                // The chooser lets the user pick among the viewers found by the query above.
                startActivity(Intent.createChooser(i, parentActivity.getString(R.string.documentdetail_share_title)));
            }
            else {
                i.setAction(Intent.ACTION_SEND);
                startActivity(Intent.createChooser(i, parentActivity.getString(R.string.documentdetail_share_title)));
            }
        }
    }

    @OnClick(R.id.document_detail_rename)
    void rename() {
        // The dialog gets the same Document object. The renamed title comes back through
        // onTitleModified.
        new RenameDialog(parentActivity, currentDocument).show();
    }

    @OnClick({R.id.document_detail_image, R.id.document_detail_more})
    void showImageFullscreen() {
        Bundle args = new Bundle();
        // The image and the "more" button both open the gallery for this document's id.
        args.putInt(GalleryFragment.DOCUMENT_ID, currentDocument.id);
        parentActivity.addFragmentContentToStack(new FragmentContent(GalleryFragment.class.getName(), args));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null and must not be touched.
        unbinder.unbind();
    }

}
