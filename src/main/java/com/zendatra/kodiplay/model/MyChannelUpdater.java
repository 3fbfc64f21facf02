/*
 * Refreshes followed channels one at a time on the looper of the thread that creates it, and
 * stores how many new videos each refreshed channel has. The constructor posts a pass two seconds
 * later. The pass keeps only the channels that are due by the posting rhythm in their cached
 * playlist, and sorts them so the least recently refreshed come first. Each channel is then posted
 * with a delay, reloaded from the web, compared with its old cache, and saved, before its callback
 * chains to the next channel. The fields index_, channels_ and cache_ carry this state between
 * steps, so only one channel load runs at a time.
 */
package com.zendatra.kodiplay.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.db.ChannelUpdatesDbHelper;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.bean.ChannelUpdates;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.db.bean.YouTubePlaylistCacheResult;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.kodiplay.youtube.YouTubeChannelLoader;
import com.zendatra.util.TimeUtils;
import com.zendatra.yt.YouTubeApi;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyChannelUpdater {
	private static final int GENERAL_UPDATE_HOURS = 6;
	private static final int CHANNEL_UPDATE_HOURS = 12;
	private static final int INTERVAL_CHANNELS = 500;
	private static final int INTERVAL_INITIAL = 2*1000;
	private static final int DEAD_UPDATE_DAYS = 30;
	private static final int DEAD_EMPTY_DAYS = 30;
	private static final String TAG = "YODILOG";

	/**
	 * Holds the cached playlist of the channel at index_, read just before that channel reloads;
	 * getUpdates compares the fresh list against it.
	 */
	private YouTubePlaylistCacheResult cache_;
	private final YouTubeApi api_;
	private final KodiPlayActivity context_;
	private final KodiPlayPreferences preferences_;
	private List<HistoryItem> channels_;
	/**
	 * Position in channels_ of the channel being loaded; runUpdateChannel and calculateUpdates
	 * both read it, so it must stay fixed until the load's callback runs.
	 */
	private int index_;
	private Handler handler_ ;

	Runnable runnable_ = new Runnable() {
		@Override
		public void run() {
			runUpdate();
		}
	};

	Runnable runnableUpdateChannel_ = new Runnable() {
		@Override
		public void run() {
			runUpdateChannel();
		}
	};

	public MyChannelUpdater( KodiPlayActivity context, KodiPlayPreferences pref){
		context_ = context;
		preferences_ = pref;
		api_ = pref.createYouTubeApi();

		handler_ = new Handler( Looper.myLooper());
		// This is the only place runUpdate is posted, so each instance makes one pass.
		handler_.postDelayed(runnable_, INTERVAL_INITIAL );
	}

	private void runUpdate(){
		preferences_.setMyChannelUpdate();
		channels_ = getChannelsToBeUpdated();
		if( channels_.isEmpty() ){
			return;
		}
		index_ = -1; //because at update next channel increments to zero
		updateNextChannel();
	}

	/**
	 * A channel with no cached playlist is always due; otherwise the wait depends on its average
	 * posting gap and on whether it counts as dead.
	 */
	private boolean isCanUpdate(HistoryItem channel) {
		YouTubePlaylistCacheResult result = getPlaylistItemsFromDB( channel );
		//TODO: perhaps only have the date of the vids and their Total value
		if( result == null ){
			return true;
		}

		List<YouTubeItem> items = getItemsFromResult(result);
		int avgDays = getAveragePostDays( items );
		int sinceLastPost = getDaysSinceLastPost(items);

		if( isDeadChannel( channel,result, items, avgDays) ){
			//dead channels update only once every 30 days!
			return TimeUtils.isDaysOld( getLastUpdate( channel) , DEAD_UPDATE_DAYS);
		}
		// Refresh after half the average gap, but sooner when more than half that gap has passed:
		// with avgDays 8 and sinceLastPost 5, the ratio 0.625 gives (8-5)*24/2 = 36 hours.
		// Anything under 12 hours, such as avgDays 0 or 1, is raised to 12.
		int updateHours = (avgDays*24/2); //avgDays -> avgHours/2 -> update after half cycle passed
		if( avgDays > 3 && sinceLastPost < avgDays && ((double)sinceLastPost/avgDays > 0.5) ){
			updateHours = (avgDays - sinceLastPost) * 24 / 2;
		}
		if( updateHours < CHANNEL_UPDATE_HOURS){
			updateHours = CHANNEL_UPDATE_HOURS;
		}
		return TimeUtils.isHoursOld( getLastUpdate( channel) , updateHours );
	}

	/**
	 * An empty cache is judged by the channel's ts, and a single item by its own date against 30
	 * days. Otherwise the channel is dead when its first item is older than ten times the average
	 * gap, e.g. avgDays 3 gives 30 days and avgDays 0 counts as 1, giving 10 days.
	 */
	private boolean isDeadChannel(HistoryItem channel,YouTubePlaylistCacheResult result, List<YouTubeItem> items, int avgDays) {
		if( items.isEmpty() ){
			return TimeUtils.isDaysOld( channel.getTs() , DEAD_EMPTY_DAYS );
		}else if( items.size() == 1 ){
			//TODO: check if the channel is dead
			return TimeUtils.isDaysOld( items.get(0).getDate() , DEAD_UPDATE_DAYS );
		}
		//comment [1,2,3,4,7] -> 10 days old but last was 3
		return TimeUtils.isDaysOld( items.get(0).getDate(), (avgDays==0?1:avgDays)*10 );
	}

	private int getAveragePostDays(List<YouTubeItem> items) {
		if( items.size() <= 1){
			return 1;
		}
		// The mean gap in milliseconds is truncated to whole days, so channels posting more than
		// once a day get 0.
		long period = getTotalPostDifference(items);
		return (int)TimeUnit.MILLISECONDS.toDays(period);
	}

	private int getDaysSinceLastPost(List<YouTubeItem> items){
		if( items.isEmpty() ){
			return 1;
		}
		Date now = new Date();
		return TimeUtils.getDaysDifference( items.get(0).getDate(), now );
	}

	private long getTotalPostDifference(List<YouTubeItem> items){
		long total = 0;
		int count = 0;
		try {
			// Averages at most 25 gaps taken from the first 26 items; the gaps are positive when
			// the list runs newest first.
			for (int i = 1; i < items.size() && i < 26; i++) {
				count++;
				total += (items.get(i - 1).getDate().getTime() - items.get(i).getDate().getTime());
			}
			return total / count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	private void sortChannels(List<HistoryItem> channelsToBeUpdated) {
		Collections.sort(channelsToBeUpdated, createChannelComparator( ));
	}

	/**
	 * Sorts by getLastUpdate ascending, and a channel with no date at all sorts before any dated
	 * one.
	 */
	private Comparator<? super HistoryItem> createChannelComparator( ){
		return new Comparator<HistoryItem>(){
			@Override
			public int compare(HistoryItem channel, HistoryItem other) {
				Date t1 = getLastUpdate(channel);
				Date t2 = getLastUpdate(other);

				if( t1 == null && t2 == null){
					return 0;
				}else if( t1 != null && t2 != null ){
					return t1.compareTo(t2);
				}
				return t1==null ? -1:1;
			}
		};
	}

	private void updateNextChannel(){
		index_++;
		// Past the last channel nothing more is posted, which ends the pass.
		if( index_ >= channels_.size()){
			return;
		}
		if( handler_ != null ){
			handler_.postDelayed(runnableUpdateChannel_, getPostInterval()  );
		}
	}

	private long getPostInterval(){
		// The delay grows by 500 ms every ten channels: indexes 0 to 8 wait 500 ms, index 9 waits
		// 1000 ms and index 19 waits 1500 ms.
		int inc = (int)Math.floor( (float)(index_+1)/10 )+1;
		return INTERVAL_CHANNELS * inc;
	}

	private boolean isTooSoon(HistoryItem channel) {
		Date updated = channel.getUpdated();
		if( updated == null ){
			return false;
		}
		return !TimeUtils.isHoursOld(updated, CHANNEL_UPDATE_HOURS);
	}

	/**
	 * Reloads the current channel from the web, treating its cached playlist as expired.
	 * The cached playlist is kept to count the new videos.
	 */
	private void runUpdateChannel(){

		HistoryItem channel= channels_.get(index_);
		// The timestamp is written before loading, so a channel whose load returns null still
		// counts as refreshed when the next selection is made.
		setUpdateTs(channel);
		YouTubeItem item = new YouTubeItem( channel.getJson() );
		YouTubeChannelLoader loader = new YouTubeChannelLoader( item, context_, createChannelCallback(), preferences_){
			@Override
			protected boolean isExpired(YouTubePlaylistCacheResult result) {
				return true;
			}
		};
		// Read before execute so that cache_ holds the pre-refresh playlist used by getUpdates.
		cache_ = loader.retrievePlaylistFromDB();
		loader.execute();
	}

	private ActionCallbackInterface<List<YouTubeItem>> createChannelCallback(){
		return new ActionCallbackInterface<List<YouTubeItem>>(){

			@Override
			public void onCallback(List<YouTubeItem> items) {
				// A null result skips counting but still advances, so the remaining channels are
				// not stalled.
				if( items == null ){
					Log.e(TAG, "Data is null"  );
					updateNextChannel();
					return;
				}

				calculateUpdates(items);
				context_.updateMyChannelsSidebar();
				updateNextChannel();
			}
		};
	}

	private void calculateUpdates(List<YouTubeItem> items) {
		int count = getUpdates( items );

		HistoryItem channel = channels_.get(index_);
		ChannelUpdates update = new ChannelUpdates(channel.getVideoId(), count);

		ChannelUpdatesDbHelper db = new ChannelUpdatesDbHelper( context_, false);
		db.updateInsert(update);
		db.close();
	}

	/**
	 * Counts the fresh items that come before the old newest video id. For fresh ids [d,c,b,a] and
	 * an old newest id of b, the result is 2. Items without an id are logged and not counted. If
	 * the old id never appears, every item with an id is counted. If there is no old cache, the
	 * result is the fresh size capped at 10.
	 */
	private int getUpdates( List<YouTubeItem> newitems) {
		int max = 10;
		int size = newitems.size();
		if( size > max){
			size = max;
		}
		List<YouTubeItem> oldItems = getItemsFromResult(cache_);

		if( newitems == null || newitems.isEmpty() || oldItems.isEmpty() ){
			return size;
		}
		String oldId = oldItems.get(0).getVideoId();
		int index = 0;
		for( YouTubeItem item : newitems){
			String newerId = item.getVideoId();
			if( newerId == null ){
				Log.e( TAG, item.getJSON().toCompactString() );
				continue;
			}else if( newerId.equals(oldId) ){
				return index;
			}
			index++;
		}

		return index;
	}

	private List<HistoryItem> getChannelsToBeUpdated() {
		List<HistoryItem> allChannels = getAllChannels();
		List<HistoryItem> toBeUpdated = getChannelsToBeUpdated( allChannels );
		sortChannels( toBeUpdated );
		return toBeUpdated;
	}

	private List<HistoryItem> getChannelsToBeUpdated( List<HistoryItem> allChannels) {
		List<HistoryItem> toUpdate = new ArrayList<>();
		for(int i=0; i<allChannels.size(); i++ ){
			if( isCanUpdate(allChannels.get(i)) ){
				toUpdate.add( allChannels.get(i));
			}
		}

		return toUpdate;
	}

	private List<HistoryItem> getAllChannels() {
		FollowingDbHelper db = new FollowingDbHelper( context_, true );
		List<HistoryItem> channels = db.get();
		db.close();
		return channels;
	}

	/**
	 * This is the timestamp that shows the last time an update was performed for the channel.
	 * @param channel
	 */
	private void setUpdateTs(HistoryItem channel) {
		FollowingDbHelper db = new FollowingDbHelper( context_, false );
		channel.setUpdated( new Date() );
		db.update(channel);
		db.close();
	}

	private List<YouTubeItem> getItemsFromResult(YouTubePlaylistCacheResult result) {
		if( result == null ){
			return new ArrayList<>();
		}
		JSONObject json = new JSONObject(result.getJson());
		return getItemsFromResult(json);
	}

	private List<YouTubeItem> getItemsFromResult(JSONObject json) {
		List<Object> arr = json.getJSONArray("items").toList();

		List<YouTubeItem> items = new ArrayList<>();
		for( Object obj : arr ){
			items.add( new YouTubeItem( (JSONObject) obj ));
		}
		return items;
	}

	private YouTubePlaylistCacheResult getPlaylistItemsFromDB(HistoryItem channel) {
		YouTubeItem c = new YouTubeItem( channel.getJson() );
		// The loader is built only to read its stored cache; execute is not called here.
		YouTubeChannelLoader loader = new YouTubeChannelLoader( c, context_, createChannelCallback(), preferences_);
		return loader.retrievePlaylistFromDB();
	}

	private Date getLastUpdate(HistoryItem channel) {
		if( channel.getUpdated() == null ){
			// A channel that has never been refreshed falls back to its ts.
			return channel.getTs();
		}
		return channel.getUpdated();
	}

}
