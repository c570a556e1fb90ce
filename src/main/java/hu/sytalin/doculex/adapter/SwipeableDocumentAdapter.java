/*
 * Adapter for the document list, where each row is a swipeable layout showing title, update time,
 * page and reference counts and a status icon and text. Swiping reveals delete, rename and note
 * buttons: delete and rename open dialogs on the host activity, while note and a tap on the row
 * push fragments onto that activity's stack with the document id. The list passed in is read
 * directly; setDataSet swaps it without notifying, and updateItem replaces matching entries and
 * refreshes only those rows.
 */
package hu.sytalin.doculex.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.StackAbleFragmentActivity;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.ui.fragment.DocumentDetailFragment;
import hu.sytalin.doculex.ui.fragment.NoteFragment;
import hu.sytalin.doculex.ui.view.DeleteDialog;
import hu.sytalin.doculex.ui.view.RenameDialog;
import hu.sytalin.doculex.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SwipeableDocumentAdapter extends RecyclerSwipeAdapter<SwipeableDocumentAdapter.SimpleViewHolder> {

    private static final String TAG = "hu.sytalin.doculex.adapter.SwipeableDocumentAdapter";

    private StackAbleFragmentActivity activity;
    private List<Document> dataset;
    private int progress = 100;


    /**
     * The activity supplies resources for the count strings and the fragment stack that the click
     * handlers push to.
     */
    public SwipeableDocumentAdapter(List<Document> dataset, StackAbleFragmentActivity activity) {
        this.dataset = dataset;
        this.activity = activity;
    }

    @Override
    public SwipeableDocumentAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; attachToRoot is false because RecyclerView adds the
        // row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_document_list_item, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SwipeableDocumentAdapter.SimpleViewHolder viewHolder, int position) {

        final Document doc = dataset.get(position);

        viewHolder.mTitle.setText(doc.title);

        // The Date constructor reads the timestamp as milliseconds since the epoch.
        Date date = new Date(doc.getUpdateTimeStamp());
        // A new formatter is built on every bind from the pattern bound in the holder, using the
        // default locale.
        DateFormat format = new SimpleDateFormat(viewHolder.mDateFormat);
        viewHolder.mTimestamp.setText(format.format(date));

        int page_cnt = doc.getPageCount();
        // The plural string is the default; the singular one is used only when Utils.isSingular
        // accepts the count, and the count is passed as the format argument.
        int pageStringId = R.string.swipeabledocumentadapter_item_pages_plural;
        if (Utils.isSingular(page_cnt)) {
            pageStringId = R.string.swipeabledocumentadapter_item_pages_singular;
        }
        viewHolder.mPages.setText(activity.getResources().getString(pageStringId, page_cnt));

        int refcount = doc.getRefCount();
        int refStringId = R.string.swipeabledocumentadapter_item_references_plural;
        if (Utils.isSingular(refcount)) {
            refStringId = R.string.swipeabledocumentadapter_item_references_singular;
        }
        viewHolder.mRefAndProgress.setText(activity.getResources().getString(refStringId, refcount));
        // Typeface and colour are reset on every bind because holders are reused; without this a
        // row that once showed a finished document with no references would stay bold orange.
        viewHolder.mRefAndProgress.setTypeface(null, Typeface.NORMAL);
        viewHolder.mRefAndProgress.setTextColor(viewHolder.mGreyColor);

        // Icon priority: a note wins, then a finished document with references, and everything
        // else, including a finished document with zero references, gets the preprocess icon.
        if (doc.hasNote()) {
            viewHolder.mImage.setImageResource(R.drawable.ic_status_note);
        } else if (doc.status.equals(Document.STATUS_FINISHED) && refcount != 0) {
            viewHolder.mImage.setImageResource(R.drawable.ic_status_process);
        } else {
            viewHolder.mImage.setImageResource(R.drawable.ic_status_preprocess);
        }

        // A finished document with zero references keeps its count text but in bold orange;
        // processing, ready and failed replace the text with a status message; any other status
        // keeps the grey count text.
        if (doc.status.equals(Document.STATUS_FINISHED) && refcount == 0) {
            viewHolder.mRefAndProgress.setTypeface(null, Typeface.BOLD);
            viewHolder.mRefAndProgress.setTextColor(viewHolder.mOrangeColor);
        } else if (doc.status.equals(Document.STATUS_PROCESSING)) {
            viewHolder.mRefAndProgress.setText(R.string.swipeabledocumentadapter_item_processing);
        } else if (doc.status.equals(Document.STATUS_READY)) {
            viewHolder.mRefAndProgress.setText(R.string.swipeabledocumentadapter_item_upload);
        } else if (doc.status.equals(Document.STATUS_FAILED)) {
            viewHolder.mRefAndProgress.setText(R.string.swipeabledocumentadapter_item_failed);
        }

        // In LayDown mode the bottom view with the buttons stays in place while the surface slides
        // off it.
        viewHolder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // item on click - showing the result of the document
        viewHolder.mSwipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are created again on each bind and capture the current doc, so a
                // reused row always acts on the document it now shows; the id travels in the
                // bundle under the fragment's own key and the fragment is named by class.
                Bundle bundle = new Bundle();
                bundle.putInt(DocumentDetailFragment.DOCUMENT_ID, doc.id);
                activity.addFragmentContentToStack(new FragmentContent(DocumentDetailFragment.class.getName(), bundle));
            }
        });

        // Each bind replaces the previous listener, so one row never keeps two handlers.
        viewHolder.mDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteDialog(activity, doc).show();
            }
        });

        viewHolder.mNoteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before the note screen is pushed.
                AnalyticsHandler.getInstance().sendNoteClicked();

                Bundle bundle = new Bundle();
                bundle.putInt(NoteFragment.DOCUMENT_ID, doc.id);
                activity.addFragmentContentToStack(new FragmentContent(NoteFragment.class.getName(), bundle));
            }
        });

        viewHolder.mRenameBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RenameDialog(activity, doc).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // RecyclerSwipeAdapter uses this id to find each row's swipe layout; it matches the
        // container bound as mSwipeLayout.
        return R.id.document_item_container;
    }

    /**
     * Nothing is notified here, so the caller must refresh the list after swapping it.
     */
    public void setDataSet(List<Document> dataset) {
        this.dataset = dataset;
    }

    /**
     * Scans every entry and replaces each one with the same id, refreshing only that row; for
     * example ids [3, 7, 9] and a doc with id 7 replace index 1 and notify position 1, while an id
     * not in the list changes nothing.
     */
    public void updateItem(Document doc) {
        int datasetSize = dataset.size();
        for (int i = 0; i < datasetSize; i++) {
            if (dataset.get(i).id == doc.id) {
                dataset.set(i, doc);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * A plain ViewHolder: clicks are wired per action in onBindViewHolder, not through
     * BaseViewHolder's click listener.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Must match getSwipeLayoutResourceId so the swipe library manages this same layout.
         */
        @BindView(R.id.document_item_container)
        SwipeLayout mSwipeLayout;
        @BindView(R.id.document_item_delete_btn)
        TextView mDeleteBt;
        @BindView(R.id.document_item_rename_btn)
        TextView mRenameBt;
        @BindView(R.id.document_item_note_btn)
        TextView mNoteBt;
        @BindView(R.id.document_item_image)
        ImageView mImage;
        @BindView(R.id.document_item_title)
        TextView mTitle;
        @BindView(R.id.document_item_pages)
        TextView mPages;
        @BindView(R.id.document_item_refandprogress)
        TextView mRefAndProgress;
        @BindView(R.id.document_item_timestamp)
        TextView mTimestamp;

        /**
         * Holds a date pattern, not a formatted date; onBindViewHolder builds the formatter from
         * it.
         */
        @BindString(R.string.document_item_date_format)
        String mDateFormat;

        @BindColor(R.color.orange)
        int mOrangeColor;
        @BindColor(R.color.greyish)
        int mGreyColor;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through
            // SwipeableDocumentAdapter$SimpleViewHolder_ViewBinding; they are null until this
            // runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
