/*
 * Stand-in for the phone's media provider (authority "media") in the part the app meets: when the app hands
 * a camera app a file:// EXTRA_OUTPUT, Android has the file scanned (MediaStore.scanFile) and passes on the
 * content:// image uri it is filed under; other apps open that uri, which reaches the file.
 */
package com.garmevia.standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner extends ContentProvider {
	private final List<String> paths = new ArrayList<String>();

	/** The scan: files the path (once) and answers its image uri. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!paths.contains(path)) {
			paths.add(path);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path) + 1));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri) - 1)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
