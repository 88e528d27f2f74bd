/*
 * Builds a recorded route for the map from a text file holding one JSON location per line, and
 * runs that work off the main thread as an Android loader. Callers pass the file path through
 * buildArgs into the constructor, and onStartLoading then forces a fresh load. loadInBackground
 * reads the lines in order and turns each parsed point into map data: one path across all points,
 * the map bounds, styled segments, spaced direction arrows, and totals for distance, time and
 * average speed. A missing file, a read error or a file with no usable point yields null instead
 * of a route.
 */
package com.garmevia.mobile.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garmevia.mobile.bean.LocationData;
import com.garmevia.mobile.bean.RoutineData;
import com.garmevia.mobile.util.MilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoutineDataLoader extends AsyncTaskLoader<RoutineData> {

    private static final String TAG = "SummaryForAllUidLoader";

    public static final int Line_Width = 15;

    public static final int Line_Color = Color.parseColor("#03b011");
    // 轨迹上导航箭头的宽度
    public static final int Arrow_Width = 8;

    /**
     * Bundle key under which buildArgs stores the file path and loadInBackground reads it back.
     */
    private static final String FILE_NAME_KEY = "file_name";

    private Gson mGson = new Gson();

    /**
     * Must come from buildArgs; without the path key, loadInBackground returns null.
     */
    private final Bundle mArgs;

    public RoutineDataLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    public static Bundle buildArgs(String file_name) {
        Bundle args = new Bundle();
        args.putString(FILE_NAME_KEY, file_name);
        return args;
    }

    @Override
    protected void onStartLoading() {
        Log.i(TAG, "onStartLoading");
        super.onStartLoading();
        // Forces a load on every start, so each start rereads the file rather than reusing an
        // earlier result.
        forceLoad();
    }

    @Override
    public RoutineData loadInBackground() {
        Log.i(TAG, "loadInBackground");
        RoutineData data = null;
        String fileName = mArgs.getString(FILE_NAME_KEY);
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                BufferedReader reader = null;
                // polyline collects every kept point as one unbroken path, while lines holds the
                // same route split into styled segments.
                PolylineOptions polyline = new PolylineOptions();
                LatLngBounds.Builder region_build = new LatLngBounds.Builder();
                String line = null;
                LocationData d = null, last_d = null, start_d = null;
                LatLng ll = null, last_ll = null;

                try {
                    reader = new BufferedReader(new FileReader(file));
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return data;
                }
                // data exists from here so the loop can add distance and arrows to it; it is set
                // back to null if a read fails or no line parses.
                data = new RoutineData();
                List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
                // The first segment is solid unless the first point is of type lbs, in which case
                // a dotted one replaces it below.
                PolylineOptions lineTemp = new PolylineOptions();
                lineTemp.width(Line_Width);
                lineTemp.color(Line_Color);
                // Metres travelled since the last arrow was placed.
                float arrowDis = 0;
                while (true) {
                    try {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                    } catch (IOException e1) {
                        // A read failure ends the load with no route, as a missing file does.
                        e1.printStackTrace();
                        data = null;
                        break;
                    }
                    if (line != null) {
                        try {
                            // A line that is not valid JSON throws and is skipped below, and a
                            // line Gson maps to null is dropped; in both cases the previous point
                            // is kept, so the next leg is measured from the last good point.
                            d = mGson.fromJson(line, LocationData.class);
                            if (d != null) {
                                ll = new LatLng(d.getmLatitude(), d.getmLongitude());
                                region_build.include(ll);
                                polyline.add(ll);
                                if (last_ll != null) {
                                    // A new segment starts whenever the point type switches
                                    // between lbs and anything else, so runs of lbs points are
                                    // dotted and the rest solid. The finished segment goes into
                                    // lines, and the new one starts with the previous point so the
                                    // two join without a gap; the leg into a point therefore takes
                                    // that point's style.
                                    if (last_d.getType().equals("lbs")) {
                                        if (!d.getType().equals("lbs")) {
                                            lines.add(lineTemp);
                                            lineTemp = new PolylineOptions();
                                            lineTemp.width(Line_Width);
                                            lineTemp.color(Line_Color);
                                            lineTemp.add(last_ll);
                                        }
                                    } else {
                                        if (d.getType().equals("lbs")) {
                                            lines.add(lineTemp);
                                            lineTemp = new PolylineOptions();
                                            lineTemp.color(Line_Color);
                                            lineTemp.width(Line_Width);
                                            lineTemp.setDottedLine(true);
                                            lineTemp.add(last_ll);
                                        }
                                    }
                                    lineTemp.add(ll);

                                    // 计算行驶距离
                                    float[] results = new float[1];
                                    // Location.distanceBetween writes the distance in metres into
                                    // results[0], which feeds both the route total and the arrow
                                    // counter.
                                    Location.distanceBetween(last_d.getmLatitude(),
                                            last_d.getmLongitude(), ll.latitude,
                                            ll.longitude, results);
                                    data.sum_distance += results[0];
                                    arrowDis += results[0];
                                    // 生成导航箭头
                                    if (arrowDis >= Arrow_Width * 250) {
                                        arrowDis = 0;
                                        if (!last_d.getIsHaveCut()) {
                                            NavigateArrowOptions naOption = new NavigateArrowOptions();
                                            naOption.add(last_ll);
                                            naOption.add(ll);
                                            naOption.width(Arrow_Width);
                                            naOption.topColor(Color.RED);
                                            naOption.sideColor(Color.WHITE);
                                            data.naOptions.add(naOption);
                                        }
                                    }
                                } else {
                                    // First kept point: an lbs start swaps in a dotted segment so
                                    // the route opens dotted, and no distance is counted yet.
                                    if (d.getType().equals("lbs")) {
                                        lineTemp = new PolylineOptions();
                                        lineTemp.color(Line_Color);
                                        lineTemp.width(Line_Width);
                                        lineTemp.setDottedLine(true);
                                    }
                                    lineTemp.add(ll);
                                }
                                last_d = d;
                                last_ll = ll;
                                if (start_d == null) {
                                    start_d = d;
                                }
                            } else {
                                Log.i(TAG, "Drop one point ");
                            }
                        } catch (JsonSyntaxException ex) {
                            Log.i(TAG, "JsonSyntaxException");
                        }
                    }
                }
                // A file in which no line parses gives no route either.
                if (data != null && start_d != null) {
                    // The segment still open when the file ends is added only here.
                    lines.add(lineTemp);
                    data.end_d = last_d;
                    data.start_d = start_d;
                    // Duration is the last kept point's time minus the first's.
                    data.sum_time = last_d.getmTime() - start_d.getmTime();
                    // The full path is drawn as geodesic, so long legs follow the earth's curve.
                    data.polyline = polyline.geodesic(true);
                    data.region_bounds = region_build.build();
                    // Distance per time unit is scaled by 3600; for example, 12000 metres over
                    // 1200000 units gives 36.0, which MilesUtil.keepTwo then processes.
                    data.avg_speed = (float) (data.sum_distance * 3600.0 / data.sum_time);
                    data.avg_speed = MilesUtil.keepTwo(data.avg_speed);
                    data.lines = lines;
                } else {
                    data = null;
                }

                // The reader is closed on every path that opened it, including a read failure.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    @Override
    protected void onStopLoading() {
        Log.i(TAG, "onStopLoading");
        super.onStopLoading();
        // Stopping and resetting both cancel a load in progress, and the next onStartLoading
        // starts a new one.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.i(TAG, "onReset");
        super.onReset();
        cancelLoad();
    }
}
