/*
 * Pages settings fragments in a ViewPager. The caller replaces the fragments and their titles
 * together through updateFragments, which notifies the pager. getItemPosition keeps a fragment
 * instance that is still in the array and drops one that is not. getItemId identifies pages by
 * fragment class. titles is indexed by fragment position, so it must be at least as long as
 * fragments.
 */
package app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import base.BaseActivity;

public class SettingsPagerAdapter extends FragmentPagerAdapter {
    private Fragment fragments[];
    private String titles[];

    public SettingsPagerAdapter(BaseActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public int getItemPosition(Object object) {
        if (fragments == null) {
            return POSITION_NONE;
        }

        // position of this exact fragment instance, or none if it is no longer shown
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (fragments[i] == object) {
                return i;
            }
        }

        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int i) {
        return fragments[i];
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end, including any position while fragments is null, get id 0.
        if (position >= getCount()) {
            return 0;
        }

        // FragmentPagerAdapter tags fragments by this id. A new instance of the same class at a
        // position therefore maps to the fragment it already holds, and getItem is not called for
        // it. Two fragments of one class share an id.
        return fragments[position].getClass().getName().hashCode();
    }

    public void updateFragments(Fragment[] fragments, String[] titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
}
