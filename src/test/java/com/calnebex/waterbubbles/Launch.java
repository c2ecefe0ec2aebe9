/*
 * Starts every launcher activity the manifest declares, exactly three, as from its launcher entry.
 * Each game view's surface comes up through its holder callbacks, which starts the game loop
 * thread. The window, a directly drawn game frame and the ads2 view are drawn onto one bitmap and
 * saved. The wallpaper engine is then driven by hand on a BitmapSurface, and the test waits for
 * posted frames before stopping it and saving the bitmap.
 */
package com.calnebex.waterbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import com.calnebex.waterbubbles.classic.GameView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * The start: Robolectric stands in for Android. Each launcher activity of the manifest starts as
 * from its launcher entry, its game view's surface comes up at the window's size, and what the
 * screen shows goes to target/screens/<Activity>.png; then the live wallpaper's engine draws a
 * frame on a 480x800 surface, saved as target/screens/LiveWallpaperService.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launch {

	/** A surface that draws on a bitmap, and counts the frames posted. */
	static class BitmapSurface extends FakeSurfaceHolder {
		/**
		 * 480×800 matches the size passed to onSurfaceChanged below.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		/**
		 * Released once per posted frame, so the test can wait for a given number of frames.
		 */
		final Semaphore posted = new Semaphore(0);

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Every frame draws onto the same bitmap, so it ends up holding the latest one.
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.release();
		}
	}

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> starts = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(3, starts.size());
		for (ResolveInfo start : starts) {
			Class<? extends Activity> type = Class.forName(start.activityInfo.name).asSubclass(Activity.class);
			// The intent names the resolved component, as a tap on that launcher entry would.
			Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(start.activityInfo.packageName, start.activityInfo.name)).setup().get();
			GameView game = activity.findViewById(R.id.game);
			FakeSurfaceHolder holder = shadowOf(game).getFakeSurfaceHolder();
			// Calls every registered callback, GameView's among them, which starts the game loop
			// thread.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
			// Uses the laid-out view's size, so the bubble diameter comes out as width/8.
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, game.getWidth(), game.getHeight());
			View window = activity.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			window.draw(canvas);
			int[] at = new int[2];
			game.getLocationInWindow(at);
			// Moves the origin to the game view's top left, so doDraw's coordinates land where the
			// view sits.
			canvas.translate(at[0], at[1]);
			// This holder is the loop's mSurfaceHolder, so the direct doDraw cannot overlap a
			// frame of the running loop.
			synchronized (holder) {
				game.getThread().doDraw(canvas);
			}
			activity.findViewById(R.id.ads2).draw(canvas);
			save(screen, type.getSimpleName());
			// the first cell of the top row holds a bubble over the background
			assertNotEquals(screen.getPixel(at[0] + game.getWidth() / 16, at[1] + game.getWidth() / 16), screen.getPixel(at[0] + 2, at[1] + game.getHeight() / 2));
			// surfaceDestroyed joins the loop thread, so no loop is left running when the next
			// activity starts.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		}

		BitmapSurface surface = new BitmapSurface();
		WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// Waits up to 5 s for 3 posted frames; the result is not checked, so fewer frames still
		// lead to a saved bitmap.
		surface.posted.tryAcquire(3, 5, TimeUnit.SECONDS);
		engine.onVisibilityChanged(false);
		// Stops the painting and waits for its thread, so the bitmap is not drawn on while it is
		// saved.
		engine.onSurfaceDestroyed(surface);
		save(surface.bitmap, "LiveWallpaperService");
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		File screens = new File("target/screens");
		screens.mkdirs();
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
