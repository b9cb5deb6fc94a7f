/*
 * A computer-controlled side that keeps only its stone colour, through APlayer.
 */
package vpoint.game.logic.players;

import vpoint.game.ai.Board;
import vpoint.game.logic.APlayer;
import vpoint.game.screens.OptionScreen;

public class Computer extends APlayer {
	public Computer(Board.CellState flag, OptionScreen.AILevel level) {
		super(flag);
	}
}
