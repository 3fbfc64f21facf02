/*
 * Resolves a list of video ids to YouTubeItems, reading the local item cache first and fetching
 * the rest from the API in batches of 50. load() opens the cache helper and an API client, fills
 * results_ from the cache and collects missing ids in notFound_. It fetches those ids only when
 * the preferences are unlocked or loadIfLocked is set, and writes each fetched item back to the
 * cache. The results are then sorted into the order of the given ids. Ids neither cached nor
 * returned by the API are absent from the result.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;

import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.db.YouTubeItemCacheDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.yt.YouTubeApi;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeItemCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YouTubeDataLoader {

    private YouTubeApi api_;
    private YouTubeItemCacheDbHelper db_;
    private List<String> list_;
    private KodiPlayPreferences preferences_;
    private List<YouTubeItem> results_;
    private Context context_;
    /**
     * When true, missing ids are fetched even if the preferences are locked; when false, a locked
     * app returns cache hits only.
     */
    private boolean loadIfLocked_;
    /**
     * A set, so an id listed twice is requested from the API only once.
     */
    private Set<String> notFound_;
    private List<List<String>> notFoundSubLists_;

    public YouTubeDataLoader(Context context, List<String> list, KodiPlayPreferences preferences, boolean loadIfLocked) {
        this.context_ = context;
        this.list_ = list;
        this.preferences_ = preferences;
        this.loadIfLocked_ = loadIfLocked;
    }

    public List<YouTubeItem> load() {
        results_ = new ArrayList<YouTubeItem>();
        api_ = preferences_.createYouTubeApi();
        db_ = new YouTubeItemCacheDbHelper(context_, false);

        // tryLoad catches its own exceptions, so db_ is closed here and any partial results are
        // returned.
        this.tryLoad();
        db_.close();

        return results_;
    }

    private void tryLoad() {
        try {
            this.loadLocalCachedItems();

            if(preferences_.isUnlocked() || loadIfLocked_) {
                this.loadNotFound();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // What was gathered is put in the order of the given ids even after a failure.
        this.sortResults();
    }

    private void sortResults() {
        Collections.sort(results_, new Comparator<YouTubeItem>() {
            @Override
            public int compare(YouTubeItem o1, YouTubeItem o2) {
                // Position in the requested list decides the order. For ids ["b", "a"], the item
                // for "b" comes first whether it came from the cache or the API.
                int i1 = list_.indexOf(o1.getVideoId());
                int i2 = list_.indexOf(o2.getVideoId());

                return Integer.compare(i1, i2);
            }
        });
    }

    private void loadNotFound() {
        if(notFound_.isEmpty()) {
            return;
        }

        this.splitIntoSubLists();
        this.loadNotFoundSubLists();
    }

    private void loadNotFoundSubLists() {
        for(List<String> sub : notFoundSubLists_) {
            this.loadNotFoundSubList(sub);
        }
    }

    private void loadNotFoundSubList(List<String> sub) {
        // One request per batch of up to 50 ids.
        JSONObject json = api_.clear().getVideos(sub);

        this.process(json);
    }

    private void process(JSONObject json) {
        // Each returned item refreshes its cache row and becomes a result. These are appended
        // after the cache hits and are ordered only later by sortResults().
        List<JSONObject> list = json.getJSONArray("items").toJSONObjectList();
        for(JSONObject item : list) {
            YouTubeItemCache video = new YouTubeItemCache(item);
            db_.updateInsert(video);
            results_.add(new YouTubeItem(item));
        }
    }

    /**
     * Cuts the missing ids into consecutive slices of at most 50; for example, 120 ids become
     * [0,50), [50,100) and [100,120). The set is copied to a list first, so the order within
     * batches follows HashSet iteration, not the request. The slices are views of that local copy,
     * which is not changed afterwards.
     */
    private void splitIntoSubLists() {
        int fromIndex = 0;
        int to = 50;

        notFoundSubLists_ = new ArrayList<List<String>>();
        List<String> notFound = new ArrayList<String>(notFound_);

        while(fromIndex < notFound.size()) {
            List<String> sub = notFound.subList(fromIndex, Math.min(to, notFound.size()));
            notFoundSubLists_.add(sub);

            fromIndex = to;
            to += 50;
        }
    }

    private void loadLocalCachedItems() {
        notFound_ = new HashSet<String>();
        for(String id : list_) {
            this.loadFromLocalCache(id);
        }
    }

    private void loadFromLocalCache(String id) {
        YouTubeItemCache video = db_.retrieveVideo(id);
        if(video == null) {
            notFound_.add(id);
            return;
        }

        results_.add(new YouTubeItem(video.getJSON()));
    }
}
