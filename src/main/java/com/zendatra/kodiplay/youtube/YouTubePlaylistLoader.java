/*
 * Loads every item of a playlist or channel on a background thread and delivers the combined list
 * to the callback. A fresh cached list is returned when one exists. Otherwise pages are fetched
 * one by one through YouTubeLoader, with the next page token carried in a shared SearchState, and
 * the joined list is written to the cache. The cache key combines the search type, the ID and the
 * lock state. Subclasses can change the key, the expiry and the page reading by overriding the
 * protected methods.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.YouTubePlaylistDbHelper;
import com.zendatra.kodiplay.db.bean.YouTubePlaylistCacheResult;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;
import com.zendatra.yt.YouTubeApiSearchType;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeResult;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlaylistLoader extends AsyncTask<Void, Void, List<YouTubeItem>> {
  /**
   * This is the page limit for unlocked users. Locked users get a single page.
   */
  private final static int MAX_PAGES = 5;

  private Context context_;
  private ActionCallbackInterface<List<YouTubeItem>> callback_;
  private KodiPlayPreferences preferences_;
  private YouTubeItem item_;
  private String playlistId_;
  private SearchState state_;

  public YouTubePlaylistLoader(YouTubeItem item, Context context, ActionCallbackInterface<List<YouTubeItem>> callback, KodiPlayPreferences preferences) {
    item_ = item;
    context_ = context;
    callback_ = callback;
    preferences_ = preferences;
    // A channel item uses its channel ID and any other item uses its playlist ID. The same field
    // goes into the cache key.
    playlistId_ = item.isChannel() ? item.getChannelId() : item.getPlaylistId();
  }

  @Override
  protected List<YouTubeItem> doInBackground(Void... params) {
    return retrievePlaylist();
  }

  private List<YouTubeItem> retrievePlaylist() {
    JSONObject result = retrieveResultsFromDB();
    if (result != null) {
      return getItemsFromResult(result);
    }

    return retrievePlaylistFromYouTube();
  }

  private List<YouTubeItem> getItemsFromResult(JSONObject result) {
    // Cached entries are the JSON objects written by toJSONArray, so each one is cast back to
    // JSONObject.
    List<Object> itemsList = result.getJSONArray("items").toList();

    List<YouTubeItem> resultsList = new ArrayList<>();
    for (Object item: itemsList) {
      resultsList.add(new YouTubeItem((JSONObject)item));
    }
    return resultsList;
  }

  private JSONObject retrieveResultsFromDB() {
    YouTubePlaylistCacheResult result = retrievePlaylistFromDB();
    if (isExpired(result)) {
      return null;
    }
    return new JSONObject(result.getJson());
  }

  public YouTubePlaylistCacheResult retrievePlaylistFromDB() {
    SQLiteDatabase db = new KodiDbHelper(context_).getReadableDatabase();
    YouTubePlaylistCacheResult result = new YouTubePlaylistDbHelper(db).load(getCacheKey());
    db.close();
    return result;
  }

  protected YouTubeApiSearchType getType() {
    return YouTubeApiSearchType.PLAYLIST;
  }

  protected String getCacheKey() {
    // The key is the type, a '#', then the ID, with "-locked" added when the preferences are not
    // unlocked. This keeps one-page locked lists apart from full lists.
    String key = getType() + "#" + playlistId_;
    if (!preferences_.isUnlocked()) {
      return key + "-locked";
    }
    return key;
  }

  protected boolean isExpired(YouTubePlaylistCacheResult result) {
    // A missing row counts as expired. The age limit comes from getExpiryDays, which is one day
    // unless a subclass overrides it.
    return result == null || TimeUtils.isDaysOld(result.getTs(), getExpiryDays());
  }

  private List<YouTubeItem> retrievePlaylistFromYouTube() {
    List<YouTubeItem> allItems = new ArrayList<>();

    int maxPages = preferences_.isUnlocked() ? MAX_PAGES : 1;
    // A new SearchState is made for each fetch. setItem sends YouTubeLoader down its channel or
    // playlist branch.
    state_ = new SearchState(context_);
    state_.setItem(item_);

    int pages = 0;
    String pageToken = null;

    Log.e("YODI", "Ree 1");
    // The loop stops on an empty page, at maxPages, or when the token is blank. For example, when
    // unlocked and every page has a token, it reads pages 1 to 5 and then stops.
    do {
      List<YouTubeItem> items = readNextPage(pageToken);
      pages++;

      if (items == null || items.isEmpty()) {
        break;
      }

      allItems.addAll(items);
      pageToken = state_.getNextPageToken();
    } while (pages < maxPages && !StringUtils.isBlank(pageToken));

    Log.e("YODI", "Ree End");

      // The joined list is cached even when it is empty.
      writeToCache(allItems);
    return allItems;
  }

  private void writeToCache(List<YouTubeItem> list) {
    JSONObject result = new JSONObject();
    result.put("items", toJSONArray(list));

    SQLiteDatabase db = new KodiDbHelper(context_).getWritableDatabase();
    new YouTubePlaylistDbHelper(db).save(getCacheKey(), result.toCompactString());
    db.close();
  }

  private JSONArray toJSONArray(List<YouTubeItem> list) {
    JSONArray jsonArray = new JSONArray();
    for (YouTubeItem item : list) {
      jsonArray.put(item.getJSON());
    }
    return jsonArray;
  }

  @Override
  protected void onPostExecute(List<YouTubeItem> response) {
    callback_.onCallback(response);
  }

  protected List<YouTubeItem> readNextPage(String pageToken) {
    state_.setNextPageToken(pageToken);
    // doInBackground is called directly on this thread with a null callback. Each page therefore
    // goes through YouTubeLoader's own request cache and extra loaders, and the token it stores in
    // state_ is read back by the loop.
    YouTubeResult result = new YouTubeLoader(context_, state_, null, preferences_).doInBackground();
    // An error result carries no list, so an empty list is returned here and the page loop ends.
    if (result.getResult() == null) {
      return new ArrayList<>();
    }
    return result.getResult();
  }

  protected String getPlaylistId() {
    return playlistId_;
  }

  protected int getExpiryDays() {
    return 1;
  }
}
