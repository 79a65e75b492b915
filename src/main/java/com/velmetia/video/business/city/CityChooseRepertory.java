/*
 * Provides one shared, cached source of city-choice data. loadRepertory sets the data type on the
 * single instance and returns it. For the phone-code type, that step also makes a new
 * PhoneCodeDataSource. loadData answers from CityChooseCache when it holds an entry for the
 * current source. Otherwise it asks the source and stores a non-null result through ConsumerCache.
 * The cache key is the source's simple class name, so each source type has one cache slot.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;

import com.velmetia.video.business.CityChooseCache;
import com.velmetia.video.business.CityDataSource;
import com.velmetia.video.business.city.model.ItemPoJo;

import java.util.ArrayList;
import java.util.List;

public class CityChooseRepertory implements CityDataSource {



    /**
     * Created eagerly. Every caller of loadRepertory gets this same object, so the latest call's
     * type applies to all of them.
     */
    private static CityChooseRepertory instance = new CityChooseRepertory();

    public static CityChooseRepertory loadRepertory(String dataType) {
        instance.setDataSourceType(dataType);
        return instance;
    }

    private CityChooseRepertory() {
    }

    private CityChooseCache cityChooseCache = new CityChooseCache();

    private CityDataSource cityDataSource;

    private String dataType;

    public void setDataSourceType(String dataType) {
        this.dataType = dataType;
        // For the phone-code type, each call replaces cityDataSource with a fresh
        // PhoneCodeDataSource. Any other type leaves the previous source in place.
        if (dataType.equalsIgnoreCase(CityChooseConstant.CityChooseRepertoryType.TYPE_PHONE_CODE)) {
            cityDataSource = new PhoneCodeDataSource();
            Object cacheData = cityChooseCache.get(cityDataSource.getClass().getSimpleName());
            // When the cache holds a non-empty ArrayList, its first element is pushed into the new
            // source.
            if (cacheData instanceof ArrayList) {
                ArrayList arrayList = (ArrayList) cacheData;
                if (arrayList.size() > 0) {
                    ((PhoneCodeDataSource) cityDataSource).setItemPoJo((ItemPoJo) arrayList.get(0)); //强制赋值
                }
            }
        }
    }

    @Override
    public void loadData(final Consumer<List<ItemPoJo>> consumer) {
        Object cacheData = cityChooseCache.get(cityDataSource.getClass().getSimpleName());
        // A cached list is delivered synchronously, before loadData returns. A miss leaves
        // delivery to the data source.
        if (cacheData == null) {
            this.cityDataSource.loadData(new ConsumerCache(consumer));
            return;
        } else {
            List<ItemPoJo> itemPoJoList = (List<ItemPoJo>) cacheData;
            consumer.accept(itemPoJoList);
        }
    }

    @Override
    public void loadSearchData(Consumer<List> consumer) {
        this.cityDataSource.loadSearchData(consumer);
    }

    public String getDataType() {
        return CityChooseConstant.CityChooseRepertoryType.TYPE_PHONE_CODE;
    }

    /**
     * Wraps the caller's consumer so that a fetched result lands in the cache before it is
     * forwarded.
     */
    private class ConsumerCache implements Consumer<List<ItemPoJo>> {

        private Consumer<List<ItemPoJo>> consumer;

        @Override
        public Bundle apply() {
            return null;
        }

        @Override
        public void accept(List<ItemPoJo> data) {
            // A null result is passed on but not cached, so the next loadData fetches again.
            if (data != null) {
                cityChooseCache.put(cityDataSource.getClass().getSimpleName(), data);
            }
            consumer.accept(data);
        }

        ConsumerCache(Consumer<List<ItemPoJo>> consumer) {
            this.consumer = consumer;
        }
    }
}
