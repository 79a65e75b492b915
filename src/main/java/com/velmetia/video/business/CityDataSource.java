/*
 * Asynchronous source of city data that delivers the full list or search results through the
 * consumer it is given.
 */
package com.velmetia.video.business;

import com.velmetia.video.business.city.Consumer;
import com.velmetia.video.business.city.model.ItemPoJo;

import java.util.List;

public interface CityDataSource {
    void loadData(Consumer<List<ItemPoJo>> consumer);

    void loadSearchData(Consumer<List> consumer);
}
