/*
 * Maps a file name's last dot-separated extension to a drawable resource for a file-type icon or
 * to a MIME type, and opens a local file in a viewer app. The extension sets and the MIME table
 * are filled by static initializers when the class loads, and the two lookup methods read them
 * without changing them. A type from getMimetype can be passed as the type argument of openFile,
 * which sends a VIEW intent for the file.
 */
package com.garmevia.ftpclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garmevia.mobile.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FTPUtil {
	/**
	 * Extension sets hold lowercase entries with no dot; lookups are case-sensitive, so "MP4" is
	 * not matched. The four sets share no entry, so the order of checks in
	 * getTypeDrawableResources does not change its result.
	 */
	public static Set<String> VIDEOS = new HashSet<String>();
	static{
		VIDEOS.add("mp4");VIDEOS.add("avi");VIDEOS.add("mov");VIDEOS.add("asf");VIDEOS.add("wmv");VIDEOS.add("navi");VIDEOS.add("3gp");VIDEOS.add("mkv");VIDEOS.add("flv");
	}
	public static Set<String> PICS = new HashSet<String>();
	static{
		PICS.add("bmp");PICS.add("png");PICS.add("jpg");PICS.add("jpeg");PICS.add("gif");
	}
	public static Set<String> AUDIOS = new HashSet<String>();
	static{
		AUDIOS.add("wav");AUDIOS.add("mp3");AUDIOS.add("wma");
	}
	public static Set<String> TEXTS = new HashSet<String>();
	static{
		TEXTS.add("txt");
	}
	/**
	 * Returns -1 for a null name, which is not a valid resource id, so callers must check for it
	 * before using the result as a drawable.
	 */
	public static int getTypeDrawableResources(String filename){
		if(filename == null)
			return -1;
		// String.split drops trailing empty strings, so "movie." gives ["movie"] and falls to the
		// unknown icon, while "a.b.mp4" gives ["a","b","mp4"] and only "mp4" is checked, giving
		// the video icon.
		String[] split = filename.split("\\.");
		if(split.length > 1){
			String ext = split[split.length - 1];
			if(VIDEOS.contains(ext))
				return R.drawable.file_type_video;
			else if(TEXTS.contains(ext))
				return R.drawable.file_type_txt;
			else if(AUDIOS.contains(ext))
				return R.drawable.file_type_music;
			else if(PICS.contains(ext))
				return R.drawable.file_type_img;
			else
				return R.drawable.file_type_unknow;
		}else{
			// A name with no dot, such as "README", splits into one element and gets the unknown
			// icon.
			return R.drawable.file_type_unknow;
		}
	}
	
	/**
	 * Extension to MIME type table used by getMimetype; keys are lowercase and have no dot.
	 */
	public static Map<String,String> maps = new HashMap<String,String>();
	static{
		maps.put("3gp", "video/3gpp");
		maps.put("apk", "application/vnd.android.package-archive");
		maps.put("asf", "video/x-ms-asf");
		maps.put("avi", "video/x-msvideo");
		maps.put("bin", "application/octet-stream");
		maps.put("bmp", "image/bmp");
		maps.put("c", "text/plain");
		maps.put("class", "application/octet-stream");
		maps.put("conf", "text/plain");
		maps.put("cpp", "text/plain");
		maps.put("doc", "application/msword");
		maps.put("exe", "application/octet-stream");
		maps.put("gif", "image/gif");
		maps.put("gtar", "application/x-gtar");
		maps.put("gz", "application/x-gzip");
		maps.put("h", "text/plain");
		maps.put("htm", "text/html");
		maps.put("html", "text/html");
		maps.put("jar", "application/java-archive");
		maps.put("java", "text/plain");
		maps.put("jpeg", "image/jpeg");
		maps.put("jpg", "image/jpeg");
		maps.put("js", "application/x-javascript");
		maps.put("log", "text/plain");
		maps.put("m3u", "audio/x-mpegurl");
		maps.put("m4a", "audio/mp4a-latm");
		maps.put("m4b", "audio/mp4a-latm");
		maps.put("m4p", "audio/mp4a-latm");
		maps.put("m4u", "video/vnd.mpegurl");
		maps.put("m4v", "video/x-m4v");
		maps.put("mov", "video/quicktime");
		maps.put("mp2", "audio/x-mpeg");
		maps.put("mp3", "audio/x-mpeg");
		maps.put("mp4", "video/mp4");
		maps.put("mpc", "application/vnd.mpohun.certificate");
		maps.put("mpe", "video/mpeg");
		maps.put("mpeg", "video/mpeg");
		maps.put("mpg", "video/mpeg");
		maps.put("mpg4", "video/mp4");
		maps.put("mpga", "audio/mpeg");
		maps.put("msg", "application/vnd.ms-outlook");
		maps.put("ogg", "audio/ogg");
		maps.put("pdf", "application/pdf");
		maps.put("png", "image/png");
		maps.put("pps", "application/vnd.ms-powerpoint");
		maps.put("ppt", "application/vnd.ms-powerpoint");
		maps.put("prop", "text/plain");
		maps.put("rar", "application/x-rar-compressed");
		maps.put("rc", "text/plain");
		maps.put("rmvb", "audio/x-pn-realaudio");
		maps.put("rtf", "application/rtf");
		maps.put("sh", "text/plain");
		maps.put("tar", "application/x-tar");
		maps.put("tgz", "application/x-compressed");
		maps.put("txt", "text/plain");
		maps.put("wav", "audio/x-wav");
		maps.put("wma", "audio/x-ms-wma");
		maps.put("wmv", "video/x-ms-wmv");
		maps.put("wps", "application/vnd.ms-works");
		maps.put("xml", "text/plain");
		maps.put("z", "application/x-compress");
		maps.put("zip", "application/zip");
		maps.put("", "*/*");
	}
	public static String getMimetype(String filename){
		if(filename == null)
			return "*/*";
		String[] split = filename.split("\\.");
		if(split.length > 1){
			String ext = split[split.length - 1];
			if(maps.get(ext)!=null)
				return maps.get(ext);
		}
		return "*/*";
	}
	public static void openFile(File file,String type,Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		context.startActivity(intent);
	}
}
