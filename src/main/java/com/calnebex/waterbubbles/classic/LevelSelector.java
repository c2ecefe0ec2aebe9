/*
 * Draws one level tile. setLevel with a board shows an open level, and setLevel with a state shows
 * a locked or empty tile. onDraw fills the tile's background and, for an open level, paints each
 * board bubble as a circle in its bitmap's colour. It then writes the number as index + 1. A new
 * tile is EMPTY and draws only a faint rectangle until setLevel is called.
 */
package com.calnebex.waterbubbles.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tile of the level selector: an open level shows a small picture of its board and its
 * number, a locked one its number alone, and one past the last level nothing.
 */
public class LevelSelector extends View {

	/** The colours of bubble_1..bubble_8. */
	private static final int[] COLOURS = { 0xFFDC1E1E, 0xFF1EA028, 0xFF1E50E6, 0xFFF0D214,
			0xFFA028C8, 0xFFFA820A, 0xFF14C8D2, 0xFFF0F0F0 };
	public static final int EMPTY = -1, LOCKED = -2;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndex;
	private int mState = EMPTY;
	private int[][] mBoard;

	public LevelSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLevel(int index, int[][] board) {
		mIndex = index;
		mBoard = board;
		// 0 marks an open level, distinct from EMPTY −1 and LOCKED −2.
		mState = 0;
	}

	/** state is LOCKED or EMPTY. */
	public void setLevel(int index, int state) {
		mIndex = index;
		mBoard = null;
		mState = state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth(), height = getHeight();
		// 0x30FFFFFF is white at about 19% opacity.
		mPaint.setColor(mState == LOCKED ? Color.DKGRAY : mState == EMPTY ? 0x30FFFFFF : 0xFF285AA0);
		canvas.drawRect(0, 0, width, height, mPaint);
		if (mState == EMPTY) return;
		if (mBoard != null) {
			// One cell is a COLS-th of the tile's width, as in the game. Rows step 0.87 of a cell,
			// close to the game's sqrt(3)/2.
			float d = width / GameView.COLS;
			for (int row = 0; row < GameView.ROWS; row++)
				for (int col = 0; col < GameView.COLS; col++)
					if (mBoard[row][col] != 0) {
						// Colour 1..8 maps to COLOURS[0..7].
						mPaint.setColor(COLOURS[mBoard[row][col] - 1]);
						// Odd rows shift half a cell, as the game does at mParity 0; the unused
						// last cell of a short row holds 0 and is skipped.
						canvas.drawCircle(d * (col + (row % 2 == 1 ? 1f : 0.5f)), d * (0.5f + row * 0.87f), d / 2, mPaint);
					}
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(height / 4);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(mIndex + 1), width / 2, height * 0.9f, mPaint);
	}
}
