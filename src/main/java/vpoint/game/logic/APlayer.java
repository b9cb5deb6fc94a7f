package vpoint.game.logic;

import vpoint.game.ai.Board;

/**
 * A side of the game: the colour it plays, named as GTP names it.
 */
public abstract class APlayer {
	private Board.CellState flag;

	public APlayer(Board.CellState flag) {
		this.flag = flag;
	}

	public Board.CellState getFlag() {
		return flag;
	}

	public void setFlag(Board.CellState flag) {
		this.flag = flag;
	}

	/**
	 * "black" or "white", the colour argument of GTP commands.
	 */
	public String getColorName() {
		// Any flag but Black, null included, gives "white".
		return flag == Board.CellState.Black ? "black" : "white";
	}
}
