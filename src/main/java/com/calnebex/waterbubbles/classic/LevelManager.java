/*
 * getLevel seeds a Random with the level index and fills 3 + index/250 top rows with colours 1 to
 * 3 + index/150, at most 8. Example: level 400 gives 4 rows and 5 colours.
 */
package com.calnebex.waterbubbles.classic;

import java.util.Random;

/**
 * The classic levels 0..1213. A level's board is made from its index alone, so the same index
 * always gives the same board: full top rows hanging from the ceiling, more rows and more
 * colours as the index grows.
 */
public class LevelManager {

	/** Every game type plays the same levels. */
	public LevelManager(int gameType) {
	}

	public int[][] getLevel(int index) {
		Random random = new Random(index);
		int rows = 3 + index / 250;
		int colours = Math.min(8, 3 + index / 150);
		int[][] board = new int[GameView.ROWS][GameView.COLS];
		// row % 2 leaves odd rows 7 cells, which matches the game's short rows at mParity 0.
		for (int row = 0; row < rows; row++) fillRow(board[row], GameView.COLS - row % 2, colours, random);
		return board;
	}

	/** Fills the first cells of a row with random colours from 1 to colours. */
	public static void fillRow(int[] row, int cells, int colours, Random random) {
		for (int col = 0; col < cells; col++) row[col] = 1 + random.nextInt(colours);
	}
}
