/*
 * Feeds a ViewPager fragment pages from a list and gathers every add, attach, detach and lifecycle
 * cap made during one pager update into a single transaction, which finishUpdate commits.
 * instantiateItem adds a fragment the first time and attaches it again after destroyItem detached
 * it, so each instance is reused. setPrimaryItem records the shown page; in lazy mode it also
 * moves the RESUMED cap to that page, so other pages stay at STARTED.
 */
package com.telvinix.frame.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, in the order they are added.
 * <p>
 * In lazy mode every page is kept once made, and only the page shown is resumed: a page that sets
 * itself up when first resumed is set up the first time it is shown. Otherwise every page made is
 * resumed at once.
 */
public class BaseFragmentAdapter<F extends Fragment> extends PagerAdapter {

    private final List<F> mFragmentSet = new ArrayList<>();
    private final FragmentManager mManager;
    /**
     * Opened by transaction() at the first need in an update and cleared by finishUpdate, so every
     * call between startUpdate and finishUpdate shares it.
     */
    private FragmentTransaction mTransaction;
    private F mShowFragment;
    private boolean mLazyMode;

    public BaseFragmentAdapter(FragmentActivity activity) {
        mManager = activity.getSupportFragmentManager();
    }

    /**
     * Pages that are children of this fragment.
     */
    public BaseFragmentAdapter(Fragment fragment) {
        mManager = fragment.getChildFragmentManager();
    }

    public void addFragment(F fragment) {
        mFragmentSet.add(fragment);
    }

    public void setLazyMode(boolean lazy) {
        mLazyMode = lazy;
    }

    public F getItem(int position) {
        return mFragmentSet.get(position);
    }

    /**
     * The page shown.
     */
    public F getShowFragment() {
        return mShowFragment;
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds only once the transaction is committed and the fragment has made its view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Lazy mode makes the pager keep every other page alive, so pages are never destroyed and
        // keep their set-up state. For example, 4 pages give a limit of 3.
        if (mLazyMode && container instanceof ViewPager && getCount() > 1) {
            ((ViewPager) container).setOffscreenPageLimit(getCount() - 1);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        F fragment = mFragmentSet.get(position);
        FragmentTransaction transaction = transaction();
        // A fragment that destroyItem detached is attached again rather than added a second time.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        // The STARTED cap keeps a lazy page from resuming before setPrimaryItem picks it.
        transaction.setMaxLifecycle(fragment,
                mLazyMode && fragment != mShowFragment ? Lifecycle.State.STARTED : Lifecycle.State.RESUMED);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        transaction().detach((Fragment) object);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this on each update, so the same page is not capped again.
        if (object == mShowFragment) {
            return;
        }
        if (mLazyMode) {
            if (mShowFragment != null) {
                // The page left is paused, so only the new one is resumed.
                transaction().setMaxLifecycle(mShowFragment, Lifecycle.State.STARTED);
            }
            transaction().setMaxLifecycle((Fragment) object, Lifecycle.State.RESUMED);
        }
        mShowFragment = (F) object;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mTransaction != null) {
            // Committing now makes the fragments' views before the pager lays them out. Allowing
            // state loss lets an update after the state is saved go through.
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mManager.beginTransaction();
        }
        return mTransaction;
    }
}
