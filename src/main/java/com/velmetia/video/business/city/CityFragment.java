/*
 * Shows the city lists as swipeable pages, one CityListFragment per loaded ItemPoJo, with a tab
 * bar when there is more than one page. newInstance stores the isChina flag in the arguments, and
 * init reads it back along with the views. onActivityCreated shows a spinner and asks the hosting
 * activity's presenter for data. When the data arrives, the callback hides the spinner, builds the
 * pager, and reveals the activity's input. inChinaType reports the selected tab as a string code.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseFragment;
import com.velmetia.video.business.city.model.ItemPoJo;
import com.velmetia.video.view.MfwTabLayout;

import java.util.List;

public class CityFragment extends VelmeTiaBaseFragment {

    public static CityFragment newInstance(Boolean isChina) {
        CityFragment fragment = new CityFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_CHINA, isChina);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Argument key shared by newInstance and init.
     */
    public static final String KEY_IS_CHINA = "key.is.china";

    private ViewPager viewPager;
    private MfwTabLayout mfwTabLayout;
    private CityChooseActivity cityChooseActivity;
    private CityFragmentAdapter cityFragmentAdapter;
    private boolean isChina = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_city_choose_layout;
    }

    @Override
    protected void init() {
        mfwTabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        isChina = getArguments().getBoolean(KEY_IS_CHINA);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a CityChooseActivity, or this cast throws.
        cityChooseActivity = (CityChooseActivity) getActivity();
        showLoadingAnimation();
        Consumer<List<ItemPoJo>> consumer = new Consumer<List<ItemPoJo>>() {
            @Override
            public Bundle apply() {
                return null;
            }

            @Override
            public void accept(final List<ItemPoJo> data) {
                dismissLoadingAnimation();
                // A null result, or one that arrives after the fragment has left its activity, ends
                // the flow after the spinner is hidden. No pages are built and the input is not
                // shown.
                if (data == null || cityChooseActivity == null) {
                    return;
                }
                executeDataInterval(data);
                cityChooseActivity.showInput();
            }
        };
        // The result may arrive later, after detach. onDetach nulls cityChooseActivity, and the
        // callback checks it first.
        cityChooseActivity.getPresenter().loadData(consumer);
    }

    private void executeDataInterval(final List<ItemPoJo> itemPoJoList) {
        // Second guard, placed here because the fragment can lose its activity even after the
        // callback's own check.
        if (isDetached() || getActivity() == null) {
            return;
        }
        // A new adapter is built per delivery on the child fragment manager, so pages belong to
        // this fragment.
        cityFragmentAdapter = new CityFragmentAdapter(getChildFragmentManager(), itemPoJoList);
        viewPager.setAdapter(cityFragmentAdapter);
        // Example: with 1 page the tab bar is hidden. With 2 or more it is shown and bound to the
        // pager.
        if (itemPoJoList.size() > 1) {
            mfwTabLayout.setVisibility(View.VISIBLE);
            mfwTabLayout.setupViewPager(viewPager);
            if (!isChina) {
                // Selection is posted so that it runs after setupViewPager's tabs are in place.
                // Outside China, position 1 is preselected.
                mfwTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mfwTabLayout.selectTabPosition(1);
                    }
                });
            }
        } else {
            mfwTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late load result stops at the null check instead of touching a gone
        // activity.
        cityChooseActivity = null;
        dismissLoadingAnimation();
    }

    public String inChinaType() {
        // Example: selected tab at position 2 gives "-1". Position 0 or 1, no selection, or no tab
        // layout gives "0".
        return mfwTabLayout != null && mfwTabLayout.getSelectedTab() != null && mfwTabLayout.getSelectedTab().getPosition() == 2 ? "-1" : String.valueOf(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds each page on demand from the shared list. The state-saving base class may destroy and
     * recreate pages as the user swipes.
     */
    private static class CityFragmentAdapter extends FragmentStatePagerAdapter {

        private List<ItemPoJo> itemPoJos;

        public CityFragmentAdapter(FragmentManager fm, List<ItemPoJo> itemPoJos) {
            super(fm);
            this.itemPoJos = itemPoJos;
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            ItemPoJo itemPoJo = itemPoJos.get(position);
            CityListFragment cityListFragment = CityListFragment.newInstance();
            // The data is set through setters; the page keeps it in its saved state, so a page
            // restored by the system comes back with it.
            cityListFragment.setItemPoJo(itemPoJo);
            if (!TextUtils.isEmpty(itemPoJo.getTip())) {
                cityListFragment.setTip(itemPoJo.getTip());
            }
            return cityListFragment;
        }

        @Override
        public int getCount() {
            // A null list yields no pages instead of throwing.
            return itemPoJos == null ? 0 : itemPoJos.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The title field of each item becomes its tab label.
            return itemPoJos.get(position).title;
        }
    }
}
