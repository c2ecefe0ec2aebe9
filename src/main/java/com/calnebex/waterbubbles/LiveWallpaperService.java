/*
 * Gives each wallpaper engine a LiveWallpaperPainting built on that engine's surface holder, then
 * passes the engine's callbacks on to it. Visibility pauses or resumes painting. Surface creation
 * starts it. Size changes and touches pass straight through. Surface destruction stops it and
 * waits for it to end. The painting is only made in onCreate, so every later callback relies on
 * onCreate having run first.
 */
package com.calnebex.waterbubbles;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that Android's wallpaper picker starts: its engine runs a
 * LiveWallpaperPainting on the wallpaper's surface.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new BubblesEngine();
	}

	class BubblesEngine extends Engine {

		private LiveWallpaperPainting painting;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine gets no touch events, and doTouchEvent is never reached.
			setTouchEventsEnabled(true);
			painting = new LiveWallpaperPainting(surfaceHolder, LiveWallpaperService.this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				painting.resumePainting();
			} else {
				painting.pausePainting();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			painting.start();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			painting.setSurfaceSize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Asked again until the thread ends: a stop that comes while a frame is drawn, or
			// before run() has started, would otherwise be lost.
			while (painting.isAlive()) {
				painting.stopPainting();
				try {
					// Each wait lasts at most 50 ms, so the stop request is repeated until isAlive
					// turns false.
					painting.join(50);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			painting.doTouchEvent(event);
		}
	}
}
