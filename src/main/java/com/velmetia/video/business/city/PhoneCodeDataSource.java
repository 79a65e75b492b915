/*
 * Builds the country dial-code list for a chooser screen and searches it, doing the work on
 * RxJava's computation scheduler and handing results to the caller's Consumer on the Android main
 * thread. loadData fills a single ItemPoJo from PhoneCodeUtils and keeps it in a field.
 * loadSearchData later scans that same ItemPoJo's map, so a search only sees data once a load has
 * finished or setItemPoJo has supplied one. A search that throws along the way reports an empty
 * list.
 */
package com.velmetia.video.business.city;

import com.velmetia.video.business.CityDataSource;
import com.velmetia.video.business.city.model.ItemPoJo;
import com.velmetia.video.business.city.model.PhoneCodeModel;
import com.velmetia.video.utils.PhoneCodeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhoneCodeDataSource implements CityDataSource {

    /**
     * Shared by the two loads: it is replaced by each loadData run and read by loadSearchData,
     * whose map lookup throws while it is still null.
     */
    private ItemPoJo itemPoJo;

    public void setItemPoJo(ItemPoJo itemPoJo) {
        this.itemPoJo = itemPoJo;
    }

    @Override
    public void loadData(final Consumer<List<ItemPoJo>> consumer) {
        // Observable.just only carries the consumer into map; the list is built inside map so that
        // the work runs on the computation scheduler chosen by subscribeOn.
        Observable.just(consumer).map(new Function<Consumer, List<ItemPoJo>>() {
            @Override
            public List<ItemPoJo> apply(Consumer consumer) throws Exception {
                List<ItemPoJo> itemPoJos = new ArrayList<>(1);
                itemPoJo = new ItemPoJo();
                itemPoJo.title = "全部";
                itemPoJos.add(itemPoJo);
                PhoneCodeUtils phoneUtils = PhoneCodeUtils.getInstance();
                itemPoJo.map.putAll(phoneUtils.getPhoneCodeMap());
                Set<String> keyset = itemPoJo.map.keySet();
                // The key set is copied into leter before the "热门" entry is put into the map, so
                // that key is not also sorted in with the others.
                itemPoJo.leter.addAll(keyset);
                Collections.sort(itemPoJo.leter);
                // Natural String order is applied first, and "热门" is then inserted at index 0 so
                // it always leads: keys B, A become 热门, A, B.
                itemPoJo.leter.add(0, "热门");
                itemPoJo.map.put("热门", PhoneCodeUtils.getHotCountry());
                return itemPoJos;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<ItemPoJo>>() {
                    @Override
                    public void accept(List<ItemPoJo> itemPoJos) throws Exception {
                        // Runs on the main thread because of observeOn, so the consumer can touch
                        // views directly.
                        consumer.accept(itemPoJos);
                    }
                });
    }

    @Override
    public void loadSearchData(final Consumer<List> consumer) {
        Observable.just(consumer).map(new Function<Consumer, Map<String, PhoneCodeModel>>() {
            @Override
            public Map<String, PhoneCodeModel> apply(Consumer consumer) throws Exception {
                // The keyword is lowercased once and each field is lowercased before contains, so
                // matching ignores case and works by substring: the keyword "an" matches an
                // English name "Japan".
                String keyword = consumer.apply().getString(CityChoosePresenter.SEARCH_KEYWORD).toLowerCase();
                Map<String, PhoneCodeModel> dest = new HashMap<>();
                // Every group in the map is scanned, including the "热门" list added by loadData, so
                // the same entry can be met more than once.
                Set<Map.Entry<String, List>> set = itemPoJo.map.entrySet();
                Iterator<Map.Entry<String, List>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List> next = iterator.next();
                    List<PhoneCodeModel> models = next.getValue();
                    for (PhoneCodeModel model : models) {
                        if (model.getChinaName().toLowerCase().contains(keyword)
                                || model.getCountryCode().toLowerCase().contains(keyword)
                                || model.getSimapleCode().toLowerCase().contains(keyword)
                                || model.getFullPinyin().toLowerCase().contains(keyword)
                                || model.getEnglishName().toLowerCase().contains(keyword)
                        ) {
                            // Results are keyed by getChinaName() and the first match is kept,
                            // which drops those repeats; the HashMap leaves the order of the final
                            // list unspecified.
                            if (!dest.containsKey(model.getChinaName())) {
                                dest.put(model.getChinaName(), model);
                            }
                        }
                    }
                }
                return dest;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Map<String, PhoneCodeModel>>() {
                    @Override
                    public void accept(Map<String, PhoneCodeModel> stringPhoneCodeModelMap) throws Exception {
                        // The deduplicated values are copied into a fresh list because the
                        // consumer takes a List, not a Map view.
                        List list = new ArrayList();
                        list.addAll(stringPhoneCodeModelMap.values());
                        consumer.accept(list);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, such as itemPoJo still being null or a model field being
                        // null when toLowerCase runs, is reported as an empty list rather than an
                        // error.
                        consumer.accept(new ArrayList<>());
                    }
                });
    }
}
