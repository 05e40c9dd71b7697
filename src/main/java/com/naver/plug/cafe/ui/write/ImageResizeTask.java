/*
 * Downscales an image so that its longer side is at most 1280 pixels, applies its EXIF rotation,
 * and writes it as a JPEG into a Glide cache directory, then hands the new file URI to a listener.
 * resizeImage is the entry point: it can pass GIFs through untouched, shows a progress indicator
 * keyed by a random tag, and runs the task on AsyncTask's thread pool with a listener that
 * dismisses the indicator after delivery. Decoding reads the bounds first, subsamples by a power
 * of two, then scales to the exact size. Any failure delivers the input URI unchanged, and
 * cleanTempFilesInBackground deletes the .jpeg files that resizing leaves behind.
 */
package com.naver.plug.cafe.ui.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.cafe.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

@SuppressLint("StaticFieldLeak")
public class ImageResizeTask extends AsyncTask<Uri, Void, Uri> {

	static final Logger LOG = Logger.getLogger(ImageResizeTask.class.getSimpleName());

	/**
	 * Limit in pixels on the longer side of the output.
	 */
	public static final int MAX_IMAGE_SIZE = 1280;
	/**
	 * JPEG quality used by the three-argument resizeImage.
	 */
	private static final int JPEG_QUALITY = 90;
	private Context context;
	private OnUriReadyListener listener;
	private int quality;

	private ImageResizeTask(Context context, int quality) {
		this.context = context;
		this.quality = quality;
	}

	/**
	 * Example: a 4000x3000 source with a 1280x960 target has halves 2000 and 1500; sample 1 passes
	 * the loop test, sample 2 gives 1000 and 750, which fails, so the result is 2 and decoding
	 * yields 2000x1500.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	/**
	 * Maps only the 90, 180 and 270 orientation tags to degrees; mirrored or undefined
	 * orientations and unreadable files give 0.
	 */
	private int getExifRotation(String filePath) {
		int exifOrientation = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			LOG.logException(e);
			return 0;
		}

		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	public static void cleanTempFilesInBackground(Context context) {
		if (context == null) {
			return;
		}

		// Runs on a plain thread so the directory scan stays off the caller's thread.
		new Thread(TempCleanupRunnable.create(context)).start();
	}

	public static void resizeImage(Context context, Uri image, OnUriReadyListener listener) {
		resizeImage(context, image, listener, JPEG_QUALITY, true);
	}

	public static void resizeImage(Context context, Uri image, OnUriReadyListener listener, int quality, boolean exceptGif) {
		if (image == null || listener == null) {
			return;
		}

		// GIFs are returned unchanged and synchronously, with no progress indicator, because
		// re-encoding them as JPEG would drop any animation.
		if (exceptGif && isGif(context, image)) {
			listener.onReady(image);
			return;
		}

		// A random tag ties this indicator to its own dismiss call, so concurrent resizes do not
		// dismiss each other's indicators.
		String tag = UUID.randomUUID().toString();

		ProgressIndicator.show(tag);
		ImageResizeTask task = new ImageResizeTask(context, quality);
		task.setListener(ProgressClearingListener.wrap(listener, tag));
		// The shared thread pool lets several images resize in parallel.
		task.executeOnExecutor(THREAD_POOL_EXECUTOR, image);
	}

	private void setListener(OnUriReadyListener listener) {
		this.listener = listener;
	}

	private void saveBitmap(String filename, Bitmap bitmap, int quality) {
		File file;
		OutputStream out = null;

		if (bitmap == null) {
			return;
		}

		file = new File(filename);
		try {
			// createNewFile returns false when a file of that name already exists, and nothing is
			// written in that case; the random UUID names make this unlikely.
			if (file.createNewFile()) {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} else {
				return;
			}

		} catch (Exception e) {
			LOG.logException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.logException(e);
				}
			}
		}
	}

	/**
	 * Checks the content resolver's MIME type first, then falls back to a case-insensitive .gif
	 * suffix on the path.
	 */
	public static boolean isGif(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}

		if (MIME_IMAGE_GIF.equals(getMimeType(context, uri))) {
			return true;
		}

		String path = uri.getPath();
		return path != null && path.toLowerCase().endsWith(".gif");
	}

	public static File getTempDir(Context context) {
		return Glide.getPhotoCacheDir(context, "write_temporary_images_disk_cache");
	}

	private static final String MIME_IMAGE_GIF = "image/gif";

	private static String getMimeType(Context context, Uri uri) {
		Cursor cursor = null;
		String mime = null;

		try {
			// Queries only the MIME_TYPE column; a URI that the resolver cannot answer yields
			// null.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.MIME_TYPE}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				mime = cursor.getString(0);
			}
		} catch (Exception e) {
			LOG.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mime;
	}

	protected Uri decodeAndResize(Uri... images) {
		Uri input = images[0];
		File inputFile = null;
		Bitmap bitmap;

		try {
			if (TextUtils.equals(input.getScheme(), "file")) {
				inputFile = new File(input.getPath());
				if (!inputFile.exists()) {
					throw new FileNotFoundException();
				}
			} else {
				inputFile = Glide.with(context).load(input).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(inputFile.getPath(), options);

			int targetWidth, targetHeight;
			// Keeps the aspect ratio: a 3000x4000 portrait gives height 1280 and width
			// 3000*1280/4000 = 960. Square images take the else branch, and images below the limit
			// keep their size.
			if (options.outWidth > options.outHeight) {
				targetWidth = Math.min(options.outWidth, MAX_IMAGE_SIZE);
				targetHeight = (options.outHeight * targetWidth) / options.outWidth;
			} else {
				targetHeight = Math.min(options.outHeight, MAX_IMAGE_SIZE);
				targetWidth = (options.outWidth * targetHeight) / options.outHeight;
			}

			options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
			options.inJustDecodeBounds = false;

			// If the file cannot be decoded, the null bitmap makes the next line throw, and the
			// catch delivers the input URI.
			bitmap = BitmapFactory.decodeFile(inputFile.getPath(), options);

			// Power-of-two subsampling can leave the width above the limit, so the bitmap is
			// scaled to the exact target. Either side above the limit is scaled.
			if (bitmap.getWidth() > MAX_IMAGE_SIZE || bitmap.getHeight() > MAX_IMAGE_SIZE) {
				bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
			}

			// Rotation is read from the source file, because the decoded bitmap carries no EXIF
			// data.
			int rotation = getExifRotation(inputFile.getPath());

			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation);
				// filter=true smooths the rotated pixels; width and height swap for 90 and 270
				// degrees.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			// Random .jpeg names in the temp directory are what TempCleanupRunnable later matches
			// and deletes.
			String outputFileName = getTempDir(context) + "/" + UUID.randomUUID().toString() + ".jpeg";
			saveBitmap(outputFileName, bitmap, quality);
			return UriUtils.parse("file://" + outputFileName);
		} catch (Exception e) {
			LOG.logException(e);
			// On any error the listener still receives a URI, the original one.
			return input;
		}
	}

	protected void deliverResult(Uri uri) {
		listener.onReady(uri);
	}

	@Override
	protected Uri doInBackground(Uri... images) {
		return decodeAndResize(images);
	}

	@Override
	protected void onPostExecute(Uri uri) {
		// AsyncTask calls this on the main thread; the listener here is the
		// ProgressClearingListener set by resizeImage.
		deliverResult(uri);
	}

	public interface OnUriReadyListener {
		void onReady(Uri uri);
	}

}
