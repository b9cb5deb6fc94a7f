package vpoint.game.logic;

import vpoint.game.ai.Board;

/**
 * What a game screen is told while a game runs.
 */
public interface IGui {
	void updateBoard(Board board);

	void onGameStarting();

	void onGameOver(int number1, int number2);

	void onTimeOver(APlayer win, float timeRemain);

	void logMove(int x, int y, Board.CellState flag);

	void onSaveGame();
}
