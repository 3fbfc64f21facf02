/*
 * Provides a two-page tabbed pager: page 0 creates a new search fragment and page 1 a new playlist
 * fragment. Each page is titled with its upper-cased string resource.
 */
package com.zendatra.kodiplay;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final String titleSearch_;
    private final String titlePlaylist_;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        // The titles are upper-cased once with the default locale at construction.
        Locale l = Locale.getDefault();
        titleSearch_ = context.getString(R.string.title_search).toUpperCase(l);
        titlePlaylist_ = context.getString(R.string.title_playlist).toUpperCase(l);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SearchFragment.newInstance();
        } else if (position == 1) {
            return PlaylistFragment.newInstance();
        }
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return titleSearch_;
            case 1:
                return titlePlaylist_;
        }
        return null;
    }
}
