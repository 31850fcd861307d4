package scm.android.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.IOException;

import scm.android.utilities.Common;

/**
 * Shows a stored photo as a thumbnail, decoded at a reduced size.
 */
public class ImageLoader {

	private static final int THUMBNAIL_SIZE = 100;

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String filePath, ImageView imageView) {
		int size = (int) (THUMBNAIL_SIZE * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = null;
		try {
			bitmap = Common.decodeSampledBitmapFromResource(filePath, size, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file leaves the view empty.
		imageView.setImageBitmap(bitmap);
	}
}
