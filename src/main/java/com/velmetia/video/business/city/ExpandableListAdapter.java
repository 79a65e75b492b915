/*
 * Feeds a PinnedExpandableListView. Groups are the entries of a letter list, and each group's
 * children are the list mapped to that letter. Group rows and the pinned header both show the
 * letter in upper case. Phone-code children use an inflated row with a name and a "+"-prefixed
 * code. Other children get a plain text row. A child click first posts a bus event when the row
 * holds a PhoneCodeModel. It then calls the optional item listener when the row's tag is an
 * MddModel.
 */
package com.velmetia.video.business.city;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velmetia.video.R;
import com.velmetia.video.business.city.generated.events.ModularBusMsgAsCityChooseBusTable;
import com.velmetia.video.business.city.model.MddModel;
import com.velmetia.video.business.city.model.PhoneCodeModel;
import com.velmetia.video.view.PinnedExpandableListView;
import com.calterio.modularbus.core.MfwModularBus;
import com.calterio.video.utils.DPIUtil;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedExpandableListViewAdapter {
    /**
     * getChildType returns only these two codes, 0 and 2.
     */
    private static final int TYPE_ITEM = 0, TYPE_PHONE_CODE = 2;
    private final HashMap<String, List> mddMaps;
    private final List<String> letters;
    private final Context context;

    public ExpandableListAdapter(Context context, List<String> letters, HashMap<String, List> mddMaps) {
        this.context = context;
        this.letters = letters;
        this.mddMaps = mddMaps;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (getChild(groupPosition, childPosition) instanceof PhoneCodeModel) {
            return TYPE_PHONE_CODE;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getChildTypeCount() {
        // Reports 5 child types, which keeps type code 2 below the count, as the list view's view
        // recycling requires.
        return 3 + 2;
    }

    @Override
    public int getGroupCount() {
        return letters == null ? 0 : letters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null inputs or an out-of-range position yield 0 children instead of throwing.
        if (letters == null || letters.size() == 0 || mddMaps == null || groupPosition < 0 || groupPosition >= letters.size()) {
            return 0;
        }
        // A letter with no entry in the map, or with an empty list, counts as 0 children.
        List list = mddMaps.get(letters.get(groupPosition));
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return letters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this method has no guards. Callers must stay within the counts
        // reported above.
        return mddMaps.get(letters.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = tv =
                    createTextView();
            // Group rows are a fixed 20dp high and full width.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(20)));
        } else {
            tv = (TextView) convertView;
        }
        // Example: a group key "b" is shown as "B". The pinned header is formatted the same way.
        tv.setText(((String) getGroup(groupPosition)).toUpperCase());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child's type decides which layout is reused or built.
        final int type = getChildType(groupPosition, childPosition);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bus event for phone codes is posted first. The MddModel branch runs only
                // when the row's tag is an MddModel.
                ExpandableListAdapter.this.onClick(v);
                if (v.getTag() instanceof MddModel) {
                    MddModel mddModel = (MddModel) v.getTag();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(mddModel,
                                letters.get(groupPosition),
                                groupPosition, childPosition);
                    }
                }
            }
        };

        // Only phone-code children get a layout. A child of TYPE_ITEM arriving with a null
        // convertView gets a plain text row.
        if (type == TYPE_PHONE_CODE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_phone_code_item, null);
                // This tag is temporary and is overwritten with the model a few lines below.
                convertView.setTag(type);
                // Phone-code rows are a fixed 40dp high.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(40)));
            }
            final PhoneCodeModel phoneCodeModel = (PhoneCodeModel) this.getChild(groupPosition, childPosition);
            TextView name = convertView.findViewById(R.id.view_phone_code_name);
            TextView code = convertView.findViewById(R.id.view_phone_code_code);
            String chinaName = phoneCodeModel.getChinaName(), countryCode = phoneCodeModel.getCountryCode();
            // Example: country code "1" is shown as "+1". The one fixed name entry checked here
            // keeps its code unprefixed.
            if (!"其他国家".equals(chinaName)) {
                countryCode = String.format("+%s", countryCode);
            }
            name.setText(chinaName);
            code.setText(countryCode);
            // The tag now holds the model, which onClick reads when the row is tapped.
            convertView.setTag(phoneCodeModel);
        } else if (convertView == null) {
            convertView = createTextView();
        }
        // The listener is rebuilt on every bind, so the captured positions match the row's current
        // content.
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    private String getShowName(Object obiect) {
        if (obiect instanceof PhoneCodeModel) {
            return ((PhoneCodeModel) obiect).getChinaName();
        }
        return "";
    }

    private String getPositionTitle(int groupPosition, int childPosition) {
        Object child = this.getChild(groupPosition, childPosition);
        if (child instanceof PhoneCodeModel) {
            return ((PhoneCodeModel) child).getChinaName();
        }
        return "";
    }

    @Override
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        // Example: in a group of 5 children, child 4 returns PUSHED_UP and children 0 to 3 return
        // VISIBLE. For an empty group the count is 0, so position -1 matches.
        int childrenCount = this.getChildrenCount(groupPosition);
        // 2: header pushed up by the next group, 1: header visible
        if (childPosition == childrenCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int groupPosition, int childPosition, int alpha) {
        ((TextView) headerView).setText(((String) getGroup(groupPosition)).toUpperCase());
    }

    /**
     * Shared by group rows and the fallback child rows: 12dip text with 15dp left padding.
     */
    public TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(context.getResources().getColor(R.color.c_242629));
        tv.setPadding(DPIUtil.dip2px(15), 0, 0, 0);
        tv.setBackgroundColor(context.getResources().getColor(R.color.c_f6f7f9));
        return tv;
    }


    public void onClick(View v) {
        Object tag = v.getTag();
        // Posts a PhoneCodeItemClick event carrying the model on the phone-code click channel. Any
        // other tag is ignored.
        if (tag instanceof PhoneCodeModel) {
            MfwModularBus.get()
                    .fromAt(ModularBusMsgAsCityChooseBusTable.class)
                    .CITY_CHOOSE_PHONE_CODE_CLICK()
                    .post(new CityChooseEvent.PhoneCodeItemClick((PhoneCodeModel) tag));
            return;
        }
    }

    /**
     * Optional. getChildView checks it for null before each call.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(MddModel mddModel, String letter, int groupPosition, int childPosition);
    }
}
