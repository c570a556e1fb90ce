/*
 * ButterKnife binding for ReferenceAdapter.ViewHolder: the constructor finds the three text views
 * inside the item view and resolves four colours into the holder's fields, and unbind later drops
 * the view references.
 */
package hu.sytalin.doculex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class ReferenceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReferenceAdapter.ViewHolder target;

  public ReferenceAdapter$ViewHolder_ViewBinding(ReferenceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.view_document_detail_item_law, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.view_document_detail_item_desc, "field 'desc'", TextView.class);
    target.paragraph = Utils.findRequiredViewAsType(source, R.id.view_document_detail_item_paragraph, "field 'paragraph'", TextView.class);
    // Colours are resolved from the item view's context, so they follow that context's theme.
    Context context = source.getContext();
    target.warmGrey = ContextCompat.getColor(context, R.color.warmGrey);
    target.cerulean = ContextCompat.getColor(context, R.color.cerulean);
    target.black = ContextCompat.getColor(context, android.R.color.black);
    target.descriptionColor = ContextCompat.getColor(context, R.color.descriptionTextColor);
  }

  @Override
  public void unbind() {
    ReferenceAdapter.ViewHolder target = this.target;
    // Unbinding is allowed once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only views are released; the colour ints stay in the holder.
    target.title = null;
    target.desc = null;
    target.paragraph = null;
  }
}
