/*
 * Builds the navigation drawer: three fixed buttons (history, saved for later, search) and a list
 * of followed channels read from the following database. Each channel button carries an icon for
 * its pending update count from the channel-updates database. A click clears every highlight,
 * highlights the clicked button, asks the host KodiPlayActivity to show the matching screen and
 * closes the drawer. Choosing a channel also deletes its update count and rebuilds the list, and
 * selectedChannel_ carries the highlight across that rebuild. The host activity must be a
 * KodiPlayActivity, because every action casts getActivity() to it.
 */
package com.zendatra.kodiplay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendatra.kodiplay.db.ChannelUpdatesDbHelper;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.bean.ChannelUpdates;
import com.zendatra.kodiplay.db.bean.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SidebarFragment extends Fragment {
    private Button buttonHistory_;
    private Button buttonSavedForLater_;
    private Button buttonSearch_;
    private View myChannelsEmpty_;
    private LinearLayout myChannels_;
    /**
     * Buttons of the channel list now on screen, so that setAllButtonsNotSelected resets only live
     * buttons; each rebuild replaces the list, and it is null until onCreateView first builds it.
     */
    private List<Button> buttonChannel_;
    /**
     * The id of the channel whose button is highlighted, so a rebuild highlights it again; null
     * while a fixed button is.
     */
    private String selectedChannel_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_siderbar, container, false);
        buttonHistory_ = view.findViewById(R.id.button_history);
        buttonSearch_ = view.findViewById(R.id.button_search);
        buttonSavedForLater_ = view.findViewById(R.id.button_saved_for_later);
        myChannels_ = view.findViewById(R.id.my_channels);
        myChannelsEmpty_ = view.findViewById(R.id.my_channels_empty);

        buttonHistory_.setOnClickListener(v -> showHistory());
        buttonSearch_.setOnClickListener(v -> showSearch());
        buttonSavedForLater_.setOnClickListener(v -> showSavedForLater());

        // Fills the channel list at once, so followed channels show the first time the drawer
        // opens.
        updateMyChannels();

        return view;
    }

    private void showSavedForLater() {
        setAllButtonsNotSelected();
        setBgColor(buttonSavedForLater_, true);
        getKodiPlayActivity().showSavedForLater();
        getKodiPlayActivity().closeDrawer();
    }

    private void showSearch() {
        setAllButtonsNotSelected();
        setBgColor(buttonSearch_, true);
        // Search opens with an empty query string.
        getKodiPlayActivity().doSearch("");
        getKodiPlayActivity().closeDrawer();
    }

    private void showHistory() {
        setAllButtonsNotSelected();
        setBgColor(buttonHistory_, true);
        getKodiPlayActivity().showHistory();
        getKodiPlayActivity().closeDrawer();
    }

    /**
     * Each click handler calls this before highlighting its own button, so only one button stays
     * highlighted; it also forgets the selected channel, so a channel id must be set after this
     * call, not before.
     */
    private void setAllButtonsNotSelected() {
        setBgColor(buttonHistory_, false);
        setBgColor(buttonSavedForLater_, false);
        setBgColor(buttonSearch_, false);
        selectedChannel_ = null;
        if(buttonChannel_ != null) {
            for(Button button : buttonChannel_) {
                setChannelBgColor(button, false);
            }
        }
    }

    /**
     * Uses the primary colour when selected and the sidebar background otherwise.
     */
    private void setBgColor(Button button, boolean selected) {
        button.setBackgroundColor(getResources().getColor(selected ? R.color.primary : R.color.sidebar_bg));
    }

    private void setChannelBgColor(Button button, boolean selected) {
        button.setBackgroundColor(getResources().getColor(selected ? R.color.primary :  R.color.sidebar_bg));
    }

    private KodiPlayActivity getKodiPlayActivity() {
        return (KodiPlayActivity)getActivity();
    }

    /**
     * Works only after onCreateView has found the container views. Each call reads the followed
     * channels, then the update counts for their ids, and rebuilds every button from scratch; an
     * empty list swaps in the empty-state view.
     */
    public void updateMyChannels() {
        buttonChannel_ = new ArrayList<>();
        List<HistoryItem> channels = getMyChannels();
        final List<ChannelUpdates> updates = getChannelUpdates(channels);
        if(channels.isEmpty()) {
            showNoChannels();
        } else {
            showChannels(channels, updates);
        }
    }

    private void showChannels(List<HistoryItem> channels, List<ChannelUpdates> updates) {
        myChannelsEmpty_.setVisibility(View.GONE);
        myChannels_.setVisibility(View.VISIBLE);
        // Without clearing first, a rebuild would append a second copy of every button.
        myChannels_.removeAllViews();
        for(final HistoryItem channel : channels) {
            createChannelButton(channel, getUpdates(channel, updates));
        }
    }

    /**
     * Linear search that matches an updates entry to the channel by video id and takes the first
     * match. A channel with no entry gets 0, which later means no icon; for example, an entry for
     * id "abc" with count 3 yields 3.
     */
    private int getUpdates(HistoryItem channel, List<ChannelUpdates> updates) {
        for(ChannelUpdates channelUpdates : updates) {
            if(channelUpdates.getVideoId().equals(channel.getVideoId())) {
                return channelUpdates.getCount();
            }
        }
        return 0;
    }

    private void createChannelButton(HistoryItem channel, int updates) {
        Button channelButton = new Button(getContext());
        channelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        channelButton.setText(channel.getTitle());
        channelButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The icon goes in the left compound slot; a null drawable leaves that slot empty.
        channelButton.setCompoundDrawablesWithIntrinsicBounds(getUpdatesIcon(updates), null, null, null);

        // The channel id is the receiver of equals, so a null selectedChannel_ simply gives false
        // and the button stays unhighlighted.
        setChannelBgColor(channelButton, channel.getVideoId().equals(selectedChannel_));
        channelButton.setTextColor(getResources().getColor(R.color.white));
        channelButton.setOnClickListener(view -> onChannel(channelButton, channel));
        myChannels_.addView(channelButton);

        buttonChannel_.add(channelButton);
    }

    /**
     * Zero gives no icon; any other count, negative ones included, goes through
     * getUpdatesResource, which sends everything outside 1 to 9 to the 9-plus icon.
     */
    private Drawable getUpdatesIcon(int updates) {
        if(updates == 0) {
            return null;
        } else {
            return getContext().getResources().getDrawable(getUpdatesResource(updates));
        }
    }

    /**
     * The order matters: the highlight reset clears selectedChannel_, so the id is stored
     * afterwards. The updates are deleted before the rebuild, so the new button for this channel
     * appears highlighted and without an icon.
     */
    private void onChannel(Button channelButton, HistoryItem channel) {
        setAllButtonsNotSelected();
        setBgColor(channelButton, true);
        selectedChannel_ = channel.getVideoId();
        getKodiPlayActivity().showChannel(channel);
        getKodiPlayActivity().closeDrawer();
        clearUpdates(channel);
        updateMyChannels();
    }

    private void clearUpdates(HistoryItem channel) {
        ChannelUpdatesDbHelper channelUpdatesDbHelper = new ChannelUpdatesDbHelper(getContext(), false);
        channelUpdatesDbHelper.deleteWithId(channel.getVideoId());
        // Each helper is opened for one operation and closed right after.
        channelUpdatesDbHelper.close();
    }

    private void showNoChannels() {
        myChannelsEmpty_.setVisibility(View.VISIBLE);
        myChannels_.setVisibility(View.GONE);
        myChannels_.removeAllViews();
    }

    private List<HistoryItem> getMyChannels() {
        FollowingDbHelper followingDbHelper = new FollowingDbHelper(getContext(), true);
        List<HistoryItem> followChannels = followingDbHelper.get();
        followingDbHelper.close();

        return followChannels;
    }

    /**
     * Collects the followed channels' ids and asks the updates table only for those.
     */
    private List<ChannelUpdates> getChannelUpdates(List<HistoryItem> channels) {
        List<String> channelIds = getChannelIds(channels);

        ChannelUpdatesDbHelper channelUpdatesDbHelper = new ChannelUpdatesDbHelper(getContext(), true);

        final List<ChannelUpdates> updates = channelUpdatesDbHelper.retrieve(channelIds);
        channelUpdatesDbHelper.close();

        return updates;
    }

    private List<String> getChannelIds(List<HistoryItem> channels) {
        List<String> channelIds = new ArrayList<>();
        for(HistoryItem channel : channels) {
            channelIds.add(channel.getVideoId());
        }
        return channelIds;
    }

    /**
     * Counts 1 to 9 each have their own icon; anything else, such as 12, gets ic_updates_9_plus.
     */
    private int getUpdatesResource(int updates) {
        if(updates == 1) {
            return R.drawable.ic_updates_1;
        } else if(updates == 2) {
            return R.drawable.ic_updates_2;
        } else if(updates == 3) {
            return R.drawable.ic_updates_3;
        } else if(updates == 4) {
            return R.drawable.ic_updates_4;
        } else if(updates == 5) {
            return R.drawable.ic_updates_5;
        } else if(updates == 6) {
            return R.drawable.ic_updates_6;
        } else if(updates == 7) {
            return R.drawable.ic_updates_7;
        } else if(updates == 8) {
            return R.drawable.ic_updates_8;
        } else if(updates == 9) {
            return R.drawable.ic_updates_9;
        } else { // 9+
            return R.drawable.ic_updates_9_plus;
        }
    }
}
