/*
 * Shows one PostDetailFragment per post in a ViewPager, one page per entry in the posts list. Each
 * page is tagged with the container id and position, so a fragment still held by the
 * FragmentManager is reused instead of built again. Adds and removes from a single pager update
 * are collected in one shared FragmentTransaction and committed together in finishUpdate.
 * setPrimaryItem then marks only the current page as visible and menu-enabled.
 */
package com.ixdelin.mobile.module.feed.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.feed.fragments.PostDetailFragment;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;

public class PostDetailPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem. It is opened on first use and
     * committed and cleared in finishUpdate, so one update produces one commit.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * The page last marked visible, so its hints can be turned off when another page becomes
     * primary.
     */
    private Fragment currentPrimaryItem = null;
    private ArrayList<PostDetail> posts;

    public PostDetailPagerAdapter(FragmentManager fm, ArrayList<PostDetail> postDetails) {
        this.fragmentManager = fm;
        this.posts = postDetails;
    }

    private static String makeFragmentName(int viewId, int id) {
        // The ids are joined with no separator, e.g. container id 5 and position 12 give
        // "android:switcher:512".
        return "android:switcher:" + viewId + id;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching and then removing takes the fragment out of the manager, so a later
        // instantiateItem for this position finds no tag and creates a new fragment.
        curTransaction.detach((Fragment) object);
        curTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Runs the batch synchronously, so added fragments exist before the pager continues.
            // Allowing state loss keeps the commit from throwing after state is saved. Clearing
            // the field makes the next update start a fresh transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment found by its tag is reused as is and not added again.
        if (fragment == null) {
            fragment = PostDetailFragment.newInstance(posts.get(position));
            curTransaction.add(container.getId(),
                    fragment,
                    name);
        }
        // Every page starts out invisible to the user; setPrimaryItem marks the current one.
        fragment.setUserVisibleHint(false);
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Compared by reference, so repeated calls for the same page change nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }
}
