/*
 * Fills the suggestion adapter for a typed term from two sources, and swaps each fragment's result
 * list for its suggestion list when there is something to show. build() clears the adapter, then
 * adds up to 10 history entries (matching ones, or the latest for a blank term), then up to 10
 * cached web suggestions. If the cache entry is missing or 10 days old, a GoogleSuggestionLoader
 * is started, and its callback merges the fresh list later on the UI thread. Merging replaces
 * earlier non-history entries, drops duplicates ignoring case and trims history. hide() restores
 * the normal lists.
 */
package com.zendatra.kodiplay.obf.suggest;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.KodiPlayFragment;
import com.zendatra.kodiplay.PlaylistFragment;
import com.zendatra.kodiplay.SearchFragment;
import com.zendatra.kodiplay.adapter.SearchSuggestionAdapter;
import com.zendatra.kodiplay.db.SearchHistoryDbHelper;
import com.zendatra.kodiplay.db.SearchSuggestionCacheDbHelper;
import com.zendatra.kodiplay.db.bean.SearchSuggestion;
import com.zendatra.kodiplay.db.bean.SearchSuggestionList;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchSuggestionBuilder {

    private KodiPlayActivity context_;
    private SearchSuggestionAdapter suggestionsAdapter_;
    private String term_;
    /**
     * Kept from the last build() so the asynchronous callback can show() the same fragments.
     */
    private SearchFragment searchFragment_;
    private PlaylistFragment playlistFragment_;

    public SearchSuggestionBuilder(KodiPlayActivity context, SearchSuggestionAdapter suggestionsAdapter) {
        this.context_ = context;
        this.suggestionsAdapter_ = suggestionsAdapter;
    }

    public void build(String term, SearchFragment searchFragment, PlaylistFragment playlistFragment) {
        term_ = term;
        searchFragment_ = searchFragment;
        playlistFragment_ = playlistFragment;

        if(term_ != null) {
            // Trimming means "abc " and "abc" hit the same history and cache rows, and the
            // callback's term comparison sees them as equal.
            term_ = term_.trim();
        }

        // The adapter keeps the term so a late callback can check that its result still belongs to
        // what is on screen.
        suggestionsAdapter_.setSearchTerm(term_);
        // Starting from an empty list keeps entries from the previous term out of the new ones.
        suggestionsAdapter_.setData(new ArrayList<SearchSuggestion>());
        // History goes in first. When a web suggestion has the same text, contains() skips it, so
        // the history entry is the one that stays.
        this.getHistorySuggestions();
        this.getGoogleSuggestions();


        // Shown only when something was found; if both sources are empty now, the list may still
        // appear later from the callback.
        if(!suggestionsAdapter_.isEmpty()) {
            this.show();
        }
    }

    private void getGoogleSuggestions() {
        // A blank term gets no web suggestions, only the latest history entries.
        if(StringUtils.isBlank(term_)) {
            return;
        }

        SearchSuggestionCacheDbHelper db = new SearchSuggestionCacheDbHelper(context_);
        SearchSuggestionList suggestions = db.retrieveSuggestions(term_);
        // A cached list is shown at once even when stale; expiry only decides whether to refresh
        // it in the background.
        if(suggestions != null) {
            List<SearchSuggestion> unique = this.getUnique(suggestions.getSuggestionList(), 10);
            this.addSuggestions(unique, true);
        }

        if(this.isExpired(suggestions)) {
            this.retrieveFromGoogle();
        }

        // The loader opens its own cache helper, so closing this one does not affect the
        // background write.
        db.close();
    }

    private void retrieveFromGoogle() {
        new GoogleSuggestionLoader(context_, term_, this.createSuggestionCallback()).execute();
    }

    private ActionCallbackInterface<SearchSuggestionList> createSuggestionCallback() {
        return new ActionCallbackInterface<SearchSuggestionList>() {
            @Override
            public void onCallback(SearchSuggestionList data) {
                String current = suggestionsAdapter_.getSearchTerm();
                // A late result is dropped when the user has cleared the field in the meantime.
                if(StringUtils.isBlank(data.getSearchTerm()) || StringUtils.isBlank(current)) {
                    return;
                }

                // Ignore results for a term that is no longer being searched
                if (data.getSearchTerm().equalsIgnoreCase(current)) {
                    // An empty reply leaves the cached suggestions on screen instead of wiping
                    // them.
                    if(data.getSuggestionList().isEmpty()) {
                        return;
                    }

                    // With replace set, web entries shown from the cache are swapped for the fresh
                    // ones.
                    addSuggestions(data.getSuggestionList(), true);
                    if(!suggestionsAdapter_.isEmpty()) {
                        show();
                    }
                }
            }
        };
    }

    /**
     * No cached row counts as expired, so the first search for a term always starts a fetch;
     * otherwise TimeUtils.isDaysOld decides with a 10-day limit.
     */
    private boolean isExpired(SearchSuggestionList list) {
        return (list == null)
                || (TimeUtils.isDaysOld(list.getTs(), 10));
    }

    private void getHistorySuggestions() {
        SearchHistoryDbHelper db = new SearchHistoryDbHelper(context_);

        if(StringUtils.isBlank(term_)) {
            List<SearchSuggestion> history = db.retrieveLatest();
            List<SearchSuggestion> unique = this.getUnique(history, 10);
            this.addSuggestions(unique, false);
        }
        else {
            List<SearchSuggestion> matching = db.retrieveMatching(term_);
            List<SearchSuggestion> unique = this.getUnique(matching, 10);
            this.addSuggestions(unique, false);
        }

        db.close();
    }

    /**
     * With replaceSuggestions true, all non-history entries are replaced by the new suggestions, and
     * history entries are then trimmed. With false, only entries not already present (ignoring
     * case) are appended.
     */
    private void addSuggestions(List<SearchSuggestion> suggestions, boolean replaceSuggestions) {
        // Edits the list returned by getEntries() and hands it back through setData().
        List<SearchSuggestion> current = suggestionsAdapter_.getEntries();
        if(replaceSuggestions) {
            removeSearchItems(current);
        }

        for(SearchSuggestion search : suggestions) {
            if(!this.contains(current, search)) {
                current.add(search);
            }
        }

        if(replaceSuggestions) {
            this.keepOnly2HistoryItems(current, suggestions);
        }

        suggestionsAdapter_.setData(current);
    }

    private void removeSearchItems(List<SearchSuggestion> current) {
        Iterator<SearchSuggestion> it = current.iterator();
        while(it.hasNext()) {
            SearchSuggestion item = it.next();
            if(!item.isHistory()) {
                it.remove();
            }
        }
    }

    /**
     * Keeps the first two history entries in list order. A later history entry stays only if its
     * text also appears among the new suggestions. For example, with history entries H1 to H4
     * where only H4 matches a new suggestion, H1, H2 and H4 remain.
     */
    private void keepOnly2HistoryItems(List<SearchSuggestion> current, List<SearchSuggestion> newList) {
        int historyCount = 0;

        Iterator<SearchSuggestion> it = current.iterator();
        while(it.hasNext()) {
            SearchSuggestion item = it.next();
            if(item.isHistory()) {
                historyCount++;

                if(historyCount > 2 && !this.contains(newList, item)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Keeps the first occurrence of each text, ignoring case, and stops once limit distinct
     * entries are collected. For example, ["Cat", "cat", "Dog"] with limit 2 gives ["Cat", "Dog"].
     */
    private List<SearchSuggestion> getUnique(List<SearchSuggestion> list, int limit) {
        List<SearchSuggestion> ret = new ArrayList<SearchSuggestion>();
        for(SearchSuggestion search : list) {
            if(!this.contains(ret, search)) {
                ret.add(search);
            }

            if(ret.size() >= limit) {
                break;
            }
        }

        return ret;
    }

    /**
     * Text compared without case is the only identity used; the history flag plays no part.
     */
    private boolean contains(List<SearchSuggestion> list, SearchSuggestion search) {
        for(SearchSuggestion m : list) {
            if(m.getSuggestion().equalsIgnoreCase(search.getSuggestion())) {
                return true;
            }
        }

        return false;
    }

    public void hide(SearchFragment searchFragment, PlaylistFragment playlistFragment) {
        this.hide(searchFragment);
        this.hide(playlistFragment);
    }

    private void show() {
        this.show(searchFragment_);
        this.show(playlistFragment_);
    }

    /**
     * Null fragments and null views are skipped, so callers can pass only one of the two
     * fragments.
     */
    private void show(KodiPlayFragment fragment) {
        if(fragment == null) {
            return;
        }

        RecyclerView recycler = fragment.getListView();
        RecyclerView suggestions = fragment.getSuggestionList();

        if(recycler != null) {
            recycler.setVisibility(View.GONE);
        }

        if(suggestions != null) {
            suggestions.setVisibility(View.VISIBLE);
        }
    }

    private void hide(KodiPlayFragment fragment) {
        if(fragment == null) {
            return;
        }

        RecyclerView recycler = fragment.getListView();
        RecyclerView suggestions = fragment.getSuggestionList();

        if(recycler != null) {
            recycler.setVisibility(View.VISIBLE);
        }

        if(suggestions != null) {
            suggestions.setVisibility(View.GONE);
        }
    }
}
