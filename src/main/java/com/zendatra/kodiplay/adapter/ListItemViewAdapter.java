/*
 * Holds the views of one list row as a RecyclerView view holder and routes clicks on its
 * thumbnail, text, expand and view-items controls to a ListViewItemContainer by adapter position.
 * init fills the texts and toggles the icons for a row, and the row's background colour cycles
 * through a fixed palette by position. loadImage fetches the thumbnail with Glide, resolving the
 * address against the Kodi server. When a drag listener is given, touching the drag handle starts
 * a drag of this holder.
 */
package com.zendatra.kodiplay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.drag.OnStartDragListener;

public class ListItemViewAdapter extends RecyclerView.ViewHolder {
    /**
     * Ten colours used in turn by position modulo the length; position 13 gets index 3.
     */
    private static final String[] BACKGROUND = {
        "#607D8B", "#4A148C", "#009688", "#3F51B5", "#F4511E", "#795548", "#43A047", "#00897B", "#0288D1", "#C2185B",
    };
    public ImageView thumb_;
    public TextView title_;
    public TextView subtitle_;
    public TextView titleDrag_;
    public TextView description_;
    public ImageView check_;
    public ImageView drag_;
    public ImageView play_;
    public ImageView playDrag_;
    public ImageView playlist_;
    public ImageView channel_;
    public View textContainer_;
    public View line_;
    public View containerItem_;
    public View containerDrag_;
    public View expand_;
    public ImageView watched_;
    public TextView watchedCount_;
    public TextView viewItems_;
    public ImageView viewItemsImg_;

    private Context context_;
    private ListViewItemContainer container_;
    private OnStartDragListener dragListener_;
    private KodiServerConnector connector_;
    public View textFrame_;

    /**
     * thumbHeight is truncated to whole pixels for the layout height; dragListener may be null,
     * which leaves the drag handle without a touch handler.
     */
    public ListItemViewAdapter(Context context, double thumbHeight, View view, ListViewItemContainer container, OnStartDragListener dragListener, KodiServerConnector connector) {
        super(view);

        context_ = context;
        container_ = container;
        thumb_ = view.findViewById(R.id.listImage);
        title_ = view.findViewById(R.id.listTitle);
        subtitle_ = view.findViewById(R.id.listSubTitle);
        titleDrag_ = view.findViewById(R.id.listTitleDrag);
        description_ = view.findViewById(R.id.listDescription);
        check_ = view.findViewById(R.id.image_check);
        drag_ = view.findViewById(R.id.image_drag);
        play_ = view.findViewById(R.id.image_play);
        playDrag_ = view.findViewById(R.id.image_play_drag);
        playlist_ = view.findViewById(R.id.image_playlist);
        channel_ = view.findViewById(R.id.image_channel);
        textContainer_ = view.findViewById(R.id.textContainer);
        line_ = view.findViewById(R.id.line);
        dragListener_ = dragListener;
        containerItem_ = view.findViewById(R.id.containerItem);
        containerDrag_ = view.findViewById(R.id.containerDrag);
        expand_ = view.findViewById(R.id.expand);
        watched_ = view.findViewById(R.id.listWatched);
        watchedCount_ = view.findViewById(R.id.listWatchedCount);
        viewItems_ = view.findViewById(R.id.view_items_btn);
        viewItemsImg_ = view.findViewById(R.id.view_items_img);
        connector_ = connector;

        // The drag container starts hidden.
        containerDrag_.setVisibility(View.GONE);
        View.OnClickListener viewItemsListener = createViewItemsListener();
        viewItems_.setOnClickListener(viewItemsListener);
        viewItemsImg_.setOnClickListener(viewItemsListener);

        View thumbnailFrame = view.findViewById(R.id.listImageContainer);
        // The position is read at click time, so it reflects moves since the row was bound.
        thumbnailFrame.setOnClickListener(v -> container_.itemSelected(getAdapterPosition()));
        thumbnailFrame.setOnLongClickListener(v -> container_.itemLongClick(getAdapterPosition()));
        textContainer_.setOnClickListener(v -> container_.itemSelected(getAdapterPosition()));
        textContainer_.setOnLongClickListener(v -> container_.itemLongClick(getAdapterPosition()));
        expand_.setOnClickListener(v -> container_.itemExpanded(getAdapterPosition()));

        textFrame_ = view.findViewById(R.id.textFrame);

        initDrag();

        setThumbnailHeight((int)thumbHeight);
    }

    private View.OnClickListener createViewItemsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_.itemViewItems(getAdapterPosition());
            }
        };
    }

    /**
     * The text frame's top margin equals the thumbnail height, so the text starts below the image;
     * the cast needs the text frame to sit in a FrameLayout.
     */
    private void setThumbnailHeight(int thumbHeight) {
        thumb_.getLayoutParams().height = thumbHeight;

        FrameLayout.LayoutParams textFrame = (FrameLayout.LayoutParams)textFrame_.getLayoutParams();
        textFrame.setMargins(0, thumbHeight, 0, 0);
    }

    /**
     * Must be called while the holder is bound, so getAdapterPosition is not negative; Java's %
     * keeps the sign, so a negative position would index outside the palette.
     */
    public void init(Spanned title, Spanned subtitle, Spanned description, boolean canCollapse, boolean isPlaying, boolean alwaysExpanded, boolean isPlaylist, boolean isChannel, int watched) {
        String color = BACKGROUND[getAdapterPosition() % BACKGROUND.length];
        containerItem_.setBackgroundColor(Color.parseColor(color));
        vis(playlist_, isPlaylist);
        vis(channel_, isChannel);
        subtitle_.setText(subtitle);
        title_.setText(title);
        description_.setText(description);
        vis(check_, isPlaying);
        // The description shows only for a collapsible row that is always expanded.
        vis(description_, alwaysExpanded && canCollapse);
        vis(expand_, canCollapse);
        textContainer_.setBackgroundColor(context_.getResources().getColor(isPlaying ? R.color.primary_light : R.color.white));
        vis(watched_, watched > 0);
        vis(watchedCount_, watched > 0);
        // Concatenation makes a String; passing an int to setText would be read as a resource id.
        watchedCount_.setText(watched + "");
        boolean viewItems = isPlaylist || isChannel;
        vis(viewItems_, viewItems);
        vis(viewItemsImg_, viewItems);
        // The label is the playlist text for playlists and the channel text otherwise; it is
        // hidden for rows that are neither.
        viewItems_.setText(context_.getString(isPlaylist ? R.string.view_playlist_items : R.string.view_channel_items));
    }

    private void vis(View v, boolean vis) {
        v.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    private void initDrag() {
        if(dragListener_ == null) {
            return;
        }

        drag_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the view's other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener_.onStartDrag(ListItemViewAdapter.this);
                }
                return false;
            }
        });
    }

    public void loadImage(Context context, String imageUrl) {
        Glide.with(context)
            .load(expandImageUrl(imageUrl))
            .into(thumb_);
    }

    /**
     * Any exception, including a missing connector, falls back to the URL as given.
     */
    private String expandImageUrl(String url) {
        try {
            return KodiUtils.getUrl(connector_.getServer(), url);
        } catch (Exception e) {
            return url;
        }
    }
}
