/*
 * Presenter that passes list and search requests on to a CityChooseRepertory and reports that
 * repertory's data type.
 */
package com.velmetia.video.business.city;

import android.os.Bundle;

import com.velmetia.video.business.city.model.ItemPoJo;

import java.util.List;

public class CityChoosePresenter implements CityChooseContract.MPresenter {

    public static final String SEARCH_KEYWORD = "search_keyword";

    private CityChooseRepertory cityDataSource;

    private CityChooseContract.MView view;

    public CityChoosePresenter(CityChooseContract.MView view, CityChooseRepertory cityDataSource) {
        this.cityDataSource = cityDataSource;
        this.view = view;
        // Binding in the constructor means the view has its presenter as soon as this object
        // exists.
        view.bindPresenter(this);
    }

    @Override
    public void loadData(final Consumer<List<ItemPoJo>> consumer) {
        // Wraps the caller's consumer so that list results arriving after the view is destroyed
        // are dropped. apply returns null, so this load passes no arguments to the data source.
        cityDataSource.loadData(new Consumer<List<ItemPoJo>>() {
            @Override
            public void accept(List<ItemPoJo> obj) {
                if (view.isDestroyed()) {
                    return;
                }
                consumer.accept(obj);
            }

            @Override
            public Bundle apply() {
                return null;
            }
        });
    }

    @Override
    public void searchData(Consumer<List> consumer) {
        // Search results go straight to the caller's consumer without a destroyed check. The
        // caller supplies the keyword through the Bundle its apply method returns.
        cityDataSource.loadSearchData(consumer);
    }

    @Override
    public String getDataType() {
        return cityDataSource.getDataType();
    }
}
