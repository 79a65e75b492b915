/*
 * Pairs a presenter, which loads the full list and search results through callbacks and reports
 * its data type, with the view it binds to. The view exposes isDestroyed so asynchronous results
 * can be dropped after teardown.
 */
package com.velmetia.video.business.city;

import android.content.Context;

import com.velmetia.video.business.city.model.ItemPoJo;

import java.util.List;

public interface CityChooseContract {
    interface MPresenter {
        void loadData(Consumer<List<ItemPoJo>> consumer);

        void searchData(Consumer<List> consumer);

        String getDataType();
    }

    interface MView<T extends MPresenter> {

        MPresenter getPresenter();

        void bindPresenter(T presenter);

        Context getContext();

        boolean isDestroyed();
    }
}
