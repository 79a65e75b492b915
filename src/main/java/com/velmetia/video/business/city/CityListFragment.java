/*
 * Displays one page of the city chooser. Its rows are grouped by letter in a pinned expandable
 * list, with a letter strip alongside for jumping to a group. The pager sets the item and optional
 * tip through the setters before the page is attached. onSaveInstanceState and onCreate carry both
 * values across recreation. onActivityCreated then builds the adapter from the item's letters and
 * map and wires the letter strip to the groups. It also expands every group and shows the tip as
 * HTML.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseFragment;
import com.velmetia.video.business.city.model.ItemPoJo;
import com.velmetia.video.view.LetterListNav;
import com.velmetia.video.view.PinnedExpandableListView;

public class CityListFragment extends VelmeTiaBaseFragment {

    public static CityListFragment newInstance() {
        return new CityListFragment();
    }

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_ITEM_PO_JO = "key.item.po.jo";
    private static final String KEY_TIP = "key.tip";

    private CityChooseActivity cityChooseActivity;
    private ExpandableListAdapter homeExpandableListAdapter;

    private PinnedExpandableListView pinnedExpandableListView;
    private LetterListNav letterListNav;
    private ItemPoJo itemPoJo;
    private String tip;
    private TextView tipTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_city_choose_list_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system restores gets back the data it was given.
        if (savedInstanceState != null) {
            itemPoJo = (ItemPoJo) savedInstanceState.getSerializable(KEY_ITEM_PO_JO);
            tip = savedInstanceState.getString(KEY_TIP);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable needs ItemPoJo to be Serializable. The whole item, with its letter list
        // and map, goes into the saved state.
        outState.putSerializable(KEY_ITEM_PO_JO, itemPoJo);
        outState.putString(KEY_TIP, tip);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no item the list stays empty and the tip view keeps its layout state.
        if (itemPoJo == null) {
            return;
        }
        cityChooseActivity = (CityChooseActivity) getActivity();
        // The same letter list drives both the adapter's groups and the letter strip, so a strip
        // index equals a group position.
        homeExpandableListAdapter = new ExpandableListAdapter(
                cityChooseActivity,
                itemPoJo.leter,
                itemPoJo.map
        );
        pinnedExpandableListView.setAdapter(homeExpandableListAdapter);
        // Returning true consumes the tap, so groups cannot be collapsed and stay as expanded
        // below.
        pinnedExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                return true;
            }
        });

        pinnedExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        letterListNav.updateLetterList(itemPoJo.leter);
        letterListNav.updateSelectedLetterBackgroundColor(ContextCompat.getColor(activity, R.color.c_00000000));
        // The letter's index is used as the group position. It is applied only when the list's row
        // count is larger than that index. The null return satisfies the listener's function type.
        letterListNav.setOnTouchLetterChangedLister((String letter, Integer selectedIndex) -> {
            if (pinnedExpandableListView.getCount() > selectedIndex) {
                pinnedExpandableListView.setSelectedGroup(selectedIndex);
            }
            return null;
        });
        // Every group is expanded so that all cities are listed at once. The group count comes
        // from the adapter, which gives 0 for a null letter list.
        homeExpandableListAdapter.notifyDataSetChanged();
        int groupCount = homeExpandableListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            pinnedExpandableListView.expandGroup(i);
        }

        // Example: a null or empty tip hides the view. Any other text is parsed as HTML markup
        // before display.
        if (!TextUtils.isEmpty(tip)) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(Html.fromHtml(tip));
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    protected void setItemPoJo(ItemPoJo itemPoJo) {
        this.itemPoJo = itemPoJo;
    }

    protected void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    protected void init() {
        pinnedExpandableListView = view.findViewById(R.id.expand_able_list_view);
        letterListNav = view.findViewById(R.id.letter_list_view);
        tipTextView = view.findViewById(R.id.tip);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cityChooseActivity = null;
    }
}
