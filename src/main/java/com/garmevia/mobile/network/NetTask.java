/*
 * Runs one HTTP request through afinal `FinalHttp` and serves as that request's own
 * `AjaxCallBack`. Construct it, call a `setInqVal` overload, set the optional `isPost`,
 * `isFullUrl`, `isShowDialog` and `setCallBack`, then call `taskStart`. With no network, the
 * callback gets error 11 at once. Otherwise `FinalHttp` calls `onStart` to show the dialog, then
 * `onFailure` or `onSuccess`. `onSuccess` parses the body into a `Response`, turns a null body or
 * non-JSON text into errors 12 and 13, and handles the forced-logout code before passing the
 * `Response` to `onTaskFinish`.
 */
package com.garmevia.mobile.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.BaseReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.NetworkUtil;
import com.garmevia.mobile.util.PreferenceUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * 联网操作基类 调用onStart，onLoading ，onFailure / onSuccess
 * 
 */
public class NetTask extends AjaxCallBack<Object> {
	// 联网失败 设备无网络信号
	private static final int ERROR_NO_NETWORK = 10 + 1;
	// 联网失败 无返回
	private static final int ERROR_NO_RESPONSE = 10 + 2;
	// 返回数据格式异常
	private static final int ERROR_JSON_EXCEPTION = 10 + 3;
	private Context context;
	private static final String TAG = "NetTask";
	private Dialog mDialog;
	private LogUtils logUtils;
	private NetTaskCallback callback;
	public boolean isSuccess;
	private FinalHttp http;
	/**
	 * POST sends only `entity` and GET sends only `params`, so the `setInqVal` overload used has
	 * to match this flag.
	 */
	private boolean isPost = true;
	private AjaxParams params;
	private boolean isShowDialog;
	private HttpEntity entity;
	private String urn;
	/**
	 * False by default, so `urn` is appended to the configured base prefix.
	 */
	private boolean isFullUrl;
	private int mTimeout = TuHuConfig.HTTP_TIME_OUT;

	public NetTask(Context context) {
		this.context = context;
		logUtils = LogUtils.getLogger(TAG);
		// 设置显示进度加载中对话框属性
		mDialog = InfoUtil.getInstance(context).createProgressDialog(
				context.getResources().getString(R.string.please_wait));
	}

	public NetTask(Context context, int timeout) {
		this.context = context;
		logUtils = LogUtils.getLogger(TAG);
		// 设置显示进度加载中对话框属性
		mDialog = InfoUtil.getInstance(context).createProgressDialog(
				context.getResources().getString(R.string.please_wait));
		this.mTimeout = timeout;
	}

	/**
	 * 设置是否显示进度对话框
	 * 
	 * @param isShow
	 *            true:显示进度对话框 false：不显示进度对话框 默认不显示
	 */
	public void isShowDialog(Boolean isShow) {
		this.isShowDialog = isShow;
	}

	/*
	 * urn是否为完整Url
	 */
	public void isFullUrl(Boolean isFullUrl) {
		this.isFullUrl = isFullUrl;
	}

	public void isPost(Boolean isPost) {
		this.isPost = isPost;
	}

	/**
	 * 开始任务操作
	 */
	public void taskStart() {
		// 检查设备网络
		if (NetworkUtil.checkNetWork(this.context)) {
			// 创建异步对象
			http = new FinalHttp();

			// Plain concatenation with no separator added, so `urn` must fit directly onto the
			// prefix.
			String requestUrl = TuHuConfig.HTTP_TITLE + this.urn;
			// 如果是全路径，直接链接该路径访问，不放入基地址
			if (this.isFullUrl) {
				requestUrl = this.urn;
			}

			logUtils.d("network requst url: " + requestUrl);

			// 采用post的方式请求
			if (this.isPost) {
				// Sent as "application/json"; the body comes from `setInqVal(BaseReqBean,
				// String)`.
				http.post(requestUrl, this.entity, "application/json", this);
			} else {
				// 采用get的方式请求
				http.get(requestUrl, this.params, this);
			}
		} else {// 设备无网络信号
			logUtils.e(context.getResources().getString(
					R.string.network_not_available));
			if (context instanceof Activity) {
			}
			// Without a callback, the only trace of the failure is the log line.
			if (callback != null) {
				callback.onFail(ERROR_NO_NETWORK,
						context.getResources().getString(
								R.string.network_not_available));
			}
		}
	}

	/**
	 * 设置回调Activity或者父Activity
	 * 
	 * @param callback
	 */
	public void setCallBack(NetTaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * 异步请求数据类型
	 * 
	 * @param params
	 * @param urn
	 */
	public void setInqVal(AjaxParams params, String urn) {
		this.params = params;
		this.urn = urn;
	}

	/**
	 * 异步请求数据类型
	 * 
	 * @param requst
	 * @param urn
	 */
	public void setInqVal(BaseReqBean requst, String urn) {
		this.entity = NetRequest.getStringEntity(requst);
		this.urn = urn;
	}

	/**
	 * 1.任务开始执行 进度条的显示
	 */
	@Override
	public void onStart() {
		// Control TU dialog
		if (this.isShowDialog && !((Activity) this.context).isFinishing()) {
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			} else {
				mDialog = InfoUtil.getInstance(context).createProgressDialog(
						context.getResources().getString(R.string.please_wait));
				mDialog.show();
			}

		}
	}

	/**
	 * 2.联网加载进度
	 * 
	 * @param count
	 *            文件大小
	 * @param current
	 *            当前文件指向
	 */
	@Override
	public void onLoading(long count, long current) {
		// progress bar
		super.onLoading(count, current);
	}

	/**
	 * 3联网失败
	 * 
	 * @param t
	 *            exception
	 * @param strMsg
	 *            errorMsg
	 */
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		logUtils.d("onFailure errorNo : " + errorNo);
		// Control TU dialog
		if (mDialog != null && this.isShowDialog && mDialog.isShowing()
				&& !((Activity) context).isFinishing()) {
			mDialog.dismiss();
			// Cleared after dismissal so the next `onStart` builds a fresh dialog.
			mDialog = null;
		}
		logUtils.e("NetTask>>>onFailure>>>errorId=" + errorNo + " >>>strMsg="
				+ strMsg);

		// An `errorNo` of 0 reaches the callback with this fixed server-timeout text instead of
		// `strMsg`.
		if (errorNo == 0) {
			strMsg = "连接服务器超时!";
		}
		if (callback != null) {
			callback.onFail(errorNo, strMsg);
		}
	}

	/**
	 * 4联网成功
	 * 
	 * @param t
	 *            联网回调json数据
	 */
	@Override
	public void onSuccess(Object t) {
		logUtils.d("onSuccess !!");
		// Control TU dialog
		if (mDialog != null && this.isShowDialog && mDialog.isShowing()
				&& !((Activity) context).isFinishing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Success here means only that the HTTP request finished; the callback still has to check
		// the server code through `Response`.
		if (t != null) {
			Response rsp = new Response(t);
			try {
				// The body's text must be a JSON object. Anything else reports code 13 and returns
				// without calling `onTaskFinish`.
				rsp.prase();
			} catch (JSONException e) {
				if (callback != null) {
					callback.onFail(ERROR_JSON_EXCEPTION, "返回数据格式异常");
				}
				logUtils.e(e.getLocalizedMessage());
				return;
			}
			// Forced logout clears preferences and the default device, flags `MainActivity` to
			// open index 0 and quit, and starts it with `NEW_TASK` because the context may not be
			// an Activity. The `Response` is still passed to `onTaskFinish` afterwards.
			if (rsp.getCode() == TuHuConfig.RESPONSE_FORCE_LOGIN_OUT) {
				PreferenceUtil.clearAll(context);
				MyApplication.getInstance().setDeviceDefaut(null);
				MyApplication.getInstance().setDeviceDefaut(null);
				MainActivity.goIndex = 0;
				MainActivity.forceQuit = true;
				Intent i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if (callback != null) {
				callback.onTaskFinish(rsp);
			}
		} else {
			if (callback != null) {
				callback.onFail(ERROR_NO_RESPONSE, "无数据返回");
			}
		}
	}

	/**
	 * 联网结果回调接口
	 */
	public interface NetTaskCallback {

		/**
		 * 联网成功
		 * 
		 * @param rsp
		 */
		public void onTaskFinish(Response rsp);

		/**
		 * 联网失败
		 * 
		 * @param errid
		 */
		public void onFail(int errid, String errmsg);
	}
}
