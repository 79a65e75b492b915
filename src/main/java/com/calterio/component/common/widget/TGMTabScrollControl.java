/*
 * A horizontal strip of text tabs kept in step with a ViewPager. setupViewPager rebuilds one Tab
 * per adapter page, adds a page-change listener and selects the pager's current page. A tab click
 * goes through selectTabPosition, which selects the tab and then turns the pager, while a swipe
 * comes back through the listener into select. The tabs list, the strip's children and selectedTab
 * are shared state that setupViewPager resets together.
 */
package com.calterio.component.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable strip of tab titles bound to a ViewPager: one tab per page, titled by the adapter's
 * page title. Tapping a tab turns the pager; turning the pager selects the tab.
 */
public class TGMTabScrollControl extends HorizontalScrollView {

    /**
     * The selected tab's text colour; every other tab gets NORMAL_COLOR.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#242629");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private Tab selectedTab;

    public TGMTabScrollControl(Context context) {
        this(context, null);
    }

    public TGMTabScrollControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGMTabScrollControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        // The strip wraps its content width so it can grow wider than this view and be scrolled,
        // while its height fills the view.
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setupViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        tabs.clear();
        // Cleared with the lists so no tab from an earlier adapter stays selected; with zero pages
        // select returns early and this stays null.
        selectedTab = null;
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs, and getSelectedTab then returns null.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(i, adapter.getPageTitle(i));
            tabs.add(tab);
            tabStrip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Swipes reach select through this listener; select never calls setCurrentItem, so this
        // path does not loop back into the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void selectTabPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        select(position);
        // setCurrentItem fires onPageSelected, which calls select again for the same position; the
        // check skips the call when the pager is already there.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        selectedTab = tabs.get(position);
        for (Tab tab : tabs) {
            tab.view.setTextColor(tab == selectedTab ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // Scrolls so the selected tab sits in the middle: with the tab's left at 400, tab width
        // 100 and view width 300, the target is 400 - (300 - 100) / 2 = 300, showing 300..600 with
        // the tab at 400..500.
        smoothScrollTo(selectedTab.view.getLeft() - (getWidth() - selectedTab.view.getWidth()) / 2, 0);
    }

    public class Tab {
        private final int position;
        private final TextView view;

        /**
         * Each Tab owns its TextView; the 12dp padding is converted to pixels so spacing matches
         * across screen densities, and the click captures position so it goes through the same
         * bounds check as outside calls.
         */
        Tab(final int position, CharSequence title) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(v -> selectTabPosition(position));
        }

        public int getPosition() {
            return position;
        }
    }
}
