package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class YouTubeSearchCacheDefinition extends DbDefinition {
  public final static String TABLE_NAME = "yt_search_cache";
  public static final String COL_URL = "url";
  public static final String COL_JSON = "json";
  public static final String COL_TS = "ts";

  @Override
  public String[] getColumns() {
    String[] columns = { COL_URL, COL_JSON, COL_TS };
    return columns;
  }

  @Override
  public int[] getColumnTypes() {
    // Entries line up by position with getColumns, so reordering one requires reordering the
    // other.
    int[] types = { 1, 4, 2 };
    return types;
  }

  @Override
  public String[] getPKey() {
    // url is the primary key, so there is one cached search per url.
    String[] pKey = { COL_URL };
    return pKey;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }
}
