/*
 * Finds the search field and document list in the fragment's layout and assigns them to the
 * fragment; unbind nulls them again and throws IllegalStateException if called a second time.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and that is what marks the binding as already released.
   */
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.searchTv = Utils.findRequiredViewAsType(source, R.id.search_Tv, "field 'searchTv'", EditText.class);
    target.documentList = Utils.findRequiredViewAsType(source, R.id.document_list, "field 'documentList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchTv = null;
    target.documentList = null;
  }
}
