/*
 * Shows stored documents in a swipeable list and filters them by the text typed into a search
 * field. onCreateView binds the views and loads all documents into the adapter. It also installs a
 * watcher that switches the adapter between the cached full list and Document.queryFor results
 * whenever the text changes. While the fragment is started it is registered on the default
 * EventBus. Sync and deletion events reload the list, and modification events update a single
 * item.
 */
package hu.sytalin.doculex.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.adapter.SwipeableDocumentAdapter;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.event.DocumentDeletedEvent;
import hu.sytalin.doculex.bo.event.DocumentModifiedEvent;
import hu.sytalin.doculex.bo.event.SyncCompletedEvent;
import hu.sytalin.doculex.ui.view.SimpleDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment {

  @BindView(R.id.search_Tv)
  EditText searchTv;
  @BindView(R.id.document_list)
  RecyclerView documentList;
  private SwipeableDocumentAdapter docAdapter;
  private Unbinder unbinder;
  /**
   * Cache from Document.getAll() that is shown while the search field is empty; updateList
   * refreshes it.
   */
  private List<Document> allDocuments;

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
    // This works because onCreateView runs before onStart, so docAdapter and searchTv are already
    // set here; it also catches up on any events missed while stopped.
    updateList();
  }

  @Override
  public void onStop() {
    super.onStop();
    // No events arrive while the fragment is stopped; the updateList call in onStart makes up for
    // them.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Init adapter
    allDocuments = Document.getAll();
    documentList.setLayoutManager(new LinearLayoutManager(parentActivity));
    docAdapter = new SwipeableDocumentAdapter(allDocuments, parentActivity);
    documentList.setAdapter(docAdapter);
    documentList.addItemDecoration(new SimpleDividerItemDecoration(getResources()));

    searchTv.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Clearing the field shows the cached list without a query, while typing "ab" replaces the
        // data with Document.queryFor("ab"); the whole list is redrawn either way.
        if (s.length() == 0) {
          docAdapter.setDataSet(allDocuments);
          docAdapter.notifyDataSetChanged();
        } else {
          docAdapter.setDataSet(Document.queryFor(s.toString()));
          docAdapter.notifyDataSetChanged();
        }
      }
    });


    return view;
  }

  private void updateList() {
    // Refreshes the cache too, so a later cleared search shows current data; entered search text
    // keeps its filter.
    allDocuments = Document.getAll();
    docAdapter.setDataSet(searchTv.length() == 0 ? allDocuments : Document.queryFor(searchTv.getText().toString()));
    docAdapter.notifyDataSetChanged();
  }

  /**
   * MAIN delivery makes sure the adapter is changed only on the UI thread, whichever thread posted
   * the event.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSyncCompleted(SyncCompletedEvent event) {
    updateList();
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleted(DocumentDeletedEvent event) {
    updateList();
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onModified(DocumentModifiedEvent event) {
    // Only the adapter's copy of this document is updated here; neither the cache nor the query is
    // reloaded.
    docAdapter.updateItem(event.document);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the view references that ButterKnife.bind set in onCreateView.
    unbinder.unbind();
  }
}
