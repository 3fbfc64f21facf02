/*
 * Shows a themed alert dialog where the user edits a YouTube search: a free-text filter plus
 * spinners for search type, order, video type and topic. The constructor builds the dialog, and
 * each show() binds the views and fills every spinner from the shared SearchState, so the dialog
 * opens on the stored settings. Pressing search writes the chosen values back into that same
 * SearchState object, marks its source as YouTube and reports true to the callback. Cancel leaves
 * the state unchanged and reports false.
 */
package com.zendatra.kodiplay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.adapter.ArrayDisplayAdapter;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeApiOrderType;
import com.zendatra.yt.YouTubeApiSearchType;
import com.zendatra.yt.YouTubeApiTopic;
import com.zendatra.yt.YouTubeApiVideoType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdvancedSearchDialog {

    private Dialog dialog_;
    private Spinner type_;
    private Spinner order_;
    private Spinner videoType_;
    private Spinner topic_;
    private EditText filter_;

    /**
     * Shared with the caller and edited in place by complete(). The caller sees the new search
     * only through this object, after the true callback.
     */
    private SearchState state_;
    private Activity context_;
    private ActionCallbackInterface<Boolean> callback_;

    public AdvancedSearchDialog(Activity activity, SearchState state, ActionCallbackInterface<Boolean> callback) {
        context_ = activity;
        state_ = state;
        callback_ = callback;

        createDialog();
    }

    /**
     * The order matters: an AlertDialog installs the view given to setView only when show()
     * creates it, so findViewById in init() finds nothing before this. Every call rebuilds the
     * adapters and reapplies the stored state, which discards unsaved edits from an earlier
     * showing.
     */
    public void show() {
        dialog_.show();
        init();
    }

    public void close() {
        dialog_.dismiss();
    }

    /**
     * Each spinner item is an ArrayDisplayAdapter.ValueHolder wrapping an enum value, and the
     * casts unwrap it. A filter that is empty or only whitespace is stored as null rather than as
     * text.
     */
    private void complete() {
        state_.setSource(SearchState.SearchSource.YOU_TUBE);
        String filter = filter_.getText().toString();
        state_.setFilter(StringUtils.isBlank(filter) ? null : filter);
        state_.setType(((YouTubeApiSearchType)((ArrayDisplayAdapter.ValueHolder) type_.getSelectedItem()).getValue()));
        state_.setOrder((YouTubeApiOrderType)((ArrayDisplayAdapter.ValueHolder) order_.getSelectedItem()).getValue());
        state_.setVideoType((YouTubeApiVideoType)((ArrayDisplayAdapter.ValueHolder) videoType_.getSelectedItem()).getValue());
        state_.setTopic((YouTubeApiTopic)((ArrayDisplayAdapter.ValueHolder) topic_.getSelectedItem()).getValue());
        // The callback runs before close(), so the state is fully written by the time the listener
        // reacts.
        callback_.onCallback(true);
        close();
    }

    /**
     * Only the widgets change, so nothing reaches the state until search is pressed. Position 0 is
     * whichever entry each adapter lists first.
     */
    private void reset() {
        filter_.setText(null);
        type_.setSelection(0);
        topic_.setSelection(0);
        videoType_.setSelection(0);
        order_.setSelection(0);
    }

    private void init() {
        dialog_.findViewById(R.id.button_reset).setOnClickListener(v -> reset());
        filter_ = dialog_.findViewById(R.id.text_filter);
        type_ = dialog_.findViewById(R.id.spin_type);
        topic_ = dialog_.findViewById(R.id.spin_topic);
        videoType_ = dialog_.findViewById(R.id.spin_video_type);
        order_ = dialog_.findViewById(R.id.spin_order);

        filter_.setText(state_.getFilter());

        initType();
        initVideoType();
        initOrder();
        initTopic();
    }

    private void initTopic() {
        List<YouTubeApiTopic> topics = Arrays.asList(YouTubeApiTopic.values());
        // Sorts topics by their localized labels using case-sensitive String.compareTo, so the
        // order follows the current language rather than the enum declaration. Arrays.asList gives
        // a fixed-size list, and sorting it in place is allowed.
        Collections.sort(topics, (a, b) -> a.toString(context_).compareTo(b.toString(context_)));
        // The topic and type adapters take an extra true argument and a null label. The order and
        // video-type adapters take neither.
        ArrayDisplayAdapter<YouTubeApiTopic> adapter =
                new ArrayDisplayAdapter<>(context_, android.R.layout.simple_spinner_item, topics, true);
        adapter.setNullDisplay(context_.getString(R.string.any_cap));
        adapter.setDisplayAdapter(t -> t.toString(context_));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        topic_.setAdapter(adapter);
        // Selects the entry that matches the stored topic.
        topic_.setSelection(adapter.getItemPosition(state_.getTopic()));
    }

    private void initOrder() {
        ArrayDisplayAdapter<YouTubeApiOrderType> adapter =
                new ArrayDisplayAdapter<YouTubeApiOrderType>(
                        context_, android.R.layout.simple_spinner_item, YouTubeApiOrderType.values());
        adapter.setDisplayAdapter(t -> t.toString(context_));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        order_.setAdapter(adapter);
        order_.setSelection(adapter.getItemPosition(state_.getOrder()));
    }

    private void initVideoType() {
        ArrayDisplayAdapter<YouTubeApiVideoType> adapter =
                new ArrayDisplayAdapter<>(context_, android.R.layout.simple_spinner_item, YouTubeApiVideoType.values());
        adapter.setDisplayAdapter(t -> StringUtils.upperFirst(t.getSingular(context_)));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        videoType_.setAdapter(adapter);
        videoType_.setSelection(adapter.getItemPosition(state_.getVideoType()));
    }

    private void initType() {
        ArrayDisplayAdapter<YouTubeApiSearchType> adapter =
                new ArrayDisplayAdapter<YouTubeApiSearchType>(context_, android.R.layout.simple_spinner_item, YouTubeApiSearchType.values(), true);
        adapter.setNullDisplay(StringUtils.upperFirst(context_.getString(R.string.all))).setDisplayAdapter(t -> StringUtils.upperFirst(t.getSingular(context_)));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        type_.setAdapter(adapter);
        type_.setSelection(adapter.getItemPosition(state_.getType()));
    }

    /**
     * The constructor calls this, so the dialog exists before show(). The view is inflated here
     * but looked up only in init().
     */
    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context_, R.style.AppDialogTheme));

        View view = context_.getLayoutInflater().inflate(R.layout.advanced_search, null);

        builder.setView(view)
                .setPositiveButton(R.string.search_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports false and never touches the SearchState.
                        callback_.onCallback(false);
                        dialog.dismiss();
                    }
                });

        dialog_ = builder.create();
    }
}
