/*
 * Drives the advanced search dialog under Robolectric against a recorded YouTube API. After a
 * plain "cat" query, the dialog narrows the search by type and order, which is checked through the
 * exact request the recorder saw, the single result row and the subtitle. Reset followed by Cancel
 * must send nothing and keep the search. Reset followed by Search must bring back the most popular
 * list captured at the start.
 */
package com.zendatra.kodiplay;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.kodiplay.adapter.ArrayDisplayAdapter;
import com.zendatra.yt.YouTubeApiOrderType;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The advanced search dialog from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    @Test
    public void dialogRefinesTheSearch() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube(); MockWebServer api = TestSupport.recorder(yt)) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.loaded(activity);
            List<String> popular = TestSupport.titles(activity);
            TestSupport.searchBox(activity).setQuery("cat", true);
            TestSupport.run(activity, 2000);
            // Reads the requests made so far, so the list compared after the dialog holds only the
            // dialog's own search.
            TestSupport.requests(api);

            shadowOf(activity).clickMenuItem(R.id.action_advanced_search);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Spinner type = dialog.findViewById(R.id.spin_type);
            Spinner order = dialog.findViewById(R.id.spin_order);
            // The dialog opens filled from the current search: the query typed before, no type and
            // relevance order.
            assertEquals("cat", ((EditText) dialog.findViewById(R.id.text_filter)).getText().toString());
            assertNull(value(type));
            assertEquals(YouTubeApiOrderType.RELEVANCE, value(order));
            // Positions count the leading All entry, so 2 selects Channel; in the order spinner 1
            // selects Date, since RELEVANCE is the first enum constant.
            type.setSelection(2);  // All, Video, Channel, Playlist
            order.setSelection(1);  // Relevance, Date, ...
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.run(activity, 1500);

            // The request carries q, type and order from the dialog, alongside the fixed part
            // parameter, maxResults of 50 and the key.
            assertEquals(Collections.singletonList("/youtube/v3/search?part=snippet&q=cat&type=channel&order=date&maxResults=50&key=k1"),
                    TestSupport.requests(api));
            RecyclerView list = TestSupport.searchFragment(activity).getListView();
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("Cat Corner", ((TextView) list.getChildAt(0).findViewById(R.id.listTitle)).getText().toString());
            assertEquals("Filter: cat, Channels, Order by Date", activity.getSupportActionBar().getSubtitle().toString());

            // Reset clears the form; Cancel then leaves the search as it was.
            shadowOf(activity).clickMenuItem(R.id.action_advanced_search);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.button_reset).performClick();
            assertEquals("", ((EditText) dialog.findViewById(R.id.text_filter)).getText().toString());
            assertNull(value(dialog.findViewById(R.id.spin_type)));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.run(activity, 500);
            assertEquals(Collections.emptyList(), TestSupport.requests(api));
            // Reset changed only the form, so after Cancel the search state's summary still names
            // the earlier filter, type and order.
            assertEquals("Filter: cat, Channels, Order by Date", TestSupport.searchFragment(activity).getSearchState().getSummary());

            // Reset then Search: the popular list its subtitle names.
            shadowOf(activity).clickMenuItem(R.id.action_advanced_search);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.button_reset).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With no filter, type or order left, searching returns to the most popular list,
            // whose titles must match those captured before the first search.
            TestSupport.loaded(activity);
            assertEquals("Most popular", activity.getSupportActionBar().getSubtitle().toString());
            assertEquals(popular, TestSupport.titles(activity));
        }
    }

    /**
     * Spinner entries are ArrayDisplayAdapter value holders; this unwraps the value, which is null
     * for the type spinner's All entry.
     */
    private static Object value(Spinner spinner) {
        return ((ArrayDisplayAdapter.ValueHolder<?>) spinner.getSelectedItem()).getValue();
    }
}
