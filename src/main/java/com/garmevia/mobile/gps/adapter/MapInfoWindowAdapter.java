/*
 * Supplies AMap with the view for a marker's info window, inflating a fresh layout on each request
 * and filling its title and snippet text from the marker. The same kind of view is returned for
 * both the whole window and its contents.
 */
package com.garmevia.mobile.gps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garmevia.mobile.R;

import java.util.HashMap;

/**
 * 地图info 窗口管理类
 */
public class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Shared by all instances and keyed by marker title; each getView call with a title replaces
     * the stored view for that title, and nothing in this class removes entries.
     */
    public static HashMap<String, View> infoWindows = new HashMap<String, View>();

    public MapInfoWindowAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return getView(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return getView(marker);
    }

    public View getView(Marker mk) {
        View view = mInflater.inflate(R.layout.activity_my_car_info_window, null);
        if (mk.getTitle() != null) {
            String title = mk.getTitle();
            TextView titleTxt = (TextView) view.findViewById(R.id.infoTitle);
            titleTxt.setText(title);
            infoWindows.put(title, view);
        }
        if (mk.getSnippet() != null) {
            String snippet = mk.getSnippet();
            TextView snippetTxt = (TextView) view
                    .findViewById(R.id.infoSnippet);
            snippetTxt.setText(snippet);
        }
        return view;
    }
}
