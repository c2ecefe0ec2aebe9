package com.calnebex.waterbubbles;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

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

	}

	/**
	 * Updates any variables needed to draw on next canvas
	 */
	private void updatePhysics(){		
		 
	}
	
	public void doTouchEvent(MotionEvent event){ 
		wait=false;
		synchronized(this){
			this.notify();
		}
	}	
}
