/*
 * Shows search results, watch history and saved-for-later entries in a grid and lets the user act
 * on the entries they select. A paging scroller holds the search state and fills the adapter. The
 * fragment feeds it queries, the home-screen choice and any restored state, and copies the
 * resulting state back into the activity's search filter. Play and queue actions first record
 * history. They then turn each selected position into playable items one by one, loading playlists
 * and channels asynchronously, and pass the whole list to one callback. Save, follow and remove
 * actions write directly to local database helpers.
 */
package com.zendatra.kodiplay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zendatra.gui.ProgressDialogBuilder;
import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.interfaces.ClickListener;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiItem;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.kodiplay.adapter.YouTubeClipAdapter;
import com.zendatra.kodiplay.adapter.YouTubeSearchInfiniteScroller;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.SavedForLaterDbHelper;
import com.zendatra.kodiplay.db.SearchHistoryDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.db.bean.SearchSuggestion;
import com.zendatra.kodiplay.obf.kodi.YoutTubeKodiItem;
import com.zendatra.kodiplay.obf.kodi.YoutTubePlaylistKodiItem;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.kodiplay.youtube.YouTubeChannelLoader;
import com.zendatra.kodiplay.youtube.YouTubePlaylistLoader;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the adapter's click listener; it is passed to the adapter when the adapter is
 * constructed.
 */
public class SearchFragment extends KodiPlayFragment implements ClickListener<YouTubeItem> {

    public static final String TAG = "YODI";
    /**
     * Largest number of entries taken from one playlist load when the preferences do not report
     * unlocked; otherwise the limit is 10000.
     */
    private static final int UNLOCKED_SIZE = 50;
    public static final int PAGE_SIZE = 50;
    public static final int MAX_PAGES = 20;
    public static final int MAX_BEST_OF_PAGES = 50;

    private TextView emptyView_;
    private ProgressDialogBuilder progress_;
    private YouTubeClipAdapter adapter_;
    private RecyclerView listView_;
    private YouTubeSearchInfiniteScroller infiniteScroller_;

    private View actionBar_;
    private View actionMore_;
    private TextView actionItems_;
    private View actionRemove_;

    /**
     * The order matters. Dimensions must be set before the thumbnail height is read. The progress
     * builder must exist before initList hands it to the scroller. The scroller must exist before
     * restoreInstance uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initDimensions();

        adapter_ = new YouTubeClipAdapter(getActivity(), this, getThumbnailHeight(), this);
        progress_ = new ProgressDialogBuilder(getContext());

        initList(view);
        initSuggestions(view);
        initActionBar(view);
        restoreInstance(savedInstanceState, view);

        return view;
    }

    @Override
    protected View getRootView() {
        return listView_;
    }

    /**
     * Clears the selection and hides the action bar before the new query runs. Returns the
     * scroller's state object so the caller can show the current filter. A blank query is still
     * run but is not saved.
     */
    public SearchState search(String q) {
        getKodiPlayActivity().hideSuggestions();

        adapter_.clearSelected();
        updateActionBarVisibility();

        saveSearchHistory(q);

        infiniteScroller_.search(q);

        return infiniteScroller_.getState();
    }

    /**
     * Stores the query lowercased and trimmed, so "  Cats " is saved as "cats". A helper is opened
     * for each call and closed straight after.
     */
    private void saveSearchHistory(String q) {
        if (StringUtils.isBlank(q)) {
            return;
        }

        SearchHistoryDbHelper dbHelper = new SearchHistoryDbHelper(getContext(), false);
        SearchSuggestion searchSuggestion = new SearchSuggestion(q.toLowerCase().trim(), true);
        dbHelper.insert(searchSuggestion);
        dbHelper.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is stored as compact JSON under "filter", the key restoreInstance reads back.
        outState.putString("filter", infiniteScroller_.getState().toJSON().toCompactString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Hides any open progress dialog so it does not stay up while the fragment is not visible.
        progress_.hide();
        super.onPause();
    }

    /**
     * A recreated fragment may always start paging, even when no filter was saved. A fresh one
     * depends on the home-screen setting.
     */
    private void restoreInstance(Bundle savedInstanceState, View view) {
        boolean canStartInfiniteScroller = false;
        if (savedInstanceState != null) {
            String filterString = savedInstanceState.getString("filter");
            if (!StringUtils.isBlank(filterString)) {
                infiniteScroller_.setState(new JSONObject(filterString));
            }
            canStartInfiniteScroller = true;
        } else {
            canStartInfiniteScroller = setHomeScreen();
        }

        if (canStartInfiniteScroller)  {
            getKodiPlayActivity().setSearchFilter(infiniteScroller_.getState());
        }

        // Clips handed over by the activity are shown once and then cleared, so a later recreation
        // does not show them again.
        if (getKodiPlayActivity().getInitialClips() != null) {
            infiniteScroller_.showClips(getKodiPlayActivity().getInitialClips());
            getKodiPlayActivity().clearInitialClips();
        }

        // Paging starts only when it is allowed here and the activity has also asked for it.
        if (canStartInfiniteScroller && getKodiPlayActivity().isStartInfiniteScroller()) {
            startInfiniteScroller();
        }
    }

    /**
     * If this runs before onCreateView has built the scroller, the request is kept as an activity
     * flag that restoreInstance checks later.
     */
    public void startInfiniteScroller() {
        if (infiniteScroller_ != null) {
            infiniteScroller_.start();
        } else {
            getKodiPlayActivity().setStartInfiniteScroller();
        }
    }

    /**
     * Resets the state first, so every home screen starts from an empty filter. History and
     * saved-for-later load right away. The two search options return the result of the JSON
     * restore. Any other value keeps the reset state and allows paging.
     */
    private boolean setHomeScreen() {
        KodiPlayPreferences.HomeScreen homeScreen = getKodiPlayActivity().getPreferences().getHome();
        infiniteScroller_.getState().reset();
        switch (homeScreen) {
            case HISTORY:
                infiniteScroller_.showHistory();
                break;
            case SAVED_FOR_LATER:
                infiniteScroller_.showSavedForLater();
                break;
            case LAST_SEARCH:
                return restoreStateFromJSON(getKodiPlayActivity().getPreferences().getLastSearch());
            case CURRENT_SEARCH:
                return restoreStateFromJSON(getKodiPlayActivity().getPreferences().getCurrentSearch());
            default:
                break;
        }

        return true;
    }

    // Returns false when a channel is shown instead of restoring the search state
    private boolean restoreStateFromJSON(JSONObject json) {
        // With no stored search the reset state is kept and paging may start.
        if (json == null) {
            return true;
        }
        // A stored search that had opened a channel holds it under "channel", as written by
        // showChannel. Showing the channel already starts paging through viewItems.
        JSONObject channelJSON = json.getJSONObject("channel");
        if (channelJSON != null) {
            showChannel(new HistoryItem(new YouTubeItem(channelJSON)));
            return false;
        }
        infiniteScroller_.setState(json);
        return true;
    }

    /**
     * Like showSavedForLater, it pushes the new state to the activity's filter and scrolls back to
     * the top.
     */
    public void showHistory() {
        infiniteScroller_.showHistory();
        getKodiPlayActivity().setSearchFilter(infiniteScroller_.getState());
        scrollTop();
    }

    public void showSavedForLater() {
        infiniteScroller_.showSavedForLater();
        getKodiPlayActivity().setSearchFilter(infiniteScroller_.getState());
        scrollTop();
    }

    private void initList(View view) {
        listView_ = view.findViewById(android.R.id.list);
        listView_.setAdapter(adapter_);
        listView_.setVisibility(View.VISIBLE);

        // Turns off change animations, so rebinding an item when its selection changes does not
        // cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) listView_.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        emptyView_ = view.findViewById(R.id.empty_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView_.getLayoutParams();
        layoutParams.setMargins(0, getEmptyMargin(), 0, 0);

        // The column count depends on orientation; see getColumns.
        listView_.setLayoutManager(new GridLayoutManager(getContext(), getColumns()));

        // The scroller is created last and gets a new SearchState. It shares the progress builder,
        // list, empty view and adapter with this fragment.
        infiniteScroller_ = new YouTubeSearchInfiniteScroller(getContext(), progress_,
                listView_, emptyView_, adapter_, new SearchState(getContext()), getKodiPlayActivity().getPreferences());
    }

    @Override
    protected int getColumns() {
        // One column in portrait; two in any other orientation.
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * The remove button is shown only while the saved-for-later list is on screen. With three
     * items selected, the label reads "3 " followed by the items string.
     */
    protected void updateActionBarVisibility() {
        List<Integer> selected = adapter_.getSelected();
        if (selected.isEmpty()) {
            hideActionBar();
        } else {
            actionRemove_.setVisibility(infiniteScroller_.isSavedForLater() ? View.VISIBLE : View.GONE);
            if (selected.size() == 1) {
                actionItems_.setText(R.string.one_item);
            } else {
                actionItems_.setText(selected.size() + " " + getString(R.string.items));
            }
            showActionBar();
        }
    }

    /**
     * Reports only error results from the player, as a no-connection message; success stays
     * silent.
     */
    private ActionCallbackInterface<JSONObject> createPlayerCallback() {
        return new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                if (KodiUtils.isError(result)) {
                    showMessage(R.string.connector_no_connection);
                }
            }
        };
    }

    @Override
    public RecyclerView getListView() {
        return listView_;
    }

    public void onCloseActionBar() {
        adapter_.clearSelected();
        hideActionBar();
    }

    /**
     * Acts on the adapter's current selection, while play takes explicit positions, as a long
     * click supplies.
     */
    public void onPlay() {
        getSelectedItems(createPlayCallback());
        hideActionBar();
    }

    public void play(List<Integer> selected) {
        getSelectedItems(createPlayCallback(), selected);
        hideActionBar();
    }

    /**
     * Shows the playing message and clears the selection before the player is called. Playback is
     * skipped when nothing was resolved.
     */
    private ActionCallbackInterface<List<KodiItem>> createPlayCallback() {
        return new ActionCallbackInterface<List<KodiItem>>() {
            @Override
            public void onCallback(List<KodiItem> items) {
                setMessage(R.string.search_playing, R.string.search_playing_x, items);
                uncheckAll();

                KodiPlayer player = new KodiPlayer(getConnector(), createPlayerCallback());
                if (!items.isEmpty()) {
                    player.play(1, items);
                }
            }
        };
    }

    /**
     * Only the first resolved item is opened on the device; the rest are ignored.
     */
    public void onPlayPhone() {
        getSelectedItems(new ActionCallbackInterface<List<KodiItem>>() {
            @Override
            public void onCallback(List<KodiItem> items) {
                if (!items.isEmpty()) {
                    YoutTubeKodiItem youtTubeKodiItem = (YoutTubeKodiItem) items.get(0);
                    watchYoutubeVideo(youtTubeKodiItem.getVideoId());
                }
                uncheckAll();
            }
        });
        hideActionBar();
    }

    /**
     * Tries the app-specific video scheme first. If no activity can handle it, it falls back to a
     * web watch address opened with the same view action.
     */
    private void watchYoutubeVideo(String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
            startActivity(intent);
        }
    }

    public void onQueue() {
        getSelectedItems(createOnQueueCallback());
        hideActionBar();
    }

    public void queue(List<Integer> selected) {
        getSelectedItems(createOnQueueCallback(), selected);
        hideActionBar();
    }

    /**
     * Queues with the same player setup as play. Nothing is queued when the resolved list is
     * empty.
     */
    private ActionCallbackInterface<List<KodiItem>> createOnQueueCallback() {
        return new ActionCallbackInterface<List<KodiItem>>() {
            @Override
            public void onCallback(List<KodiItem> items) {
                setMessage(R.string.search_queueing, R.string.search_queueing_x, items);

                KodiPlayer player = new KodiPlayer(getConnector(), createPlayerCallback());
                if (!items.isEmpty()) {
                    player.queue(1, items, true);
                }
                uncheckAll();
            }
        };
    }

    public void onQueueNext() {
        getSelectedItems(createQueueNextCallback());
        hideActionBar();
    }

    public void queueNext(List<Integer> selected) {
        getSelectedItems(createQueueNextCallback(), selected);
        hideActionBar();
    }

    /**
     * Passes the resolved list to queueNext without checking whether it is empty, then clears the
     * selection.
     */
    private ActionCallbackInterface<List<KodiItem>> createQueueNextCallback() {
        return new ActionCallbackInterface<List<KodiItem>>() {
            @Override
            public void onCallback(List<KodiItem> items) {
                setMessage(R.string.search_queueing, R.string.search_queueing_x, items);

                KodiPlayer player = new KodiPlayer(getConnector(), createPlayerCallback());
                player.queueNext(1, items, true);
                uncheckAll();
            }
        };
    }

    private void uncheckAll() {
        adapter_.clearSelected();
    }

    /**
     * Uses the adapter's current selection.
     */
    private void getSelectedItems(ActionCallbackInterface<List<KodiItem>> callback) {
        getSelectedItems(callback, adapter_.getSelected());
    }

    /**
     * Records history for every selected entry, playlists and channels included, before any
     * resolving starts. The walk then runs on its own copy of the positions.
     */
    private void getSelectedItems(ActionCallbackInterface<List<KodiItem>> callback, List<Integer> selected) {
        List<KodiItem> items = new ArrayList<>();
        addToHistory(selected);
        getSelectedItem(items, new ArrayList<>(selected), 0, callback);
    }

    private void addToHistory(List<Integer> selected) {
        List<HistoryItem> historyItems = createHistoryItems(selected);
        saveHistoryItems(historyItems);
    }

    /**
     * Creates one history item per position, in the order of the given list.
     */
    private List<HistoryItem> createHistoryItems(List<Integer> selected) {
        List<HistoryItem> historyItems = new ArrayList<>();
        for (Integer position : selected) {
            YouTubeItem item = adapter_.getItem(position);
            historyItems.add(new HistoryItem(item));
        }
        return historyItems;
    }

    /**
     * Keeps only channel entries, so following ignores selected videos and playlists.
     */
    private List<HistoryItem> createChannelHistoryItems(List<Integer> selected) {
        List<HistoryItem> historyItems = new ArrayList<>();
        for (Integer position : selected) {
            YouTubeItem item = adapter_.getItem(position);
            if (item.isChannel()) {
                historyItems.add(new HistoryItem(item));
            }
        }
        return historyItems;
    }

    /**
     * One helper serves all inserts. An empty list still opens and closes it.
     */
    private void saveHistoryItems(List<HistoryItem> historyItems) {
        HistoryDbHelper dbHelper = new HistoryDbHelper(getContext(), false);
        for (HistoryItem historyItem : historyItems) {
            dbHelper.insert(historyItem);
        }
        dbHelper.close();
    }

    /**
     * Each call handles the position at index pos, and the callback fires once pos reaches the
     * end. Videos are added at once and the walk moves on. Playlists and channels continue from
     * their loader callbacks, so the output keeps the selection order. Example for positions [4,
     * 1], where 4 is a playlist and 1 a video: the playlist loads and its entries are added, then
     * the video, then the callback gets the list.
     */
    private void getSelectedItem(final List<KodiItem> items, final List<Integer> selected,
                                 final int pos, final ActionCallbackInterface<List<KodiItem>> callback) {
        if (pos >= selected.size()) {
            callback.onCallback(items);
            return;
        }

        YouTubeItem youTubeItem = adapter_.getItem(selected.get(pos));
        if (youTubeItem.isPlaylist()) {
            getPlaylistItems(items, youTubeItem, selected, pos, callback);
        } else if (youTubeItem.isChannel()) {
            getChannelItems(items, youTubeItem, selected, pos, callback);
        } else {
            items.add(new YoutTubeKodiItem(youTubeItem));
            getSelectedItem(items, selected, pos + 1, callback);
        }
    }

    /**
     * When the activity is missing or destroyed, no loader runs and the final callback is not
     * called.
     */
    private void getPlaylistItems(final List<KodiItem> items, YouTubeItem youTubeItem,
                                  final List<Integer> selected, final int pos,
                                  final ActionCallbackInterface<List<KodiItem>> callback) {
        ActionCallbackInterface<List<YouTubeItem>> onCallback = new ActionCallbackInterface<List<YouTubeItem>>() {
            @Override
            public void onCallback(List<YouTubeItem> youTubeItems) {
                // Example: when not unlocked, a playlist of 120 entries gives its first 50 items.
                int maxSize = !isUnlocked() ? UNLOCKED_SIZE : 10000;
                int itemCount = 0;
                for (YouTubeItem item : youTubeItems) {
                    if (itemCount >= maxSize) {
                        break;
                    }
                    items.add(new YoutTubePlaylistKodiItem(item));
                    itemCount = itemCount + 1;
                }
                getSelectedItem(items, selected, pos + 1, callback);
            }
        };

        showMessage(R.string.loading_playlist);
        if (getKodiPlayActivity() != null && !getKodiPlayActivity().isDestroyed()) {
            new YouTubePlaylistLoader(youTubeItem, getContext(), onCallback, getKodiPlayActivity().getPreferences()).execute();
        }
    }

    /**
     * Returns false when the fragment is detached or the activity or preferences are missing, so
     * the lower limit applies in those cases.
     */
    private boolean isUnlocked() {
        if (isDetached()) {
            return false;
        }
        if (getKodiPlayActivity() == null) {
            return false;
        }
        if (getKodiPlayActivity().getPreferences() == null) {
            return false;
        }
        return getKodiPlayActivity().getPreferences().isUnlocked();
    }

    /**
     * Adds the channel's videos in order. At the first nested channel or playlist it hands over
     * with the same pos, and that loader's callback moves on to the next selected position.
     * Entries after that nested one in this channel are not visited.
     */
    private void getChannelItems(final List<KodiItem> items, YouTubeItem youTubeItem,
                                  final List<Integer> selected, final int pos,
                                  final ActionCallbackInterface<List<KodiItem>> callback) {
        ActionCallbackInterface<List<YouTubeItem>> onCallback = new ActionCallbackInterface<List<YouTubeItem>>() {
            @Override
            public void onCallback(List<YouTubeItem> youTubeItems) {
                int maxSize = !isUnlocked() ? UNLOCKED_SIZE : 10000;
                for (YouTubeItem item : youTubeItems) {
                    if (maxSize <= 0) {
                        break;
                    }

                    if (item.isVideo()) {
                        items.add(new YoutTubePlaylistKodiItem(item));
                    } else if (item.isChannel()) {
                        getChannelItems(items, item, selected, pos, callback);
                        return;
                    } else if (item.isPlaylist()) {
                        getPlaylistItems(items, item, selected, pos, callback);
                        return;
                    }
                }
                getSelectedItem(items, selected, pos + 1, callback);
            }
        };

        showMessage(R.string.loading_channel);
        if (getKodiPlayActivity() != null && !getKodiPlayActivity().isDestroyed()) {
            new YouTubeChannelLoader(youTubeItem, getContext(), onCallback, getKodiPlayActivity().getPreferences()).execute();
        }
    }

    private void scrollTop() {
        ViewGroup parent = (ViewGroup) listView_.getParent();
        // Scrolls the list's parent container rather than the list itself.
        parent.scrollTo(0, 0);
    }

    private void showMoreActions() {
        // Uses the channel menu, which offers follow, when any selected entry is a channel.
        int menu = isChannelSelected() ? R.menu.menu_popup_search_channel : R.menu.menu_popup_search;
        PopupMenu popup = new PopupMenu(getContext(), actionMore_, Gravity.BOTTOM);
        popup.getMenuInflater().inflate(menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onMoreAction(item));
        popup.show();
    }

    private boolean isChannelSelected() {
        for (Integer selected : adapter_.getSelected()) {
            YouTubeItem item = adapter_.getItem(selected);
            if (item.isChannel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns true so the popup treats the click as handled. Unknown ids do nothing.
     */
    private boolean onMoreAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_later:
                onActionBarSaveForLater();
                break;
            case R.id.action_queue_next:
                onActionBarQueueNext();
                break;
            case R.id.action_queue:
                onActionBarQueue();
                break;
            case R.id.action_phone:
                onActionBarPhone();
                break;
            case R.id.action_follow:
                onActionBarFollow();
                break;
        }
        return true;
    }

    public void onActionBack() {
        adapter_.clearSelected();
        hideActionBar();
    }

    public void onActionBarQueueNext() {
        onQueueNext();
        hideActionBar();
    }

    public void onActionBarPhone() {
        onPlayPhone();
        hideActionBar();
    }

    public void onActionBarSaveForLater() {
        saveForLater();
        hideActionBar();
    }

    /**
     * The message is based on the items built from the current selection, and the selection is
     * cleared afterwards.
     */
    private void saveForLater() {
        List<HistoryItem> savedForLaterItems = createHistoryItems(adapter_.getSelected());
        setMessage(R.string.search_saved_for_later, R.string.search_saved_for_later_x, savedForLaterItems);
        saveItemsForLater(savedForLaterItems);
        uncheckAll();
    }

    private void saveItemsForLater(List<HistoryItem> savedForLaterItems) {
        // The analytics event is logged only when something is saved, but the helper is opened in
        // every case.
        if (!savedForLaterItems.isEmpty()) {
            getKodiPlayActivity().getFirebase().logSaveForLater();
        }

        SavedForLaterDbHelper dbHelper = new SavedForLaterDbHelper(getContext(), false);
        dbHelper.saveForLater(savedForLaterItems);
        dbHelper.close();
    }

    public void onActionBarFollow() {
        follow();
        hideActionBar();
    }

    /**
     * Follows only the selected channels, then refreshes the activity's channel sidebar so it
     * shows them.
     */
    private void follow() {
        List<HistoryItem> historyItems = createChannelHistoryItems(adapter_.getSelected());
        setMessage(R.string.followed, R.string.followed_x, historyItems);
        follow(historyItems);
        uncheckAll();

        getKodiPlayActivity().updateMyChannelsSidebar();
    }

    private void follow(List<HistoryItem> historyItems) {
        FollowingDbHelper followingDbHelper = new FollowingDbHelper(getContext(), false);
        followingDbHelper.follow(historyItems);
        followingDbHelper.close();
    }

    public void onActionBarQueue() {
        onQueue();
        hideActionBar();
    }

    public void onActionBarPlay() {
        onPlay();
        hideActionBar();
    }

    /**
     * Reachable only through the remove button, which is visible only on the saved-for-later list.
     * Deletes each selected entry, then reloads that list, which also updates the filter and
     * scrolls to the top.
     */
    private void onActionBarRemove() {
        List<YouTubeItem> items = adapter_.getSelectedItems();
        SavedForLaterDbHelper dbHelper = new SavedForLaterDbHelper(getContext(), false);
        for (YouTubeItem item : items) {
            dbHelper.delete(item);
        }
        dbHelper.close();

        setMessage(R.string.search_removed, R.string.search_removed_x, items);
        uncheckAll();
        hideActionBar();

        showSavedForLater();
    }

    private void initActionBar(View view) {
        actionBar_ = view.findViewById(R.id.actionbar_search);

        actionMore_ = view.findViewById(R.id.button_more);
        actionItems_ = view.findViewById(R.id.countItems);
        actionRemove_ = view.findViewById(R.id.action_button_remove);

        actionMore_.setOnClickListener(v -> showMoreActions());
        view.findViewById(R.id.button_back).setOnClickListener(v -> onActionBack());
        view.findViewById(R.id.button_play).setOnClickListener(v -> onActionBarPlay());
        actionRemove_.setOnClickListener(v -> onActionBarRemove());

        // The bar starts hidden until something is selected.
        hideActionBar();
    }

    private void hideActionBar() {
        actionBar_.setVisibility(View.GONE);
    }

    private void showActionBar() {
        actionBar_.setVisibility(View.VISIBLE);
    }

    @Override
    public void itemClicked(View view, int pos, YouTubeItem item) {
        // Updates the bar from the adapter's current selection after each click.
        updateActionBarVisibility();
    }

    @Override
    public void itemLongClicked(View view, int pos, YouTubeItem item) {
        // Moves the long-pressed position to the front of the current selection, without a
        // duplicate, so it is resolved first. Integer.valueOf makes the removal match by value,
        // not by index. Example: with [2, 5], pressing 5 gives [5, 2] and pressing 7 gives [7, 2,
        // 5].
        List<Integer> selected = new ArrayList<>(adapter_.getSelected());
        selected.remove(Integer.valueOf(pos));
        selected.add(0, pos);
        KodiPlayPreferences.LongClickAction longClickAction = getKodiPlayActivity().getPreferences().getLongClickAction();
        // Long-click actions other than these three do nothing.
        switch (longClickAction) {
            case PLAY:
                play(selected);
                break;
            case QUEUE:
                queue(selected);
                break;
            case QUEUE_NEXT:
                queueNext(selected);
                break;
        }
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public SearchState getSearchState() {
        return infiniteScroller_.getState();
    }

    /**
     * Starts paging again with the current state; no new query is set and no search history is
     * written.
     */
    public void search() {
        uncheckAll();
        updateActionBarVisibility();

        infiniteScroller_.start();
    }

    @Override
    public boolean clearSelectedItems() {
        // Returns whether a selection was actually cleared.
        if (adapter_.getSelected().isEmpty()) {
            return false;
        }
        uncheckAll();
        hideActionBar();
        return true;
    }

    /**
     * Logs the view event, sets the item on the search state, clears the selection, updates
     * follow/unfollow for the item and restarts paging. goBack passes null here.
     */
    public void viewItems(YouTubeItem item) {
        getKodiPlayActivity().getFirebase().logViewItems(item);

        getSearchState().setItem(item);
        uncheckAll();
        updateActionBarVisibility();
        updateFollowUnfollow(item);

        infiniteScroller_.start();
    }

    private void updateFollowUnfollow(YouTubeItem item) {
        getKodiPlayActivity().updateFollowUnfollow(item);
    }

    /**
     * Opens the channel, then stores it under "channel" in a JSON object built from the saved last
     * search. A last-search home screen then reopens this channel.
     */
    public void showChannel(HistoryItem historyItem) {
        viewItems(new YouTubeItem(historyItem.getJson()));
        JSONObject lastSearch = new JSONObject(getKodiPlayActivity().getPreferences().getLastSearch(), new String[0]);
        lastSearch.put("channel", historyItem.getJson());
        getKodiPlayActivity().getPreferences().setLastSearch(lastSearch);
    }

    public void goBack() {
        viewItems(null);
    }

    /**
     * Shows the given clips through the scroller, without a search.
     */
    public void loadClips(List<YouTubeItem> clips) {
        infiniteScroller_.showClips(clips);
    }

    public boolean isNotInitialised() {
        // True until onCreateView has built the scroller.
        return infiniteScroller_ == null;
    }
}
