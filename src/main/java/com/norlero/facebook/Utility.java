package com.norlero.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Facebook session shared by the app's screens, and the photo preparation for an upload.
 */
public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;

	/** The longest side that an uploaded photo keeps. */
	private static final int MAX_IMAGE_DIMENSION = 720;

	/**
	 * Reads the picture at photoUri, scales it down so that neither side exceeds
	 * MAX_IMAGE_DIMENSION, and returns it as JPEG bytes.
	 */
	public static byte[] scaleImage(Context context, Uri photoUri) throws IOException {
		Bitmap bitmap;
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		if (bitmap == null) {
			throw new IOException("Cannot read the picture " + photoUri);
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > MAX_IMAGE_DIMENSION) {
			float ratio = MAX_IMAGE_DIMENSION / (float) longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
					Math.round(bitmap.getHeight() * ratio), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
