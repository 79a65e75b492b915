/*
 * Screen for picking a country or region, which shows either the full list fragment or the search
 * fragment in one container. Typed text decides which one is shown. Non-empty text brings up the
 * search fragment and, after 200 ms with no change, asks the presenter to search on an io thread,
 * with results delivered on the main thread. Empty text returns to the list. A pick arrives as a
 * bus event and is returned as the activity result, and it is also reported to
 * SelectCityObserverManager before the activity finishes. Back and the top bar button report a
 * cancel instead. The presenter is built last in onCreate and binds itself to this view.
 */
package com.velmetia.video.business.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseActivity;
import com.velmetia.video.business.city.generated.events.ModularBusMsgAsCityChooseBusTable;
import com.velmetia.video.business.user.SelectCityResult;
import com.velmetia.video.jump.RouterExtraKey;
import com.velmetia.video.utils.FragmentUtils;
import com.velmetia.video.utils.StatusBarUtils;
import com.velmetia.video.utils.rxview2.RxView2;
import com.velmetia.video.view.SearchBar;
import com.calterio.modularbus.core.MfwModularBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CityChooseActivity extends VelmeTiaBaseActivity implements CityChooseContract.MView {

    /**
     * The tags let initFragment find the same fragment instances after the manager restores them.
     */
    public static final String city_fragment_tag = "city_fragment_tag";
    public static final String city_search_fragment_tag = "city_search_fragment_tag";

    private TextView topBarCenterTv;
    private TextView topBarLeftBtn;
    private CityChooseContract.MPresenter presenter;

    private CityFragment cityFragment;
    private CitySearchFragment citySearchFragment;

    private SearchBar searchBar;
    private EditText citySearchInput;
    /**
     * Holds the whole search pipeline, which is disposed in onDestroy.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_choose);
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));

        // 模块化页面强制为白天模式
        StatusBarUtils.setWindowStyle(this, true);
        topBarCenterTv = findViewById(R.id.top_bar_center_TV);
        topBarLeftBtn = findViewById(R.id.back_btn);

        // Cancel path: sends an empty RESULT_CANCELED, notifies the observer manager, and
        // finishes. changeTopBarStyle(true) sets up the same listener again.
        topBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, new Intent());
                SelectCityObserverManager.getInstance().onSelectCityCancel();
                finish();
            }
        });

        searchBar = getView(R.id.search_bar);
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        searchBar.requestFocus();
        // The hint comes from the launching intent and is null when that extra is missing.
        String searchBarHint = intent.getStringExtra(RouterExtraKey.CityChooseKey.INTENT_EXTRA_NAME_SEARCHTIP);
        citySearchInput = getView(R.id.search_bar_edit);
        citySearchInput.setHint(searchBarHint);
        citySearchInput.setImeOptions(EditorInfo.IME_NULL);
        searchBar.setOnSearchBarListener(new SearchBar.SimpleOnSearchBarListener() {
                                             @Override
                                             public void onClearClicked() {
                                                 super.onClearClicked();
                                             }
                                         }
        );

        // 搜索逻辑优化（200ms内无输入动作才做下一步逻辑）
        subscription = RxView2.afterTextChanged(citySearchInput)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) {
                        // Runs on every text change, before the debounce, so the fragments switch
                        // at once. It also clears earlier results with onSearchBack(null, false).
                        // Only non-empty text gets past this point, so typing "ab" swaps to
                        // search, and only the text still present 200 ms after the last change is
                        // searched.
                        if (charSequence != null && !TextUtils.isEmpty(charSequence.toString())) {
                            FragmentUtils.hideFragment(getSupportFragmentManager(), cityFragment);
                            FragmentUtils.addOrShowFragment(getSupportFragmentManager(), citySearchFragment, R.id.container, CityChooseActivity.city_search_fragment_tag);
                            changeTopBarStyle(false);
                            citySearchFragment.onSearchBack(null, false);
                            return true;
                        }

                        // Null or empty text shows the list header and fragment again, and is not
                        // searched.
                        changeTopBarStyle(true);
                        FragmentUtils.hideFragment(getSupportFragmentManager(), citySearchFragment);
                        FragmentUtils.addOrShowFragment(getSupportFragmentManager(), cityFragment, R.id.container, CityChooseActivity.city_fragment_tag);
                        citySearchFragment.onSearchBack(null, false);
                        return false;
                    }
                })
                .debounce(200, TimeUnit.MILLISECONDS)
                .switchMap(new Function<CharSequence, Observable<List>>() {
                    @Override
                    public Observable<List> apply(final CharSequence charSequence) {
                        // switchMap drops the previous inner search when a newer keyword arrives,
                        // so late results for an old keyword never reach the fragment.
                        return Observable.create(new ObservableOnSubscribe<List>() {
                            @Override
                            public void subscribe(final ObservableEmitter<List> listObservableEmitter) throws Exception {
                                // The presenter is looked up only when a debounced search runs. By
                                // then the presenter built at the end of onCreate has already
                                // bound itself.
                                getPresenter().searchData(new Consumer<List>() {
                                    @Override
                                    public void accept(List list) {
                                        // RxJava 2 does not allow null items, so a null result is
                                        // turned into an empty list before it is emitted.
                                        if (list == null) {
                                            list = new ArrayList();
                                        }
                                        // Never calls onComplete. The inner stream ends only when
                                        // switchMap replaces it or the subscription is disposed.
                                        listObservableEmitter.onNext(list);
                                    }

                                    @Override
                                    public Bundle apply() {
                                        // The data source reads the keyword from this Bundle under
                                        // SEARCH_KEYWORD, and a new Bundle is built on each call.
                                        final Bundle bundle = new Bundle();
                                        bundle.putString(CityChoosePresenter.SEARCH_KEYWORD, charSequence.toString());
                                        return bundle;
                                    }

                                });
                            }
                        }).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List>() {
                    @Override
                    public void accept(List list) {
                        // Results can arrive after finish, before onDestroy disposes the
                        // subscription, so nothing is passed to the fragment once the activity is
                        // destroyed.
                        if (isDestroyed()) {
                            return;
                        }
                        citySearchFragment.onSearchBack(list, true);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends this subscription, so later text changes no longer start
                        // searches. The fragment gets null with the same true flag that normal
                        // results use.
                        if (isDestroyed()) {
                            return;
                        }
                        citySearchFragment.onSearchBack(null, true);
                    }
                });

        // Fragments are created or restored after the pipeline is wired. Its callbacks only touch
        // them once the text changes.
        initFragment(savedInstanceState);

        registerEvent();

        // The constructor calls bindPresenter on this activity, and that is what sets the
        // presenter field.
        new CityChoosePresenter(this, CityChooseRepertory.loadRepertory(CityChooseConstant.CityChooseRepertoryType.TYPE_PHONE_CODE));
    }

    private void registerEvent() {
        // Both bus channels are observed with this activity as owner. Each one only forwards to
        // its click handler.
        ModularBusMsgAsCityChooseBusTable cityChooseBus = MfwModularBus.get().fromAt(ModularBusMsgAsCityChooseBusTable.class);

        cityChooseBus.CITY_CHOOSE_PHONE_CODE_CLICK().observe(this, (click) -> {
            onEventPhoneCodeItemClick(click);
        });

        cityChooseBus.CITY_CHOOSE_PHONE_CODE_SUG_CLICK().observe(this, (click) -> {
            onEventPhoneCodeSuggestItemClick(click);
        });
    }

    public void showInput() {
        // Opens the keyboard 300 ms later, posted to the search bar's message queue.
        searchBar.postDelayed(() -> {
            searchBar.showInputMethod();
        }, 300);
    }

    /**
     * true shows the list title and the back button with the cancel listener. false sets the
     * search title, hides the button, and removes its listener.
     */
    private void changeTopBarStyle(boolean cityStyle) {
        if (cityStyle) {
            topBarCenterTv.setText("选择国家或地区");
            topBarLeftBtn.setVisibility(View.VISIBLE);
            topBarLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED, new Intent());
                    SelectCityObserverManager.getInstance().onSelectCityCancel();
                    finish();
                }
            });
        } else {
            topBarCenterTv.setText("查找城市");
            topBarLeftBtn.setVisibility(View.GONE);
            topBarLeftBtn.setOnClickListener(null);
        }
    }

    private void initFragment(Bundle savedInstanceState) {
        // Defaults to true when the launching intent does not carry this flag.
        boolean isChinaCity = getIntent().getBooleanExtra(RouterExtraKey.CityChooseKey.INTENT_IS_CHINA, true);

        // A fresh start creates both fragments. On restore, the manager's copies are found by tag,
        // new ones are made only if they are missing, and the search fragment is hidden so the
        // list shows.
        if (savedInstanceState == null) {
            cityFragment = CityFragment.newInstance(isChinaCity);
            citySearchFragment = CitySearchFragment.newInstance();
        } else {
            cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag(city_fragment_tag);
            if (cityFragment == null) {
                cityFragment = CityFragment.newInstance(isChinaCity);
            }

            citySearchFragment = (CitySearchFragment) getSupportFragmentManager().findFragmentByTag(city_search_fragment_tag);
            if (citySearchFragment == null) {
                citySearchFragment = CitySearchFragment.newInstance();
            }

            FragmentUtils.hideFragment(getSupportFragmentManager(), citySearchFragment);
        }

        // Whichever path was taken, the list fragment is added or shown under its tag.
        FragmentUtils.addOrShowFragment(getSupportFragmentManager(), cityFragment, R.id.container, city_fragment_tag);
    }

    /**
     * Returns the chosen entry's name and country code with RESULT_OK, reports success to the
     * observer manager, and finishes.
     */
    public void onEventPhoneCodeItemClick(final CityChooseEvent.PhoneCodeItemClick event) {
        Intent intent = new Intent();
        intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_NAME, event.phoneCodeModel.getChinaName());
        intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_CODE, event.phoneCodeModel.getCountryCode());
        setResult(Activity.RESULT_OK, intent);
        SelectCityObserverManager.getInstance().onSelectCitySuccess(new SelectCityResult(event.phoneCodeModel.getCountryCode()));
        finish();
    }

    /**
     * Does exactly the same as onEventPhoneCodeItemClick, for a pick from the suggestion list.
     */
    public void onEventPhoneCodeSuggestItemClick(final CityChooseEvent.PhoneCodeSuggestItemClick event) {
        Intent intent = new Intent();
        intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_NAME, event.phoneCodeModel.getChinaName());
        intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_CODE, event.phoneCodeModel.getCountryCode());
        setResult(Activity.RESULT_OK, intent);
        SelectCityObserverManager.getInstance().onSelectCitySuccess(new SelectCityResult(event.phoneCodeModel.getCountryCode()));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops any search in progress, so its callbacks no longer reach the fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void bindPresenter(CityChooseContract.MPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported after the default back handling. A back key consumed by a
        // registered listener never reaches this method, so no cancel is sent for it.
        super.onBackPressed();
        SelectCityObserverManager.getInstance().onSelectCityCancel();
    }

    @Override
    public CityChooseContract.MPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down outside the search bar's bounds, the keyboard is hidden and focus
        // cleared. The checks are strict, so a touch exactly on an edge counts as outside. The
        // event then always continues to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!(ev.getX() > searchBar.getLeft()
                    && ev.getX() < searchBar.getRight()
                    && ev.getY() > searchBar.getTop()
                    && ev.getY() < searchBar.getBottom())) {
                searchBar.hideInputMethod();
                searchBar.getInputEditText().clearFocus();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context for the presenter and data layer.
        return this;
    }
}
