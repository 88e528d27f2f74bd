/*
 * Lets the user pick an image for the front and for the back of an ID card, from the camera or the
 * gallery. Each image is cropped by the system crop activity at a 2:1 ratio into a fixed file
 * under external storage and then shown on that side's button. photoindex is the state shared
 * across the whole sequence. It is set when a side's button opens the chooser popup and is read
 * again when the crop result returns, which decides the output file and the button to update. The
 * upload button shows the uploading dialog only once both cropped files exist.
 */
package com.garmevia.mobile.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.garmevia.mobile.R;
import com.garmevia.mobile.dialog.Dialog_Uploading;
import com.garmevia.mobile.dialog.SelectPicPopupWindow;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.util.QiNiuUtil;
import com.garmevia.mobile.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadPicActivity extends BaseActivity {
	private Button btn_upload;
	private ImageButton ib_positive;
	private ImageButton ib_negative;
	QiNiuUtil qiNiuUtil;
	
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	
	public static String outPutFilePath = null;
	/**
	 * Directory for both cropped images; startPhotoZoom creates it before the crop writes there.
	 */
	public static String IDCARDDIR =  Environment.getExternalStorageDirectory()+"/GarmeVia/.cache"; 
	/**
	 * Paths relative to the external storage root, which startPhotoZoom prepends.
	 */
	public static String  IDCARDP =  "/GarmeVia/.cache/idcardp.jpg"; 
	public static String		 IDCARDN =  "/GarmeVia/.cache/idcardn.jpg"; 
	 
	/**
	 * 100 means the front image and 101 means the back. It must still hold the chosen side when
	 * the crop result arrives.
	 */
	int photoindex;
	public File positiveFile,negativeFile;
	
	private static final int NEGATIVE = 10002;
	private static final int POSITIVE = 10001;
	Dialog_Uploading uploading;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_upload_picture);
		initData();
	}


	/**
	 * The file name is computed once, when the activity object is built, so every camera shot in
	 * this instance writes to the same file.
	 */
	File tempFile = new   
	         File(Environment.getExternalStorageDirectory(),   
	           getPhotoFileName()); 
	Intent intent=new Intent();
	private SelectPicPopupWindow menuWindow;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				menuWindow.dismiss();
				// The camera writes the full image into tempFile, so onActivityResult reads
				// tempFile rather than the result Intent.
				intent=new Intent("android.media.action.IMAGE_CAPTURE");  
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,  
		        Uri.fromFile(tempFile));  
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				break;
			case R.id.btn_pick_photo:
				menuWindow.dismiss();
				// The gallery picker returns the chosen image's URI in the result Intent's data.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				break;
			case R.id.btn_cancel:
				menuWindow.dismiss();
				break;

			default:
				break;
			}

		}

	};


	
	private void initData() {
		ib_positive = (ImageButton) findViewById(R.id.ib_positive);
		ib_negative  = (ImageButton) findViewById(R.id.ib_negative);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		ib_positive.setOnClickListener(this);
		ib_negative.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		qiNiuUtil = new QiNiuUtil();
		
	}
	/**
	 * Both cropped files must exist. The front is checked first, so a missing front is reported
	 * even when the back is also missing.
	 */
	private void showDialog() {
		if(positiveFile!=null&&positiveFile.exists()){
			if(negativeFile!=null&&negativeFile.exists()){
				if (uploading == null) {
					uploading = new Dialog_Uploading(this,R.style.loading_dialog);
				}
				// The cancel button only dismisses the dialog.
				uploading.setOnclicklistener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if(id == R.id.btn_cancel){
							if (uploading != null) {
								uploading.dismiss();						
							}
							
						} 
						
					}
				});
				uploading.show();
			}else {
				ToastUtil.showL(this, "请选择身份证背面");
			}
		}else {
			ToastUtil.showL(this, "请选择身份证正面");
		}
	}

	@SuppressLint("RtlHardcoded") @Override
	public void onClick(View v) {
		super.onClick(v);
		// A new popup is built on every click, including the upload click, where it is never
		// shown.
		menuWindow = new SelectPicPopupWindow(this,itemsOnClick);
		switch(v.getId()){
		case R.id.ib_positive : menuWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				photoindex = 100;
			break;
		case R.id.ib_negative :menuWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				photoindex = 101;
		break;
		case R.id.btn_upload :  
			showDialog();
			break;
		
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Camera results go on to cropping only with RESULT_OK. Gallery and crop results are
		// checked only for non-null data.
		switch (requestCode) {

		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//裁剪图片
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);

		// The directory must exist before createNewFile, which otherwise throws an IOException.
		new File(IDCARDDIR).mkdirs();
		if(photoindex == 100){
			// The path is fixed, so each new front crop overwrites the previous one.
			positiveFile = new File(Environment.getExternalStorageDirectory() +  IDCARDP);
			if (!positiveFile.exists()) {
				try {
					positiveFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The crop activity writes its result into this file.
			intent.putExtra("output",Uri.fromFile(positiveFile));
		} else if(photoindex == 101){
			negativeFile = new File(Environment.getExternalStorageDirectory() +  IDCARDN);
			if (!negativeFile.exists()) {
				try {
					negativeFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra("output",Uri.fromFile(negativeFile));
		}
		File f = new File(IDCARDDIR);
		if(!f.exists()){
			f.mkdirs();
		}
		 
		
		
		// With return-data false, no bitmap comes back in the Intent; setPicToView decodes the
		// output file instead.
		intent.putExtra("return-data", false);
		
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 人脸识别
		intent.putExtra("scale", true);// 黑边

		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}
	
	//显示裁剪之后的图片
		private void setPicToView() {
			// Reads back whichever file the crop wrote, chosen by photoindex. Any other value
			// leaves both buttons unchanged.
			if(photoindex == 100){
				Drawable drawable = new BitmapDrawable(
						BitmapFactory.decodeFile(positiveFile.getAbsolutePath()));
				ib_positive.setImageDrawable(drawable);
			} else if(photoindex == 101){
				Drawable drawable = new BitmapDrawable(
						BitmapFactory.decodeFile(negativeFile.getAbsolutePath()));
				ib_negative.setImageDrawable(drawable);
			}
			
		}
		

	

		
		private String getPhotoFileName() {
			Date date = new Date(System.currentTimeMillis());
			// The quoted 'IMG' is literal text and the underscores are kept, giving names like
			// IMG_yyyyMMdd_HHmmss.jpg, with time to the second.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'IMG'_yyyyMMdd_HHmmss");
			return dateFormat.format(date) + ".jpg";
		} 
		 
		
		
		@Override
		public void initActionBar() {
			super.initActionBar();
			// Same pattern as the SIM screen: super.initActionBar runs first, then the title is
			// set.
			mTitleTxt.setText(getResources().getString(R.string.choose_pic_title));
		}
}
