/*
 * Sends named usage events through a single Firebase Analytics instance obtained from the given
 * context at construction. Each log method builds a fresh Bundle, adds a parameter where the event
 * has one, and calls logEvent with either a standard Firebase event name or a custom string. Only
 * the two search events and the unlock event carry a string parameter; the others send an empty
 * bundle.
 */
package com.zendatra.kodiplay.model;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendatra.yt.YouTubeItem;

public class FirebaseHelper {
	private FirebaseAnalytics analytics_;

	public FirebaseHelper( Context context ){
		analytics_ = FirebaseAnalytics.getInstance(context);
	}

	public void logSearch( String keyword ){
		Bundle bundle = new Bundle();
		bundle.putString( FirebaseAnalytics.Param.SEARCH_TERM, keyword );
		analytics_.logEvent(FirebaseAnalytics.Event.SEARCH, bundle );
	}

	/**
	 * The keyword goes under the same standard search-term parameter as in logSearch, but the
	 * event has a custom name so the two kinds of search stay separate.
	 */
	public void logAdvancedSearch( String keyword ){
		Bundle bundle = new Bundle();
		bundle.putString( FirebaseAnalytics.Param.SEARCH_TERM, keyword );
		analytics_.logEvent("advanced_search", bundle );
	}


	public void logUnlock( String origin ){
		Bundle bundle = new Bundle();
		bundle.putString( "origin", origin );
		analytics_.logEvent("unlock_message", bundle );
	}

	public void logSavePlaylist( ){
		Bundle bundle = new Bundle();
		analytics_.logEvent("save_playlist", bundle );
	}

	public void logLoadPlaylist( ){
		Bundle bundle = new Bundle();
		analytics_.logEvent("load_playlist", bundle );
	}

	public void logBestOf( ){
		Bundle bundle = new Bundle();
		analytics_.logEvent("best_of", bundle );
	}

	public void logApiKeySet( ){
		Bundle bundle = new Bundle();
		analytics_.logEvent("api_key_set", bundle );
	}

	public void logApiKeyUnSet( ){
		Bundle bundle = new Bundle();
		analytics_.logEvent("api_key_unset", bundle );
	}

	public void logException( Exception e ){
	}

	/**
	 * A null item is ignored, and an item that is neither a channel nor a playlist logs nothing;
	 * the bundle sent is always empty.
	 */
	public void logViewItems(YouTubeItem item ){
		if(item == null){
			return;
		}
		Bundle bundle = new Bundle();
		if( item.isChannel()){
			analytics_.logEvent("view_channel", bundle );
		}else if( item.isPlaylist() ){
			analytics_.logEvent("view_playlist", bundle );
		}
	}

	public void logSaveForLater(){
		Bundle bundle = new Bundle();
		analytics_.logEvent("save_for_later", bundle );
	}

	public void logViewSavedForLater(){
		Bundle bundle = new Bundle();
		analytics_.logEvent("view_saved_for_later", bundle );
	}
	public void logViewHistory(){
		Bundle bundle = new Bundle();
		analytics_.logEvent("view_history", bundle );
	}





}
