package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.util.TimeUtils;

import java.util.Date;

/**
 * Suggestions and search history item.
 */
public class SearchSuggestion {
  private String suggestion_;
  private boolean history_;

  // when cursor is present
  private Date ts_;
  private Integer id_;

  /**
   * id stays null for suggestions not loaded from a cursor.
   */
  public SearchSuggestion(String suggestion, boolean history) {
    suggestion_ = suggestion;
    history_ = history;
    ts_ = new Date();
  }

  /**
   * Empty suggestion used to represent the current popular item.
   */
  public SearchSuggestion() {
    suggestion_ = null;
    history_ = false;
    ts_ = new Date();
  }

  /**
   * Rows read from a cursor are always history; columns are id, suggestion, ts.
   */
  public SearchSuggestion(Cursor c) {
    id_ = c.getInt(0); // id
    suggestion_ = c.getString(1); // suggestion
    ts_ = TimeUtils.getTime(c.getString(2)); // ts
    history_ = true;
  }

  /**
   * Display this in the UI.
   */
  public String getSuggestion() {
    // A null suggestion shows as "Most Popular", while getSuggestionForSearch still returns null,
    // so search callers must accept null.
    if (suggestion_ == null) {
      return "Most Popular";
    } else {
      return suggestion_;
    }
  }

  /**
   * The value to be used in the actual search.
   */
  public String getSuggestionForSearch() {
    return suggestion_;
  }

  public boolean isHistory() {
    return history_;
  }

  public Integer getId() {
    return id_;
  }

  public Date getTs() {
    return ts_;
  }

  public void setSuggestion(String suggestion) {
    suggestion_ = suggestion;
  }
}
