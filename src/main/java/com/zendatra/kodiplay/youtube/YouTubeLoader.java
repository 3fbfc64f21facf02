/*
 * Loads one page of YouTube results on a background thread and hands them to the callback on the
 * UI thread. It builds an API request from the shared SearchState and reuses a fresh cached
 * response for the same request parameters, otherwise it queries the API and caches the reply. It
 * then turns the "items" into YouTubeItem objects, stores the response's page tokens back into the
 * state so the next run asks for the following page, and runs the extra and history loaders over
 * the list.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.YouTubeCacheDbHelper;
import com.zendatra.kodiplay.db.bean.YouTubeSearchCacheResult;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.TimeUtils;
import com.zendatra.yt.YouTubeApi;
import com.zendatra.yt.YouTubeApiOrderType;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeResult;

import java.util.ArrayList;
import java.util.List;

public class YouTubeLoader extends AsyncTask<Void, Void, YouTubeResult> {
  private SearchState state_;
  private YouTubeApi api_;
  private Context context_;
  private ActionCallbackInterface<YouTubeResult> callback_;
  private KodiPlayPreferences preferences_;

  public YouTubeLoader(Context context, SearchState state,  ActionCallbackInterface<YouTubeResult> callback, KodiPlayPreferences preferences) {
    context_ = context;
    state_ = state;
    callback_ = callback;
    preferences_ = preferences;
  }

  @Override
  protected YouTubeResult doInBackground(Void... params) {
    // retrieveResults also assigns api_, which is why the error branch can call api_.getError(). A
    // null result means the cache missed and the live search returned nothing usable.
    JSONObject result = retrieveResults();
    if (result == null) {
      return new YouTubeResult().setError(api_.getError());
    }

    List<YouTubeItem> resultsList = getItemsFromResult(result);

    if (resultsList == null) {
      resultsList = new ArrayList<>();
    }
    // Tokens are read from whichever response was used, cached or live. A missing key gives null,
    // and createAPICall passes that straight to page() on the next run.
    state_.setNextPageToken(result.getString("nextPageToken", null));
    state_.setPrevPageToken(result.getString("prevPageToken", null));
    state_.nextPage();

    // Once the page counter reaches 20, the next token is cleared so callers that loop while a
    // token exists stop paging.
    if (state_.getPage() >= 20) {
      state_.setNextPageToken(null);
    }

    // Both loaders get the same list and run here on the background thread, before the result is
    // wrapped and returned.
    loadExtra(resultsList);
    return new YouTubeResult().setResult(resultsList);
  }

  private void loadExtra(List<YouTubeItem> resultsList) {
    new YouTubeExtraLoader(context_, resultsList, preferences_).load();
    new YouTubeHistoryLoader(context_, resultsList).load();
  }

  private List<YouTubeItem> getItemsFromResult(JSONObject result) {
    // Each JSON object in the "items" array becomes one YouTubeItem, in the same order.
    List<JSONObject> itemsList = result.getJSONArray("items").toJSONObjectList();

    List<YouTubeItem> resultsList = new ArrayList<>();
    for (JSONObject item: itemsList) {
      resultsList.add(new YouTubeItem(item));
    }
    return resultsList;
  }

  private JSONObject retrieveResults() {
    // The request must be built first, because the cache lookup, writeToCache and the error path
    // all read api_.
    api_ = createAPICall();

    JSONObject result = retrieveResultsFromDB();
    if (result != null) {
      return result;
    }

    JSONObject searchResult = api_.search();
    // writeToCache ignores null, so a failed search is never cached and the next run tries the API
    // again.
    writeToCache(searchResult);
    return searchResult;
  }

  private JSONObject retrieveResultsFromDB() {
    SQLiteDatabase db = new KodiDbHelper(context_).getReadableDatabase();
    // The cache key is the request's URL parameters. Any change in filter, order, topic, region or
    // page token therefore gets its own entry.
    YouTubeSearchCacheResult result = new YouTubeCacheDbHelper(db).load(api_.getURLParameters());
    db.close();

    if (isExpired(result)) {
      return null;
    }

    // The stored string is the compact JSON that writeToCache saved.
    return new JSONObject(result.getJson());
  }

  private void writeToCache(JSONObject result) {
    if (result == null) {
      return;
    }
    try {
      SQLiteDatabase db = new KodiDbHelper(context_).getWritableDatabase();
      new YouTubeCacheDbHelper(db).save(api_.getURLParameters(), result.toCompactString());
      db.close();
    } catch (Exception ee) {
      // caching is best-effort; failures are ignored
    }
  }

  private boolean isExpired(YouTubeSearchCacheResult result) {
    // A missing row counts as expired, which sends the caller on to the live API.
    if (isEmptySearch()) {
      // 12 hour cache of no filter PopularVideos search.
      return result == null || TimeUtils.isHoursOld(result.getTs(), 12);
    }
    // 1 day cache of filtered search.
    return result == null || TimeUtils.isDaysOld(result.getTs(), 1);
  }

  private boolean isEmptySearch() {
    // A search counts as empty only when both filter and type are null. Order, topic and video
    // type can still be set.
    return (state_.getFilter() == null && state_.getType() == null);
  }

  private YouTubeApi createAPICall() {
    String region = getUserRegion();
      YouTubeApi api = preferences_.createYouTubeApi();
      YouTubeItem item = state_.getItem();
      // A selected item takes priority over the text filter. Channels are listed newest first by
      // date, playlists by playlist ID, and neither branch uses region, topic or filter.
      if (item != null) {
          if (item.isChannel()) {
              return api
                      .results(state_.getResultsPerPage())
                      .channel(item.getChannelId())
                      .order(YouTubeApiOrderType.DATE)
                      .page(state_.getNextPageToken());
          }
          if (item.isPlaylist()) {
              return api
                      .results(state_.getResultsPerPage())
                      .page(state_.getNextPageToken())
                      .playlist(item.getPlaylistId());
          }
      }

    // With no filter and no type, the popular list for the device's region is requested.
    if (isEmptySearch()) {
      return api
              .popular(region)
              .results(state_.getResultsPerPage())
              .order(state_.getOrder())
              .topic(state_.getTopic())
              .videoType(state_.getVideoType())
              .page(state_.getNextPageToken());
    }

    return api
            .q(state_.getFilter())
            .results(state_.getResultsPerPage())
            .type(state_.getType())
            .order(state_.getOrder())
            .topic(state_.getTopic())
            .videoType(state_.getVideoType())
            .page(state_.getNextPageToken());
  }

  private String getUserRegion() {
    // The region is the country code of the device's current configuration locale.
    return context_.getResources().getConfiguration().locale.getCountry();
  }

  @Override
  protected void onPostExecute(YouTubeResult response) {
    // This runs on the UI thread only when the task is started through execute.
    // YouTubePlaylistLoader calls doInBackground directly with a null callback, so this line is
    // never reached in that case.
    callback_.onCallback(response);
  }
}
