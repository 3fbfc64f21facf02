package com.zendatra.kodiplay.model.manager;

import android.content.Context;

import com.zendatra.kodi.KodiItem;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.obf.kodi.YoutTubeKodiItem;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryManager {

    private static final int MAX = 25;

    private Context context_;
    private List<HistoryItem> history_;

    public HistoryManager(Context context) {
        context_ = context;
        retrieveHistory();
    }

    /**
     * Adds each item without calling save(), unlike the single-item overload below.
     */
    public void addToHistory(List<KodiItem> items) {
        for (KodiItem item : items) {
            add(item);
        }
    }

    public void addToHistory(KodiItem item) {
        add(item);
        save();
    }

    private void add(KodiItem item) {
        if (item instanceof  YoutTubeKodiItem) {
            YoutTubeKodiItem y = (YoutTubeKodiItem) item;

            // Move an already known video to the front of the history
            for (HistoryItem i : history_) {
                // Entries without a video id are skipped so equals() is never called on null.
                if (i.getVideoId() == null) continue;

                // History keys a video as its kind followed by its id.
                if (i.getVideoId().equals("youtube#video" + y.getVideoId())) {
                    // Removing during the for-each is only possible because the method returns
                    // right after; continuing the loop would throw
                    // ConcurrentModificationException.
                    history_.remove(i);
                    history_.add(0, i);
                    return;
                }
            }

            // A video not yet known goes to the front; past MAX the oldest entry drops off.
            history_.add(0, new HistoryItem(new YouTubeItem(y.getJSON())));
            if (history_.size() > MAX) {
                history_.remove(MAX);
            }
        }
    }

    private void save() {
        // The entry moved to the front was used again, or is new and gets its row.
        if (history_.isEmpty()) return;
        history_.get(0).setUpdated(new Date());
        HistoryDbHelper db = new HistoryDbHelper(context_, false);
        db.updateInsert(history_.get(0));
        db.close();
    }

    private void retrieveHistory() {
        HistoryDbHelper db = new HistoryDbHelper(context_);
        history_ = db.retrieve(1, MAX);
        db.close();
    }

    public List<YouTubeItem> getHistory() {
        List<YouTubeItem> items = new ArrayList<>();

        for (HistoryItem item : history_) {
            items.add(createItem(item));
        }

        return items;
    }

    private YouTubeItem createItem(HistoryItem item) {
        return new YouTubeItem(item.getJson());
    }
}
