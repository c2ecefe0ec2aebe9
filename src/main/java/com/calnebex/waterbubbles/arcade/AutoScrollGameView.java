/*
 * Reuses the classic GameView and GameThread, changing only how a board is made, the physics step
 * and how bitmaps are loaded. makeBoard fills the top START_ROWS rows with random colours.
 * updatePhysics adds the elapsed seconds to mScrollTime. Once that reaches scrollInterval(), it
 * pushes every row down one, flips mParity and fills a fresh top row. It then asks checkEnd
 * whether the board now reaches the limit row. The stored level is read under "level-auto" when
 * the thread is built.
 */
package com.calnebex.waterbubbles.arcade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.calnebex.waterbubbles.R;
import com.calnebex.waterbubbles.classic.GameView;
import com.calnebex.waterbubbles.classic.LevelManager;

/**
 * The arcade game: a level starts with some random top rows, and every few seconds (fewer at
 * higher levels) the board moves down one row and a new random row comes in at the top.
 */
public class AutoScrollGameView extends GameView {

	public AutoScrollGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GameThread createThread(SurfaceHolder holder, Context context) {
		return new AutoScrollGameThread(holder, context, "level-auto");
	}

	@Override
	public AutoScrollGameThread getThread() {
		return (AutoScrollGameThread) thread;
	}

	public static class AutoScrollGameThread extends GameView.GameThread {

		private static final int START_ROWS = 5;
		private static final int[] BUBBLES = { R.drawable.bubble_1, R.drawable.bubble_2,
				R.drawable.bubble_3, R.drawable.bubble_4, R.drawable.bubble_5, R.drawable.bubble_6,
				R.drawable.bubble_7, R.drawable.bubble_8 };

		/** Seconds since the board last moved down. */
		private double mScrollTime;

		public AutoScrollGameThread(SurfaceHolder holder, Context context, String levelKey) {
			super(holder, context, levelKey);
		}

		/** Starts over at level 0, with score 0. */
		@Override
		public void newGame() {
			startGame(0);
		}

		@Override
		public void startGame(int level) {
			super.startGame(level);
			mScrollTime = 0;
		}

		@Override
		protected int[][] makeBoard(int level) {
			int[][] board = new int[ROWS][COLS];
			// row % 2 gives 8 cells on even rows and 7 on odd ones, which matches mParity 0, set
			// by startGame just before makeBoard.
			for (int row = 0; row < START_ROWS; row++) LevelManager.fillRow(board[row], COLS - row % 2, colours(level), mRandom);
			return board;
		}

		private int colours(int level) {
			// Example: level 2 gives 5 colours; level 5 and every level after it give all 8.
			return Math.min(8, 3 + level);
		}

		/** Seconds between two moves of the board. */
		private int scrollInterval() {
			// Example: level 0 moves every 8 s, level 3 every 5 s, and level 6 onward every 2 s.
			return Math.max(2, 8 - mLevel);
		}

		@Override
		public void updatePhysics(double elapsed) {
			super.updatePhysics(elapsed);
			// Time spent paused, won or lost is not counted, and a shot that just ended the level
			// stops the scroll.
			if (mMode != STATE_RUNNING) return;
			mScrollTime += elapsed;
			if (mScrollTime >= scrollInterval()) {
				mScrollTime = 0;
				// Moves row references down one place, so the old last row is dropped. Afterwards
				// rows 0 and 1 are the same array, which is why row 0 gets a new one.
				System.arraycopy(mBoard, 0, mBoard, 1, ROWS - 1);
				mBoard[0] = new int[COLS];
				// Moving every row down swaps which rows are short, so cols(0) then gives the
				// right cell count for the new top row.
				mParity ^= 1;
				LevelManager.fillRow(mBoard[0], cols(0), colours(mLevel), mRandom);
				// A bubble pushed onto LIMIT_ROW loses the level here.
				checkEnd();
			}
		}

		/** The arcade and challenge views decode the bubbles and the background themselves. */
		@Override
		protected void loadBitmaps() {
			Resources res = mContext.getResources();
			// Slot 0 stays null: colour 0 means empty, and drawBubble returns before using it.
			mBubbles = new Bitmap[BUBBLES.length + 1];
			for (int i = 0; i < BUBBLES.length; i++) mBubbles[i + 1] = BitmapFactory.decodeResource(res, BUBBLES[i]);
			mBackground = BitmapFactory.decodeResource(res, R.drawable.bg_s);
		}
	}
}
