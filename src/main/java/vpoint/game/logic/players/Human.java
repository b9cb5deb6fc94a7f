/*
 * A human side; only its stone colour reaches APlayer.
 */
package vpoint.game.logic.players;

import vpoint.game.ai.Board;
import vpoint.game.logic.APlayer;

public class Human extends APlayer {
	public Human(String name, Board.CellState flag) {
		super(flag);
	}
}
