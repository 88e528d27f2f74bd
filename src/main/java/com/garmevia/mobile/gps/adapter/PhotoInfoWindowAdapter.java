/*
 * Supplies AMap with a marker info window showing a photo and a caption: the marker's title is
 * read as an image file path and decoded into the window, and its snippet becomes the text.
 */
package com.garmevia.mobile.gps.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garmevia.mobile.R;

public class PhotoInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public PhotoInfoWindowAdapter(Context context) {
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
        View view = mInflater.inflate(R.layout.activity_photo_pos_info_window, null);
        if (mk.getTitle() != null) {
            String path = mk.getTitle();
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // The file is decoded at full size on every request; if it cannot be decoded,
            // BitmapFactory returns null and the image is left empty.
            img.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        if (mk.getSnippet() != null) {
            String snippet = mk.getSnippet();
            TextView snippetTxt = (TextView) view.findViewById(R.id.infoSnippet);
            snippetTxt.setText(snippet);
        }
        return view;
    }
}
