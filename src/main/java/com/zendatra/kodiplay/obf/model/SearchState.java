/*
 * Holds one search's parameters (source, free-text filter, search type, topic, video type and
 * order), its paging position, and a selected item or custom list, and turns the parameters into a
 * short display summary using the Context's string resources. reset() returns every parameter to
 * its default and calls resetPage(), and fromJSON() calls reset() first, so keys missing from the
 * JSON keep their defaults. toJSON() and fromJSON() carry only the six parameters; page tokens,
 * page number, item, custom list and results per page are not written. getSummary() and isEmpty()
 * both run getSearchFilters(), so a state holding only default values is empty and is summarised
 * by the default string.
 */
package com.zendatra.kodiplay.obf.model;

import android.content.Context;

import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.R;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeApiOrderType;
import com.zendatra.yt.YouTubeApiSearchType;
import com.zendatra.yt.YouTubeApiTopic;
import com.zendatra.yt.YouTubeApiVideoType;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

public class SearchState {

    private static final String FILTER = "filter";
    private static final String SOURCE = "source";
    private static final String TYPE = "type";
    private static final String ORDER = "order";
    private static final String VIDEO_TYPE = "video_type";
    private static final String TOPIC = "topic";

    public static final YouTubeApiOrderType DEFAULT_ORDER = YouTubeApiOrderType.RELEVANCE;
    public static final YouTubeApiVideoType DEFAULT_VIDEO_TYPE = YouTubeApiVideoType.ANY;

    /**
     * Used only to look up display strings for the summary methods.
     */
    private Context context_;
    private SearchSource source_;
    private String filter_;
    /**
     * Set to 50 in the constructor; no shown method changes it, and reset() leaves it alone.
     */
    private int resultsPerPage_;
    private String nextPageToken_;
    private String prevPageToken_;
    private int page_;
    private YouTubeApiSearchType type_;
    private YouTubeApiTopic topic_;
    private YouTubeApiVideoType videoType_;
    private YouTubeApiOrderType order_;
    private YouTubeItem item_;
    private List<YouTubeItem> customList_;

    public SearchState(Context context) {
        context_ = context;
        resultsPerPage_ = 50;
        // customList_ starts as null here, and reset() does not touch it.
        reset();
    }

    public void fromJSON(JSONObject data) {

        // Resetting first means any key that reads back as null keeps its default: video type
        // falls back to ANY, order falls back to RELEVANCE, and type and topic stay null. Paging
        // and the selected item are cleared too, and a null data object leaves the fully reset
        // state.
        reset();

        if (data == null) {
            return;
        }

        filter_ = data.getString(FILTER);
        // Each stored name must match an enum constant exactly, since valueOf rejects any other
        // string with IllegalArgumentException.
        source_ = SearchSource.valueOf(data.getString(SOURCE));
        String type = data.getString(TYPE);
        type_ = type == null ? null :  YouTubeApiSearchType.valueOf(type);
        String videoType = data.getString(VIDEO_TYPE);
        videoType_ = videoType == null ? DEFAULT_VIDEO_TYPE :  YouTubeApiVideoType.valueOf(videoType);
        String order = data.getString(ORDER);
        order_ = order == null ? DEFAULT_ORDER :  YouTubeApiOrderType.valueOf(order);
        String topic = data.getString(TOPIC);
        topic_ = topic == null ? null :  YouTubeApiTopic.valueOf(topic);
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        data.put(FILTER, filter_);
        data.put(SOURCE, source_.name());
        // Enums are stored by name() so that fromJSON can rebuild them with valueOf.
        data.put(TYPE, type_ == null ? null : type_.name());
        data.put(ORDER, order_ == null ? null : order_.name());
        data.put(VIDEO_TYPE, videoType_.name());
        data.put(TOPIC, topic_ == null ? null : topic_.name());
        return data;
    }

    public void reset() {
        filter_ = null;
        type_ = null;
        topic_ = null;
        item_ = null;
        // customList_ and resultsPerPage_ are left as they are.
        order_ = DEFAULT_ORDER;
        videoType_ = DEFAULT_VIDEO_TYPE;
        source_ = SearchSource.YOU_TUBE;
        resetPage();
    }

    /**
     * Clears both tokens and sets the page back to 1 without touching the search parameters, so
     * the same query starts over from its first page.
     */
    public void resetPage() {
        nextPageToken_ = null;
        prevPageToken_ = null;
        page_ = 1;
    }

    public enum SearchSource {
        YOU_TUBE,
        HISTORY,
        SAVED_FOR_LATER,
        CUSTOM_LIST
    }

    public SearchSource getSource() {
        return source_;
    }

    public void setSource(SearchSource source) {
        source_ = source;
    }

    public String getFilter() {
        return filter_;
    }

    public int getResultsPerPage() {
        return resultsPerPage_;
    }

    public String getNextPageToken() {
        // A missing next token comes back as "" rather than null; getPrevPageToken() does no such
        // mapping.
        return nextPageToken_ == null ? "" : nextPageToken_;
    }

    public void setItem(YouTubeItem item) {
        this.item_ = item;
    }

    public YouTubeItem getItem() {
        return item_;
    }

    public void setNextPageToken(String nextPageToken) {
        nextPageToken_ = nextPageToken;
    }

    public String getPrevPageToken() {
        return prevPageToken_;
    }

    public void setPrevPageToken(String prevPageToken) {
        prevPageToken_ = prevPageToken;
    }

    public int getPage() {
        return page_;
    }

    /**
     * Only advances the counter; the matching token is set separately through setNextPageToken().
     */
    public void nextPage() {
        ++page_;
    }

    public YouTubeApiSearchType getType() {
        return type_;
    }

    public void setFilter(String filter) {
        filter_ = filter;
    }

    public void setType(YouTubeApiSearchType type) {
        type_ = type;
    }

    public YouTubeApiVideoType getVideoType() {
        return videoType_;
    }

    public YouTubeApiOrderType getOrder() {
        return order_;
    }

    public YouTubeApiTopic getTopic() {
        return topic_;
    }

    public void setTopic(YouTubeApiTopic topic) {
        this.topic_ = topic;
    }

    public void setVideoType(YouTubeApiVideoType videoType) {
        videoType_ = videoType;
    }

    public void setOrder(YouTubeApiOrderType order) {
        order_ = order;
    }

    @Override public String toString() {
        return getSummary();
    }

    /**
     * For example, a freshly reset state gives a blank filter string, so the default_ resource
     * string is returned instead.
     */
    public String getSummary() {
        String summary = getSearchFilters();
        return StringUtils.isBlank(summary) ? context_.getString(R.string.default_) : summary;
    }

    /**
     * HISTORY and SAVED_FOR_LATER return a fixed label and ignore the filter, topic, type, video
     * type and order. YOU_TUBE and CUSTOM_LIST build a list from whichever of those are set.
     */
    private String getSearchFilters() {

        if (null != source_ && source_ == SearchSource.HISTORY) {
            return context_.getString(R.string.history);
        }

        if (null != source_ && source_ == SearchSource.SAVED_FOR_LATER) {
            return context_.getString(R.string.saved_for_later);
        }

        List<String> filters = new ArrayList<String>();

        if (!StringUtils.isBlank(filter_)) {
            filters.add(context_.getString(R.string.filter) + ": " + filter_);
        }

        if (null != topic_) {
            filters.add(topic_.getDisplay(context_));
        }

        if (null != type_) {
            filters.add(type_.getPlural(context_));
        }

        // Video type ANY and order RELEVANCE are the defaults and are left out, so a freshly reset
        // state produces an empty list.
        if (null != videoType_ && videoType_ != DEFAULT_VIDEO_TYPE) {
            filters.add(videoType_.getPlural(context_));
        }

        if (null != order_ && order_ != DEFAULT_ORDER) {
            filters.add(context_.getString(R.string.order_by) + " " + order_.toString(context_));
        }

        // The parts keep the order filter, topic, type, video type, order.
        String summary = StringUtils.join(filters, ", ");

        // Only the first character is upper-cased, so "music, videos" becomes "Music, videos". A
        // blank or one-character summary is returned unchanged.
        return StringUtils.isBlank(summary) || summary.length() <= 1 ? summary :
                summary.substring(0, 1).toUpperCase() + summary.substring(1);
    }

    /**
     * True for a YOU_TUBE or CUSTOM_LIST state with only default parameters. HISTORY and
     * SAVED_FOR_LATER count as non-empty whenever their label string is not blank.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(getSearchFilters());
    }

    /**
     * The list is kept as the reference passed to the setter, and reset() does not clear it.
     */
    public List<YouTubeItem> getCustomList() {
        return customList_;
    }

    public void setCustomList(List<YouTubeItem> customList) {
        this.customList_ = customList;
    }
}
