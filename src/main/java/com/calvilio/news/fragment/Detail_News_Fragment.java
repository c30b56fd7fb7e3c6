/*
 * A pager adapter that offers no pages: getCount returns 0 and getItem returns null, so a pager
 * using it shows nothing.
 */
package com.calvilio.news.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class Detail_News_Fragment extends FragmentPagerAdapter {
    public Detail_News_Fragment(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
