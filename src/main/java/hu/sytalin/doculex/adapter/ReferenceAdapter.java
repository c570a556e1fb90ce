/*
 * Adapter that lists Reference items: it inflates one row layout per holder, the holder binds its
 * views and colours through ButterKnife, and onBindViewHolder colours the title and description by
 * whether the reference is online. Clicks reach BaseRecyclerAdapter's listener through
 * BaseViewHolder.
 */
package hu.sytalin.doculex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvetor.basestarter.BaseApp;
import com.alvetor.starterrecylerview.adapter.BaseRecyclerAdapter;
import com.alvetor.starterrecylerview.bo.BaseViewHolder;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.Reference;

import java.util.List;

public class ReferenceAdapter extends BaseRecyclerAdapter<Reference, ReferenceAdapter.ViewHolder> {

    public ReferenceAdapter(List<Reference> data) {
        super(data);
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the application context rather than the parent's, so the row gets its
        // styling from that context; attachToRoot is false because RecyclerView adds the row
        // itself.
        View itemView = LayoutInflater.from(BaseApp.getContext())
                .inflate(R.layout.view_document_detail_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // dataList is the list held by BaseRecyclerAdapter, replaced through updateItemList.
        Reference reference = dataList.get(position);

        // Online rows show a black title and description-coloured text, while offline rows grey
        // out both; the paragraph is cerulean in both branches, and every colour is set on each
        // bind because holders are reused.
        if (reference.isOnline()) {
            holder.title.setTextColor(holder.black);
            holder.title.setText(reference.title);

            holder.desc.setTextColor(holder.descriptionColor);
            holder.desc.setText(reference.description);

            holder.paragraph.setTextColor(holder.cerulean);
            holder.paragraph.setText(reference.paragraph);
        } else {
            holder.title.setTextColor(holder.warmGrey);
            holder.title.setText(reference.title);

            holder.desc.setTextColor(holder.warmGrey);
            holder.desc.setText(reference.description);

            holder.paragraph.setTextColor(holder.cerulean);
            holder.paragraph.setText(reference.paragraph);
        }
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.view_document_detail_item_law) TextView title;
        @BindView(R.id.view_document_detail_item_desc) TextView desc;
        @BindView(R.id.view_document_detail_item_paragraph) TextView paragraph;

        @BindColor(R.color.warmGrey) int warmGrey;
        @BindColor(R.color.cerulean) int cerulean;
        @BindColor(android.R.color.black) int black;
        @BindColor(R.color.descriptionTextColor) int descriptionColor;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through ReferenceAdapter$ViewHolder_ViewBinding; the
            // fields are null until this runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
