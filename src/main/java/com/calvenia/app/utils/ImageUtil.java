/*
 * Turns a picked image's Uri into a readable file path, shrinks bitmaps by JPEG quality, and
 * writes bitmaps under external storage. getPath tries, in turn, the file scheme, the three
 * document providers, a plain content query, a stream copy into the cache folder and finally the
 * Uri's own path. All members are static and share no state.
 */
package com.calvenia.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	/** Folder (under the external-storage root) that the upload screens read saved bitmaps from. */
	public static final String IMAGE_DIR = "/calvenia/img/";
	/**
	 * 100 × 1024 = 102400 bytes, the size that comp's loop tries to get under.
	 */
	private static final int MAX_UPLOAD_BYTES = 100 * 1024;

	private ImageUtil() {
	}

	/**
	 * The file path of a picked image. Never null: a content the path of which cannot be found is
	 * copied into the cache folder and that copy's path is returned.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		// A file Uri's path is returned as is, without the existence check that later paths get.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return String.valueOf(uri.getPath());
		}
		String path = null;
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					// Only the "primary" volume is mapped. For example, "primary:Pictures/a.jpg"
					// becomes the storage root plus "/Pictures/a.jpg", and other volumes fall
					// through to the copy.
					String[] split = docId.split(":");
					if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
						path = Environment.getExternalStorageDirectory() + "/" + split[1];
					}
				} else if ("com.android.providers.downloads.documents".equals(authority)) {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					path = getDataColumn(context, contentUri, null, null);
				} else if ("com.android.providers.media.documents".equals(authority)) {
					String[] split = docId.split(":");
					// A media id such as "image:42" is looked up by _ID 42 among external images.
					if (split.length > 1) {
						path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
					}
				}
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				path = getDataColumn(context, uri, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A path that was found but does not exist on disk is also replaced by a cached copy.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			String copy = copyToCache(context, uri);
			if (copy != null) {
				path = copy;
			}
		}
		// The last resort when both the lookup and the copy failed. Only a null uri returns "".
		if (TextUtils.isEmpty(path)) {
			path = String.valueOf(uri.getPath());
		}
		return path;
	}

	/**
	 * Returns the _data column of the first matching row, or null. The cursor is closed in every
	 * path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The timestamp makes each pick a new file. It is named .jpg whatever the source
			// format.
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The path is returned only after every byte is copied. The streams are then closed in
			// finally.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A JPEG-recompressed copy, its quality lowered until it is under about 100 KB. Returns the
	 * given bitmap when it cannot be recompressed.
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Lowers quality by 10 at a time and stops at 10 even if still too large. If quality
			// 100 gives 250 KB, 90 gives 150 KB and 80 gives 95 KB, the loop ends at 80.
			while (baos.size() > MAX_UPLOAD_BYTES && quality > 10) {
				baos.reset();
				quality -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			byte[] bytes = baos.toByteArray();
			// Decoding the JPEG bytes gives a new bitmap that carries the compression loss. A
			// failed decode falls back to the input.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			return bitmap != null ? bitmap : image;
		} catch (Exception e) {
			e.printStackTrace();
			return image;
		}
	}

	/**
	 * Writes the bitmap as a JPEG to [external storage]/calvenia/img/fileName, creating the folders.
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, fileName));
			// Writes at quality 100 without going through comp, so the file size is not limited.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
