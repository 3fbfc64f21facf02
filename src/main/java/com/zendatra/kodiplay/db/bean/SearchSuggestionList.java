/*
 * Pairs a search term with the suggestions returned for it and a timestamp. The cursor constructor
 * reads id, searchTerm, ts and a JSON array of strings by position, while the other constructor
 * takes a plain list. Both wrap each string as a non-history SearchSuggestion.
 */
package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.json.JSONArray;
import com.zendatra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A history of suggestion lists associated with a specific search term.
 */
public class SearchSuggestionList {
  private Date ts_;
  private Integer id_;
  private List<SearchSuggestion> list_;
  private final String searchTerm_;

  public SearchSuggestionList(Cursor c) {
    id_ = c.getInt(0); // id
    searchTerm_ = c.getString(1); // searchTerm
    ts_ = TimeUtils.getTime(c.getString(2)); // ts
    list_ = new ArrayList<SearchSuggestion>();
    JSONArray list = new JSONArray(c.getString(3));
    for (int i = 0; i < list.length(); i++) {
      String item = list.getString(i);
      list_.add(new SearchSuggestion(item, false));
    }
  }

  /**
   * A null list gives an empty suggestion list rather than null, and the id stays null until the
   * row is read back from a cursor.
   */
  public SearchSuggestionList(String searchTerm, List<String> list) {
    searchTerm_ = searchTerm;
    ts_ = new Date();
    list_ = new ArrayList<SearchSuggestion>();
    if (list != null) {
      for (String item : list) {
        list_.add(new SearchSuggestion(item, false));
      }
    }
  }

  public Integer getId() {
    return id_;
  }

  public Date getTs() {
    return ts_;
  }

  public String getSearchTerm() {
    return searchTerm_;
  }

  public List<SearchSuggestion> getSuggestionList() {
    return list_;
  }

  /**
   * The suggestions as a JSON array of their display values.
   */
  public JSONArray getSuggestionListAsJSON() {
    // A null entry is written as its display text, so [null, "cats"] becomes ["Most Popular",
    // "cats"].
    JSONArray suggestions = new JSONArray();
    for (SearchSuggestion suggestion : list_) {
      suggestions.put(suggestion.getSuggestion());
    }
    return suggestions;
  }
}
