package com.calnebex.waterbubbles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * Rendering thread, it does all animation and drawing
 */
public class LiveWallpaperPainting extends Thread{
	
	/**
	 * Holds information about run state
	 */
	private boolean 		run;
	/**
	 * Starts true, so after the first frame the thread blocks until resumePainting, setSurfaceSize
	 * or a touch wakes it.
	 */
	private boolean 		wait;
	/**
	 * This variable is holder for wallpaper drawing surface
	 */
	private SurfaceHolder 	surfaceHolder;
	/**
	 * Context
	 */
	private Context 		context;
	/**
	 * Variables which hold very important info about surface what we draw to
	 */
	private int 			width, height;
	/**
	 * Few stuff needed to compute physics and draw animation
	 */
	private long 			previousTime, currentTime;
	/**
	 * The bubbles that float over the background: their bitmaps, size, positions (top left) and
	 * speeds in pixels a second
	 */
	private Bitmap 			background;
	private Bitmap[] 		bubbles;
	private float 			size;
	private float[] 		x, y, vx, vy;
	
	/**
	 * Constructor of animation engine
	 * @param surfaceHolder
	 * @param context android context
	 */
	public LiveWallpaperPainting(SurfaceHolder surfaceHolder, Context context){
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		wait = true;
	}
	
	/**
	 * Run state of animation, flag
	 */
	public void pausePainting(){
		// Waking a waiting thread here makes it draw one more frame, after which it waits again
		// because wait is true.
		wait=true;
		synchronized(this){
			this.notify();
		}
	}
	
	/**
	 * Run state of animation, flag
	 */
	public void resumePainting(){
		wait=false;
		synchronized(this){
			this.notify();
		}
	}
	
	/**
	 * Run state of animation, flag
	 */
	public void stopPainting(){
		// Takes effect only once run() has started, since run() sets the flag to true on entry.
		run=false;
		synchronized(this){
			this.notify();
		}
	}
	
	/**
	 * Rendering thread code
	 */
	public void run() {
		Canvas c;
		
		run = true;
		c = null;
		while(run) {
	        try {
	            // lockCanvas can return null. The finally block unlocks only a real canvas, and it
	            // does so even if drawing throws.
	            c = surfaceHolder.lockCanvas(null);
	            synchronized (surfaceHolder) {
	            	//Rendering starts, first we compute physics and then
	            	//we draw everything
   	            	currentTime = System.currentTimeMillis();     	
	            	updatePhysics();
	            	doDraw(c);
	            	// Kept after updatePhysics so the next frame can measure elapsed time from it.
	            	previousTime = currentTime;
	            }
	        } finally {
	            if (c != null) {
	            	//Unlock canvas back
	                surfaceHolder.unlockCanvasAndPost(c);
	            }
	        }
	        synchronized (this){
		        // An if, not a loop: any notify, including from setSurfaceSize, wakes the thread
		        // for at least one frame.
		        if (wait ){
					try{
						wait();
					} catch(Exception e){	}
		        }
	        }
		}
	}

	/**
	 * Sets vars of surface(used to do positioning and collision detection
	 * @param width
	 * @param height
	 */
	public void setSurfaceSize(int width, int height) {
		// Notifies so a waiting thread redraws at the new size.
		this.width = width;
		this.height = height;
		synchronized(this){
			this.notify();
		}
	}
	
	/**
	 * Draws the current frame
	 * @param canvas
	 */
	private void doDraw(Canvas canvas) {
		if (canvas == null || bubbles == null) return;
		canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
		for (int i = 0; i < bubbles.length; i++) {
			canvas.drawBitmap(bubbles[i], null, new RectF(x[i], y[i], x[i] + size, y[i] + size), null);
		}
	}

	/**
	 * Updates any variables needed to draw on next canvas
	 */
	private void updatePhysics(){		
		if (width <= 0 || height <= 0) return;
		size = Math.min(width, height) / 6f;
		if (bubbles == null) {
			Resources res = context.getResources();
			int[] ids = { R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
					R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8 };
			Random random = new Random();
			background = BitmapFactory.decodeResource(res, R.drawable.bg_s);
			bubbles = new Bitmap[ids.length];
			x = new float[ids.length];
			y = new float[ids.length];
			vx = new float[ids.length];
			vy = new float[ids.length];
			for (int i = 0; i < ids.length; i++) {
				bubbles[i] = BitmapFactory.decodeResource(res, ids[i]);
				x[i] = random.nextFloat() * (width - size);
				y[i] = random.nextFloat() * (height - size);
				vx[i] = (random.nextFloat() - 0.5f) * size * 4;
				vy[i] = (random.nextFloat() - 0.5f) * size * 4;
			}
			return;
		}
		float elapsed = (currentTime - previousTime) / 1000f;
		for (int i = 0; i < bubbles.length; i++) {
			x[i] += vx[i] * elapsed;
			y[i] += vy[i] * elapsed;
			// Past an edge a bubble comes back as far as it went beyond it, turned round.
			while (x[i] < 0 || x[i] > width - size) {
				x[i] = x[i] < 0 ? -x[i] : 2 * (width - size) - x[i];
				vx[i] = -vx[i];
			}
			while (y[i] < 0 || y[i] > height - size) {
				y[i] = y[i] < 0 ? -y[i] : 2 * (height - size) - y[i];
				vy[i] = -vy[i];
			}
		}
	}
	
	public void doTouchEvent(MotionEvent event){ 
		wait=false;
		synchronized(this){
			this.notify();
		}
	}	
}
