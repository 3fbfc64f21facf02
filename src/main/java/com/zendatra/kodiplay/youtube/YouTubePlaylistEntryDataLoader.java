/*
 * Attaches YouTube metadata to the YouTube entries of a playlist in one synchronous pass. It first
 * collects the distinct item IDs of those entries, then fetches all of them with a single
 * YouTubeDataLoader call, and finally sets the matching YouTubeItem on each entry. Any exception
 * is printed and swallowed, which can leave some entries without their items.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;

import com.zendatra.kodiplay.db.bean.KodiPlaylistEntryWrapper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlaylistEntryDataLoader {
  private Context context_;
  private List<KodiPlaylistEntryWrapper> list_;
  private KodiPlayPreferences preferences_;
  private List<String> idList_;
  private List<YouTubeItem> youTubeItems_;

  public YouTubePlaylistEntryDataLoader(Context context, List<KodiPlaylistEntryWrapper> list, KodiPlayPreferences preferences) {
    context_ = context;
    list_ = list;
    preferences_ = preferences;
  }

  public void load() {
    tryLoad();
  }

  private void tryLoad() {
    try {
      // The order matters: prepareList fills idList_ for loadItems, and loadItems fills the
      // youTubeItems_ list that the final step searches.
      prepareList();
      loadItems();
      setYouTubeItemsToPlaylistEntries();
    } catch (Exception ee) {
      ee.printStackTrace();
    }
  }

  private void setYouTubeItemsToPlaylistEntries() {
    for (KodiPlaylistEntryWrapper entry : list_) {
      if (entry == null) {
        continue;
      }
      if (!entry.isYouTube()) {
        continue;
      }
      if (entry.getItemId() == null) {
        continue;
      }
      YouTubeItem item = getYouTubeItem(entry.getItemId());
      // An entry whose ID is not among the loaded items gets null.
      entry.setYouTubeItem(item);
    }
  }

  private YouTubeItem getYouTubeItem(final String entryId) {
    // This is a linear scan where the first matching item wins, so the whole pass costs entries
    // times items comparisons.
    for (YouTubeItem item : youTubeItems_) {
      if (item.getItemId().equals(entryId)) {
        return item;
      }
    }
    return null;
  }

  private void loadItems() {
    youTubeItems_ = new YouTubeDataLoader(context_, idList_, preferences_, false).load();
  }

  private void prepareList() {
    idList_ = new ArrayList<>();
    if (list_ == null) {
      return;
    }
    for (KodiPlaylistEntryWrapper entry : list_) {
      if (entry == null) {
        continue;
      }
      if (!entry.isYouTube()) {
        continue;
      }
      if (entry.getItemId() == null) {
        continue;
      }
      // Duplicates are skipped so each ID is requested only once. For example, entries with IDs a,
      // b, a give [a, b].
      if (idList_.contains(entry.getItemId())) {
        continue;
      }
      idList_.add(entry.getItemId());
    }
  }
}
