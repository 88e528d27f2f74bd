/*
 * Sends a local file to Qiniu storage with custom metadata and reports upload progress to a
 * Dialog_Uploading.MyHandler. upload2Qiniu reads the cached token and either uploads at once or
 * first runs the server's CreateUploadToken task, which saves the token and then uploads from its
 * callback. Files of any type other than "2" and "14" are skipped when the auto-upload preference
 * is off. The final result is only logged.
 */
package com.garmevia.mobile.util;

import android.content.Context;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.bean.BaseReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_Uploading;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files to Qiniu storage, first fetching an upload token when none is cached in the
 * preferences (TuHuConfig.PREFE_Q_TOKEN).
 */
public class QiNiuUtil {

	public static final String tag = "upload_logger";
	/**
	 * Set in upload2Qiniu and used by both private steps, so upload2Qiniu must be the entry point.
	 */
	LogUtils logUtils;
	public QiNiuUtil(){
		// Qiniu's own upload host, unless the setting garmevia.qiniu names another.
		String host = System.getProperty("garmevia.qiniu");
		// Both zone addresses use the same host.
		uploadManager = host == null ? new UploadManager() : new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(host), new ServiceAddress(host))).build());
		
	}
	UploadManager uploadManager;

	public void upload2Qiniu(final Context context, final String filePath, final String key, 
			final String fileType, final String mimeType, final Dialog_Uploading.MyHandler handler){
		logUtils=LogUtils.getLogger(tag);
		logUtils.d("come into upload2Qiniu");
		String qToken=PreferenceUtil.getString(context, TuHuConfig.PREFE_Q_TOKEN, null);
		// A null or empty token triggers the fetch. A cached token is reused without asking the
		// server.
		if(qToken==null||"".equals(qToken)){
			getQtoken(context,fileType,  key,  filePath,  mimeType, handler);
		}else{
			uploadFile(context,fileType,  key,  filePath,  mimeType,  qToken, handler);
		}
	}

	private void getQtoken(final Context context, final String fileType, final String key, final String filePath, final String mimeType, final Dialog_Uploading.MyHandler handler) {
		logUtils.d("come into getQtoken");
		BaseReqBean bean=new BaseReqBean();
	    NetTask task = new NetTask(context);
	    task.setInqVal(bean, "/api/file/CreateUploadToken");
	    task.setCallBack(new NetTask.NetTaskCallback() {
	        @Override
	        public void onTaskFinish(Response res) {
	            // A null or unsuccessful response is only logged, and a task failure only shows a
	            // toast. Neither case uploads or tells the handler.
	            if (res != null) {
	            	logUtils.d("  get Qtoken__res="+res);
	                if (res.isSuccessful()) {
	                	String qToken=res.getString("token");
	                	// The token is kept in preferences, apart from the push id (uToken).
	                	PreferenceUtil.setString(context, TuHuConfig.PREFE_Q_TOKEN, qToken);
	                	uploadFile(context,fileType,  key,  filePath,  mimeType,  qToken, handler);
	                } else {
	                	logUtils.d(res.getError());
	                }
	            }
	        }

	        @Override
	        public void onFail(int errorId, String strMsg) {
	        	ToastUtil.showS(context, strMsg);
	        }
	    });

	    task.taskStart();
	}

	private void uploadFile(Context context, String fileType, String key, String filePath,
							String mimeType, String qToken,final Dialog_Uploading.MyHandler handler) {
		logUtils.d("come into uploadFile");
		// Types "2" and "14" always go on. Other types stop here when PREF_AUTO_IMG_UPLOAD is
		// false; it defaults to true when unset.
		if(!(("2".equals(fileType))||("14".equals(fileType)))){
			boolean isAutoUpload = PreferenceUtil.getBoolean(context, TuHuConfig.PREF_AUTO_IMG_UPLOAD, true);
			logUtils.d( " isAutoUpload=="+isAutoUpload);
			if(!isAutoUpload) {
				return;
			}
		}
		
    	// The file name is the text after the last "/". For example, "/sdcard/a/b.jpg" gives
    	// "b.jpg", and a path with no "/" is used whole.
    	String[] strs=filePath.split("/");
 			String fileName=strs[strs.length-1];
 			String x_auth = PreferenceUtil.getString(context, TuHuConfig.PREFE_HEAD_AUTH, null);
 			Map<String,String> params=new HashMap<String, String>();
 			// These x: entries travel with the upload as custom variables. x_auth is null when the
 			// auth preference is unset.
 			params.put("x:auth", x_auth);
 			params.put("x:deviceNo", MyApplication.getInstance().getIMEI());
 			params.put("x:type", "镭射眼");
 			params.put("x:lon", "");
 			params.put("x:lat", "");
 			params.put("x:shootBy", "1");
 			params.put("x:name", fileName);
 			params.put("x:date", TimeUtils.nowToString());
 			logUtils.d("begin to  uploadFile");
 			UploadOptions uploadOptions=new UploadOptions(params, mimeType, false, new MyUpProgressHandler(handler), null);
               uploadManager.put(filePath, key, qToken, new UpCompletionHandler() {
                   @Override
                   public void complete(String key, ResponseInfo info, JSONObject response) {
                       // response对象中有一个success的字段，若为true则成功，否则失败
                       try {
	                    	   System.out.println("上传结果" + info.isOK()+"     error="+info.error);
		                     logUtils.d("上传结果" + info.isOK()+"     error="+info.error);
		                       // response is null when no JSON body came back. getBoolean and
		                       // getString throw JSONException when a field is missing, and that
		                       // exception is caught and logged.
		                       if(response!=null){
			                       boolean result=response.getBoolean("success");
			                       String resultMsg=response.getString("resultMsg");
			                       if(!result){
			                    	   logUtils.e(resultMsg);
			                       }
		                       }
	                     } catch (JSONException e) {
	                    	   logUtils.e(e.getLocalizedMessage());
	                     }
                   }
               }, uploadOptions);
	}
	
	
	
	class  MyUpProgressHandler implements UpProgressHandler{

		Dialog_Uploading.MyHandler handler;
		public MyUpProgressHandler(Dialog_Uploading.MyHandler handler){
			this.handler=handler;
		}
		@Override
		public void progress(String key, double percent) {
			 // handler is not checked for null, so upload2Qiniu needs a real handler. percent is
			 // passed on unchanged.
			 handler.update(key, percent);
		}
		
	}
}
