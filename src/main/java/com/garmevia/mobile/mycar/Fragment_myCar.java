/*
 * Runs the car home screen. It shows one of three panels: not logged in, logged in without a
 * default device, or linked. When linked it also draws a mileage ring and a data-usage ring. init
 * picks the panel from the stored auth string and TuHuConfig.PREFE_DEFAULT_DEVICE_NO, and it runs
 * on resume and whenever the device-list broadcast arrives. The rings are first drawn from
 * onLayoutChange after the mileage ring is laid out, then redrawn by refreshDevice, the
 * CarInfoCallBack entry point. A pull-down refresh starts DeviceDataService and arms an
 * eight-second timeout on the shared handler, which refreshDevice cancels.
 */
package com.garmevia.mobile.mycar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceDataBean;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.carctrl.RemoteCtrlActivity;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.DriveRecordActivity;
import com.garmevia.mobile.gps.MyCarLocationActivity;
import com.garmevia.mobile.loginregister.LoginActivity;
import com.garmevia.mobile.main.Abstract_Fragment;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.MyCircleView;
import com.garmevia.mobile.util.NetworkUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.RefreshLayout;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;
import com.garmevia.mobile.zxing.CaptureActivity;

/**
 * 
 * @ClassName: Fragment_myCar
 * @Description: 我的爱车页面
 */
public class Fragment_myCar extends Abstract_Fragment implements View.OnLayoutChangeListener, View.OnClickListener, CarInfoCallBack, RefreshLayout.OnRefreshListener {

    public static final String TAG = "Fragment_myCar";
    MyCircleView quantity;
    MyCircleView mileage;
    View head_img;
    View ll_buttons;
    TextView txtSumRate;
    TextView txtRateRemain;
    TextView txtUpdateTime;
    LogUtils logUtils = LogUtils.getLogger(TAG);
    View ll_flow_query;
    LinearLayout rl_flow_query;
    View rl_unlogin;
    View rl_unlink;
    View rl_first_circle;
    View netState;
    /**
     * Holds the last non-null bean passed to refreshDevice and stays null until then; it feeds
     * updateCircles and is handed to RateDetailActivity when the usage ring is tapped.
     */
    DeviceDataBean rateDataBean;
    DeviceInfoBean deviceInfoBean;
    /**
     * Created in onCreate; message 0 is the pull-to-refresh timeout, queued by onRefresh and
     * removed by refreshDevice and onDestroy.
     */
    Handler handler;

    /**
     * Network availability last seen by onResume or onLayoutChange; onLayoutChange compares the
     * current state against it to decide whether the rings are forced to repaint.
     */
    boolean lastNetState = true;
    private RefreshLayout parentLayout;

    public static final String URL = "http://wx.carcare.example";// 爱车保养的URL

    @Override
    public void onResume() {
        super.onResume();
        // Sets the baseline for onLayoutChange's comparison, so a network change before that
        // layout pass forces a repaint.
        lastNetState = NetworkUtil.isNetAvailable(main);
        init();
        // Asks DeviceDataService for data with "type" false; onRefresh sends the same request with
        // "type" true.
        Intent service = new Intent("com.tuhu.mobile.deviceinfo.update");
        service.setClass(getActivity(), DeviceDataService.class);
        service.putExtra("deivce_data_change", false);
        service.putExtra("type", false);
        getActivity().startService(service);
    }

    public static final String CAR_DEVICE_LIST_CHANGE = "car_device_list_change";

    /**
     * Re-runs the panel selection in init each time the device-list-changed broadcast is received.
     */
    BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            final String action = intent.getAction();
            if (CAR_DEVICE_LIST_CHANGE.equals(action)) {
                init();
            }
        };
    };

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance, including while it is not visible.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CAR_DEVICE_LIST_CHANGE);
        getActivity().registerReceiver(deviceReceiver, filter);
        // 刷新超时时提示失败
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Any message counts as a timeout because msg.what is not checked; before
                // onCreateView has set parentLayout nothing happens.
                if (parentLayout != null) {
                    ToastUtil.showL(getActivity(), "网络不好, 刷新失败");
                    parentLayout.refreshFinish(0);
                }
            };
        };
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(deviceReceiver);
        // A refresh timeout still pending is dropped with the page it would end.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView and returned on later calls, so the lookups and
        // listener wiring below run only for the first inflation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_mycar, null);
            parentLayout = (RefreshLayout) mView.findViewById(R.id.parent_layout);
            parentLayout.setOnRefreshListener(this);
            mileage = (MyCircleView) mView.findViewById(R.id.top_circle);
            quantity = (MyCircleView) mView.findViewById(R.id.bottom_circle);
            ll_flow_query = mView.findViewById(R.id.ll_flow_query);
            head_img = mView.findViewById(R.id.head_img);// 上面的图片
            ll_buttons = mView.findViewById(R.id.buttons);
            rl_first_circle = mView.findViewById(R.id.rl_first_circle);
            rl_unlogin = mView.findViewById(R.id.rl_unlogin);
            rl_unlink = mView.findViewById(R.id.rl_unlink);
            txtSumRate = (TextView) mView.findViewById(R.id.txt_device_sum_rate);
            txtRateRemain = (TextView) mView.findViewById(R.id.txt_rate_remain);
            txtUpdateTime = (TextView) mView.findViewById(R.id.suminfo_text);

            // The first layout of the mileage ring triggers onLayoutChange, which draws both rings
            // and then removes this listener.
            mileage.addOnLayoutChangeListener(this);
            quantity.setOnClickListener(this);
            Button travelRecord = (Button) mView.findViewById(R.id.travel_record);
            Button carLoc = (Button) mView.findViewById(R.id.car_location);
            Button carControl = (Button) mView.findViewById(R.id.remote_control);
            Button carHealth = (Button) mView.findViewById(R.id.btn_car_health);
            Button btn_login = (Button) mView.findViewById(R.id.btn_login);
            netState = mView.findViewById(R.id.netState);
            
            netState.setOnClickListener(this);
            
            final View imgQr = mView.findViewById(R.id.img_qr_inlk);

            imgQr.setOnClickListener(this);

            travelRecord.setOnClickListener(this);
            carLoc.setOnClickListener(this);
            carControl.setOnClickListener(this);
            mileage.setOnClickListener(this);
            btn_login.setOnClickListener(this);
            // The maintenance button has its own listener; every other tappable view here is
            // routed through onClick.
            carHealth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openWebView_base(URL, "爱车保养");
                }
            });
        }
        return mView;
    }

    /**
     * Logged in means a stored auth header value that is neither null nor empty.
     */
    private boolean checklogin() {
        String auth = PreferenceUtil.getString(main, TuHuConfig.PREFE_HEAD_AUTH, null);
        logUtils.d("此时auth的状态------>" + auth);
        return (auth != null && !"".equals(auth));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        logUtils.d("fragment_mycar onLayoutChange");
        // Removing the listener first means this body runs once per inflated view.
        v.removeOnLayoutChangeListener(this);
        final boolean logined = checklogin();
        final boolean linked = checkLinked();

        // Nothing is drawn when logged out or unlinked, since init hides the ring area in those
        // states.
        if (logined && linked) {
            String defaultDeviceId = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
            final DeviceDataBean defBean = DefaultInfoUtil.getDefaultDeviceInfo(main, defaultDeviceId);// 得到默认的车的信息

            final boolean networkSensiveStatus = NetworkUtil.isNetAvailable(main);
            // Example: if onResume saw a network and there is none now, false differs from true,
            // so isForce becomes true and both rings call resetPercent before init; with no change
            // it stays false.
            boolean isForce = true;
            // 网络状态变化时强制重绘
            if (lastNetState == networkSensiveStatus) {
                isForce = false;
            } else {
                isForce = true;
            }
            lastNetState = networkSensiveStatus;
            // Picks the data source in order of preference: the service's static dataBean, then
            // the saved default device info, then an empty DeviceDataBean so the rings still
            // render.
            if (DeviceDataService.dataBean == null) {
                if (defBean == null) {
                    setMyCircleView(mileage, false, new DeviceDataBean(), isForce);
                    setMyCircleView(quantity, true, new DeviceDataBean(), isForce);                    
                } else {
                    setMyCircleView(mileage, false, defBean, isForce);
                    setMyCircleView(quantity, true, defBean, isForce);
                }

            } else {
                setMyCircleView(mileage, false, DeviceDataService.dataBean, isForce);
                setMyCircleView(quantity, true, DeviceDataService.dataBean, isForce);     
            }
        }
    }

    @Override
    public void init() {
        logUtils.d("fragment_mycar init");
        // Before onCreateView has run mView is null, and no view is touched.
        if (mView != null) {
        	initNetInfoView();
            final boolean logined = checklogin();// 获得登录的状态
            if (logined) {// 已登录
                // shouldPullDown is set true only on the logged-in path and false on the
                // logged-out path.
                parentLayout.shouldPullDown = true;
                final boolean linked = checkLinked();
                if (linked) {// 已绑定
                    ll_buttons.setVisibility(View.VISIBLE);
                    rl_first_circle.setVisibility(View.VISIBLE);
                    ll_flow_query.setVisibility(View.VISIBLE);
                    rl_unlogin.setVisibility(View.GONE);
                    rl_unlink.setVisibility(View.GONE);
                } else {// 未绑定
                    ll_buttons.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the ring and flow-query areas in the layout
                    // while the unlinked panel shows.
                    rl_first_circle.setVisibility(View.INVISIBLE);
                    ll_flow_query.setVisibility(View.INVISIBLE);
                    rl_unlogin.setVisibility(View.GONE);
                    rl_unlink.setVisibility(View.VISIBLE);
                }
            } else {// 未登录
            	parentLayout.shouldPullDown = false;
                // Only the logged-out path hides main.txtDevice; the other paths leave it
                // unchanged.
                main.txtDevice.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
                rl_first_circle.setVisibility(View.INVISIBLE);
                ll_flow_query.setVisibility(View.INVISIBLE);
                rl_unlogin.setVisibility(View.VISIBLE);
                rl_unlink.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linked means a default device number is set in TuHuConfig; an empty value still counts.
     */
    private boolean checkLinked() {
        return TuHuConfig.PREFE_DEFAULT_DEVICE_NO != null;
    }

    /**
     * isRates selects the usage ring, which also fills the labels below it; false selects the
     * mileage ring.
     */
    private void setMyCircleView(MyCircleView view, boolean isRates, DeviceDataBean bean, boolean forcePaint) {
        view.setString1Color(Color.rgb(255, 102, 0));
        view.setString2Color(Color.rgb(255, 102, 0));
        view.setString3Color(Color.BLACK);

        if (isRates) {
            // Used data is getPt() minus getRt(). Example: 1024 and 256 give 768, shown through
            // MilesUtil.displayMiles with "M" appended. Utils.getOutterPersent(768, 1024)
            // subtracted from 100 sets both ring values.
            String liuliang = String.valueOf(MilesUtil.displayMiles(bean.getPt() - bean.getRt())) + "M";
            int inner = 100 - Utils.getOutterPersent((bean.getPt() - bean.getRt()), bean.getPt());
            int outter = inner;
            view.setScale(0.8f);
            view.setString1(liuliang);
            view.setString2("MB");
            view.setString3("已用流量");
            // resetPercent runs before init only when the repaint is forced; an unforced call
            // hands init the new values directly.
            if(forcePaint) {
                view.resetPercent();
            }
            view.init(inner, outter, main.getResources().getDrawable(R.drawable.home_quantity_background),
                    main.getResources().getDrawable(R.drawable.home_quantity_outter),
                    main.getResources().getDrawable(R.drawable.home_quantity_inner));

            // Remaining data is getRt() alone; a null or empty update time shows a dash in place
            // of the date.
            txtSumRate.setText("剩余流量" + MilesUtil.displayMiles(bean.getRt()) + "MB");
            if (bean.getUpdateTime() != null && !"".equals(bean.getUpdateTime())) {
                txtRateRemain.setText("(截至" + bean.getUpdateTime() + ")");
            } else {
                txtRateRemain.setText("(截至 -- )");
            }
        } else {
            view.setString1(String.valueOf(MilesUtil.displayMiles(bean.getMileage())) + "KM");
            view.setString2("KM");
            view.setString3("本月里程");
            // Mileage is measured against the fixed TuHuConfig.DEVICE_SUM_MILE, and inner and
            // outer get the same value.
            int inner = 100 - Utils.getOutterPersent(bean.getMileage(), TuHuConfig.DEVICE_SUM_MILE);
            int outter = 100 - Utils.getOutterPersent(bean.getMileage(), TuHuConfig.DEVICE_SUM_MILE);
            if(forcePaint) {
                view.resetPercent();
            }
            view.init(inner, outter, main.getResources().getDrawable(R.drawable.home_mileage_background),
                    main.getResources().getDrawable(R.drawable.home_mileage_outter),
                    main.getResources().getDrawable(R.drawable.home_mileage_inner));

        }
    }

    /**
     * Refreshes only the offline banner, by delegating to initNetInfoView.
     */
    public void changeNetInfoAndCircle() {
    	initNetInfoView();
    }

    /**
     * Draws both rings from rateDataBean, only when logged in and linked; refreshDevice calls this
     * only once rateDataBean is non-null.
     */
    public void updateCircles(boolean isForce) {
        if (checklogin() && checkLinked()) {
            setMyCircleView(mileage, false, rateDataBean, isForce);
            setMyCircleView(quantity, true, rateDataBean, isForce);
        }
    }

    private void openWebView_base(String url, String title) {
        Intent intent_base = new Intent(main, WebViewActivity2.class);
        intent_base.putExtra("web_url", url);
        intent_base.putExtra("web_title", title);
        startActivity(intent_base);
    }

	/**
	 * The offline banner shows only when there is no network; tapping it opens the system settings
	 * screen through onClick.
	 */
	public void initNetInfoView() {
		if (NetworkUtil.isNetAvailable(main)) {
			netState.setVisibility(View.GONE);
		} else {
			netState.setVisibility(View.VISIBLE);
		}
	}
    
    @Override
    public void onClick(View v) {
        // Each case either sets the Intent to launch or shows a toast and returns early.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.top_circle:
            intent = new Intent(main, DriveRecordActivity.class);
            break;
        case R.id.btn_login:
            intent = new Intent(main, LoginActivity.class);
            break;
        case R.id.netState: {
            intent = new Intent();
            intent.setAction("android.settings.SETTINGS");
            break;
        }
        case R.id.travel_record:
            intent = new Intent(main, DriveRecordActivity.class);
            break;
        case R.id.car_location:
            // Only a null auth is rejected here, so an empty string passes, unlike in checklogin.
            String auth = PreferenceUtil.getString(getActivity(), TuHuConfig.PREFE_HEAD_AUTH, null);
            if (auth != null) {
                intent = new Intent(main, MyCarLocationActivity.class);
            } else {
                ToastUtil.showS(getActivity(), R.string.tos_select_device);
                return;
            }
            break;
        case R.id.remote_control:
            // Uses the same linked test as checkLinked.
            if (TuHuConfig.PREFE_DEFAULT_DEVICE_NO != null) {// 已绑定设备
                intent = new Intent(main, RemoteCtrlActivity.class);
            } else {
                ToastUtil.showS(getActivity(), R.string.tos_select_device);
                return;
            }
            break;

        // The extra keys match RateDetailActivity.DEVICE and RATE_DATA; rateDataBean may still be
        // null, in which case that screen falls back to saved default info.
        case R.id.bottom_circle:
            intent = new Intent(main, RateDetailActivity.class);
            intent.putExtra("device", MyApplication.getInstance().getDeviceDefaut());
            intent.putExtra("rateData", rateDataBean);
            break;

        case R.id.img_qr_inlk:
            intent = new Intent(getActivity(), CaptureActivity.class);
            break;

        default:
            break;
        }
        main.startActivity(intent);
    }

    /**
     * A null bean keeps the previous rateDataBean, but it still ends the refresh and cancels the
     * timeout, so no failure toast follows. The rings are redrawn without forcing.
     */
    @Override
    public void refreshDevice(DeviceDataBean bean) {
        if (bean != null) rateDataBean = bean;
        if (rateDataBean != null) updateCircles(false);
        parentLayout.refreshFinish(0);
        if(handler != null) {
            handler.removeMessages(0);
        }
    }
    
    /**
     * Requests data with "type" true, then queues message 0 for 8000 ms. If refreshDevice does not
     * arrive first, handleMessage shows the failure toast and ends the refresh.
     */
    @Override
    public void onRefresh(RefreshLayout pullToRefreshLayout) {
        System.out.println("onRefresh");
        Intent service = new Intent("com.tuhu.mobile.deviceinfo.update");
        service.setClass(getActivity(), DeviceDataService.class);
        service.putExtra("deivce_data_change", false);
        service.putExtra("type", true);
        getActivity().startService(service);
        handler.sendEmptyMessageDelayed(0, 8000);
    }
}
