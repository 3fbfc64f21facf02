/*
 * Attaches watch-history records to each item in a list. load() collects each item's history id
 * into a set and fetches the matching HistoryItems in one database query. Each item is then given
 * the records whose video id equals its history id. Any exception is printed and ends the pass,
 * and items not yet reached keep whatever history they had.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;

import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YouTubeHistoryLoader {

    private List<YouTubeItem> items_;
    private HistoryDbHelper db_;
    private Context context_;
    private List<HistoryItem> history_;
    private Set<String> ids_;

    public YouTubeHistoryLoader(Context context, List<YouTubeItem> items) {
        this.context_ = context;
        this.items_ = items;
    }

    public void load() {
        db_ = new HistoryDbHelper(context_);
        this.tryLoad();
        db_.close();
    }

    private void tryLoad() {
        try {
            this.loadItemIds();
            // The set removes duplicate ids, so two items for the same video add one lookup key.
            history_ = db_.retrieve(new ArrayList<String>(ids_));
            this.setItemHistory();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setItemHistory() {
        for(YouTubeItem item : items_) {
            this.setItemHistory(item);
        }
    }

    private void setItemHistory(YouTubeItem item) {
        item.setHistory(this.getItemHistory(item));
    }

    /**
     * Each item gets its own new list built by scanning all fetched records; the list is empty
     * when nothing matches.
     */
    private List<HistoryItem> getItemHistory(YouTubeItem item) {
        List<HistoryItem> list = new ArrayList<HistoryItem>();
        for(HistoryItem h : history_) {
            if(h.getVideoId().equals(HistoryItem.getHistoryId(item))) {
                list.add(h);
            }
        }

        return list;
    }

    private void loadItemIds() {
        ids_ = new HashSet<String>();
        for(YouTubeItem item : items_) {
            ids_.add(HistoryItem.getHistoryId(item));
        }
    }
}
