/*
 * Decodes an image from a stream, saves it as a PNG under the SD card path and shows it in an
 * ImageView. BitmaptoViewTask runs getBitmap and saveBitmap in the background, then in onSuccess
 * shows either the decoded bitmap or the placeholder and tags the view "notnull" or "null" to
 * record which one it shows. getBitmap closes the stream it is given, so the caller gives up
 * ownership of the input stream.
 */
package com.garnonia.mo.client.commons.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.mo.client.plugin.navigation.Compant;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

@Instrumented
public class CompImageFetch {
	private static CompImageFetch instance = null;

	public static CompImageFetch getInstance() {
		if (instance == null) {
			instance = new CompImageFetch();
		}
		return instance;
	}

	public static Bitmap getBitmap(InputStream is) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		Bitmap bitmap = null;
		try {

			byte buffer[] = new byte[1024];
			byteArrayOutputStream = new ByteArrayOutputStream();
			int count = 0;
			// Reads in 1024-byte chunks until end of stream, so the whole image is held in memory
			// before decoding.
			while ((count = is.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, count);
			}
			byte[] data = byteArrayOutputStream.toByteArray();
			if (data != null) {
				// decodeByteArray gives null for empty or undecodable data, which the caller
				// treats as a failed load.
				bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, null);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(byteArrayOutputStream);
			// The input stream is closed here even though the caller opened it.
			closeStream(is);
		}
		return bitmap;
	}

	/**
	 * Closes the object only if it is one of the four handled types, and prints rather than throws
	 * any close failure; other objects are ignored.
	 */
	private static void closeStream(Object closeable) {
		if (null != closeable) {
			if (closeable instanceof InputStream) {
				InputStream is = (InputStream) closeable;
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (closeable instanceof OutputStream) {
				OutputStream os = (OutputStream) closeable;
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (closeable instanceof HttpURLConnection) {
				HttpURLConnection httpConnect = (HttpURLConnection) closeable;
				httpConnect.disconnect();
			} else if (closeable instanceof BufferedReader) {
				BufferedReader reader = (BufferedReader) closeable;
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void saveBitmap(Bitmap bitmap, Compant compant) throws IOException {
		// The picture name is appended to the SD card path with no separator added in between.
		String iconPath = CommFileUtil.getSDCardPath() + compant.getSub_picName();
		File appIcon = new File(iconPath);
		// An existing file is deleted first so the new PNG replaces it.
		if (appIcon.exists()) {
			appIcon.delete();
		}
		FileOutputStream out = new FileOutputStream(appIcon);
		try {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
	private static class BitmaptoViewTask extends MoAsyncTask<String, Void, Bitmap> {

		private InputStream inputStream;
		private ImageView imageView;
		private Bitmap loadingBitmap;
		private Compant compant;

		public BitmaptoViewTask(Tracker tracker, InputStream inputStream, ImageView imageView, Bitmap bm,
				Compant compant) {
			super(tracker);
			this.inputStream = inputStream;
			this.imageView = imageView;
			this.loadingBitmap = bm;
			this.compant = compant;
		}

		@Override
		protected Bitmap doInBackground(String... path) {

			Bitmap bitmap = null;
			try {
				bitmap = getBitmap(inputStream);
				if (bitmap != null) {
					// A failed save sets the result to null, so the view shows the placeholder
					// even though decoding worked.
					saveBitmap(bitmap, compant);
				}
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onSuccess(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setTag("notnull");
			} else {
				imageView.setImageBitmap(loadingBitmap);
				imageView.setTag("null");
			}
		}
	}
}
