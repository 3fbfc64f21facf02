/*
 * Lists YouTube results in a RecyclerView through ListAdapter diffing. It binds each item's title,
 * age and description, parsed as HTML, into ListItemViewAdapter rows along with its selected,
 * expanded, playlist, channel and watch-count state. Selection and expansion live on the items
 * themselves: the item* callbacks flip a flag, notify the click listener where one exists, and ask
 * for the affected rows to be rebound. setData replaces the list, and appendData grows it page by
 * page for infinite scrolling. Holders receive the fragment's connector, and requests to view an
 * item's contents go back to the fragment.
 */
package com.zendatra.kodiplay.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.zendatra.interfaces.ClickListener;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.SearchFragment;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

public class YouTubeClipAdapter extends ListAdapter<YouTubeItem, ListItemViewAdapter> implements ListViewItemContainer, InfiniteScrollAdapter<YouTubeItem> {

    /**
     * Identity and content are checked separately, so a row kept by identity but changed in
     * content is rebound in place rather than removed and re-added.
     */
    public static final DiffUtil.ItemCallback<YouTubeItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<YouTubeItem>() {
        @Override
        public boolean areItemsTheSame(YouTubeItem oldItem, YouTubeItem newItem) {
            return oldItem.isSameItem(newItem);
        }

        @Override
        public boolean areContentsTheSame(YouTubeItem oldItem, YouTubeItem newItem) {
            return oldItem.isSameContent(newItem);
        }
    };

    private List<YouTubeItem> entries_ = new ArrayList<>();
    private Activity activity_;
    private SearchFragment fragment_;
    private double thumbnailHeight_;
    private ClickListener<YouTubeItem> clickListener_;

    public YouTubeClipAdapter(Activity activity, SearchFragment fragment, double thumbnailHeight, ClickListener<YouTubeItem> clickListener) {
        super(DIFF_CALLBACK);
        activity_ = activity;
        fragment_ = fragment;
        thumbnailHeight_ = thumbnailHeight;
        clickListener_ = clickListener;
    }

    @NonNull
    @Override
    public ListItemViewAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewAdapter holder, int position) {
        var item = getItem(position);
        // The drag handle is hidden on every row bound by this adapter.
        holder.drag_.setVisibility(View.GONE);
        // The subtitle is the item's age, and the boolean after the description is true only when
        // the description is not blank.
        holder.init(fromHtml(item.getTitle()), fromHtml(getSubtitle(item)), fromHtml(item.getDescription()),
                !StringUtils.isBlank(item.getDescription()), item.isSelected(), item.isExpanded(), item.isPlaylist(), item.isChannel(), item.getWatchCount());
        holder.loadImage(activity_, item.getImageURL());
    }

    /**
     * Null text becomes an empty span, so init always gets a non-null value. API 24 and later use
     * the flagged fromHtml in legacy mode, and older releases use the single-argument form.
     */
    private Spanned fromHtml(String text) {
        if(text == null)
            return new SpannableString("");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    private String getSubtitle(YouTubeItem item) {
        return item.getAge();
    }

    @Override
    public YouTubeItem getItem(int position) {
        if (position >= getItemCount() || (position < 0)) {
            return null;
        }
        return super.getItem(position);
    }

    protected ListItemViewAdapter createViewHolder(View view) {
        // Reads the connector from fragment_ each time a holder is created, so the fragment must
        // be set before the list first lays out.
        return new ListItemViewAdapter(activity_, thumbnailHeight_, view, this, null, fragment_.getConnector());
    }

    @Override
    public void itemSelected(int position) {
        //get existing entry and invert selection
        var item = getItem(position);
        
        // Out-of-range or negative positions are dropped here.
        if (item == null) {
            return;
        }

        item.setSelected(!item.isSelected());

        if (clickListener_ != null) {
            // The listener is called with a null view, after the flag is flipped, so it sees the
            // new selection state.
            clickListener_.itemClicked(null, position, item);
        }
        notifyItemChanged(position);
    }

    @Override
    public void itemExpanded(int position) {
        var item = getItem(position);
        item.setExpanded(!item.isExpanded());
        notifyItemChanged(position);

        if(!item.isExpanded()) //when collapsing, also refresh the neighbouring items
        {
            if(position > 0)
                notifyItemChanged(position - 1);
            // At the ends only one neighbour exists. In a 5-row list, collapsing row 0 also
            // refreshes row 1, and collapsing row 4 refreshes row 3.
            if(position < getItemCount() - 1)
                notifyItemChanged(position + 1);
        }
    }

    @Override
    public boolean itemLongClick(int position) {
        // Returns true only when a listener received the long click; without one it returns false
        // and notifies nobody.
        if (clickListener_ != null) {
            clickListener_.itemLongClicked(null, position, getItem(position));
            return true;
        }

        return false;
    }

    @Override
    public void itemViewItems(int position) {
        fragment_.viewItems(getItem(position));
    }

    @CallSuper
    @Override
    public void setData(List<YouTubeItem> entries) {
        // entries_ is the same list that is submitted; appendData submits a longer copy of it.
        entries_ = entries;
        submitList(entries);
        notifyDataSetChanged();
    }

    @Override
    public void appendData(List<YouTubeItem> data) {
        // A submitted list must not change, so the current entries and the page go into a new
        // list. The differ then reports the added rows: with 20 rows and 10 added, positions 20 to
        // 29.
        entries_ = new ArrayList<>(entries_);
        entries_.addAll(data);
        submitList(entries_);
    }

    /**
     * Scans every row in order, so positions come back ascending: with rows 1 and 3 selected, the
     * result is [1, 3].
     */
    public List<Integer> getSelected() {
        List<Integer> result = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).isSelected()) {
                result.add(i);
            }
        }

        return result;
    }

    public List<YouTubeItem> getSelectedItems()
    {
        List<YouTubeItem> result = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).isSelected()) {
                result.add(getItem(i));
            }
        }

        return result;
    }

    public void clearSelected() {
        // Positions are captured before clearing, because afterwards no row is selected. Only
        // those rows are rebound instead of the whole list.
        List<Integer> selected = getSelected();
        setAllNotSelected();
        for (int index : selected) {
            notifyItemChanged(index);
        }
    }

    private void setAllNotSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            getItem(i).setSelected(false);
        }
    }

    protected int getLayout() {
        return R.layout.list_item;
    }
}
