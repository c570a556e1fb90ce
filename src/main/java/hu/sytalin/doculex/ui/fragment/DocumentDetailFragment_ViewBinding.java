/*
 * Connects the detail fragment to its inflated view. The constructor looks up each required view
 * by id, stores the field-backed ones in the fragment after a type cast, and attaches click
 * listeners that call the matching fragment method. It keeps every clickable view so unbind can
 * later detach those listeners. If an id is missing, the constructor fails at once with a message
 * naming the field or method. unbind clears the target first, so calling it a second time throws
 * IllegalStateException.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class DocumentDetailFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Its null state is also the "already unbound"
     * signal.
     */
    private DocumentDetailFragment target;

    /**
     * These six views are held only so unbind can remove their click listeners.
     */
    private View imageView;
    private View shareView;
    private View noteView;
    private View deleteView;
    private View renameView;
    private View moreView;

    public DocumentDetailFragment_ViewBinding(final DocumentDetailFragment target, View source) {
        this.target = target;

        View view;
        // The description string appears in the exception message if the id is not in the layout.
        view = Utils.findRequiredView(source, R.id.document_detail_image, "field 'image' and method 'showImageFullscreen'");
        target.image = Utils.castView(view, R.id.document_detail_image, "field 'image'", ImageView.class);
        imageView = view;
        // Listeners reach the fragment through the final target parameter, not the field, so they
        // keep calling it until they are removed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showImageFullscreen();
            }
        });
        target.referenceList = Utils.findRequiredViewAsType(source, R.id.document_detail_list, "field 'referenceList'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.referenceLbl = Utils.findRequiredViewAsType(source, R.id.document_detail_reference_lbl, "field 'referenceLbl'", TextView.class);
        // The share view is both stored in shareBtn and wired to share().
        view = Utils.findRequiredView(source, R.id.document_detail_share, "field 'shareBtn' and method 'share'");
        target.shareBtn = Utils.castView(view, R.id.document_detail_share, "field 'shareBtn'", ImageView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
        view = Utils.findRequiredView(source, R.id.document_detail_note, "method 'note'");
        noteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.note();
            }
        });
        view = Utils.findRequiredView(source, R.id.document_detail_delete, "method 'delete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
        view = Utils.findRequiredView(source, R.id.document_detail_rename, "method 'rename'");
        renameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rename();
            }
        });
        // The "more" view has no field. It calls the same method as tapping the image.
        view = Utils.findRequiredView(source, R.id.document_detail_more, "method 'showImageFullscreen'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showImageFullscreen();
            }
        });
    }

    @Override
    public void unbind() {
        DocumentDetailFragment target = this.target;
        // Reading target into a local and then nulling the field makes a second unbind fail
        // instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be garbage-collected even though the fragment outlives
        // its view.
        target.image = null;
        target.referenceList = null;
        target.title = null;
        target.referenceLbl = null;
        target.shareBtn = null;

        // Each anonymous listener holds the fragment, so removing them breaks the references from
        // the old views back to it.
        imageView.setOnClickListener(null);
        imageView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        noteView.setOnClickListener(null);
        noteView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        renameView.setOnClickListener(null);
        renameView = null;
        moreView.setOnClickListener(null);
        moreView = null;
    }
}
