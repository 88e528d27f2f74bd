package com.garmevia.mobile.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoUtil {

	/**
	 * "time" (duration in ms), "width" and "height" of a video; a value is null when the file does
	 * not give it.
	 */
	public static HashMap<String, String> getVideoInfo(String path) {
		HashMap<String, String> info = new HashMap<String, String>();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			info.put("time", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			info.put("width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			info.put("height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			release(retriever);
		}
		return info;
	}

	/**
	 * A frame of the video, or null when none can be read.
	 */
	public static Bitmap getThumbnail(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			release(retriever);
		}
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a JPEG; nothing for a null bitmap.
	 */
	public static void saveFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "lat,lon" in decimal degrees from the photo's EXIF GPS tags; "" when it has none.
	 */
	public static String getJPEGPos2(File file) {
		return getPhotoLocInfo(file.getAbsolutePath());
	}

	public static String getPhotoLocInfo(String path) {
		try {
			float[] latLong = new float[2];
			if (new ExifInterface(path).getLatLong(latLong)) {
				return latLong[0] + "," + latLong[1];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
