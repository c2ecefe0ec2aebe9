/*
 * These tests check the live wallpaper by driving a LiveWallpaperService engine through its
 * lifecycle under Robolectric, with native graphics, against a Launch.BitmapSurface. Each frame
 * the engine posts releases a permit on surface.posted, so the tests count frames by draining or
 * waiting on those permits. Frames are painted into surface.bitmap, where they can be sampled. The
 * physics test does not use the engine. It builds a LiveWallpaperPainting directly and reaches its
 * private updatePhysics, x, y, vx and currentTime by reflection, so it can set positions and time
 * by hand.
 */
package com.calnebex.waterbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The live wallpaper's engine and its painting thread, on a surface that draws on a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	private Launch.BitmapSurface surface;
	private WallpaperService.Engine engine;

	@Before
	public void setUp() {
		surface = new Launch.BitmapSurface();
		engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		// The engine gets its calls in lifecycle order: create, surface created, then size. The
		// later numbers rest on the 480x800 size, such as the bubble size of 480 / 6 = 80.
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 480, 800);
	}

	/**
	 * Drains first so that frames posted before the window are not counted. The second drain
	 * returns how many frames landed during the sleep, so the count depends on timing.
	 */
	private int framesIn(long millis) throws InterruptedException {
		surface.posted.drainPermits();
		Thread.sleep(millis);
		return surface.posted.drainPermits();
	}

	@Test
	public void aFrameShowsTheBackgroundAndTheBubbles() throws Exception {
		engine.onVisibilityChanged(true);
		// Waits up to 5 s for three frames. The surface is then destroyed, which stops drawing
		// (see the last test), so the bitmap stays still while it is sampled.
		assertTrue(surface.posted.tryAcquire(3, 5, TimeUnit.SECONDS));
		engine.onSurfaceDestroyed(surface);
		Set<Integer> colours = new HashSet<Integer>();
		// Samples every fourth pixel on both axes, 120 x 200 = 24000 points.
		for (int y = 0; y < 800; y += 4)
			for (int x = 0; x < 480; x += 4) colours.add(surface.bitmap.getPixel(x, y));
		assertTrue(colours.contains(0xFF0A1E46));
		int bubbles = 0;
		// At least four of these eight bubble colours must show up among the samples.
		for (int colour : new int[] { 0xFFDC1E1E, 0xFF1EA028, 0xFF1E50E6, 0xFFF0D214, 0xFFA028C8, 0xFFFA820A, 0xFF14C8D2, 0xFFF0F0F0 })
			if (colours.contains(colour)) bubbles++;
		assertTrue(bubbles >= 4);
	}

	@Test
	public void bubblesMoveByTheElapsedTimeAndBounceOffTheEdges() throws Exception {
		LiveWallpaperPainting painting = new LiveWallpaperPainting(surface, RuntimeEnvironment.getApplication());
		painting.setSurfaceSize(480, 800);
		Method update = LiveWallpaperPainting.class.getDeclaredMethod("updatePhysics");
		update.setAccessible(true);
		// This first call comes before x, y and vx are read. The arrays are read only after it.
		update.invoke(painting);
		float[] x = field(painting, "x"), y = field(painting, "y"), vx = field(painting, "vx");
		for (int i = 0; i < x.length; i++) {
			x[i] = 200;
			y[i] = 300;
		}
		// Bubble 0 is put one pixel from the left edge and given a leftward speed. The others sit
		// at (200, 300).
		x[0] = 1;
		vx[0] = -100;
		// Copied before the step, because vx is the painting's own array and the step changes it
		// in place.
		float[] speeds = vx.clone();
		Field currentTime = LiveWallpaperPainting.class.getDeclaredField("currentTime");
		currentTime.setAccessible(true);
		// The expected values take this as a 0.1 s step. Bubble 0 would reach 1 - 100 * 0.1 = -9,
		// so it is expected reflected to 9 with vx turned to +100. The others just move by vx *
		// 0.1.
		currentTime.setLong(painting, 100);
		update.invoke(painting);
		assertEquals(9, x[0], 0.001);
		assertEquals(100, vx[0], 0.001);
		for (int i = 1; i < x.length; i++) assertEquals(200 + speeds[i] * 0.1f, x[i], 0.001);
		// A step of about 100 s. However many bounces that takes, every bubble must end inside the
		// surface less its size: x in 0..400 and y in 0..720.
		currentTime.setLong(painting, 100000);
		update.invoke(painting);
		float size = 480 / 6f;
		for (int i = 0; i < x.length; i++) {
			assertTrue(x[i] >= 0 && x[i] <= 480 - size);
			assertTrue(y[i] >= 0 && y[i] <= 800 - size);
		}
	}

	/**
	 * Field.get returns the painting's own array object, so writes through it change the
	 * painting's state.
	 */
	private static float[] field(Object painting, String name) throws Exception {
		Field field = LiveWallpaperPainting.class.getDeclaredField(name);
		field.setAccessible(true);
		return (float[]) field.get(painting);
	}

	@Test
	public void hiddenItStopsShownOrTouchedItDrawsAndItEndsWithTheSurface() throws Exception {
		engine.onVisibilityChanged(true);
		assertTrue(framesIn(200) > 1);
		engine.onVisibilityChanged(false);
		// The first window after hiding is thrown away, since a frame already under way may still
		// land in it.
		framesIn(200);
		assertEquals(0, framesIn(200));
		engine.onVisibilityChanged(true);
		assertTrue(framesIn(200) > 1);
		engine.onVisibilityChanged(false);
		framesIn(200);
		// A touch while hidden must still draw at least one frame.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(framesIn(200) > 0);
		engine.onSurfaceDestroyed(surface);
		assertEquals(0, framesIn(200));
	}
}
