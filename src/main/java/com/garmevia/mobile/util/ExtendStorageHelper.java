package com.garmevia.mobile.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 操作SD卡的工具类
 * 
 */
public class ExtendStorageHelper {
	
	private static final String TAG = "ExtendStorageHelper";
	
	/**
	 * Stays empty until initialSDDirectory sees mounted storage, and every path below is built
	 * from it.
	 */
	private static String SDCardRoot = "";
	
	public static String getSDCardRoot(){
		return SDCardRoot;
	}
	
	/**
	 * Returns true in every branch, so the result does not say whether storage was mounted.
	 */
	public static boolean initialSDDirectory(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	File sdCardDir = Environment.getExternalStorageDirectory();
        	SDCardRoot = sdCardDir.getPath() ;
        	Log.i(TAG, "Get SDCardRoot : " + SDCardRoot);
        }else{
        	return true;
        }
		
		return true;
	}
	
	public static boolean writeGPSData(){
		
		return true;
	}
	
	/**
	 * 在SD卡上创建目录
	 * @param dirPath
	 * @return File
	 */
	public static File createDirOnSDCard(String dirPath){
		
		// mkdirs also creates any missing parent directories.
		File dir = new File(SDCardRoot + File.separator + dirPath + File.separator);
		Log.v("createDirOnSDCard", SDCardRoot + File.separator + dirPath + File.separator);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}
	
	public static File createFileOnSDCard(String fileName,String dirPath) throws IOException{
		// The directory must already exist, or createNewFile throws IOException. An existing file
		// is kept as it is and returned.
		File f = new File(SDCardRoot + File.separator + dirPath + File.separator + fileName );
		Log.v("createFileOnSDCard", SDCardRoot + File.separator + dirPath + File.separator + fileName);
		f.createNewFile();
		return f;
	}
	
	/**
	 * 判断SD卡上的文件是否存在
	 * @param fileName
	 * @param path
	 * @return boolean
	 */
	public static boolean isFileExist(String fileName,String path){
		File file = new File(SDCardRoot + File.separator + path + File.separator + fileName);
		return file.exists();
	}
	
	/**
	 * 判断SD卡上的目录是否存在
	 * @param path
	 * @return boolean
	 */
	public static boolean isDirExist(String path){
		File file = new File(SDCardRoot + File.separator  + path );
		return file.exists();
		
	}
	
	/**
	 * 将输入的流数据写入SD卡
	 * @param path
	 * @param fileName
	 * @param input
	 * @return File
	 */
	public static File writeData2SDCard(String path, String fileName, InputStream input){
		// Returns null if the file could not be created or the copy failed; a partly written file
		// may remain on the card. The input stream is not closed here, so the caller still owns
		// it.
		File file = null;
		OutputStream output = null;
		try{
			createDirOnSDCard(path);
			file = createFileOnSDCard(fileName,path);
			output = new FileOutputStream(file);
			// Copies in 2 KB chunks until read returns -1.
			byte buffer [] = new byte [2 * 1024];
			int len;
			while((len = input.read(buffer)) != -1){
				output.write(buffer,0,len);
			}
			output.flush();
		}catch (Exception e) {
			e.printStackTrace();
			file = null;
		}finally{
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	
}
