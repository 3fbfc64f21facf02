/*
 * Stores the app's settings through PreferencesBase and keeps a cached list of Kodi hosts read
 * from the database. The constructor registers every key with its type and default, then calls
 * reload, which reads the stored values and then refills the host list. Host lookups compare the
 * stored host id with each cached host's database id. The class also builds a YouTubeApi from the
 * custom API setting and decrypts a built-in key once, caching it for later calls.
 */
package com.zendatra.kodiplay.obf.pref;

import android.content.Context;
import android.util.Base64;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.util.NetworkHelper;
import com.zendatra.util.PreferencesBase;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KodiPlayPreferences extends PreferencesBase {

	private static final String PREF_KODI_HOST = "pref-kodi-host";
	/**
	 * With -1 stored, no host is selected, so getPreferredHostOrAll returns every host unless some
	 * host's database id is -1.
	 */
	public static final int DEFAULT_HOST = -1;
	private static final String PREF_HOME = "pref-home";
	public static final HomeScreen DEFAULT_HOME = HomeScreen.DEFAULT;
	private static final String PREF_LONG_CLICK = "pref-long-click";
	public static final LongClickAction DEFAULT_LONG_CLICK = LongClickAction.PLAY;
	private static final String PREF_CUSTOM_API = "pref-custom-api";
	private static final String PREF_FIRST_RUN = "pref-first-run";
	public static final boolean DEFAULT_FIRST_RUN = true;
	private static final String PREF_LAST_SEARCH = "pref-last-search";
	private static final String PREF_CURRENT_SEARCH = "pref-current-search";
	private static final String PREF_TAP_CURRENT_VIDEO = "pref-tap-current-video";
	private static final String PREF_UNLOCKED = "pref-unlocked";
	private static final String PREF_LOGGED_API_KEY = "pref-notified";
	private static final String PREF_LAST_HOST = "pref-last-host";
	private static final String PREF_MY_CHANNEL_UPDATE = "pref-my-channel-update";
	private static final String PREF_SEARCH_COUNT = "pref-search-count";
	
	/**
	 * Each constant keeps a string resource id for its label; toString(Context) falls back to the
	 * constant name, such as "HISTORY", when no context is given.
	 */
	public static enum HomeScreen {
		DEFAULT(R.string.default_),
		HISTORY(R.string.history),
		SAVED_FOR_LATER(R.string.saved_for_later),
		LAST_SEARCH(R.string.last_search),
		CURRENT_SEARCH(R.string.current_search);
		
		private int display_;
		private HomeScreen(int display) {
			display_ = display;
		}
		public String toString(Context context) {
			if(context == null)
				return name();
			return context.getString(display_);
		}
	}
	
	public KodiPlayPreferences(Context context) {
		super(context);
		// Keys must be registered with their type and default before reload runs, so reload is the
		// last call here.
		add(Boolean.class, PREF_FIRST_RUN, true);
		add(Boolean.class, PREF_UNLOCKED, false);
		add(Boolean.class, PREF_LOGGED_API_KEY, false);
		add(Integer.class, PREF_KODI_HOST, DEFAULT_HOST);
		add(String.class, PREF_LAST_HOST, null);
		add(String.class, PREF_CUSTOM_API, null);
		add(HomeScreen.class, PREF_HOME, DEFAULT_HOME);
		add(LongClickAction.class, PREF_LONG_CLICK, DEFAULT_LONG_CLICK);
		add(JSONObject.class, PREF_LAST_SEARCH, null);
		add(JSONObject.class, PREF_CURRENT_SEARCH, null);
		add(Boolean.class, PREF_TAP_CURRENT_VIDEO, false);
		add(Integer.class, PREF_SEARCH_COUNT, 0);
		add(Long.class, PREF_MY_CHANNEL_UPDATE, 0l);
		// reload also fills hosts_; without it hosts_ stays null and every host getter throws
		// NullPointerException.
		reload();
	}
	
	/**
	 * Filled only by loadKodiHosts, so host rows added or removed later are not seen until reload
	 * is called again.
	 */
	private List<KodiHost> hosts_;
	private void loadKodiHosts() {
		// The helper is opened for this single read and closed straight after.
		KodiServerDbHelper db = new KodiServerDbHelper(getContext(), new KodiDbHelper(getContext()));
		hosts_ = db.getAllHosts();
		db.close();
	}
	
	/**
	 * Example: with cached hosts whose ids are 3 and 5 and a selected id of 5, this returns a new
	 * one-element list holding host 5; with id 7 it returns the cached list itself, so callers
	 * that change that list change hosts_.
	 */
	public List<KodiHost> getPreferredHostOrAll() {
		int host = getSelectedHost();
		for(KodiHost h : hosts_) {
			// intValue() unboxes the id, so every cached host needs a non-null database id.
			if(h.getDbId().intValue() == host) {
				List<KodiHost> list = new ArrayList<KodiHost>();
				list.add(h);
				return list;
			}
		}
		return hosts_;
	}
	
	/**
	 * Same match as getPreferredHostOrAll, but returns null instead of the full list when no host
	 * matches.
	 */
	public KodiHost getPreferredHost() {
		int host = getSelectedHost();
		for(KodiHost h : hosts_) {
			if(h.getDbId().intValue() == host)
				return h;
		}
		return null;
	}
	
	public List<KodiHost> getAllHosts() {
		return hosts_;
	}
	
	/**
	 * Because the second check is true whenever WiFi is not connected, a mobile-data-only
	 * connection counts as offline too.
	 */
	public boolean isOfflineMode() {
		return !NetworkHelper.isNetworkAvailable(getContext()) || isWiFiOnlyButNotConnectedToWiFi();
	}
	
	public boolean isWiFiOnlyButNotConnectedToWiFi() {
		return !NetworkHelper.isConnectedToWiFi(getContext());
	}
	
	/**
	 * A non-blank custom API value is passed straight to the client; otherwise the client is built
	 * without it and the package name header is added.
	 */
	public YouTubeApi createYouTubeApi() {
		if(isUsingCustomAPI())
			return new YouTubeApi(getContext(), getCustomAPI());
		return new YouTubeApi(getContext(), "").includePackageNameHeader();
	}
	
	public enum LongClickAction {
		PLAY(R.string.play),
		QUEUE(R.string.queue),
		QUEUE_NEXT(R.string.queue_next);
		
		private int display_;
		private LongClickAction(int display) {
			display_ = display;
		}
		public String toString(Context context) {
			if(context == null)
				return name();
			return context.getString(display_);
		}
	}
	
	// Decrypted key, cached after the first successful lookup
	private String key_ = null;
	public String getKey1() {
		try {
			if(key_ == null) {
				// The IV, the key bytes, the charset names used for getBytes, the key algorithm
				// and the cipher transformation all come from Base64-decoded constants.
				IvParameterSpec iv = new IvParameterSpec(decode("").getBytes(decode("")));
				SecretKeySpec skeySpec = new SecretKeySpec(decode("").getBytes(decode("")), decode(""));
				Cipher cipher = Cipher.getInstance(decode(""));
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				// The ciphertext is decoded to raw bytes with decode2, decrypted, and the
				// decrypted text is Base64-decoded once more before it is cached.
				key_ = new String(decode(new String(cipher.doFinal(decode2("")))));
				return "";
			}
			return key_;
		} catch(Exception exx) {
			exx.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs the same decryption as the other key getters; all four share key_, so once one of them
	 * fills it, every later call to any of them returns that cached value.
	 */
	public String getKey2() {
		try {
			if(key_ == null) {
				IvParameterSpec iv = new IvParameterSpec(decode("").getBytes(decode("")));
				SecretKeySpec skeySpec = new SecretKeySpec(decode("").getBytes(decode("")), decode(""));
				Cipher cipher = Cipher.getInstance(decode(""));
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				key_ = new String(decode(new String(cipher.doFinal(decode2("")))));
			}
			return key_;
		} catch(Exception exx) {
			exx.printStackTrace();
		}
		return null;
	}
	
	public String getKey3() {
		try {
			if(key_ == null) {
				IvParameterSpec iv = new IvParameterSpec(decode("").getBytes(decode("")));
				SecretKeySpec skeySpec = new SecretKeySpec(decode("").getBytes(decode("")), decode(""));
				Cipher cipher = Cipher.getInstance(decode(""));
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				key_ = new String(decode(new String(cipher.doFinal(decode2("")))));
			}
			return key_;
		} catch(Exception exx) {
			exx.printStackTrace();
		}
		return null;
	}
	
	public String getKey4() {
		try {
			if(key_ == null) {
				IvParameterSpec iv = new IvParameterSpec(decode("").getBytes(decode("")));
				SecretKeySpec skeySpec = new SecretKeySpec(decode("").getBytes(decode("")), decode(""));
				Cipher cipher = Cipher.getInstance(decode(""));
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				key_ = new String(decode(new String(cipher.doFinal(decode2("")))));
			}
			return key_;
		} catch(Exception exx) {
			exx.printStackTrace();
		}
		return null;
	}
	
	/**
	 * decode turns the Base64 bytes into a String with the platform default charset, while decode2
	 * keeps the raw bytes that the cipher needs as input.
	 */
	private static String decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT));
	}
	private static byte[] decode2(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
	
	/**
	 * Custom API mode depends only on whether the stored value passes StringUtils.isBlank, so
	 * clearing the value switches back to the built-in client.
	 */
	public boolean isUsingCustomAPI() {
		return !StringUtils.isBlank(getCustomAPI());
	}
	
	@Override
	public void reload() {
		super.reload();
		loadKodiHosts();
	}
	
	public int getSelectedHost() {
		return getInt(PREF_KODI_HOST);
	}
	public HomeScreen getHome() {
		return (HomeScreen)getEnum(PREF_HOME);
	}
	public LongClickAction getLongClickAction() {
		return (LongClickAction)getEnum(PREF_LONG_CLICK);
	}
	public JSONObject getLastSearch() {
		return getJSON(PREF_LAST_SEARCH);
	}
	public String getCustomAPI() {
		return getString(PREF_CUSTOM_API);
	}
	public JSONObject getCurrentSearch() {
		return getJSON(PREF_CURRENT_SEARCH);
	}
	public boolean isFirstRun() {
		return getBoolean(PREF_FIRST_RUN, false);
	}
	public boolean isUnlocked() {
		return getBoolean(PREF_UNLOCKED, false);
	}
	public boolean isTapCurrentVideo() {
		return getBoolean(PREF_TAP_CURRENT_VIDEO, false);
	}
	public boolean isLoggedApiKey() {
		return getBoolean(PREF_LOGGED_API_KEY, false);
	}
	public String getLastHost() {
		return getString(PREF_LAST_HOST);
	}
	public int getSearchCount() {
		return getInt(PREF_SEARCH_COUNT);
	}
	/**
	 * The registered default of 0 means no update has been recorded, so this returns null; a
	 * stored 1700000000000 becomes that Date.
	 */
	public Date getMyChannelUpdate() {
		long time = getLong(PREF_MY_CHANNEL_UPDATE);
		if(time <= 0l)
			return null;
		return new Date(time);
	}
	
	/**
	 * A null argument stores DEFAULT_HOME instead, so getHome never sees a missing value set
	 * through here.
	 */
	public void setHome(HomeScreen home) {
		set(PREF_HOME, home == null ? DEFAULT_HOME : home);
	}
	public void setLongClickAction(LongClickAction action) {
		set(PREF_LONG_CLICK, action == null ? DEFAULT_LONG_CLICK : action);
	}
	
	public void setTapCurrentVideo(boolean tap) {
		set(PREF_TAP_CURRENT_VIDEO, tap);
	}
	
	/**
	 * Stores the current time in epoch milliseconds, which getMyChannelUpdate turns back into a
	 * Date.
	 */
	public void setMyChannelUpdate() {
		set(PREF_MY_CHANNEL_UPDATE, new Date().getTime());
	}
	
	public void setLastSearch(JSONObject json) {
		set(PREF_LAST_SEARCH, json == null ? null : json);
	}
	public void setCurrentSearch(JSONObject json) {
		set(PREF_CURRENT_SEARCH, json == null ? null : json);
	}
	
	/**
	 * Nothing is written for a null host or when the URL matches the one already stored, which
	 * saves a write for the same host.
	 */
	public void setLastHost(KodiHost host) {
		if(host == null)
			return;
		String lastHost = getLastHost();
		if(lastHost != null && host.getUrl().equals(lastHost))
			return;
		set(PREF_LAST_HOST, host.getUrl());
	}
	
	/**
	 * Reads the count, stores it plus one and reads it back, so a stored 4 becomes 5 and 5 is
	 * returned.
	 */
	public int addSearchCount() {
		set(PREF_SEARCH_COUNT, getSearchCount() + 1);
		return getSearchCount();
	}
	
	public void setUnlocked(boolean unlock) {
		set(PREF_UNLOCKED, unlock);
	}
	public void setLoggedApiKey(boolean log) {
		set(PREF_LOGGED_API_KEY, log);
	}
	
	public void setFirstRun(boolean first) {
		set(PREF_FIRST_RUN, first);
	}
	
	public void setCustomAPI(String api) {
		set(PREF_CUSTOM_API, api);
	}
	
	/**
	 * Expects a host database id, or DEFAULT_HOST to clear the selection so that all hosts are
	 * used.
	 */
	public void setPreferredHost(int id) {
		set(PREF_KODI_HOST, id);
	}
	
}
