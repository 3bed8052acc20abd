/*
 * Keeps a list of files whose positions are the ids of the Uris it hands out. call appends its
 * argument path whatever the method name, and answers with EXTERNAL_CONTENT_URI plus the new
 * index, so the first file gets id 0 and a path added twice gets two ids. openFile and delete turn
 * a Uri back into its file through that index. Query, insert and update do nothing.
 */
package com.norlero.funnycamera;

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

/**
 * Android's part in the tests: a stand-in for the media provider, authority "media". Its
 * "scan_file" call gives the file a content Uri; opening and deleting that Uri act on the file.
 */
public class MediaProviderStandIn extends ContentProvider {
	private final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * call and file are synchronized on the provider, so a test holding its monitor keeps the scan
	 * from answering.
	 */
	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		files.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return file(uri).delete() ? 1 : 0;
	}

	/**
	 * An id past the end of the list makes get throw IndexOutOfBoundsException.
	 */
	private synchronized File file(Uri uri) {
		return files.get((int) ContentUris.parseId(uri));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
