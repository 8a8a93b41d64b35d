package be.obravia.smstiming.ui.registration.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The camera and gallery requests for the profile picture, their results as a Bitmap, and the
 * JPEG bytes that are uploaded.
 */
public class UserImageHelper {

	/**
	 * The camera hands its picture back as the "data" extra of the result.
	 */
	public static Intent getTakePictureIntent(Activity activity) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * The gallery hands back the chosen picture's address as the result's data.
	 */
	public static Intent getSelectPictureIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	public static Bitmap handleTakePictureResult(Intent data, Activity activity) {
		if (data == null || data.getExtras() == null) {
			return null;
		}
		return (Bitmap) data.getExtras().get("data");
	}

	/**
	 * Returns null when the picture cannot be read.
	 */
	public static Bitmap handleSelectPictureResult(Intent data, Activity activity) {
		if (data == null || data.getData() == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] convert(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
