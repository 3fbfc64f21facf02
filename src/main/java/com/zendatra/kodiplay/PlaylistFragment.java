/*
 * Shows the Kodi playlist in a RecyclerView and keeps it in step with the server by polling: a
 * Handler runnable calls refreshPlaylist every DEFAULT_DELAY ms while the fragment is resumed and
 * not in drag mode. Each refresh sends one KodiPlayer request whose callback receives a "batch"
 * array: element 0 holds the playlist items and element 1 the player status. These drive the
 * adapter entries, the empty view and the shuffle, repeat, play and drag buttons. Entries built
 * from the items go through a YouTube data loader via RunLater before the adapter and the
 * activity's playlist manager receive them. Player commands, selection actions and drag moves each
 * send a KodiPlayer call, then update the adapter directly, trigger a refresh, or both.
 */
package com.zendatra.kodiplay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.interfaces.ClickListener;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiPlaylistEntryType;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.kodiplay.db.bean.KodiPlaylistEntryWrapper;
import com.zendatra.kodiplay.drag.ItemTouchHelperAdapter;
import com.zendatra.kodiplay.drag.OnStartDragListener;
import com.zendatra.kodiplay.drag.SimpleItemTouchHelperCallback;
import com.zendatra.kodiplay.obf.kodi.KodiPlaylistAdapter;
import com.zendatra.kodiplay.youtube.YouTubePlaylistEntryDataLoader;
import com.zendatra.util.HttpUtils;
import com.zendatra.util.RunLater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener, drag starter and touch-helper adapter, so the adapter and
 * SimpleItemTouchHelperCallback call back into this fragment.
 */
public class PlaylistFragment extends KodiPlayFragment implements ClickListener<KodiPlaylistEntryWrapper>, OnStartDragListener, ItemTouchHelperAdapter {

    /**
     * Holds the entries, the selected positions, and the dragging and stopped flags that most
     * methods here consult; it is null until onCreateView runs.
     */
    private KodiPlaylistAdapter listAdapter_;

    private RecyclerView listView_;
    private TextView emptyView_;
    private View actionBar_;
    private TextView actionItems_;
    private View playerBar_;
    private View actionMore_;

    /**
     * Milliseconds between polls; refresh_ reposts itself with this delay.
     */
    public static final int DEFAULT_DELAY = 3000;
    public static final int UPDATE_DELAY = DEFAULT_DELAY;
    private Handler handler_;
    private ItemTouchHelper itemTouchHelper_;
    /**
     * shuffle_ and repeat_ keep the state last drawn on the buttons, so onShuffle and onRepeat can
     * switch the button before the server answers; repeat_ stays null until the first update, and
     * getNextRepeat treats null like "off".
     */
    private boolean shuffle_;
    private String repeat_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initDimensions runs before the adapter is built because the adapter takes
        // getThumbnailHeight; the adapter must exist before initList attaches it, and
        // initActionBar needs the inflated views for hideActionBar.
        initDimensions();
        listAdapter_ = new KodiPlaylistAdapter((KodiPlayActivity) getActivity(), getThumbnailHeight(), this, this, getConnector());
        handler_ = new Handler();
        initList(view);
        initSuggestions(view);
        initActionBar(view);
        return view;
    }

    /**
     * Returns the list rather than the inflated root view.
     */
    protected View getRootView() {
        return listView_;
    }

    public RecyclerView getListView() {
        return listView_;
    }

    public void onPause() {
        super.onPause();
        // Cancels the pending refresh_ so polling stops while the fragment is not resumed.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drag mode keeps the refresh paused until it is switched off.
        if (!listAdapter_.isDragging()) {
            startTimer();
        }
    }

    public void refreshPlaylist() {
        // A new KodiPlayer is made per refresh; the result arrives later through the callback, not
        // as a return value.
        new KodiPlayer(getConnector(), createRefreshCallback()).getItemsAndStatus();
    }

    private ActionCallbackInterface<JSONObject> createRefreshCallback() {
        return new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                // A null result or a missing "batch" array leaves the list and buttons as they
                // were.
                if (result == null) {
                    return;
                }
                JSONArray array = result.getJSONArray("batch");
                if (array == null) {
                    return;
                }
                refresh(array);
            }
        };
    }

    protected void refresh(JSONArray array) {
        // Relies on the batch order: index 0 is the playlist reply and index 1 the player status.
        JSONObject playlistResult = array.getJSONObject(0);
        JSONObject playerResult = array.getJSONObject(1);
        updatePlaylist(playlistResult, playerResult);
        updateButtons(playerResult);
    }

    private void updateButtons(JSONObject result) {
        // The buttons are found through getView, so updates are skipped once the view is gone.
        if (getView() == null) {
            return;
        }
        updateShuffleButton(result);
        updateRepeatButton(result);
        updatePlayButton(result);
        updateDragButton();
    }

    private void updateDragButton() {
        ImageButton dragButton = getView().findViewById(R.id.button_drag);
        setBackground(dragButton, listAdapter_.isDragging() ? R.drawable.button_selected : R.drawable.button);
    }

    private void updateRepeatButton(JSONObject result) {
        String repeat = getRepeat(result);
        updateRepeatButton(repeat);
    }

    private void updateRepeatButton(String repeat) {
        ImageButton repeatButton = getView().findViewById(R.id.button_repeat);
        // Any value other than "off" shows the selected background; only "one" also gets the
        // repeat-one icon, so "all" keeps the plain repeat icon.
        setBackground(repeatButton, repeat.equals("off") ? R.drawable.button : R.drawable.button_selected);
        repeatButton.setImageResource(getRepeatIcon(repeat));
        repeat_ = repeat;
    }

    private int getRepeatIcon(String repeat) {
        if (repeat.equals("one")) {
            return R.drawable.ic_repeat_one;
        }
        return R.drawable.ic_repeat;
    }

    private void updateShuffleButton(JSONObject playerResult) {
        boolean shuffle = isShuffle(playerResult);
        updateShuffleButton(shuffle);
    }

    private void updateShuffleButton(boolean shuffle) {
        View shuffleButton = getView().findViewById(R.id.button_shuffle);
        setBackground(shuffleButton, shuffle ? R.drawable.button_selected : R.drawable.button);
        shuffle_ = shuffle;
    }

    private void updatePlayButton(JSONObject result) {
        ImageButton playButton = getView().findViewById(R.id.button_play);
        playButton.setImageResource(isPlaying(result) ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
    }

    private boolean isPlaying(JSONObject result) {
        // A positive speed alone is not enough: the adapter's stopped flag also forces the play
        // icon, and a speed of 0 shows play as well.
        return getSpeed(result) > 0 && !listAdapter_.isStopped();
    }

    private int getSpeed(JSONObject result) {
        if (result == null) {
            return 0;
        }
        // getr reads a dotted path with a default; the extra null check also turns a null value
        // into 0.
        Integer speed = result.getr("result.speed", 0);
        return speed == null ? 0 : speed;
    }

    private String getRepeat(JSONObject result) {
        if (result == null) {
            return "off";
        }
        String repeat = result.getr("result.repeat", "off");
        return repeat == null ? "off" : repeat;
    }

    private boolean isShuffle(JSONObject playerResult) {
        if (playerResult == null) {
            return false;
        }
        Boolean shuffled = playerResult.getr("result.shuffled", false);
        return shuffled == null ? false : shuffled;
    }

    private void updatePlaylist(JSONObject result, JSONObject status) {
        // A missing position gives -1, which matches no index from 0 upward, so no entry is marked
        // playing.
        int playingPosition = getPosition(status);
        getResults(result, playingPosition);
    }

    /**
     * The adapter and views are updated first. The action bar, whose texts need a context, and the
     * playlist manager are skipped when the fragment is detached by the time the asynchronous
     * result arrives.
     */
    private void updatePlaylistResults(List<KodiPlaylistEntryWrapper> playlist) {
        listAdapter_.updateEntries(playlist);
        updateEmptyView(playlist);
        if (getActivity() == null) {
            return;
        }
        updateActionBar();
        getPlayActivity().getPlaylistManager().setPlaylistItems(playlist);
    }

    private KodiPlayActivity getPlayActivity() {
        return ((KodiPlayActivity)getActivity());
    }

    private void updateEmptyView(List<KodiPlaylistEntryWrapper> entries) {
        if (emptyView_ == null) {
            return;
        }
        // Null counts as empty, which lets initList show the empty view before the first result;
        // the text then depends on whether the connector is connected.
        boolean isEmpty = entries == null || entries.isEmpty();
        emptyView_.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView_.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView_.setText(isConnected() ? R.string.playlist_empty : R.string.not_connected);
    }

    private boolean isConnected() {
        return getConnector().isConnected();
    }

    private int getPosition(JSONObject result) {
        if (result == null) {
            return -1;
        }
        Integer position = result.getr("result.position", -1);
        return position == null ? -1 : position;
    }

    private void getResults(JSONObject result, int playingPosition) {
        final List<KodiPlaylistEntryWrapper> playlist = new ArrayList<>();
        // An error reply gives an empty list, shown right away without running the loader.
        if (KodiUtils.isError(result)) {
            updatePlaylistResults(playlist);
            return;
        }

        // A missing items path falls back to an empty array. For example, three items with
        // position 1 mark only the second entry as playing.
        JSONArray jsonArray = result.getr("result.items", new JSONArray());
        if (jsonArray != null) {
            for(int i = 0; i < jsonArray.length(); i++) {
                KodiPlaylistEntryWrapper entry = new KodiPlaylistEntryWrapper(jsonArray.getJSONObject(i));
                entry.setPlaying(i == playingPosition);
                playlist.add(entry);
            }
        }

        // The loader works on the same list objects that the second lambda later passes to
        // updatePlaylistResults; the null check skips loading when the fragment no longer has an
        // activity.
        RunLater.runAssynchronously(() -> {
            if (getPlayActivity() == null) {
                return;
            }
            YouTubePlaylistEntryDataLoader loader = new YouTubePlaylistEntryDataLoader(getContext(), playlist, getPlayActivity().getPreferences());
            loader.load();
        }, ignored -> updatePlaylistResults(playlist));
    }

    /**
     * Besides the server command and refresh, the adapter is moved on at once, so the highlight
     * changes before the poll reply arrives.
     */
    public void onNext() {
        new KodiPlayer(getConnector(), null).next(1);
        refreshPlaylist();
        listAdapter_.next();
    }

    public void onPrev() {
        new KodiPlayer(getConnector(), null).previous(1);
        refreshPlaylist();
        listAdapter_.prev();

    }

    public void onPlayPause() {
        KodiPlayer kodiPlayer = new KodiPlayer(getConnector(), null);
        // When the adapter is stopped, the playlist is loaded from position 0 instead of toggling
        // play and pause.
        if (listAdapter_.isStopped()) {
            kodiPlayer.loadPlayList(1, 0);
        } else {
            kodiPlayer.playPause(1);
        }
        refreshPlaylist();
    }

    public void onKodiStop() {
        new KodiPlayer(getConnector(), null).stop();
        refreshPlaylist();
    }

    public void onShuffle() {
        // The button is switched from shuffle_ before the command is sent; the refresh then
        // redraws it from the server's value.
        updateShuffleButton(!shuffle_);
        new KodiPlayer(getConnector(), null).shuffle(1);
        refreshPlaylist();
    }

    public void onRepeat() {
        updateRepeatButton(getNextRepeat());
        new KodiPlayer(getConnector(), null).repeat(1);
        refreshPlaylist();
    }

    /**
     * Cycles off, then all, then one, then back to off. For example, repeat_ "all" falls through
     * to "one", and "one" returns "off".
     */
    private String getNextRepeat() {
        if (repeat_ == null || repeat_.equals("off")) {
            return "all";
        }
        if (repeat_.equals("one")) {
            return "off";
        }
        return "one";
    }

    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    private void initList(View view) {
        listView_ = view.findViewById(android.R.id.list);
        listView_.setAdapter(listAdapter_);
        ((SimpleItemAnimator) listView_.getItemAnimator()).setSupportsChangeAnimations(false);
        emptyView_ = view.findViewById(R.id.empty_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView_.getLayoutParams();
        params.setMargins(0, getEmptyMargin(), 0, 0);
        // The callback gets this fragment as its ItemTouchHelperAdapter, so drags and swipes
        // arrive in onItemMove and onItemDismiss.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this);
        itemTouchHelper_ = new ItemTouchHelper(callback);
        itemTouchHelper_.attachToRecyclerView(listView_);
        updateEmptyView(null);
    }

    public void play(int position) {
        KodiPlayer kodiPlayer = new KodiPlayer(getConnector(), null);
        // getItem(position) is read for the message before any command is sent.
        showMessage(getString(R.string.search_playing) + listAdapter_.getItem(position).getTitle());
        // Same rule as onPlayPause: a stopped player loads the playlist at this position, while a
        // running one jumps to the item.
        if (listAdapter_.isStopped()) {
            kodiPlayer.loadPlayList(1, position);
        } else {
            kodiPlayer.playItem(position);
        }
        refreshPlaylist();
        // Marks the position in the adapter right away instead of waiting for the next poll.
        listAdapter_.play(position);
    }

    private void initActionBar(View root) {
        actionBar_ = root.findViewById(R.id.actionbar_playlist);
        actionMore_ = root.findViewById(R.id.button_more);
        actionItems_ = root.findViewById(R.id.countItems);
        playerBar_ = root.findViewById(R.id.player_bar_layout);
        actionMore_.setOnClickListener(v -> showMoreActions());
        root.findViewById(R.id.button_back).setOnClickListener(v -> onActionBack());
        root.findViewById(R.id.action_button_play).setOnClickListener(v -> onPlayItem());
        root.findViewById(R.id.action_button_remove).setOnClickListener(v -> onDelete());
        // The action bar starts hidden and only appears when updateActionBar finds a selection.
        hideActionBar();
    }

    public void onActionBack() {
        uncheckAllAndHideActionBar();
    }

    private void uncheckAllAndHideActionBar() {
        listAdapter_.clearSelected();
        hideActionBar();
    }

    private void hideActionBar() {
        actionBar_.setVisibility(View.GONE);
        playerBar_.setVisibility(View.VISIBLE);
    }

    private void showActionBar() {
        actionBar_.setVisibility(View.VISIBLE);
        playerBar_.setVisibility(View.GONE);
    }

    private void showMoreActions() {
        PopupMenu popup = new PopupMenu(getContext(), actionMore_, Gravity.BOTTOM);
        popup.getMenuInflater().inflate(R.menu.menu_popup_playlist, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onMoreAction(item));
        popup.show();
    }

    private boolean onMoreAction(MenuItem item) {
        // Only the phone action is handled; every menu click still returns true as consumed.
        if (item.getItemId() == R.id.action_phone) {
            onPlayPhone();
        }
        return true;
    }

    public void onPlayItem() {
        Set<Integer> selected = listAdapter_.getSelected();
        if (!selected.isEmpty()) {
            // Only the lowest selected position is played; for example, selection {4, 2, 7} plays
            // position 2.
            Integer minPosition = Collections.min(selected);
            play(minPosition);
        }
        uncheckAllAndHideActionBar();
    }

    public void onDelete() {
        Set<Integer> selected = listAdapter_.getSelected();
        if (!selected.isEmpty()) {
            removeItem(selected);
        }
        uncheckAllAndHideActionBar();
    }

    public void onPlayPhone() {
        Set<Integer> selected = listAdapter_.getSelected();
        if (!selected.isEmpty()) {
            Integer minPosition = Collections.min(selected);
            playOnPhone(minPosition);
        }
        uncheckAllAndHideActionBar();
    }

    /**
     * YouTube entries are opened by id. Kodi media is streamed from the server's /vfs/ path, with
     * the file's path URL-encoded after it, using the URL with credentials. Other types only show
     * a message, and only while attached to a context.
     */
    private void playOnPhone(Integer position) {
        KodiPlaylistEntryWrapper item = listAdapter_.getItem(position);
        if (item.getType() == KodiPlaylistEntryType.YOUTUBE) {
            watchYoutubeVideo(item.getItemId());
            return;
        }
        if (item.getType() == KodiPlaylistEntryType.KODI_MEDIA) {
            String file = item.getFile();
            String link = String.format("http://%s/vfs/%s", getConnector().getServer().getUrlWithPass(), HttpUtils.encodeUrl20(file));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri video = Uri.parse(link);
            intent.setDataAndType(video, "video/*");
            startActivity(intent);
            return;
        }
        if (getContext() != null) {
            showMessage(getString(R.string.dont_know_what_to_play) + ": " + item.getFile());
        }
    }

    private void watchYoutubeVideo(String id) {
        try {
            // When no app handles the vnd.youtube scheme, startActivity throws
            // ActivityNotFoundException and the web watch URL with the same id is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent=new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + id));
            startActivity(intent);
        }
    }

    /**
     * Sends a single removal to the server and leaves the adapter unchanged, unlike removeItem.
     */
    protected void removeFromPlaylist(int position) {
        new KodiPlayer(getConnector(), null).removeItem(position);
    }

    private void startTimer() {
        // post runs refresh_ at once; refresh_ then keeps itself going until stopTimer removes the
        // pending post.
        handler_.post(refresh_);
    }

    private void stopTimer() {
        handler_.removeCallbacks(refresh_);
    }

    /**
     * Each run asks for a refresh and reposts itself after DEFAULT_DELAY, forming the polling
     * loop.
     */
    Runnable refresh_ = new Runnable() {
        public void run() {
            refreshPlaylist();
            handler_.postDelayed(refresh_, DEFAULT_DELAY);
        }
    };

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    protected void updateActionBar() {
        Set<Integer> selected = listAdapter_.getSelected();
        // With nothing selected the player bar is shown instead. One item uses its own string;
        // otherwise the count is prefixed, for example 3 gives "3 " plus the items string.
        if (selected.isEmpty()) {
            hideActionBar();
        } else {
            if (selected.size() == 1) {
                actionItems_.setText(getString(R.string.one_item));
            } else {
                actionItems_.setText(selected.size() + " " + getString(R.string.items));
            }
            showActionBar();
        }
    }

    void removeItem(Set<Integer> items) {
        // Indexes are removed from highest to lowest so that each removal does not shift those
        // still to go; for example, {1, 4} removes 4 and then 1, while ascending order would
        // remove 1 and then hit the entry that was at 5.
        List<Integer> removeIndexes = new ArrayList<>(items);
        Collections.sort(removeIndexes);
        Collections.reverse(removeIndexes);
        for (int index : removeIndexes) {
            new KodiPlayer(getConnector(), null).removeItem(index);
        }
        listAdapter_.remove(removeIndexes);
    }

    private void setBackground(View button, int id) {
        // Before JELLY_BEAN, setBackgroundDrawable is used because setBackground does not exist
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(getContext().getDrawable(id));
        } else {
            button.setBackground(getContext().getDrawable(id));
        }
    }

    public void play(List<KodiPlaylistEntryWrapper> result) {
        // Shows the playing message for the given entries, then sends them all in one play call.
        setMessage(R.string.search_playing, R.string.search_playing_x, result);
        new KodiPlayer(getConnector(), null).play(result);
    }

    @Override
    public void itemClicked(View view, int position, KodiPlaylistEntryWrapper item) {
        updateActionBar();
    }

    @Override
    public void itemLongClicked(View view, int position, KodiPlaylistEntryWrapper item) {
        // A long click plays that position through the same path as the action bar's play button,
        // minus the selection clearing.
        play(position);
    }

    public void onDragMode() {
        // Toggles drag mode; polling is paused while dragging so a refresh does not replace the
        // entries during a move, and it restarts when drag mode ends.
        listAdapter_.setDragging(!listAdapter_.isDragging());
        if (listAdapter_.isDragging()) {
            stopTimer();
        } else {
            startTimer();
        }
        updateDragButton();
    }

    @Override
    public void onDragFinished() {

    }

    @Override
    public boolean isDragEnabled() {
        // Drags are accepted only while the adapter is in drag mode.
        return listAdapter_.isDragging();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The server is told of the move first, then the adapter moves the row locally; returning
        // true accepts the move.
        new KodiPlayer(getConnector(), null).move(fromPosition, toPosition);
        listAdapter_.move(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper_.startDrag(viewHolder);
    }

    public boolean clearSelectedItems() {
        // Returns false when nothing was selected, leaving the bar as it is; otherwise it clears
        // the selection, hides the bar and returns true.
        if (listAdapter_.getSelected().isEmpty()) {
            return false;
        }
        listAdapter_.clearSelected();
        hideActionBar();
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // A swiped row is removed through removeItem, using a one-element set so the server and
        // adapter updates stay in one place.
        Set<Integer> toRemove = new HashSet<>();
        toRemove.add(position);
        removeItem(toRemove);
    }

}
