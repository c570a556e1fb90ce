/*
 * Binds MainFragment's list, separator, label and search-button fields to its layout. Clicks on
 * the search, settings and camera views go to search, showSettings and addNewDocument through
 * DebouncingOnClickListener. unbind reverses this once: it nulls the fields, clears the three
 * listeners, and throws IllegalStateException if called again.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * The view7f09... fields keep the clickable views for unbind: view7f0900f4 holds the search
   * button, view7f0900f6 settings and view7f0900f1 camera.
   */
  private View view7f0900f1;

  private View view7f0900f4;

  private View view7f0900f6;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.documentList = Utils.findRequiredViewAsType(source, R.id.document_list, "field 'documentList'", RecyclerView.class);
    // separator is declared as a plain View, so it needs no cast.
    target.separator = Utils.findRequiredView(source, R.id.main_separator, "field 'separator'");
    target.docLbl = Utils.findRequiredViewAsType(source, R.id.main_doc_lbl, "field 'docLbl'", TextView.class);
    // The search button is both a field and a click target, so it is looked up once, cast to
    // ImageView for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.main_search_btn, "field 'searchBtn' and method 'search'");
    target.searchBtn = Utils.castView(view, R.id.main_search_btn, "field 'searchBtn'", ImageView.class);
    view7f0900f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_setting_btn, "method 'showSettings'");
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_camera_btn, "method 'addNewDocument'");
    view7f0900f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewDocument();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documentList = null;
    target.separator = null;
    target.docLbl = null;
    target.searchBtn = null;

    view7f0900f4.setOnClickListener(null);
    view7f0900f4 = null;
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900f1.setOnClickListener(null);
    view7f0900f1 = null;
  }
}
