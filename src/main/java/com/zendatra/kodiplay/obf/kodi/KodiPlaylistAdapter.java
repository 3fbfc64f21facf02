/*
 * Shows the Kodi playlist in a RecyclerView through a ListAdapter that diffs each submitted list
 * with DIFF_CALLBACK. The expanded, selected and playing flags are kept on the entries themselves;
 * each change sets a flag and then redraws only the rows it touched. updateEntries keeps entries_
 * pointing at the same list object it submits, and the playback, move and remove methods work on
 * entries_ by index. A dragging flag switches every row between a drag layout and the full item
 * layout. Taps and long presses come back from the view holders through ListViewItemContainer and
 * go to the activity or to the ClickListener.
 */
package com.zendatra.kodiplay.obf.kodi;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.zendatra.interfaces.ClickListener;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.adapter.ListItemViewAdapter;
import com.zendatra.kodiplay.adapter.ListViewItemContainer;
import com.zendatra.kodiplay.db.bean.KodiPlaylistEntryWrapper;
import com.zendatra.kodiplay.drag.OnStartDragListener;
import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KodiPlaylistAdapter extends ListAdapter<KodiPlaylistEntryWrapper, ListItemViewAdapter> implements ListViewItemContainer {

    private KodiPlayActivity activity_;                 
    /**
     * Passed to every view holder this adapter creates.
     */
    private double thumbnailHeight_;                        
    private ClickListener<KodiPlaylistEntryWrapper> clickListener_;
    private OnStartDragListener dragListener_;
    private KodiServerConnector connector_;


    /**
     * Holds the list last given to updateEntries, and is the same object handed to submitList.
     */
    private List<KodiPlaylistEntryWrapper> entries_ = new ArrayList<>();
    private boolean dragging_;


    public static final DiffUtil.ItemCallback<KodiPlaylistEntryWrapper> DIFF_CALLBACK = new DiffUtil.ItemCallback<KodiPlaylistEntryWrapper>() {
        @Override
        public boolean areItemsTheSame(KodiPlaylistEntryWrapper oldItem, KodiPlaylistEntryWrapper newItem) {
            // Two entries are the same item when their file strings match, ignoring case; they get
            // the same check even if other fields differ.
            return oldItem.getFile().equalsIgnoreCase(newItem.getFile());
        }

        @Override
        public boolean areContentsTheSame(KodiPlaylistEntryWrapper oldItem, KodiPlaylistEntryWrapper newItem) {
            // Contents count as unchanged only when the serialized JSON text is identical, so any
            // field change in the JSON redraws the row.
            return oldItem.getJSON().toString().equals(newItem.getJSON().toString());
        }
    };

    public KodiPlaylistAdapter(
            KodiPlayActivity activity,
            double thumbnailHeight,
            ClickListener<KodiPlaylistEntryWrapper> clickListener,
            OnStartDragListener dragListener,
            KodiServerConnector connector
    ) {
        super(DIFF_CALLBACK);
        activity_ = activity;
        thumbnailHeight_ = thumbnailHeight;
        clickListener_ = clickListener;
        dragListener_ = dragListener;
        connector_ = connector;
    }

    @NonNull
    @Override
    public ListItemViewAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        return createViewHolder(v);
    }

    /**
     * Kept separate from onCreateViewHolder, so a subclass can supply its own holder while reusing
     * the inflation step.
     */
    protected ListItemViewAdapter createViewHolder(View v) {
        return new ListItemViewAdapter(activity_, thumbnailHeight_, v, this, dragListener_, connector_);
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewAdapter viewHolder, int position) {
        KodiPlaylistEntryWrapper entry = getItem(position);

        // The dragging flag decides which of the two layouts, both inside the same holder, is
        // shown; the other one is hidden.
        if (dragging_) {
            bindViewHolderDragging(viewHolder, entry);
        } else {
            bindViewHolder(viewHolder, entry);
        }
    }

    /**
     * The drag layout shows only the title, the drag handle, and a play marker when the entry is
     * playing.
     */
    private void bindViewHolderDragging(ListItemViewAdapter viewHolder, KodiPlaylistEntryWrapper entry) {
        viewHolder.containerDrag_.setVisibility(View.VISIBLE);
        viewHolder.containerItem_.setVisibility(View.GONE);

        viewHolder.playDrag_.setVisibility(entry.isPlaying() ? View.VISIBLE : View.GONE);
        viewHolder.drag_.setVisibility(View.VISIBLE);
        viewHolder.titleDrag_.setText(fromHtml(entry.getTitle()));
    }

    /**
     * The full layout gets its title, summary and description as HTML, and the description part is
     * turned on only when the description text is not blank.
     */
    private void bindViewHolder(ListItemViewAdapter viewHolder, KodiPlaylistEntryWrapper entry) {
        viewHolder.containerDrag_.setVisibility(View.GONE);
        viewHolder.containerItem_.setVisibility(View.VISIBLE);
        viewHolder.play_.setVisibility(entry.isPlaying() ? View.VISIBLE : View.GONE);

        viewHolder.init(
                fromHtml(entry.getTitle()),
                fromHtml(getSubtitle(entry)),
                fromHtml(entry.getDescription()),
                !StringUtils.isBlank(entry.getDescription()),
                entry.isSelected(),
                entry.isExpanded(),
                false,
                false,
                entry.getWatchCount()
        );

        viewHolder.loadImage(activity_, entry.getThumbnail());
    }

    private String getSubtitle(KodiPlaylistEntryWrapper entry) {
        return entry.getSummary();
    }

    /**
     * Flips the entry's expanded flag and redraws just that row.
     */
    @Override
    public void itemExpanded(int position) {
        KodiPlaylistEntryWrapper entry = getItem(position);

        entry.setExpanded(!entry.isExpanded());
        notifyItemChanged(position);
    }

    @Override
    public void itemViewItems(int position) {

    }

    /**
     * Every row changes layout, so the whole list is redrawn.
     */
    public void setDragging(boolean b) {
        dragging_ = b;
        notifyDataSetChanged();
    }

    public boolean isDragging() {
        return dragging_;
    }

    @Override
    public KodiPlaylistEntryWrapper getItem(int position) {
        return super.getItem(position);
    }

    public void updateEntries(List<KodiPlaylistEntryWrapper> entries) {
        // A null list is treated as empty, which clears the display.
        if (entries == null) entries = new ArrayList<>();

        // Keep the expanded and selected state of entries that did not change
        for (int i = 0; i < entries.size(); i++) {
            // Flags are carried over by position, not by identity: with old [A,B,C] and new [A,X],
            // A keeps its flags, and X keeps them only if it equals B.
            if (entries_ == null || i >= entries_.size()) break;

            KodiPlaylistEntryWrapper oldEntry = entries_.get(i);
            KodiPlaylistEntryWrapper newEntry = entries.get(i);

            if (isEntryEqual(oldEntry, newEntry)) {
                newEntry.setExpanded(oldEntry.isExpanded());
                newEntry.setSelected(oldEntry.isSelected());
            }
        }

        // entries_ must point to the submitted list, because later index-based calls such as play
        // and move change it in place.
        entries_ = entries;

        submitList(entries);
    }

    /**
     * Returns the positions of the selected rows as they are now, not the entries, so they go
     * stale once the list changes.
     */
    public Set<Integer> getSelected() {
        Set<Integer> selected = new HashSet<>();

        for (int i = 0; i < getItemCount(); i++) {
            KodiPlaylistEntryWrapper item = getItem(i);

            if (item.isSelected()) {
                selected.add(i);
            }
        }

        return selected;
    }

    private boolean isEntryEqual(KodiPlaylistEntryWrapper e1, KodiPlaylistEntryWrapper e2) {
        return e1.equals(e2);
    }

    public void remove(List<Integer> selected) {
        for (Integer i : selected) {
            entries_.remove(i.intValue());
            notifyItemRemoved(i);
        }
    }

    /**
     * The list counts as stopped when no entry has its playing flag set.
     */
    public boolean isStopped() {
        return getPlayingPosition() == null;
    }

    /**
     * Returns the index of the first playing entry in entries_, or null when none is playing.
     */
    private Integer getPlayingPosition() {
        int i = 0;
        for (KodiPlaylistEntryWrapper entry : entries_) {
            if (entry.isPlaying()) return i;
            i++;
        }

        return null;
    }

    public void next() {
        Integer ppos = getPlayingPosition();

        // With nothing playing, -1 makes next() start at position 0.
        if (ppos == null) ppos = -1;

        play(ppos + 1);
    }

    public void prev() {
        Integer ppos = getPlayingPosition();

        // With nothing playing, 1 makes prev() also start at position 0; a position outside the
        // list, such as -1 from the first entry, leaves no entry marked as playing.
        if (ppos == null) ppos = 1;

        play(ppos - 1);
    }

    /**
     * Marks only pos as playing and clears the flag everywhere else, redrawing only the rows whose
     * flag changed, plus pos itself.
     */
    public void play(int pos) {
        if (entries_ == null) return;

        for (int i = 0; i < entries_.size(); i++) {
            KodiPlaylistEntryWrapper entry = entries_.get(i);

            if (i == pos) {
                entry.setPlaying(true);
                notifyItemChanged(i);
            } else {
                if (entry.isPlaying()) {
                    entry.setPlaying(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The entry is read before the removal, so inserting it at to keeps the same object;
     * notifyItemMoved then animates the move.
     */
    public void move(int from, int to) {
        KodiPlaylistEntryWrapper entry = getItem(from);
        entries_.remove(from);
        entries_.add(to, entry);

        notifyItemMoved(from, to);
    }

    @Override
    public void itemSelected(int position) {
        // Taps are ignored while dragging, so reordering cannot change the selection.
        if (isDragging()) return;

        KodiPlaylistEntryWrapper entry = getItem(position);

        // When the preference is on and nothing is selected, a tap on the playing entry toggles
        // play and pause instead of selecting it.
        if (entry.isPlaying() && !isAnyItemSelected() && activity_.getPreferences().isTapCurrentVideo()) {
            activity_.onPlayPause(null);
            return;

        } else {
            // The selection is toggled before the listener runs, so the listener sees the new
            // state.
            entry.setSelected(!entry.isSelected());

            if (clickListener_ != null) {
                clickListener_.itemClicked(null, position, getItem(position));
            }

            notifyItemChanged(position);
        }
    }

    private boolean isAnyItemSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            KodiPlaylistEntryWrapper entry = getItem(i);

            if (entry.isSelected()) return true;
        }

        return false;
    }

    @Override
    public boolean itemLongClick(int position) {
        // Returns true only when the long press was handled, which is never while dragging or
        // without a listener.
        if (clickListener_ != null && !isDragging()) {
            clickListener_.itemLongClicked(null, position, getItem(position));

            return true;
        }

        return false;
    }

    public void clearSelected() {
        // The selected positions are collected before the flags are cleared, because afterwards
        // there would be no way to know which rows to redraw.
        Set<Integer> selected = getSelected();

        setAllNotSelected();

        for (Integer pos : selected) {
            notifyItemChanged(pos);
        }
    }

    private void setAllNotSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            getItem(i).setSelected(false);
        }
    }

    /**
     * A null string becomes empty text, and API 24 and above use the overload with
     * FROM_HTML_MODE_LEGACY.
     */
    private Spanned fromHtml(String html) {
        if (html == null) {
            return new SpannableString("");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        }
    }
}
