/*
 * Runs a bubble shooter on a SurfaceView. The view registers itself as its holder's callback,
 * builds a GameThread in its constructor, and passes it the surface's life, size and touches. The
 * loop locks the canvas, advances physics by the elapsed uptime and draws. This happens inside
 * synchronized(mSurfaceHolder), and touches, saves, restores and new games take the same lock, so
 * the board is changed by one thread at a time. All game state lives in the thread, and mode
 * changes go out through the optional Handler. Subclasses change board making, physics, state
 * handling and bitmaps by overriding the protected hooks.
 */
package com.calnebex.waterbubbles.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnebex.waterbubbles.ClassicActivity;
import com.calnebex.waterbubbles.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The game's surface. Its GameThread holds the game, runs the loop and draws; the view hands it
 * the surface's life, its size and the touches.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The game's states. Each change is sent to the activity's handler: running as message 0,
	 * paused as 1, won and lost both as 2.
	 */
	public static final int STATE_RUNNING = 0, STATE_PAUSE = 1, STATE_WIN = 2, STATE_LOSE = 3;
	/** Cells of an even row; odd rows hold one fewer, shifted by half a bubble. */
	public static final int COLS = 8;
	/** A bubble at rest on this row, the 13th, loses the level. */
	public static final int LIMIT_ROW = 12;
	/**
	 * Row 12 is the last row a bubble can occupy, because a bubble resting there ends the level.
	 */
	public static final int ROWS = LIMIT_ROW + 1;
	/**
	 * nextGame and checkEnd cap mLevel here, so winning this level plays it again.
	 */
	public static final int LAST_LEVEL = 1213;

	protected GameThread thread;
	/** What runs the thread's loop: the thread itself, then a new one each time the surface comes back. */
	private Thread mRunner;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// This overridable call runs before a subclass's own fields are set, so subclass threads
		// must not depend on them.
		thread = createThread(getHolder(), context);
		setFocusable(true);
	}

	protected GameThread createThread(SurfaceHolder holder, Context context) {
		return new GameThread(holder, context, "level-classic");
	}

	public GameThread getThread() {
		return thread;
	}

	public void setHandler(Handler handler) {
		// Until this is set, setState sends nothing. The constructor's startGame sends nothing
		// anyway, because the mode is already STATE_RUNNING.
		thread.mHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.doTouch(event);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so after the first surface the same GameThread runs
		// as the Runnable of a new Thread, with all its game state kept.
		mRunner = thread.getState() == Thread.State.NEW ? thread : new Thread(thread);
		// Set before start; otherwise run() could see mRun false and leave at once after a
		// previous surfaceDestroyed.
		thread.setRunning(true);
		mRunner.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setRunning(false);
		// mRunner is null when no surface was ever created, so there is nothing to join. The join
		// is retried through interrupts until the loop has seen mRun false and returned.
		boolean retry = mRunner != null;
		while (retry) {
			try {
				mRunner.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/** Ends the thread and lets go of its bitmaps. */
	public void cleanUp() {
		// Joining first means no later frame runs doDraw, which would call loadBitmaps again after
		// they are freed.
		surfaceDestroyed(getHolder());
		thread.freeBitmaps();
	}

	public static class GameThread extends Thread {

		/** The flying bubble's speed, in bubble diameters a second. */
		private static final float SPEED = 12;
		/**
		 * Vertical distance between row centres, in diameters: sqrt(3)/2 ≈ 0.866, the spacing of
		 * touching circles in offset rows.
		 */
		private static final float ROW_STEP = (float) Math.sqrt(3) / 2;

		protected final SurfaceHolder mSurfaceHolder;
		protected final Context mContext;
		protected final Random mRandom = new Random();
		private final LevelManager mLevelManager = new LevelManager(0);
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		protected Handler mHandler;
		/**
		 * Written from the UI thread through setRunning and read by run() on the loop thread,
		 * hence volatile.
		 */
		private volatile boolean mRun;
		private long mLastTime;

		protected int mMode = STATE_RUNNING;
		protected int mLevel, mScore;
		/** mBoard[row][col] is 0 (empty) or a colour 1..8. */
		protected int[][] mBoard;
		/** 1 while the board has moved down an odd number of rows: then the even rows are short. */
		protected int mParity;
		/** The launcher's bubble, which flies when fired, and the one beside it. */
		protected int mCurrent, mNext;
		private boolean mFlying, mAiming;
		/** The flying bubble's centre, and the aim as a unit vector. */
		private float mX, mY, mAimX = 0, mAimY = -1, mDX, mDY;
		private int mWidth, mHeight;
		private float mDiameter;
		protected Bitmap[] mBubbles;
		protected Bitmap mBackground;

		public GameThread(SurfaceHolder holder, Context context, String levelKey) {
			mSurfaceHolder = holder;
			mContext = context;
			// Starts at the level stored under the key, or level 0 when none is stored. Subclass
			// overrides of startGame and makeBoard already run here.
			startGame(PreferenceManager.getDefaultSharedPreferences(context).getInt(levelKey, 0));
		}

		@Override
		public void run() {
			// Set here so the first frame's elapsed time is measured from the loop's start, not
			// from construction.
			mLastTime = SystemClock.uptimeMillis();
			while (mRun) {
				Canvas c = null;
				try {
					// lockCanvas can return null before the surface is ready; physics still
					// advances then and only the drawing is skipped.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						long now = SystemClock.uptimeMillis();
						// Example: 20 ms since the last frame gives elapsed = 0.02 s.
						updatePhysics((now - mLastTime) / 1000.0);
						mLastTime = now;
						if (c != null) doDraw(c);
					}
				} finally {
					// In finally, so an exception from updatePhysics or doDraw still releases the
					// canvas.
					if (c != null) mSurfaceHolder.unlockCanvasAndPost(c);
				}
				try {
					// Caps the loop at about 60 frames a second; an interrupt only cuts the sleep
					// short.
					sleep(16);
				} catch (InterruptedException e) {
				}
			}
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
				mWidth = width;
				mHeight = height;
				// The board is always COLS bubbles wide, so the width sets the bubble size: 480 px
				// gives 60 px bubbles.
				mDiameter = width / (float) COLS;
			}
		}

		public void pause() {
			synchronized (mSurfaceHolder) {
				// Only a running game pauses; a won or lost message stays.
				if (mMode == STATE_RUNNING) setState(STATE_PAUSE);
			}
		}

		public int getCurrentLevelIndex() {
			return mLevel;
		}

		/** Plays the current level again from the start, with score 0. */
		public void newGame() {
			startGame(mLevel);
		}

		public void nextGame() {
			startGame(Math.min(mLevel + 1, LAST_LEVEL));
		}

		public void startGame(int level) {
			synchronized (mSurfaceHolder) {
				mLevel = level;
				mScore = 0;
				mParity = 0;
				mFlying = false;
				// mParity is reset before makeBoard, because the boards it builds treat row 0 as a
				// full row.
				mBoard = makeBoard(level);
				// Both are drawn from the colours on the new board.
				mCurrent = randomColour();
				mNext = randomColour();
				// Going back to running after a win, loss or pause sends message 0; starting while
				// already running sends nothing.
				setState(STATE_RUNNING);
			}
		}

		protected int[][] makeBoard(int level) {
			return mLevelManager.getLevel(level);
		}

		/** Sends the new state to the handler, once, and only where one is set. */
		protected void setState(int mode) {
			if (mode == mMode) return;
			mMode = mode;
			// Example: STATE_LOSE 3 gives min(3, 2) = 2.
			if (mHandler != null) mHandler.sendEmptyMessage(Math.min(mode, STATE_WIN));
		}

		public void saveState(Bundle map) {
			synchronized (mSurfaceHolder) {
				// Six values (mode, level, score, parity, current, next), then the board row by
				// row: 6 + 13 × 8 = 110 ints.
				int[] state = new int[6 + ROWS * COLS];
				state[0] = mMode;
				state[1] = mLevel;
				state[2] = mScore;
				state[3] = mParity;
				state[4] = mCurrent;
				state[5] = mNext;
				for (int row = 0; row < ROWS; row++) System.arraycopy(mBoard[row], 0, state, 6 + row * COLS, COLS);
				map.putIntArray("game-state", state);
			}
		}

		public void restoreState(Bundle map) {
			// The bundle must hold a "game-state" array written by saveState. mBoard must already
			// be ROWS × COLS, which the constructor's startGame ensures.
			int[] state = map.getIntArray("game-state");
			synchronized (mSurfaceHolder) {
				mMode = state[0];
				mLevel = state[1];
				mScore = state[2];
				mParity = state[3];
				mCurrent = state[4];
				mNext = state[5];
				for (int row = 0; row < ROWS; row++) System.arraycopy(state, 6 + row * COLS, mBoard[row], 0, COLS);
				// A bubble in flight is not saved. mCurrent still holds its colour, so after a
				// restore it waits in the launcher again.
				mFlying = false;
			}
		}

		/**
		 * While running, a touch above the launcher aims there and lifting the finger fires.
		 * Otherwise lifting it goes on: a pause resumes, a won or lost level starts (after a win
		 * mLevel is already the next one).
		 */
		public boolean doTouch(MotionEvent event) {
			synchronized (mSurfaceHolder) {
				boolean up = event.getAction() == MotionEvent.ACTION_UP;
				if (mMode != STATE_RUNNING) {
					// Outside play, anything but a lift is ignored.
					if (up && mMode == STATE_PAUSE) setState(STATE_RUNNING);
					else if (up) startGame(mLevel);
					return true;
				}
				float dx = event.getX() - launcherX(), dy = event.getY() - launcherY();
				// Only touches above the launcher's centre change the aim, so a shot never heads
				// downward. Lower touches keep the last aim. Since dy is below zero, length is
				// never zero.
				if (dy < 0) {
					float length = (float) Math.hypot(dx, dy);
					mAimX = dx / length;
					mAimY = dy / length;
					mAiming = true;
				}
				// Fires only if some touch in this gesture aimed and no bubble is already flying;
				// a tap below the launcher fires nothing.
				if (up && mAiming && !mFlying) {
					mFlying = true;
					mX = launcherX();
					mY = launcherY();
					mDX = mAimX;
					mDY = mAimY;
				}
				if (up) mAiming = false;
			}
			return true;
		}

		/** Moves the flying bubble by the elapsed seconds, in steps of at most a quarter bubble. */
		public void updatePhysics(double elapsed) {
			if (mMode != STATE_RUNNING || !mFlying) return;
			// Example: with 60 px bubbles and 16 ms, the bubble moves 12 × 60 × 0.016 = 11.52 px,
			// which is ceil(11.52 / 15) = 1 step.
			double distance = SPEED * mDiameter * elapsed;
			// Short steps keep a long frame from carrying the bubble past a bubble or a wall in
			// one jump.
			int steps = (int) Math.ceil(distance / (mDiameter / 4));
			// Stops as soon as land() clears mFlying, and the rest of this frame's distance is
			// dropped.
			for (int i = 0; i < steps && mFlying; i++) {
				mX += mDX * distance / steps;
				mY += mDY * distance / steps;
				float radius = mDiameter / 2;
				if (mX < radius || mX > mWidth - radius) {
					// Mirrors the overshoot back inside. With radius 30, mX 25 becomes 35 and the
					// horizontal direction flips.
					mX = mX < radius ? 2 * radius - mX : 2 * (mWidth - radius) - mX;
					mDX = -mDX;
				}
				// Reaching the ceiling also lands the bubble, in the nearest empty cell.
				if (mY <= radius || touchesBubble()) land();
			}
		}

		private boolean touchesBubble() {
			for (int row = 0; row < ROWS; row++)
				for (int col = 0; col < cols(row); col++)
					if (mBoard[row][col] != 0
							&& Math.hypot(cellX(row, col) - mX, cellY(row) - mY) < mDiameter * 0.9) return true;
			return false;
		}

		/** The flying bubble takes the nearest empty cell; a group of three or more pops. */
		private void land() {
			mFlying = false;
			int landRow = 0, landCol = 0;
			double best = Double.MAX_VALUE;
			for (int row = 0; row < ROWS; row++)
				for (int col = 0; col < cols(row); col++) {
					double d = Math.hypot(cellX(row, col) - mX, cellY(row) - mY);
					if (mBoard[row][col] == 0 && d < best) {
						best = d;
						landRow = row;
						landCol = col;
					}
				}
			mBoard[landRow][landCol] = mCurrent;
			boolean[][] group = new boolean[ROWS][COLS];
			// The landed bubble counts in its own group, so it and two touching bubbles of its
			// colour are enough to pop.
			int size = flood(group, landRow, landCol, mCurrent);
			if (size >= 3) {
				// Example: popping 4 scores 40; if 3 more bubbles then fall, they add 60.
				mScore += 10 * size;
				clear(group, true);
				// what no longer hangs from the ceiling falls
				boolean[][] hanging = new boolean[ROWS][COLS];
				// Colour 0 lets the fill pass through any colour, so every bubble linked to a
				// row-0 cell is marked and every unmarked one is cleared.
				for (int col = 0; col < COLS; col++) flood(hanging, 0, col, 0);
				mScore += 20 * clear(hanging, false);
			}
			// mNext may be a colour that has just vanished; then a colour still present is drawn
			// instead, or 0 on an empty board.
			mCurrent = colours().contains(mNext) ? mNext : randomColour();
			mNext = randomColour();
			// An emptied board is tested first, so it wins even though nothing is checked on the
			// limit row.
			checkEnd();
		}

		/**
		 * Marks the bubbles joined to (row, col) through bubbles of the colour, or of any colour
		 * for colour 0, and counts them.
		 */
		private int flood(boolean[][] marks, int row, int col, int colour) {
			// The marks stop each cell being counted twice. Recursion is at most ROWS × COLS = 104
			// cells deep.
			if (row < 0 || row >= ROWS || col < 0 || col >= cols(row) || marks[row][col]
					|| mBoard[row][col] == 0 || (colour != 0 && mBoard[row][col] != colour)) return 0;
			marks[row][col] = true;
			int count = 1 + flood(marks, row, col - 1, colour) + flood(marks, row, col + 1, colour);
			// A short row sits half a bubble to the right, so its cell col touches cells col and
			// col+1 of the rows around it. A full row's cell col touches cells col−1 and col.
			int shift = isShort(row) ? 1 : -1;
			for (int next = row - 1; next <= row + 1; next += 2)
				count += flood(marks, next, col, colour) + flood(marks, next, col + shift, colour);
			return count;
		}

		/** Empties each bubble whose mark is the one given, and counts them. */
		private int clear(boolean[][] marks, boolean mark) {
			int count = 0;
			for (int row = 0; row < ROWS; row++)
				for (int col = 0; col < COLS; col++)
					if (mBoard[row][col] != 0 && marks[row][col] == mark) {
						mBoard[row][col] = 0;
						count++;
					}
			return count;
		}

		/** An empty board wins and goes on to the next level; a bubble on the limit row loses. */
		protected void checkEnd() {
			if (colours().isEmpty()) {
				mLevel = Math.min(mLevel + 1, LAST_LEVEL);
				setState(STATE_WIN);
				return;
			}
			for (int col = 0; col < COLS; col++)
				if (mBoard[LIMIT_ROW][col] != 0) setState(STATE_LOSE);
		}

		/** The colours on the board, each once. */
		private List<Integer> colours() {
			List<Integer> colours = new ArrayList<Integer>();
			for (int[] row : mBoard)
				for (int cell : row)
					if (cell != 0 && !colours.contains(cell)) colours.add(cell);
			return colours;
		}

		private int randomColour() {
			List<Integer> colours = colours();
			return colours.isEmpty() ? 0 : colours.get(mRandom.nextInt(colours.size()));
		}

		private boolean isShort(int row) {
			// With mParity 0 the odd rows are short; after one scroll the even rows are.
			return ((row + mParity) & 1) == 1;
		}

		protected int cols(int row) {
			return isShort(row) ? COLS - 1 : COLS;
		}

		private float cellX(int row, int col) {
			// Full rows start half a bubble in and short rows a whole bubble in, so a short row's
			// cells sit between the cells of the rows around it.
			return mDiameter * (col + (isShort(row) ? 1f : 0.5f));
		}

		private float cellY(int row) {
			return mDiameter * (0.5f + row * ROW_STEP);
		}

		private float launcherX() {
			return mWidth / 2f;
		}

		private float launcherY() {
			// The launcher sits mid-width, one diameter above the bottom edge.
			return mHeight - mDiameter;
		}

		/** In ClassicActivity the view draws with the bitmaps the activity decodes. */
		protected void loadBitmaps() {
			// Only valid when the context is a ClassicActivity; the arcade and challenge threads
			// override this method.
			ClassicActivity activity = (ClassicActivity) mContext;
			// Index 0 is null, so a colour 1..8 indexes its bitmap directly.
			mBubbles = new Bitmap[] { null, activity.bubble_1, activity.bubble_2, activity.bubble_3,
					activity.bubble_4, activity.bubble_5, activity.bubble_6, activity.bubble_7,
					activity.bubble_8 };
			mBackground = activity.background2;
		}

		void freeBitmaps() {
			synchronized (mSurfaceHolder) {
				// A second call, or one before any frame has loaded the bitmaps, does nothing.
				if (mBubbles == null) return;
				for (Bitmap bitmap : mBubbles)
					if (bitmap != null) bitmap.recycle();
				mBackground.recycle();
				// Set to null so that a later doDraw loads them again rather than drawing recycled
				// bitmaps.
				mBubbles = null;
				mBackground = null;
			}
		}

		/** Draws the frame: the board, the limit line, the launcher, and the level, score and state. */
		public void doDraw(Canvas canvas) {
			// Bitmaps are loaded on the first frame, and again after freeBitmaps.
			if (mBubbles == null) loadBitmaps();
			canvas.drawBitmap(mBackground, null, new RectF(0, 0, mWidth, mHeight), null);
			for (int row = 0; row < ROWS; row++)
				for (int col = 0; col < cols(row); col++)
					drawBubble(canvas, mBoard[row][col], cellX(row, col), cellY(row));
			float limit = cellY(LIMIT_ROW) - mDiameter / 2;
			mPaint.setColor(Color.RED);
			canvas.drawLine(0, limit, mWidth, limit, mPaint);
			mPaint.setColor(Color.WHITE);
			// An aim line two diameters long; mAim is a unit vector, so its length does not change
			// with the angle.
			canvas.drawLine(launcherX(), launcherY(), launcherX() + mAimX * 2 * mDiameter,
					launcherY() + mAimY * 2 * mDiameter, mPaint);
			if (mFlying) drawBubble(canvas, mCurrent, mX, mY);
			else drawBubble(canvas, mCurrent, launcherX(), launcherY());
			drawBubble(canvas, mNext, launcherX() - 2 * mDiameter, launcherY());
			// beside the launcher, under the limit line, clear of the banner at the bottom
			mPaint.setTextSize(mDiameter / 3);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			// mLevel starts at 0, so players see level 1 for index 0.
			canvas.drawText(mContext.getString(R.string.level) + " " + (mLevel + 1) + "   "
					+ mContext.getString(R.string.score) + " " + mScore, mWidth - mDiameter / 4, limit + mDiameter / 2, mPaint);
			if (mMode != STATE_RUNNING) {
				// Indexed by mMode; entry 0 is never read, since this runs only when not running.
				int[] texts = { 0, R.string.paused, R.string.won, R.string.lost };
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(mContext.getString(texts[mMode]), mWidth / 2f, mHeight / 2f, mPaint);
			}
		}

		private void drawBubble(Canvas canvas, int colour, float x, float y) {
			if (colour == 0) return;
			float radius = mDiameter / 2;
			canvas.drawBitmap(mBubbles[colour], null, new RectF(x - radius, y - radius, x + radius, y + radius), null);
		}
	}
}
