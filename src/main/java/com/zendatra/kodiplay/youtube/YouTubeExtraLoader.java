/*
 * Fills in full descriptions for items whose description is cut short, marked by a trailing "...".
 * This happens only when the preferences are unlocked. load() opens the cache and an API client,
 * and each truncated item first receives a cached extra record younger than 120 days. Items still
 * without one are grouped by kind into video, playlist and channel lists. Each non-empty group is
 * fetched in one API call, and every returned record is attached to its matching item with
 * setExtra() and written back to the cache. Items are changed in place.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;

import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.db.YouTubeItemCacheDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;
import com.zendatra.yt.YouTubeApi;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeItemCache;

import java.util.ArrayList;
import java.util.List;

public class YouTubeExtraLoader {

    private YouTubeApi api_;
    private List<YouTubeItem> items_;
    private YouTubeItemCacheDbHelper db_;
    private Context context_;
    /**
     * Items still lacking extra data, split by kind; filled by loadLocalCachedItems() and each
     * sent as a single API request.
     */
    private List<YouTubeItem> loadVideos_;
    private List<YouTubeItem> loadPlaylist_;
    private List<YouTubeItem> loadChannel_;
    private KodiPlayPreferences preferences_;

    public YouTubeExtraLoader(Context context, List<YouTubeItem> items, KodiPlayPreferences preferences) {
        this.loadVideos_ = new ArrayList<YouTubeItem>();
        this.loadPlaylist_ = new ArrayList<YouTubeItem>();
        this.loadChannel_ = new ArrayList<YouTubeItem>();

        this.context_ = context;
        // The list is held by reference, and results are written into its items, so the caller
        // sees them after load().
        this.items_ = items;
        this.preferences_ = preferences;
    }

    public void load() {
        // With locked preferences nothing is loaded, not even from the cache.
        if(!preferences_.isUnlocked()) {
            return;
        }

        db_ = new YouTubeItemCacheDbHelper(context_, false);
        api_ = preferences_.createYouTubeApi();

        this.tryLoad();
        db_.close();
    }

    private void tryLoad() {
        // The local cache pass must fill the three load lists before the retrieve methods read
        // them. An exception stops the remaining steps, and items handled before it keep their
        // extras.
        try {
            this.loadLocalCachedItems();
            this.retrieveVideoDescriptions();
            this.retrievePlaylistDescriptions();
            this.retrieveChannelDescriptions();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retrieveChannelDescriptions() {
        if(loadChannel_.isEmpty()) {
            return;
        }

        List<String> ids = this.getIds(loadChannel_);
        JSONObject json = api_.clear().getChannels(ids);
        this.process(json);
    }

    private void retrievePlaylistDescriptions() {
        if(loadPlaylist_.isEmpty()) {
            return;
        }

        List<String> ids = this.getIds(loadPlaylist_);
        JSONObject json = api_.clear().getPlaylists(ids);
        this.process(json);
    }

    private void retrieveVideoDescriptions() {
        if(loadVideos_.isEmpty()) {
            return;
        }

        List<String> ids = this.getIds(loadVideos_);
        JSONObject json = api_.clear().getVideos(ids);
        this.process(json);
    }

    /**
     * Records that match no item are skipped and not cached.
     */
    private void process(JSONObject json) {
        List<JSONObject> list = json.getJSONArray("items").toJSONObjectList();
        for(JSONObject item : list) {
            YouTubeItemCache cache = new YouTubeItemCache(item);
            YouTubeItem youTubeItem = this.getYouTubeItem(cache);
            if(youTubeItem == null) {
                continue;
            }

            youTubeItem.setExtra(cache);

            db_.updateInsert(cache);
        }
    }

    /**
     * A record matches only when both kind and id agree, so a playlist and a video sharing an id
     * string stay apart. If the same item appears twice, only the first one gets the extra.
     */
    private YouTubeItem getYouTubeItem(YouTubeItemCache cache) {
        for(YouTubeItem item : items_) {
            if(!item.getKind().equals(cache.getType())) {
                continue;
            }

            if(!item.getItemId().equals(cache.getId())) {
                continue;
            }

            return item;
        }

        return null;
    }

    /**
     * Ids keep list order and duplicates are kept.
     */
    private List<String> getIds(List<YouTubeItem> list) {
        List<String> ids = new ArrayList<String>();
        for(YouTubeItem o : list) {
            ids.add(o.getItemId());
        }

        return ids;
    }

    private void loadLocalCachedItems() {
        for(YouTubeItem item : items_) {
            String description = item.getDescription();

            // Items with a blank or complete description are left alone; for example, "Great
            // song..." is loaded and "Great song" is not.
            if(StringUtils.isBlank(description)) {
                continue;
            }

            if(!description.endsWith("...")) {
                continue;
            }

            this.loadFromLocalCache(item);

            // An item that received a fresh cache record needs no API call.
            if(item.getExtra() != null) {
                continue;
            }

            this.addToLoadLists(item);
        }
    }

    /**
     * Items of any other kind are not fetched.
     */
    private void addToLoadLists(YouTubeItem item) {
        if(item.isPlaylist()) {
            loadPlaylist_.add(item);
        }
        else if(item.isVideo()) {
            loadVideos_.add(item);
        }
        else if(item.isChannel()) {
            loadChannel_.add(item);
        }
    }

    private void loadFromLocalCache(YouTubeItem item) {
        YouTubeItemCache cache = db_.retrieve(item);
        if(cache == null) {
            return;
        }

        if(this.isExpired(cache)) {
            return;
        }

        item.setExtra(cache);
    }

    /**
     * A record that TimeUtils.isDaysOld reports as 120 days old is ignored. It stays in the cache
     * until updateInsert overwrites it.
     */
    private boolean isExpired(YouTubeItemCache cache) {
        return TimeUtils.isDaysOld(cache.getTs(), 120);
    }
}
