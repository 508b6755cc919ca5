/*
 * Hosts a stack of child fragments in one layout container: the first comes from the abstract
 * startChildFragment(), and later ones are added when a ChildFragment asks through the listener it
 * receives here. Children are added rather than replaced, so earlier children stay beneath newer
 * ones. Each child is tagged with its class name, and that name is also its back-stack entry name,
 * so entries can be resolved back to fragments. Back presses and activity results are routed to
 * the children through the child FragmentManager.
 */
package com.elnoren.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 父容器:容纳子 Fragment
 */

public abstract class ParentFragment extends DefaultFragment implements ChildFragment.OnStartFragmentInChildListener {

    /**
     * Progress view taken from the inflated layout and hidden on creation; subclasses decide when
     * to show it.
     */
    protected View vWait;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment already has a view, that view is returned again instead of inflating a
        // new one, so the layout and its first child are not created twice.
        View root = getView();
        if (root == null) {
            root = inflater.inflate(R.layout.parent_fragment, null);
            vWait = view(root, R.id.pbWait);
            vWait.setVisibility(View.GONE);

            //启动子 Fragment
            if (getChildFragmentManager().findFragmentById(R.id.parent_fragment) == null) {
                // Runs only when the container is empty, so a child the FragmentManager has
                // already restored is not added a second time.
                startChildFragment();
            }
        }

        // A view can have only one parent, so a reused root is detached before the framework
        // attaches it again.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    @Override
    public void onStartFragmentInChild(Fragment f) {
        // Children opened at a child's request always go on the back stack, so a back press
        // returns to the child that asked.
        startChildFragment(f, true);
    }

    /**
     * 启动子 Fragment
     */
    protected abstract void startChildFragment();

    protected void startChildFragment(Fragment f) {
        startChildFragment(f, false);
    }

    protected void startChildFragment(Fragment childFragment, boolean addToBackstack) {
        startChildFragment(childFragment, R.id.parent_fragment, addToBackstack);
    }

    /**
     * Any ChildFragment is given this object as its listener before it is added, so it can open
     * further children itself.
     */
    protected void startChildFragment(Fragment childFragment, int containerViewId, boolean addToBackstack) {
        FragmentManager fm = getChildFragmentManager();
        if (childFragment instanceof ChildFragment) {
            ((ChildFragment) childFragment).setOnStartFragmentInChildListener(this);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, childFragment, childFragment.getClass().getName());

        //添加到栈中
        if (addToBackstack) {
            ft.addToBackStack(childFragment.getClass().getName());
        }
        // commitAllowingStateLoss commits even after state has been saved, at the cost that the
        // transaction may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean canGoBack() {
        final FragmentManager fm = getChildFragmentManager();
        return fm.getBackStackEntryCount() > 0;
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getChildFragmentManager();
        // The top child can block the pop through canBack() only when more than one entry is
        // stacked; with a single entry the pop happens without asking.
        if (fm.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            String tag = entry.getName();
            Fragment f = fm.findFragmentByTag(tag);
            if (f instanceof ChildFragment) {
                boolean canBack = ((ChildFragment) f).canBack();
                if (!canBack) {
                    return;
                }
            }
        }

        // popBackStack is asynchronous, so the count read just after it still includes the popped
        // entry. Index count-2 is therefore the child about to become the top: with 3 entries it
        // refreshes entry 1.
        fm.popBackStack();

        //刷新栈顶
        if (fm.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
            String tag = entry.getName();
            Fragment f = fm.findFragmentByTag(tag);
            if (f instanceof ChildFragment) {
                ((ChildFragment) f).refreshFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //通知子容器
        List<Fragment> fragemts = getChildFragmentManager().getFragments();
        if (fragemts != null) {
            // Each non-null child fragment receives the result; null slots in the list are
            // skipped.
            for (Fragment f : fragemts) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
