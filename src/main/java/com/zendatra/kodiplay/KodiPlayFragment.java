/*
 * Base fragment for the app's screens: it inflates the subclass's layout and takes the server
 * connector from the hosting KodiPlayActivity. It computes screen-based sizes for empty space and
 * thumbnails. It also shows short messages through that activity. A subclass must supply the
 * layout, root view and list. It calls initDimensions before reading the sizes, and
 * initSuggestions before getSuggestionList returns a list.
 */
package com.zendatra.kodiplay;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.kodi.KodiItem;
import com.zendatra.kodi.KodiPlaylistEntry;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.util.DisplayMetricsUtil;
import com.zendatra.yt.YouTubeItem;

import java.util.List;

public abstract class KodiPlayFragment extends Fragment {

    private KodiServerConnector connector_;

    private int emptyMargin_;
    private double thumbnailHeight_;

    private RecyclerView suggestions_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The hosting activity must be a KodiPlayActivity, otherwise the cast throws.
        setConnector(((KodiPlayActivity) getActivity()).getConnector());
        return view;
    }


    protected abstract View getRootView();

    protected void initDimensions() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // On a 1080x1920 screen with one column: margin 576, thumbnail 768, then 1080/768 is about
        // 1.41, below 1.8, so the height becomes 600.
        emptyMargin_ = (int) (metrics.heightPixels * 1.5 / 5);
        thumbnailHeight_ = metrics.heightPixels / 2.5;
        float minHeightPx = DisplayMetricsUtil.dpToPixels(getContext(), 150);
        if (thumbnailHeight_ < minHeightPx) {
            thumbnailHeight_ = minHeightPx;
        }
        // keep thumbnails at least 1.8 times as wide as they are high
        if ((metrics.widthPixels / getColumns()) / thumbnailHeight_ < 1.8) {
            thumbnailHeight_ = (metrics.widthPixels / getColumns()) / 1.8;
        }
    }

    protected abstract int getLayoutId();

    protected int getColumns() {
        return 1;
    }

    public int getEmptyMargin() {
        return emptyMargin_;
    }

    public double getThumbnailHeight() {
        return thumbnailHeight_;
    }

    public void showMessage(int message) {
        // Messages are dropped while the fragment is not attached, so later calls are harmless.
        if (this.isAdded() && !this.isDetached()) {
            if (getContext() != null) {
                showMessage(getResources().getString(message));
            }
        }
    }

    public void showMessage(String message) {
        if (this.isAdded() && !this.isDetached()) {
            KodiPlayActivity.showMessage(getRootView(), message);
        }
    }

    public abstract RecyclerView getListView();

    public abstract boolean clearSelectedItems();

    public RecyclerView getSuggestionList() {
        return suggestions_;
    }

    public KodiServerConnector getConnector() {
        return connector_;
    }

    public void setConnector(KodiServerConnector connector) {
        this.connector_ = connector;
    }

    protected void setMessage(int messageSingular, int messagePlural, List<?> list) {
        // A single item is passed as Object and goes to the private type dispatcher. Larger lists
        // pass their count to the int overload.
        switch (list.size()) {
            case 0:
                return;
            case 1:
                setMessage(messageSingular, list.get(0));
                break;
            default:
                setMessage(messagePlural, list.size());
                break;
        }
    }

    private void setMessage(int resId, Object s) {
        // Items of any other type produce no message.
        if (s instanceof KodiItem) {
            setMessage(resId, (KodiItem) s);
        } else if (s instanceof KodiPlaylistEntry) {
            setMessage(resId, (KodiPlaylistEntry) s);
        } else if (s instanceof HistoryItem) {
            setMessage(resId, ((HistoryItem) s).getTitle());
        } else if (s instanceof YouTubeItem) {
            setMessage(resId, ((YouTubeItem) s).getTitle());
        }
    }

    private void setMessage(int resId, String title) {
        if (getContext() != null && isAdded()) {
            // Title is appended directly with no separator, unlike the playlist-entry overload
            // below.
            showMessage(getString(resId) + title);
        }
    }

    protected void setMessage(int resId, KodiItem item) {
        setMessage(resId, item.getTitle());
    }

    protected void setMessage(int resId, KodiPlaylistEntry item) {
        if (getContext() != null && isAdded()) {
            showMessage(getString(resId) + " " + item.getTitle());
        }
    }

    protected void setMessage(int resId, int size) {
        if (getContext() != null && isAdded()) {
            // The count is filled in through String.format, so the plural string needs an integer
            // placeholder.
            showMessage(String.format(getString(resId), size));
        }
    }

    protected KodiPlayActivity getKodiPlayActivity() {
        return (KodiPlayActivity) getActivity();
    }

    protected void initSuggestions(View view) {
        // The view must contain search_suggestions; the list stays hidden and has no item
        // animations.
        suggestions_ = view.findViewById(R.id.search_suggestions);

        suggestions_.setItemAnimator(null);
        suggestions_.setAdapter(getKodiPlayActivity().getSuggestionsAdapter());
        suggestions_.setVisibility(View.GONE);
    }

}
