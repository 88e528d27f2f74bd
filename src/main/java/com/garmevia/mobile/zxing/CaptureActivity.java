package com.garmevia.mobile.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.QrLoginReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码: shows the camera preview in capture_preview and decodes QR codes from its frames, one frame
 * at a time; the first text found goes to the server (LoginByScan). On success the device list is
 * refreshed and the screen closes; otherwise the server's error is shown and the next frame is read.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	LogUtils logUtils = LogUtils.getLogger("CaptureActivity");
	Camera camera;
	SurfaceHolder holder;
	QRCodeReader reader = new QRCodeReader();

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText(R.string.qr_login_value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setOneShotPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		camera.setOneShotPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	/**
	 * The preview runs once the camera is open and the surface exists, whichever comes last.
	 */
	private void startPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				logUtils.e("预览失败 " + e);
			}
		}
	}

	/**
	 * data is an NV21 frame of the preview size: its first width*height bytes are the luminance.
	 * A frame without a code asks for the next one.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			sendScan(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void sendScan(String scanMsg) {
		QrLoginReqBean bean = new QrLoginReqBean();
		bean.setScanMsg(scanMsg);
		NetTask task = new NetTask(this);
		task.setInqVal(bean, TuHuConfig.HTTP_QR_LOGIN);
		task.isShowDialog(true);
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				if (res.isSuccessful()) {
					Intent service = new Intent(CaptureActivity.this, DeviceDataService.class);
					service.setAction(DeviceDataService.DEVICE_LIST);
					startService(service);
					finish();
				} else {
					ToastUtil.showS(CaptureActivity.this, res.getError());
					if (camera != null) camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(CaptureActivity.this, strMsg);
				if (camera != null) camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		});
		task.taskStart();
	}
}
