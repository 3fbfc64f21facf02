/*
 * Checks that a freshly started KodiPlayActivity has a ViewPager with the SEARCH and PLAYLIST
 * tabs, a created SEARCH fragment, and the sidebar's History, Saved for later and Search buttons.
 */
package com.zendatra.kodiplay;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class KodiPlayActivityTest {

    @Test
    public void startShowsTabsAndSidebar() throws Exception {
        KodiPlayActivity activity = TestSupport.start();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("SEARCH", pager.getAdapter().getPageTitle(0));
        assertEquals("PLAYLIST", pager.getAdapter().getPageTitle(1));
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
        // id>:<position>", so page 0 can be looked up by that tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
        assertEquals("History", ((Button) activity.findViewById(R.id.button_history)).getText().toString());
        assertEquals("Saved for later", ((Button) activity.findViewById(R.id.button_saved_for_later)).getText().toString());
        assertEquals("Search", ((Button) activity.findViewById(R.id.button_search)).getText().toString());
    }
}
