/*
 * ButterKnife binding for SwipeableDocumentAdapter.SimpleViewHolder: the constructor finds the
 * swipe container, its three action buttons and five content views, and reads two colours and the
 * date pattern into the holder; unbind drops the view references again.
 */
package hu.sytalin.doculex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import hu.sytalin.doculex.R;

public class SwipeableDocumentAdapter$SimpleViewHolder_ViewBinding implements Unbinder {
  private SwipeableDocumentAdapter.SimpleViewHolder target;

  public SwipeableDocumentAdapter$SimpleViewHolder_ViewBinding(
      SwipeableDocumentAdapter.SimpleViewHolder target, View source) {
    this.target = target;

    // The same id that SwipeableDocumentAdapter.getSwipeLayoutResourceId returns, so the swipe
    // library and the holder refer to one layout.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.document_item_container, "field 'mSwipeLayout'", SwipeLayout.class);
    target.mDeleteBt = Utils.findRequiredViewAsType(source, R.id.document_item_delete_btn, "field 'mDeleteBt'", TextView.class);
    target.mRenameBt = Utils.findRequiredViewAsType(source, R.id.document_item_rename_btn, "field 'mRenameBt'", TextView.class);
    target.mNoteBt = Utils.findRequiredViewAsType(source, R.id.document_item_note_btn, "field 'mNoteBt'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.document_item_image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.document_item_title, "field 'mTitle'", TextView.class);
    target.mPages = Utils.findRequiredViewAsType(source, R.id.document_item_pages, "field 'mPages'", TextView.class);
    target.mRefAndProgress = Utils.findRequiredViewAsType(source, R.id.document_item_refandprogress, "field 'mRefAndProgress'", TextView.class);
    target.mTimestamp = Utils.findRequiredViewAsType(source, R.id.document_item_timestamp, "field 'mTimestamp'", TextView.class);
    // Colours and the string come from the item view's context and its resources.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mOrangeColor = ContextCompat.getColor(context, R.color.orange);
    target.mGreyColor = ContextCompat.getColor(context, R.color.greyish);
    // This pattern is what onBindViewHolder passes to SimpleDateFormat for each row's timestamp.
    target.mDateFormat = res.getString(R.string.document_item_date_format);
  }

  @Override
  public void unbind() {
    SwipeableDocumentAdapter.SimpleViewHolder target = this.target;
    // Unbinding is allowed once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine views are cleared; the colours and date pattern stay in the holder.
    target.mSwipeLayout = null;
    target.mDeleteBt = null;
    target.mRenameBt = null;
    target.mNoteBt = null;
    target.mImage = null;
    target.mTitle = null;
    target.mPages = null;
    target.mRefAndProgress = null;
    target.mTimestamp = null;
  }
}
