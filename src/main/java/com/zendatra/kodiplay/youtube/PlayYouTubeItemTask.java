/*
 * Loads YouTube data for a list of ids in the background. Unless told the item was already played,
 * it records the first item in watch history and sends that item to KodiPlayer. YouTubeDataLoader
 * is created with loadIfLocked set, so ids missing from the item cache are fetched even when the
 * preferences are locked. The loaded list, possibly empty, is given to the activity through
 * setClipList() on the UI thread.
 */
package com.zendatra.kodiplay.youtube;

import android.os.AsyncTask;

import com.zendatra.kodi.KodiItem;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.obf.kodi.YoutTubeKodiItem;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

public class PlayYouTubeItemTask extends AsyncTask<Void, Void, List<YouTubeItem>> {

    private KodiPlayActivity activity_;
    private List<String> youtubeId_;
    private boolean alreadyPlayed_;

    /**
     * Copying the ids keeps later changes to the caller's list out of the background load.
     */
    public PlayYouTubeItemTask(KodiPlayActivity activity, List<String> youTubeId, boolean alreadyPlayed) {
        this.activity_ = activity;
        this.youtubeId_ = new ArrayList<String>(youTubeId);
        this.alreadyPlayed_ = alreadyPlayed;
    }

    @Override
    protected List<YouTubeItem> doInBackground(Void... params) {
        YouTubeDataLoader loader = new YouTubeDataLoader(activity_, new ArrayList<String>(youtubeId_), activity_.getPreferences(), true);
        List<YouTubeItem> items = loader.load();

        // Only the first item is played and recorded; the rest reach the activity through
        // setClipList() only. When alreadyPlayed is set, nothing is written to history and no play
        // request is sent.
        if(!items.isEmpty() && !alreadyPlayed_) {
            this.saveInHistoryAndPlay(items);
        }

        return items;
    }

    private void saveInHistoryAndPlay(List<YouTubeItem> items) {
        List<HistoryItem> history = new ArrayList<HistoryItem>();
        YouTubeItem firstItem = items.get(0);

        history.add(new HistoryItem(firstItem));
        this.saveHistoryItems(history);

        List<KodiItem> kodiList = new ArrayList<>();
        kodiList.add(new YoutTubeKodiItem(firstItem));

        // Runs inside doInBackground, so the play request is made off the UI thread.
        new KodiPlayer(activity_.getConnector(), null).play(1, kodiList);
    }

    @Override
    protected void onPostExecute(List<YouTubeItem> list) {
        super.onPostExecute(list);
        activity_.setClipList(list);
    }

    private void saveHistoryItems(List<HistoryItem> history) {
        // One helper is opened for all inserts and closed after the last one.
        HistoryDbHelper db = new HistoryDbHelper(activity_, false);

        for(HistoryItem item : history) {
            db.insert(item);
        }

        db.close();
    }
}
