/*
 * Backs a RecyclerView of search suggestions with ListAdapter diffing, one row per suggestion
 * showing its text and a history or search icon. setData records the list and submits it, and
 * onBindViewHolder pulls each row through the bounds-checked getItem. Row taps go straight from
 * each holder's click handler to the ClickListener given at construction, so the
 * ListViewItemContainer callbacks here do nothing.
 */
package com.zendatra.kodiplay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.interfaces.ClickListener;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.db.bean.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends ListAdapter<SearchSuggestion, SearchSuggestionAdapter.SearchSuggestionHolder> implements ListViewItemContainer {

    /**
     * Identity and content both compare the suggestion text and the history flag. The same text as
     * a history entry and as a plain suggestion is therefore two separate rows, and a row matched
     * by identity is never treated as changed.
     */
    public static final DiffUtil.ItemCallback<SearchSuggestion> DIFF_CALLBACK = new DiffUtil.ItemCallback<SearchSuggestion>() {
        @Override
        public boolean areItemsTheSame(SearchSuggestion oldItem, SearchSuggestion newItem) {
            return oldItem.getSuggestion().equals(newItem.getSuggestion()) && oldItem.isHistory() == newItem.isHistory();
        }

        @Override
        public boolean areContentsTheSame(SearchSuggestion oldItem, SearchSuggestion newItem) {
            return oldItem.getSuggestion().equals(newItem.getSuggestion()) && oldItem.isHistory() == newItem.isHistory();
        }
    };

    /**
     * The list last given to setData; getEntries and isEmpty read this, not the differ's current
     * list. It starts empty, so isEmpty is true before any data arrives.
     */
    private List<SearchSuggestion> entries_ = new ArrayList<>();
    private ClickListener<SearchSuggestion> clickListener_;
    /**
     * Only stored and returned here; nothing in this class reads it when binding.
     */
    private String term_;

    public SearchSuggestionAdapter(ClickListener<SearchSuggestion> clickListener) {
        super(DIFF_CALLBACK);
        clickListener_ = clickListener;
    }

    @NonNull
    @Override
    public SearchSuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout and holder come from the protected getLayout and createViewHolder, so a subclass
        // can swap either without overriding this method.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchSuggestionHolder holder, int position) {
        holder.setItem(getItem(position));
    }

    @Override
    public void itemSelected(int position) {
        
    }

    @Override
    public void itemExpanded(int position) {
        
    }

    @Override
    public boolean itemLongClick(int position) {
        return false;
    }

    @Override
    public void itemViewItems(int position) {
        
    }

    @Override
    public SearchSuggestion getItem(int position) {
        // A position at or past the end, or a negative one, returns null instead of throwing.
        if (position >= getItemCount() || position < 0) {
            return null;
        }
        return super.getItem(position);
    }

    protected SearchSuggestionHolder createViewHolder(View view) {
        return new SearchSuggestionHolder(view, this, clickListener_);
    }

    @CallSuper
    public void setData(List<SearchSuggestion> entries) {
        entries_ = entries;
        submitList(entries);
        notifyDataSetChanged();
    }

    public List<SearchSuggestion> getEntries() {
        return entries_;
    }

    public void setSearchTerm(String term) {
        term_ = term;
    }

    public String getSearchTerm() {
        return term_;
    }

    public boolean isEmpty() {
        return entries_.isEmpty();
    }

    protected int getLayout() {
        return R.layout.search_suggestion_item;
    }

    public static class SearchSuggestionHolder extends RecyclerView.ViewHolder {
        private TextView suggestion_;
        private ImageView icon_;

        public SearchSuggestionHolder(View itemView, SearchSuggestionAdapter adapter, ClickListener<SearchSuggestion> clickListener) {
            super(itemView);
            suggestion_ = itemView.findViewById(R.id.suggestion);
            icon_ = itemView.findViewById(R.id.suggestion_icon);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout
                    // update is pending. The bounds check in getItem then yields null, so the
                    // listener can receive position -1 and a null item.
                    clickListener.itemClicked(view, getAdapterPosition(), adapter.getItem(getAdapterPosition()));
                }
            });
        }

        public void setItem(SearchSuggestion suggestion) {
            suggestion_.setText(suggestion.getSuggestion());
            icon_.setImageResource(suggestion.isHistory() ? R.drawable.ic_history : R.drawable.ic_search);
        }
    }
}
