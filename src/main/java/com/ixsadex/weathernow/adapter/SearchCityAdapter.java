/*
 * Only reorders CityAdapter's constructor arguments, list first, so search results bind and
 * recycle exactly like the other city rows.
 */
package com.ixsadex.weathernow.adapter;

import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.network.model.CityInfoModel;

import java.util.LinkedList;

/**
 * The city search results: a CityAdapter over the caller's own list (its rows carry flag "2", so
 * no delete icon shows).
 */
public class SearchCityAdapter extends CityAdapter {
    public SearchCityAdapter(LinkedList<CityInfoModel> data, App context) {
        super(context, data);
    }
}
