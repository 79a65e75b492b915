/*
 * Exercises CityChoosePresenter, ExpandableListAdapter, the city-choose bus and
 * SelectCityObserverManager without the screen. Before each test the presenter is built over the
 * phone-code repository with a view that reports itself alive, and the first loaded page is kept
 * in pages. Loading and search both go through consumer: apply supplies the arguments and accept
 * receives the data. The bus and observer tests check who hears a click or a result, and when.
 * Owner serves as a lifecycle that starts resumed.
 */
package com.velmetia.video.business.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.velmetia.video.R;
import com.velmetia.video.Wait;
import com.velmetia.video.business.city.generated.events.ModularBusMsgAsCityChooseBusTable;
import com.velmetia.video.business.city.model.ItemPoJo;
import com.velmetia.video.business.city.model.PhoneCodeModel;
import com.velmetia.video.business.user.SelectCityResult;
import com.velmetia.video.business.user.interfaces.ISelectCityCodeObserver;
import com.calterio.modularbus.core.MfwModularBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The picker's rules below its screen: the list it loads, the search, the click bus and the
 * result it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodePickerTest {

    private CityChoosePresenter presenter;
    private List<ItemPoJo> pages;

    @Before
    public void loadList() {
        // The presenter as the activity builds it; the view is a stand-in that is never destroyed.
        presenter = new CityChoosePresenter(new CityChooseContract.MView<CityChooseContract.MPresenter>() {
            @Override
            public CityChooseContract.MPresenter getPresenter() {
                // Reads the field at call time; the field is assigned once the presenter's
                // constructor returns.
                return presenter;
            }

            @Override
            public void bindPresenter(CityChooseContract.MPresenter p) {
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }
        }, CityChooseRepertory.loadRepertory(CityChooseConstant.CityChooseRepertoryType.TYPE_PHONE_CODE));
        List<List<ItemPoJo>> box = new ArrayList<>();
        // A null keyword makes apply return null, so loading gets no arguments.
        presenter.loadData(consumer(null, box));
        // Loading delivers on the main looper, so the test waits for the first delivery.
        Wait.until(() -> !box.isEmpty());
        pages = box.get(0);
    }

    @Test
    public void listHasHotGroupFirstThenLettersInOrder() {
        // The phone-code list has a single page, titled 全部.
        assertEquals(1, pages.size());
        ItemPoJo page = pages.get(0);
        assertEquals("全部", page.title);
        assertEquals("热门", page.leter.get(0));
        // The letters after 热门 must already be sorted; they are compared against a sorted copy.
        List<String> letters = page.leter.subList(1, page.leter.size());
        List<String> sorted = new ArrayList<>(letters);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, letters);
        // The map has one entry for each letter: the two counts match.
        assertEquals(page.leter.size(), page.map.size());

        // The rows as the list shows them: the group header, "+code", and the raw code of 其他国家.
        Context context = RuntimeEnvironment.getApplication();
        ExpandableListAdapter adapter = new ExpandableListAdapter(context, page.leter, page.map);
        FrameLayout parent = new FrameLayout(context);
        // A group view is a plain text view carrying its letter.
        assertEquals("热门", ((TextView) adapter.getGroupView(0, true, null, parent)).getText().toString());
        View china = adapter.getChildView(0, 0, false, null, parent);
        assertEquals("中国", text(china, R.id.view_phone_code_name));
        assertEquals("+86", text(china, R.id.view_phone_code_code));
        // Finds 其他国家 in the Q group by a linear scan. Its code shows as 00 with no plus sign,
        // unlike +86 for 中国.
        int q = page.leter.indexOf("Q");
        List other = page.map.get("Q");
        int row = 0;
        while (!"其他国家".equals(((PhoneCodeModel) other.get(row)).getChinaName())) {
            row++;
        }
        assertEquals("00", text(adapter.getChildView(q, row, false, null, parent), R.id.view_phone_code_code));

        // A row of another model still gets a view of its own.
        HashMap<String, List> rows = new HashMap<>();
        // A plain string row, not a PhoneCodeModel, must still get a view.
        rows.put("A", Collections.singletonList("not a phone code"));
        ExpandableListAdapter plain = new ExpandableListAdapter(context, Collections.singletonList("A"), rows);
        assertNotNull(plain.getChildView(0, 0, false, null, parent));
    }

    @Test
    public void searchMatchesEachFieldIgnoringCaseOnce() {
        assertEquals(names("日本"), search("日本"));
        // Search matches the Chinese name, the dialing code, the two-letter code, pinyin in any
        // case and the English name; each query here finds exactly one country.
        assertEquals(names("阿尔巴尼亚"), search("355"));
        assertEquals(names("日本"), search("jp"));
        assertEquals(names("日本"), search("RiBen"));
        assertEquals(names("日本"), search("japan"));
        // 中国 and its regions sit both in 热门 and under Z; each comes back once.
        List<String> china = search("zhongguo");
        // Sorted first because the test fixes no order; a duplicate from 热门 and Z would show as a
        // repeated name.
        java.util.Collections.sort(china);
        assertEquals(names("中国", "中国台湾", "中国澳门", "中国香港"), china);
        // A query that matches nothing gives an empty list, not null.
        assertTrue(search("xyzzy").isEmpty());
    }

    @Test
    public void clickReachesOnlyObserversRegisteredBeforeIt() {
        ModularBusMsgAsCityChooseBusTable bus = MfwModularBus.get().fromAt(ModularBusMsgAsCityChooseBusTable.class);
        // 日本 is the first row of the R group.
        PhoneCodeModel japan = (PhoneCodeModel) pages.get(0).map.get("R").get(0);
        ExpandableListAdapter adapter = new ExpandableListAdapter(RuntimeEnvironment.getApplication(), pages.get(0).leter, pages.get(0).map);
        // The adapter's click reads the model from the view's tag, so a bare view carrying the tag
        // works as a row.
        View row = new View(RuntimeEnvironment.getApplication());
        row.setTag(japan);

        // Owner starts resumed, so its observer is active at once.
        Owner first = new Owner();
        List<PhoneCodeModel> firstGot = new ArrayList<>();
        bus.CITY_CHOOSE_PHONE_CODE_CLICK().observe(first, click -> firstGot.add(click.phoneCodeModel));
        adapter.onClick(row);
        assertEquals(1, firstGot.size());
        assertEquals("81", firstGot.get(0).getCountryCode());
        // Destroying the owner ends its observer; it must not hear the second click.
        first.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        // A picker opened again must not hear the last pick at once.
        Owner second = new Owner();
        List<PhoneCodeModel> secondGot = new ArrayList<>();
        bus.CITY_CHOOSE_PHONE_CODE_CLICK().observe(second, click -> secondGot.add(click.phoneCodeModel));
        // Nothing arrives at registration: the earlier click is not replayed to a new observer.
        assertTrue(secondGot.isEmpty());
        adapter.onClick(row);
        assertEquals(1, secondGot.size());
        assertEquals(1, firstGot.size());
        // The suggestion channel is a separate key.
        bus.CITY_CHOOSE_PHONE_CODE_SUG_CLICK().post(new CityChooseEvent.PhoneCodeSuggestItemClick(japan));
        assertEquals(1, secondGot.size());
    }

    @Test
    public void resultTellsChinaFromOtherCountriesOnce() {
        List<SelectCityResult> got = new ArrayList<>();
        ISelectCityCodeObserver observer = new ISelectCityCodeObserver() {
            @Override
            public void onSuccess(SelectCityResult result) {
                got.add(result);
            }

            @Override
            public void onCancel() {
            }
        };
        // The observer is registered once and hears only one result; by the second result it is
        // gone.
        SelectCityObserverManager.getInstance().addSelectCityObserver(observer);
        SelectCityObserverManager.getInstance().onSelectCitySuccess(new SelectCityResult("86"));
        SelectCityObserverManager.getInstance().onSelectCitySuccess(new SelectCityResult("81"));
        // An already true condition makes Wait.until idle the main looper once, letting posted
        // deliveries run.
        Wait.until(() -> true);
        assertEquals(1, got.size());
        // Code 86 is China, so it is not another country.
        assertFalse(got.get(0).isOtherCountry());

        // Registered again, the observer hears 81, which counts as another country.
        SelectCityObserverManager.getInstance().addSelectCityObserver(observer);
        SelectCityObserverManager.getInstance().onSelectCitySuccess(new SelectCityResult("81"));
        Wait.until(() -> got.size() == 2);
        assertTrue(got.get(1).isOtherCountry());
    }

    @Test
    public void anObserverMayUnregisterInItsCallbackAndTheOthersStillHear() {
        List<String> got = new ArrayList<>();
        SelectCityObserverManager manager = SelectCityObserverManager.getInstance();
        // Two observers, each of which unregisters itself inside onSuccess.
        for (String name : new String[]{"first", "second"}) {
            manager.addSelectCityObserver(new ISelectCityCodeObserver() {
                @Override
                public void onSuccess(SelectCityResult result) {
                    manager.removeSelectCityObserver(this);
                    got.add(name);
                }

                @Override
                public void onCancel() {
                }
            });
        }

        manager.onSelectCitySuccess(new SelectCityResult("86"));
        Wait.until(() -> true);

        // Both hear the result, in the order they registered, even though each removed itself
        // during delivery.
        assertEquals(java.util.Arrays.asList("first", "second"), got);
    }

    private List<String> search(String keyword) {
        // A raw List because the search delivers untyped models; each is cast to PhoneCodeModel
        // below.
        List<List> box = new ArrayList<>();
        presenter.searchData(consumer(keyword, box));
        Wait.until(() -> !box.isEmpty());
        List<String> found = new ArrayList<>();
        for (Object model : box.get(0)) {
            found.add(((PhoneCodeModel) model).getChinaName());
        }
        return found;
    }

    private static <T> Consumer<T> consumer(String keyword, List<T> box) {
        return new Consumer<T>() {
            // Supplies the arguments: null for a plain load, or a Bundle with the keyword under
            // SEARCH_KEYWORD.
            @Override
            public Bundle apply() {
                if (keyword == null) {
                    return null;
                }
                Bundle bundle = new Bundle();
                bundle.putString(CityChoosePresenter.SEARCH_KEYWORD, keyword);
                return bundle;
            }

            @Override
            public void accept(T data) {
                // Each delivery is appended, and callers read only the first.
                box.add(data);
            }
        };
    }

    private static List<String> names(String... names) {
        return java.util.Arrays.asList(names);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A lifecycle owner the test moves by hand: resumed when created and destroyed only when a
     * test says so.
     */
    private static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
