/*
 * Describes the yt_search_cache table to DbDefinition. The column, type and key arrays line up by
 * index, so url is text, json is a JSON object and ts is a time, with url as the key.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class YouTubeSearchCacheDefinition extends DbDefinition {
  public final static String TABLE_NAME = "yt_search_cache";
  public static final String COL_URL = "url";
  public static final String COL_JSON = "json";
  public static final String COL_TS = "ts";

  @Override
  public String[] getColumns() {
    return new String[] { COL_URL, COL_JSON, COL_TS };
  }

  @Override
  public int[] getColumnTypes() {
    return new int[] { TYPE_TEXT, TYPE_JSON_OBJECT, TYPE_TIME };
  }

  @Override
  public String[] getPKey() {
    return new String[] { COL_URL };
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }
}
