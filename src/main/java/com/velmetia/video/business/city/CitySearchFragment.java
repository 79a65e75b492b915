/*
 * Shows search results in a vertical RecyclerView. The host activity feeds results through
 * onSearchBack, which works only once onViewCreated has recorded the root view. A result replaces
 * the shared datas list and scrolls back to the top. An empty result leaves the list blank or adds
 * a single empty-tip row, depending on showEnd. The adapter picks a row layout from each item's
 * class. A tap on a phone-code row posts a suggestion-click event on the modular bus.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseFragment;
import com.velmetia.video.business.city.generated.events.ModularBusMsgAsCityChooseBusTable;
import com.velmetia.video.business.city.model.PhoneCodeModel;
import com.calterio.modularbus.core.MfwModularBus;

import java.util.ArrayList;
import java.util.List;

public class CitySearchFragment extends VelmeTiaBaseFragment {

    public static CitySearchFragment newInstance() {
        return new CitySearchFragment();
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for the adapter. It holds PhoneCodeModel items, a SearchEmptyTip, or whatever
     * objects the caller passed.
     */
    private List<Object> datas = new ArrayList<>();
    private CityChooseActivity cityChooseActivity;
    private SearchAdapter searchAdapter;
    private View mContentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_city_choose_search;
    }

    @Override
    protected void init() {
        recyclerView = view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(
                cityChooseActivity, RecyclerView.VERTICAL, false
        );
        recyclerView.setLayoutManager(linearLayoutManager);
        searchAdapter = new SearchAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cityChooseActivity = (CityChooseActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recorded so that viewCreated can tell whether results can be shown yet.
        mContentView = view;
    }

    public final boolean viewCreated() {
        return mContentView != null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cityChooseActivity = null;
    }

    public void onSearchBack(final List list, final boolean showEnd) {
        // Results that arrive before the view exists are dropped, not queued.
        if (!viewCreated()) {
            return;
        }
        // Example: an empty list with showEnd true gives one row holding the fixed empty-search
        // text. With showEnd false the list is simply cleared.
        if (list == null || list.size() == 0) {
            datas.clear();
            if (showEnd) {
                datas.add(new SearchEmptyTip("没有搜索内容"));
            }
        } else {
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
        }
        if (searchAdapter != null) {
            // Jumps to the first row so that a new result set is not shown from an old scroll
            // position.
            recyclerView.getLayoutManager().scrollToPosition(0);
            searchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * View-type codes. getItemViewType returns 1 for phone codes and 2 for the empty tip. Other
     * items fall back to the base value.
     */
    private final static int TYPE_ITEM = 0, TYPE_PHONE_CODE_ITEM = 1, TYPE_EMPTY = 2;

    public static class SearchEmptyTip {
        public String tip;

        public SearchEmptyTip(String tip) {
            this.tip = tip;
        }
    }

    /**
     * Row layout used for the empty tip and for any item that is not a phone code.
     */
    private class SearchHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private TextView country;

        public SearchHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.name);
            country = view.findViewById(R.id.country);
        }
    }

    private static class SearchPhoneCodeHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView code;

        public SearchPhoneCodeHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            code = view.findViewById(R.id.code);
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every type other than TYPE_PHONE_CODE_ITEM gets the plain search row, so the empty
            // tip and unknown items share it.
            if (i != TYPE_PHONE_CODE_ITEM) {
                return new SearchHolder(LayoutInflater.from(viewGroup
                        .getContext()).inflate(R.layout.city_choose_search_item, viewGroup, false));
            } else {
                return new SearchPhoneCodeHolder(LayoutInflater.from(viewGroup
                        .getContext()).inflate(R.layout.city_choose_search_phonecode_item, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Object item = datas.get(i);
            // Each row carries its item as the tag, and this adapter handles the click. onClick
            // reads that tag.
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(this);
            if (item instanceof SearchEmptyTip) {
                SearchHolder sh = (SearchHolder) viewHolder;
                sh.textView.setText(((SearchEmptyTip) item).tip);
                // The empty tip is made inert by removing both its listener and its tag.
                sh.itemView.setOnClickListener(null);
                sh.itemView.setTag(null);
            } else if (item instanceof PhoneCodeModel) {
                SearchPhoneCodeHolder sh = (SearchPhoneCodeHolder) viewHolder;
                sh.name.setText(((PhoneCodeModel) item).getChinaName());
                sh.code.setText(((PhoneCodeModel) item).getCountryCode());
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object item = datas.get(position);
            if (item instanceof PhoneCodeModel) {
                return TYPE_PHONE_CODE_ITEM;
            } else if (item instanceof SearchEmptyTip) {
                return TYPE_EMPTY;
            }
            // The base adapter's default type decides rows that are neither phone codes nor tips.
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only phone-code rows post a suggestion-click event carrying the model. Other tags do
            // nothing.
            if (tag instanceof PhoneCodeModel) {
                MfwModularBus.get().fromAt(ModularBusMsgAsCityChooseBusTable.class).CITY_CHOOSE_PHONE_CODE_SUG_CLICK().post(new CityChooseEvent.PhoneCodeSuggestItemClick((PhoneCodeModel) tag));
                return;
            }
        }
    }
}
