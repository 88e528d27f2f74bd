/*
 * Shows data usage for the default device as a ring of used and remaining data and a bar chart of
 * traffic records from the server. initView reads the device and usage beans from the launching
 * Intent and configures the chart. It then fills the chart with seven zero-valued days and
 * requests "/api/Car/TrafficList", whose successful reply replaces that data. The ring is drawn
 * once, on the first layout of rateView, from the Intent's bean, else the saved default info, else
 * an empty bean.
 */
package com.garmevia.mobile.mycar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceDataBean;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.bean.DeviceReqBean;
import com.garmevia.mobile.bean.TrafficDetailBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.MyCircleView;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RateDetailActivity extends BaseActivity implements View.OnLayoutChangeListener {

    public static final String DEVICE = "device";
    public static final String RATE_DATA = "rateData";

    DeviceInfoBean deviceInfoBean;
    MyCircleView rateView;
    TextView txtRateSum;
    TextView txtTimeLine;
    BarChart mChart;
    DeviceDataBean rateDataBean;
    /**
     * Formats the placeholder day labels as two-digit month followed by two-digit day.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("MMdd");
    /**
     * Records from the last successful request; null until one succeeds.
     */
    ArrayList<TrafficDetailBean> rateList;
    /**
     * A single color, so every bar is drawn in it.
     */
    public final static int[] VORDIPLOM_COLORS = {Color.rgb(246, 177, 25)};

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_rate_layout);

        deviceInfoBean = (DeviceInfoBean) getIntent().getSerializableExtra(DEVICE);
        rateDataBean = (DeviceDataBean) getIntent().getSerializableExtra(RATE_DATA);

        rateView = (MyCircleView) findViewById(R.id.rateView);
        rateView.addOnLayoutChangeListener(this);

        txtRateSum = (TextView) findViewById(R.id.txtRateSum);
        txtTimeLine = (TextView) findViewById(R.id.txtTimeLine);

        mChart = (BarChart) findViewById(R.id.chart1);
        // The zero-valued placeholder is drawn before the request, so the chart has bars while the
        // request runs and stays that way if it fails.
        initChartBar();
        setData(null);
        getRateData();
    }

    private void getRateData() {
        DeviceReqBean bean = new DeviceReqBean();
        String deviceNo = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
        // Without a default device no request is sent and the placeholder remains.
        if (deviceNo != null) {
            bean.setDeviceNo(deviceNo);
            NetTask task = new NetTask(RateDetailActivity.this);
            task.isShowDialog(true);
            task.setInqVal(bean, "/api/Car/TrafficList");
            task.setCallBack(new NetTask.NetTaskCallback() {
                @Override
                public void onTaskFinish(Response res) {
                    // An unsuccessful response or a null list leaves the current chart untouched;
                    // only onFail shows a toast.
                    if (res != null && res.isSuccessful()) {
                        rateList = (ArrayList) res.getList("records", new TrafficDetailBean());
                        if (rateList != null) {
                            setData(rateList);
                        }
                    }
                }

                @Override
                public void onFail(int errorId, String strMsg) {
                    ToastUtil.showS(context, "请求流量数据失败！");
                }
            });
            task.taskStart();
        }
    }

    private void initChartBar() {

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        // The chart library draws per-bar value labels only while the entry count stays below this
        // limit, scaled by zoom.
        mChart.setMaxVisibleValueCount(32);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.removeAllLimitLines();
        leftAxis.setLabelCount(8);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar; neither axis draws labels, an axis
        // line or grid lines.
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setShowOnlyMinMax(false);
        
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawLimitLinesBehindData(false);
        rightAxis.setDrawTopYLabelEntry(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8);
        rightAxis.setSpaceTop(15f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.removeAllLimitLines();
        rightAxis.setShowOnlyMinMax(false);
        
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    private void setData(ArrayList<TrafficDetailBean> list) {
        // 设置x轴的数据
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        if (list == null) {
            // 没有数据时显示最近7天，流量为0
            for (int i = 0; i < 7; i++) {
                // Example: on the 3rd, i from 0 to 6 goes back 6 days down to 0, so labels run
                // from six days ago to today. At i = 0, setDate(-3) rolls into the previous month
                // because java.util.Date normalizes out-of-range days.
                Date date = new Date();
                date.setDate(date.getDate() - (6 - i));
                xVals.add(mDateFormat.format(date));
                yVals1.add(new BarEntry(0f, i));
            }
        } else {
            // Server records keep their order: the label comes from getDate(), the bar height from
            // getValue() cast to float, and the x index is i.
            for (int i = 0; i < list.size(); i++) {
                TrafficDetailBean bean = list.get(i);
                xVals.add(bean.getDate());
                float val = (float) bean.getValue();
                yVals1.add(new BarEntry(val, i));
            }
        }
        // 创建一个数据集,并给它一个类型
        BarDataSet set1 = new BarDataSet(yVals1, "流量(M)");
        set1.setBarSpacePercent(35f);

        set1.setColors(VORDIPLOM_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        // Touch and Y scaling are switched off on every call, and both axes animate over 2000 ms
        // each time, the placeholder included.
        mChart.setTouchEnabled(false);
        mChart.setScaleYEnabled(false);
        mChart.animateXY(2000, 2000);
        mChart.setData(data);
        mChart.invalidate();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mTitleTxt.setText("流量查询");
    }

    /**
     * onLayoutChange never passes null here; it substitutes an empty DeviceDataBean. Used data is
     * formatted with MilesUtil.keepTwo here, while the remaining-data label uses displayMiles.
     */
    private void setMyCircleView(MyCircleView view, DeviceDataBean bean) {
        view.setString1Color(Color.rgb(255, 102, 0));
        view.setString2Color(Color.BLACK);
        view.setString3Color(Color.BLACK);
        String liuliang = "0M";
        int inner = 100;
        int outter = 100;
        if (bean != null) {
            liuliang = String.valueOf(MilesUtil.keepTwo((bean.getPt() - bean.getRt()))) + "M";
            // Example: getPt() 500 and getRt() 125 give 375 used, and both rings get 100 minus
            // Utils.getOutterPersent(375, 500).
            inner = 100 - Utils.getOutterPersent((bean.getPt() - bean.getRt()), bean.getPt());
            outter = inner;
        }
        view.setScale(0.8f);
        view.setString1(liuliang);
        view.setString2("MB");
        view.setString3("已用流量");
        view.init(inner, outter, getResources().getDrawable(R.drawable.home_quantity_background),
                getResources().getDrawable(R.drawable.home_quantity_outter),
                getResources().getDrawable(R.drawable.home_quantity_inner));

        txtRateSum.setText("剩余　" + MilesUtil.displayMiles(bean.getRt()) + "M");
        // A null or empty update time shows the dash form in place of the date.
        if (bean.getUpdateTime() != null && !"".equals(bean.getUpdateTime())) {
            txtTimeLine.setText("(截至" + bean.getUpdateTime() + ")");
        } else {
            txtTimeLine.setText("(截至--)");
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // The default device info is looked up on every call, but it is used only when v is
        // rateView, the one view this listener is added to.
        String defaultDeviceId = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
        DeviceDataBean defBean = DefaultInfoUtil.getDefaultDeviceInfo(RateDetailActivity.this, defaultDeviceId);
        if (v == rateView) {
            // Removing the listener first means the ring is drawn only on rateView's first layout.
            v.removeOnLayoutChangeListener(this);
            if (rateDataBean == null) {
                if (defBean == null) {
                    setMyCircleView(rateView, new DeviceDataBean());
                } else {
                    setMyCircleView(rateView, defBean);
                }
            } else {
                setMyCircleView(rateView,rateDataBean);
            }
        }
    }
}
