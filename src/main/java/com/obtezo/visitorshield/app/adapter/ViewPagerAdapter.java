/*
 * Supplies pages for a tabbed pager. addFragment appends a title and a numeric id for each tab,
 * and getItem builds a fresh ContactFragment from that position's id and the shared query. The
 * stored Fragment objects only set the page count. query is one field, so the value from the last
 * addFragment call applies to every page.
 */
package com.obtezo.visitorshield.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.widget.TextView;

import com.obtezo.visitorshield.app.ContactFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<Long> id = new ArrayList<>();
        TextView contactList;
        String query;


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment f,String title,long count,String query) {
            fragments.add(f);
            tabTitles.add(title);
            this.id.add(count);
            this.query = query;
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes the id list in addFragment order, so the second tab added (position
            // 1) gets the second count passed in.
            long id = getId(position);
            Log.d("ContactQueryViewPager",""+query);
            return ContactFragment.newInstance(id,query);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public long getId(int position) {
            return id.get(position);
        }

        public String getQuery(int position) {
            return query;
        }
    }
