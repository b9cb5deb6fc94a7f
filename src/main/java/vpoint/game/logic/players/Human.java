package vpoint.game.logic.players;

import vpoint.game.ai.Board;
import vpoint.game.logic.APlayer;

public class Human extends APlayer {
	private String name;

	public Human(String name, Board.CellState flag) {
		super(flag);
		this.name = name;
	}
}
