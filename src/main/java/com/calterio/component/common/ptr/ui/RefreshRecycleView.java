/*
 * Wraps a RecyclerView in a pull-to-refresh frame, with a header for pull-down refresh, a footer
 * for load-more, and an empty view that can replace the list. initViews builds the header, the
 * RecyclerView and the footer in that order. It then installs a PtrHandler2 that allows refresh
 * only when the list is at its top and load-more only when it is at its bottom. Load-more can also
 * fire while scrolling, through a pluggable LoadMoreStrategy. The mPullLoading flag, set by
 * startLoadMore and cleared by stopLoadMore or setPullLoading, stops a second load from starting
 * while one is pending. Scroll listeners added by callers are fed by one internal RecyclerView
 * listener and are dropped on detach.
 */
package com.calterio.component.common.ptr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.calterio.base.utils.MfwTextUtils;
import com.calterio.component.common.R;
import com.calterio.component.common.ptr.PtrFrameLayout;
import com.calterio.component.common.ptr.PtrHandler2;
import com.calterio.component.common.view.DefaultEmptyView;
import com.calterio.component.common.view.MfwRecyclerView;

import java.util.ArrayList;

/**
 * 下拉刷新 & 上拉加载RecyclerView
 * 可在xml中设置 {@link R.styleable#mfw_refresh_recycler_view_reduce_overdraw}，减少过度绘制
 */
public class RefreshRecycleView extends PtrFrameLayout implements HeaderAnimationListener {

    /**
     * 是否是pull to refresh模式
     */
    private boolean enablePullToRefresh = false;
    /**
     * 是否是push to load模式
     */
    private boolean mEnablePullLoad = true;
    /**
     * 为false时拦截全部touch事件，子view无法收到
     */
    public boolean enableChildTouchEvent = true;
    /**
     * 当前是否处于push loading状态
     */
    private boolean mPullLoading;
    /**
     * 刷新和加载更多回调
     */
    private OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;

    /**
     * Optional. While null, load-more starts only from the frame's pull-up handler, never from
     * scrolling.
     */
    private LoadMoreStrategy loadMoreStrategy;

    /**
     * 内部的RecyclerView
     */
    private RecyclerView mRecyclerView;
    /**
     * 内部的RecyclerView的adapter
     */
    private RecyclerView.Adapter adapter;

    /**
     * Created once in initViews and registered with the frame both as its header view and as a UI
     * handler.
     */
    private MRecyclerHeader header;
    /**
     * Created once in initViews and registered with the frame both as its footer view and as a UI
     * handler.
     */
    private MRecyclerFooter mFooter;

    /**
     * Called from animationLoadingPrepare, when the header reports that its loading animation is
     * about to start.
     */
    private OnRefreshPreStartListener onRefreshPreStartListener;
    /**
     * 默认的空页面布局
     */
    private DefaultEmptyView emptyView;
    /**
     * Receives the header position changes that headerPositionChange forwards unchanged.
     */
    private HeaderPositionChangeListener headerPositionChangeListener;

    /**
     * Created lazily by addOnScrollListener and null until then, so every dispatch loop checks for
     * null first.
     */
    private ArrayList<OnScrollListener> refreshOnScrollListeners;

    /**
     * Cached from getContext() in initViews and used later to build the RecyclerView and the empty
     * view.
     */
    private Context context;

    /**
     * Read from xml in initViews; when true, the inner RecyclerView keeps no white background.
     */
    private boolean isReduceOverDraw = false;
    /**
     * Read from xml and passed to MRecyclerHeader.getHeaderHeight when the header is sized.
     */
    private boolean subtractStatusHeight = false;

    /**
     * Passes null to initViews, so no xml attributes are read and both xml flags stay false.
     */
    public RefreshRecycleView(Context context) {
        super(context);
        initViews(null);
    }

    public RefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public RefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    /**
     * 读取xml属性，设置下拉刷新参数，并创建header、内部RecyclerView和footer
     */
    protected void initViews(AttributeSet attrs) {
        // initViews runs from the constructors, so an override in a subclass runs before that
        // subclass's own field initializers.
        context = getContext();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.mfw_refresh_recycler_view);

            isReduceOverDraw = a.getBoolean(R.styleable.mfw_refresh_recycler_view_reduce_overdraw, false);
            subtractStatusHeight = a.getBoolean(R.styleable.mfw_refresh_recycler_view_subtract_status_height, false);

            // The TypedArray is recycled once both flags have been read; the values are kept in
            // fields.
            a.recycle();
        }


        setDurationToClose(200);
        setKeepHeaderWhenRefresh(true);//加载样式的时候显示

        // 下拉刷新 / 释放刷新
        setPullToRefresh(false);
        // 设置下拉多高的时候松开
        setRatioOfHeaderHeightToRefresh(1.0f);
        // 阻尼系数，越大，感觉下拉时越吃力
        setResistance(1.2f);

        setLoadingMinTime(500);
        setDurationToClose(600);

        //下拉的刷新header
        header = new MRecyclerHeader(getContext());
        // The header height depends on subtractStatusHeight, which is why the attributes are read
        // before the header is built.
        header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MRecyclerHeader.getHeaderHeight(subtractStatusHeight)));
        // Header animation events come back to this view's HeaderAnimationListener methods:
        // prepare, position change and background color change.
        header.setHeaderAnimationListener(this);
        setHeaderView(header);
        addPtrUIHandler(header);
        //下拉刷新禁止左右滑
        disableWhenHorizontalMove(true);
        setOverScroll(false);

        // createRecyclerView is the hook for subclasses and is called only this once.
        mRecyclerView = createRecyclerView(this.context);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        if (!isReduceOverDraw) {
            mRecyclerView.setBackgroundColor(Color.WHITE);
        }

        // With clipping off, children can draw into the padding area and outside their own bounds.
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setClipToPadding(false);

        // The list is added after the header is set and before the footer. The empty view is added
        // only later, on demand.
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //上拉加载的footer
        mFooter = new MRecyclerFooter(getContext());
        mFooter.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MRecyclerFooter.FOOTER_HEIGHT));
        setFooterView(mFooter);
        addPtrUIHandler(mFooter);

        // This one internal listener fans each scroll event out to refreshOnScrollListeners, after
        // any load-more check.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (refreshOnScrollListeners != null) {
                    for (OnScrollListener l : refreshOnScrollListeners) {
                        l.onScrollStateChanged(recyclerView, newState);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //滑动时加载更多
                if (loadMoreStrategy != null) {
                    // mEnablePullLoad is tested first, so the strategy is consulted only when
                    // load-more is on, and it is always passed true. The strategy is still called
                    // while a load is pending, because mPullLoading is tested last.
                    if (mEnablePullLoad
                            && loadMoreStrategy.load(mRecyclerView, true) && !mPullLoading) {
                        startLoadMore();
                        // Once load-more starts, the non-touch (fling) nested scroll on the list
                        // is stopped.
                        mRecyclerView.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                    }
                }

                if (refreshOnScrollListeners != null) {
                    for (OnScrollListener l : refreshOnScrollListeners) {
                        l.onScrolled(recyclerView, dx, dy);
                    }
                }
            }
        });

        setPtrHandler(new PtrHandler2() {
            //加载更多的逻辑
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Direction 1 means downward, so pull-up load-more is allowed only when it is
                // enabled and the list cannot scroll further down.
                return mEnablePullLoad && !mRecyclerView.canScrollVertically(1);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Guards against a load that onScrolled has already started.
                if (!mPullLoading) {
                    startLoadMore();
                }
            }

            //刷新的逻辑
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Direction -1 means upward, so refresh is allowed only when it is enabled and the
                // list is already at its top.
                return enablePullToRefresh && !mRecyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh never changes mPullLoading; only load-more uses that flag.
                if (onRefreshAndLoadMoreListener != null) {
                    onRefreshAndLoadMoreListener.onRefresh();
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The visible empty view is forced to the frame's full measured size, whatever its layout
        // params say.
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the header, the list and the footer. The empty view is then laid over them
        // at the padding corner plus its margins.
        super.onLayout(changed, l, t, r, b);
        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();

        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            // The cast depends on ensureEmptyView adding the view with MarginLayoutParams.
            ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) emptyView.getLayoutParams();
            final int childLeft = parentLeft + mlp.leftMargin;
            final int childTop = parentTop + mlp.topMargin;
            emptyView.layout(childLeft, childTop,
                    childLeft + emptyView.getMeasuredWidth(),
                    childTop + emptyView.getMeasuredHeight());
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When child touch is off, every event is intercepted, so children receive none and the
        // events go to this frame's own onTouchEvent.
        if (!enableChildTouchEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    //子类可覆写以替换内部的RecyclerView
    protected RecyclerView createRecyclerView(Context context) {
        return new MfwRecyclerView(context);
    }

    /**
     * 判断是否滑动到底部
     *
     * @param isAnimation true时剩余半屏即视为到底部
     */
    public boolean isInBottom(boolean isAnimation) {
        // For a vertical list the visible extent is scaled by 3/2 with animation and by 2/2
        // without, multiplied before dividing. With extent 1000, offset 2000 and range 3400,
        // animation gives 1500 + 2000 ≥ 3400, which is true. Without it, 1000 + 2000 < 3400, which
        // is false. Horizontal lists get no such slack.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager().canScrollVertically()) {
            int range = mRecyclerView.computeVerticalScrollExtent() * (isAnimation ? 3 : 2) / 2;
            return range + mRecyclerView.computeVerticalScrollOffset() >= mRecyclerView.computeVerticalScrollRange();
        } else if (mRecyclerView != null && mRecyclerView.getLayoutManager().canScrollHorizontally()) {
            return mRecyclerView.computeHorizontalScrollExtent() + mRecyclerView.computeHorizontalScrollOffset() >= mRecyclerView.computeHorizontalScrollRange();
        } else {
            return false;
        }
    }

    /**
     * Unlike stopLoadMore, this leaves mPullLoading unchanged.
     */
    public void stopRefresh() {
        refreshComplete();
    }

    @Override
    public void animationLoadingPrepare() {
        if (onRefreshPreStartListener != null) {
            onRefreshPreStartListener.onPreStart();
        }
    }

    /**
     * The header's loading-complete event is ignored here.
     */
    @Override
    public void animationLoadingComplete() {

    }

    public interface OnRefreshPreStartListener {
        void onPreStart();
    }

    @Override
    public void headerPositionChange(int current, int previous, boolean fromTouch) {
        if (headerPositionChangeListener != null) {
            headerPositionChangeListener.headerPositionChange(current, previous, fromTouch);
        }
    }

    @Override
    public void headerBackgroundColorChange(String colorValue) {
        // A null or empty color string is skipped. Any other value goes to Color.parseColor, which
        // throws IllegalArgumentException for text it cannot parse. The color is set on the frame
        // itself, not on the header.
        if (!MfwTextUtils.isEmpty(colorValue)) {
            setBackgroundColor(Color.parseColor(colorValue));
        }
    }

    public interface HeaderPositionChangeListener {
        /**
         * 头部位置变更回调
         */
        void headerPositionChange(int current, int total, boolean fromTouch);
    }

    public void setHeaderPositionChangeListener(HeaderPositionChangeListener listener) {
        headerPositionChangeListener = listener;
    }

    /**
     * 用于主动触发下拉刷新
     */
    @Override
    public void autoRefresh() {
        // The refresh is posted, so it runs on a later turn of the UI thread's message queue
        // instead of inside the current call.
        post(new Runnable() {
            @Override
            public void run() {
                RefreshRecycleView.super.autoRefresh();
            }
        });
    }

    /**
     * 设置内部RecyclerView的页面背景色
     *
     * @param color 色值
     */
    public void setRecyclerBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    /**
     * 显示空页面并隐藏内部RecyclerView
     *
     * @param errType 0为网络错误，其他为无内容
     * @param tip     提示文字，为空时不设置
     */
    public void showEmptyView(int errType, String tip) {
        // errType 0 maps to NET_ERR, and every other value, negative ones included, maps to
        // NO_CONTENT. A null or empty tip leaves the tip that was set before.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        ensureEmptyView();

        DefaultEmptyView.EmptyType type = (errType == 0) ? DefaultEmptyView.EmptyType.NET_ERR :
                DefaultEmptyView.EmptyType.NO_CONTENT;
        emptyView.setImageType(type);
        if (MfwTextUtils.isNotEmpty(tip)) {
            emptyView.setEmptyTip(tip);
        }
        // The empty view and the list swap visibility; showRecycler swaps them back.
        emptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    public void setEmptyViewClickListener(OnClickListener onClickListener) {
        // Creates the empty view if needed, so a click listener can be attached before it is first
        // shown.
        ensureEmptyView();
        emptyView.setOnClickListener(onClickListener);
    }

    public void showEmptyView(int errType) {
        showEmptyView(errType, null);
    }

    /**
     * Creates and adds the empty view at most once. MarginLayoutParams is needed because onLayout
     * casts to it.
     */
    public void ensureEmptyView() {
        if (emptyView == null) {
            emptyView = new DefaultEmptyView(context);
            addView(emptyView, new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                    MarginLayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Calling this getter also hides the empty view; showEmptyView must be called to show it
     * again.
     */
    public DefaultEmptyView getEmptyView() {
        ensureEmptyView();
        // 返回前先隐藏空页面
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    public void showRecycler() {
        // Works even when the empty view was never created.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否是pull to refresh模式
     *
     * @param pullRefreshEnabled
     */
    public void setPullRefreshEnable(boolean pullRefreshEnabled) {
        // The local flag gates checkCanDoRefresh, and the frame's own setting is updated to match.
        this.enablePullToRefresh = pullRefreshEnabled;
        setEnableRefresh(pullRefreshEnabled);
    }

    /**
     * 设置是否是push to load模式
     *
     * @param pullLoadEnabled
     */
    public void setPullLoadEnable(boolean pullLoadEnabled) {
        mEnablePullLoad = pullLoadEnabled;
        setEnableLoadMore(mEnablePullLoad);
        // INVISIBLE, not GONE, keeps the footer's space in the layout while load-more is off.
        mFooter.setVisibility(pullLoadEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param pushLoadEnable
     * @deprecated use #setPullLoadEnable
     */
    @Deprecated
    public void setPushLoadMore(boolean pushLoadEnable) {

    }

    /**
     * 设置加载更多footerView的文字
     *
     * @param text
     */
    public void setFooterText(String text) {
        // Reapplies the frame's load-more setting from the current flag before the footer text
        // changes.
        setEnableLoadMore(mEnablePullLoad);
        mFooter.setFooterText(text);
    }

    /**
     * 设置RecycleView的布局管理器
     *
     * @param layout
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.addItemDecoration(decor);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter is kept here for showEmptyView's notify call and for getAdapter.
        this.adapter = adapter;
        this.mRecyclerView.setAdapter(adapter);
    }

    public void setHeadBackgroundColor(int color) {
        this.header.setBackgroundColor(color);
    }

    public void setFooterBackgroundColor(int color) {
        if (mFooter != null) {
            mFooter.setBackgroundColor(color);
        }
    }

    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener) {
        this.onRefreshAndLoadMoreListener = onRefreshAndLoadMoreListener;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /*
     *触发加载更多
     */
    private void startLoadMore() {
        // The flag is set before the callback, so scroll events fired during onLoadMore cannot
        // start another load.
        mPullLoading = true;

        if (onRefreshAndLoadMoreListener != null) {
            onRefreshAndLoadMoreListener.onLoadMore();
        }

    }

    /*
     *添加滑动监听
     */
    public void addOnScrollListener(OnScrollListener l) {
        if (refreshOnScrollListeners == null) {
            refreshOnScrollListeners = new ArrayList<>();
        }
        refreshOnScrollListeners.add(l);

    }

    public void removeOnScrollListener(OnScrollListener l) {
        if (refreshOnScrollListeners != null) {
            refreshOnScrollListeners.remove(l);
        }
    }

    public void clearOnscrollListener() {
        if (refreshOnScrollListeners != null) {
            refreshOnScrollListeners.clear();
        }
    }

    /*
     *获取LayoutManger
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        // Callers must call this, or setPullLoading(false), when a load finishes. Until then, both
        // load-more paths stay blocked.
        refreshComplete();
        if (mPullLoading) {
            mPullLoading = false;
        }
    }

    public void setOnRefreshPreStartListener(OnRefreshPreStartListener onRefreshPreStartListener) {
        this.onRefreshPreStartListener = onRefreshPreStartListener;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public boolean isEnablePullToRefresh() {
        return enablePullToRefresh;
    }

    public boolean isEnablePullLoad() {
        return mEnablePullLoad;
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setLoadMoreStrategy(LoadMoreStrategy strategy) {
        loadMoreStrategy = strategy;
    }

    /**
     * 刷新， 加载更多回调方法
     */
    public interface OnRefreshAndLoadMoreListener {
        /**
         * 在此方法中刷新数据
         */
        void onRefresh();

        /**
         * 在此方法中加载数据
         */
        void onLoadMore();
    }

    public interface LoadMoreStrategy {
        boolean load(RecyclerView rv, boolean pullLoadEnabled);
    }

    /**
     * Reports that more should load once the list is within leftNumber items of its end. For
     * example, with 20 items, the last visible at 17 and leftNumber 3, 20 - 17 = 3 ≤ 3 gives true.
     */
    public static class LoadMoreByNumber implements LoadMoreStrategy {

        private int leftNumber;

        public LoadMoreByNumber(int left) {
            leftNumber = left;
        }


        @Override
        public boolean load(RecyclerView rv, boolean pullLoadEnabled) {
            if (pullLoadEnabled && rv != null && rv.getAdapter() != null) {
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                    if (rv.getAdapter().getItemCount() - lastVisibleItemPosition <= leftNumber) {
                        return true;
                    }
                } else if (rv.getLayoutManager() instanceof GridLayoutManager) {
                    int lastVisibleItemPosition = ((GridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                    if (rv.getAdapter().getItemCount() - lastVisibleItemPosition <= leftNumber) {
                        return true;
                    }
                } else if (rv.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) rv.getLayoutManager();
                    // Staggered grids use only the first span's last visible position, with 3 more
                    // subtracted. With 30 items and leftNumber 2, position 24 gives 3 > 2, false,
                    // and position 25 gives 2 ≤ 2, true.
                    int[] lastVisiblePositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                    if (rv.getAdapter().getItemCount() - lastVisiblePositions[0] - 3 <= leftNumber) {
                        return true;
                    }
                } else {
                    // Any other layout manager falls back to asking whether the list can still
                    // scroll down.
                    return !rv.canScrollVertically(1);
                }
            }
            return false;
        }
    }

    /**
     * 首次判断时为RecyclerView注册滑动监听，其余同 {@link LoadMoreByNumber}
     */
    public static class SmartLoadMoreStrategy extends LoadMoreByNumber {

        /**
         * The leftNumber rule is inherited unchanged; this subclass only adds the one-time
         * listener registration.
         */
        public SmartLoadMoreStrategy(int left) {
            super(left);
        }

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        /**
         * Set after the first registration, so later calls on the same instance never register
         * again, even for another RecyclerView.
         */
        private boolean hasAddListener;

        @Override
        public boolean load(RecyclerView rv, boolean pullLoadEnabled) {
            if (pullLoadEnabled && rv != null && rv.getAdapter() != null) {
                if (!hasAddListener) {
                    rv.addOnScrollListener(onScrollListener);
                    hasAddListener = true;
                }

                // Registration happens only when load-more is enabled and the list has an adapter.
                return super.load(rv, pullLoadEnabled);
            }
            return false;
        }
    }


    /**
     * Both methods default to empty, so subclasses override only what they need. They receive the
     * events fanned out by the internal RecyclerView listener.
     */
    public static abstract class OnScrollListener {


        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears every listener added through addOnScrollListener; callers must add them
        // again if the view is reattached.
        clearOnscrollListener();
    }

    /**
     * 动态修改底部提示视图的高度
     *
     * @param newHeight 新的高度
     */
    public void changeFooterViewHeight(int newHeight) {
        if (mFooter != null) {
            // The footer's layout params are set in initViews, so lp is present when the height is
            // changed.
            ViewGroup.LayoutParams lp = mFooter.getLayoutParams();
            lp.height = newHeight;
            mFooter.setLayoutParams(lp);
        }
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }

    /**
     * Setting this directly, for example to false, reopens load-more without calling
     * refreshComplete.
     */
    public void setPullLoading(boolean pullLoading) {
        this.mPullLoading = pullLoading;
    }


}
