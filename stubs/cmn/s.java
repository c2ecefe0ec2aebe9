/*
 * Each call starts its own thread. A stream the decoder cannot read is dropped, the same as a
 * failure.
 */
package cmn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the ad library's image loader: a(context, url, listener) loads the bitmap at url
 * off the main thread and hands it to the listener on the main thread. On a failure it hands
 * nothing on.
 */
public final class s {

	public static void a(Context context, final String url, final l listener) {
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								listener.a(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// nothing to hand on: the placeholder stays
				}
			}
		}.start();
	}
}
