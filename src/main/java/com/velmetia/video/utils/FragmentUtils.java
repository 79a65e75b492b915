/*
 * Wraps common FragmentManager moves as single transactions committed with
 * commitNowAllowingStateLoss: add or show, add and hide, hide, show, remove, and swap. Because of
 * that commit, each change is applied before the method returns, even after state has been saved.
 * Every transaction method is a no-op on a destroyed manager, and six of the seven also return
 * early for a null fragment. Each checks isAdded and isHidden first, so it only issues operations
 * that fit the fragment's current state. isActive bundles the checks for a fragment that is still
 * attached to a live activity.
 */
package com.velmetia.video.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 操作Fragment的工具类
 */
public class FragmentUtils {

    /**
     * 添加或显示fragment
     */
    public static void addOrShowFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String tag) {
        if (fragment == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // When the fragment is already added and visible, neither branch runs and an empty
        // transaction is committed.
        if (!fragment.isAdded()) {
            // 如果没被添加 则进行添加
            transaction.add(containerViewId, fragment, tag);
        } else if (fragment.isHidden()) {
            // 如果已经被添加了 直接进行显示
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }


    /**
     * 添加或显示fragment
     */
    public static void addOrShowFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId) {
        if (fragment == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            // 如果没被添加 则进行添加
            transaction.add(containerViewId, fragment);
        } else if (fragment.isHidden()) {
            // 如果已经被添加了 直接进行显示
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 添加并隐藏fragment
     */
    public static void addAndHideFragment(FragmentManager fragmentManager, Fragment showFragment, int containerViewId, String tag) {
        if (showFragment == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A freshly added fragment is not hidden yet, so it is added and hidden in the same
        // transaction and never appears on screen.
        if (!showFragment.isAdded()) {
            // 如果没被添加 则进行添加
            transaction.add(containerViewId, showFragment, tag);
        }

        if (!showFragment.isHidden()) {
            transaction.hide(showFragment);
        }

        // An IllegalStateException from the immediate commit is printed and swallowed, and the
        // fragment keeps its previous state.
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏fragment
     */
    public static void hideFragment(FragmentManager fragmentManager, Fragment hideFragment) {
        if (hideFragment == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (hideFragment.isAdded() && !hideFragment.isHidden()) {
            // 如果已经被添加且未隐藏 则进行隐藏
            transaction.hide(hideFragment);
        }
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除fragment
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment removedFragment) {
        if (removedFragment == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (removedFragment.isAdded()) {
            // 如果已经被添加了 则进行移除
            transaction.remove(removedFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }


    /**
     * 显示fragment
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragments) {
        if (fragments == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragments.isAdded() && fragments.isHidden()) {
            transaction.show(fragments);
        }
        transaction.commitNowAllowingStateLoss();
    }


    /**
     * 替换Fragment
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment from, Fragment to, int containerViewId) {
        if (fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both from and to are dereferenced, so both must be non-null. For example, if to is not
        // yet added and from is shown, the result is remove(from) plus add(to). If to is already
        // added but hidden and from is hidden too, from stays in place and to is only shown.
        if (!to.isAdded()) {
            if (from.isAdded()) {
                transaction.remove(from);
            }
            transaction.add(containerViewId, to);
        } else {
            if (from.isAdded() && !from.isHidden()) {
                transaction.remove(from);
            }
            if (to.isHidden()) {
                transaction.show(to);
            }
        }

        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 判断fragment当前是否存活
     */
    public static boolean isActive(Fragment fragment) {
        // The short-circuit order keeps this null-safe. A null fragment, one without a context or
        // activity, a detached or unadded one, or one whose activity is finishing all count as
        // inactive.
        return fragment != null && fragment.getContext() != null && !fragment.isDetached() && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    public static boolean isNotActive(Fragment fragment) {
        return !isActive(fragment);
    }

}
