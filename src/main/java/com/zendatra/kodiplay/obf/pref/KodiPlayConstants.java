/*
 * Shared constants for the app: YouTube and Kodi URL templates, regular expressions that pull a
 * video id out of links, the database name and version, event names for logging, keys for saved UI
 * state, billing identifiers, and JSON field names for YouTube results and playlists.
 */
package com.zendatra.kodiplay.obf.pref;

public class KodiPlayConstants {

    public static final String DBG_KP = "kodiplay-dbg";

    /**
     * The video id goes straight after "v=" with no separator.
     */
    public static final String YOU_TUBE_URL = "http://www.youtube.com/watch?v=";

    /**
     * Filled with String.format, whose three %s take the video id, title and thumbnail in that
     * order. Title and thumbnail land in a query string, so they need URL encoding.
     */
    public static final String KODI_YOU_TUBE_URL =
            "plugin://plugin.video.youtube/?path=/root/video&action=play_video&videoid=%s&title=%s&thumbnail=%s";

    public static final String YOU_TUBE_API = "YOUR_YOUTUBE_API_KEY";
    public static final String YOU_TUBE_API_2 = "QUl6YVN5Q3FTSTV4VGpvNjlZd2UySmEyTlU3dmxjS0stZGhHYWZj";

    /**
     * Two %s: the host (which may include a port) comes first, then the path.
     */
    public static final String KODI_VFS_URL = "http://%s/vfs/%s";

    public static final String BEST_OF_YOU_TUBE_URL = "https://bestofyoutube.com/index.php";

    /**
     * The query key in a Google redirect link whose value is the target URL.
     */
    public static final String PATTERN_URL_EQ = "url=";

    /**
     * Matches the start of a Google redirect URL over http or https, with or without www and with
     * any domain suffix, up to and including "url?".
     */
    public static final String EXTRACT_GOOGLE_SEARCH_PATTERN = "https?:\\/\\/(www\\.)?google\\.[^\\/]+/url\\?";

    public static final String EXTRACT_YOUTUBE_PATTERN =
            "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

    public static final String VND_YOUTUBE = "vnd.youtube:";

    /**
     * MIME wildcard that matches any video subtype.
     */
    public static final String VIDEO_TYPE = "video/*";

    public static final String PAYLOAD = "com.zendatra.kodiplay";

    /**
     * A SimpleDateFormat-style pattern: HH gives 24-hour hours, and lowercase mm means minutes
     * while MM means month.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATABASE_NAME = "KodiPlay.db";
    public static final int DATABASE_VERSION = 10;

    public static final String LOG_SAVE_FOR_LATER = "save_for_later";
    public static final String LOG_VIEW_HISTORY = "view_history";
    public static final String LOG_ADVANCED_SEARCH = "advanced_search";
    public static final String LOG_BEST_OF = "best_of";
    public static final String LOG_SAVE_PLAYLIST = "save_playlist";
    public static final String LOG_LOAD_PLAYLIST = "load_playlist";
    public static final String LOG_VIEW_SAVED_FOR_LATER = "view_saved_for_later";
    public static final String LOG_VIEW_PLAYLIST = "view_playlist";

    public static final String LOG_VIEW_CHANNEL = "view_channel";

    public static final String LOG_API_KEY_SET = "api_key_set";
    public static final String LOG_API_KEY_UNSET = "api_key_unset";
    public static final String LOG_UNLOCK_MESSAGE = "unlock_message";

    /**
     * Matches the prefix FragmentPagerAdapter uses in the tags of fragments it adds,
     * "android:switcher:" plus view id, ":" and position, so a tab's fragment can be found by tag.
     */
    public static final String ANDROID_SWITCHER = "android:switcher:";

    public static final String KODI_HOST = "kodi-host";
    public static final String ORIGIN_START = "origin-start";

    /**
     * Keys for values kept in saved activity state.
     */
    public static final String STATE_CONSUMED_INTENT = "consumed-intent";
    public static final String STATE_IGNORE_INTENT = "ignore-intent";
    public static final String STATE_FILTER = "filter";
    public static final String STATE_TAB = "active-tab";

    public static final String CACHE_KEY_LOCKED = "locked";

    //
    // billing
    //
    public static final String UNLOCKER = "yodi.unlocker";
    /**
     * Built from seven concatenated literals that form one constant string.
     */
    public static final String BILLING_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyF1dhIwsPG3/PLRRwbgd" +
            "+2wFFO5oNREoJtRRCFf8NgOujcefuRQIrhumaHhiGgnXg6qZ9R7LxqqPY8deK4wC" +
            "ty6TuY8987roJMTY0slHxCEIlvre/+P+tqT2+IcNmK8gdkxlloIyT26Q6fOdfH4W" +
            "wisbQttVt8J3J4xg8kBhrg8g/KTGU4CwyxDhg1X8pLmRAeydGeuTqMO1dD4x9EGH" +
            "LRi8vbkC0t3Ob6pYO66uRCoPdHhpQcpg77+cr4UeyzQRvWOlm+YE/e8QU8pRHoqR" +
            "famSwkRzTiM6N6ncg7I2u14YkJqdKfVP72ogYPg08I+2g0mKOBuByCAUrYkgCDPT" +
            "SQIDAQAB";

    //
    // youtube
    //
    public static final String JSON_ID = "id";
    /**
     * Field names read from YouTube API JSON. nextPageToken and prevPageToken match the paging
     * tokens that SearchState keeps.
     */
    public static final String JSON_TITLE = "title";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_NEXT_PAGE_TOKEN = "nextPageToken";
    public static final String JSON_PREV_PAGE_TOKEN = "prevPageToken";
    public static final String JSON_ITEMS = "items";
    public static final String JSON_SELECTED = "selected";
    public static final String JSON_EXPANDED = "expanded";

    //
    // playlist
    //
    public static final String JSON_RESULT_ITEMS = "result.items";
    /**
     * Keys for playlist data; the dot is part of each key name.
     */
    public static final String JSON_RESULT_POSITION = "result.position";
    public static final String JSON_RESULT_SPEED = "result.speed";
    public static final String JSON_RESULT_SHUFFLED = "result.shuffled";
    public static final String JSON_RESULT_REPEAT = "result.repeat";

    /**
     * The three repeat modes a playlist can take.
     */
    public static final String JSON_REPEAT_ONE = "one";
    public static final String JSON_REPEAT_ALL = "all";
    public static final String JSON_REPEAT_OFF = "off";
}
