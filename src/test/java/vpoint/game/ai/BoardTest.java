/*
 * Unit tests of the AI package's Board, a disc-flipping board. They cover the starting discs,
 * flipping a flanked line, refusing a move that flanks nothing, an independent copy, resetTo, and
 * AI.getNextMove giving a legal move or -1, -1 when there is none.
 */
package vpoint.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import vpoint.game.ai.Board.CellState;

public class BoardTest {

	@Test
	public void moveFlipsTheFlankedLineAndCountsThePlacedDisc() {
		Board board = new Board(8);
		assertEquals(CellState.White, board.get(3, 3));
		assertEquals(CellState.Black, board.get(3, 4));
		// (3,2) flanks white (3,3) against black (3,4).
		assertEquals(2, board.setItemState(3, 2, CellState.Black));
		assertEquals(CellState.Black, board.get(3, 3));
		assertEquals(4, board.getDiscsCount(CellState.Black));
		assertEquals(1, board.getDiscsCount(CellState.White));
	}

	@Test
	public void moveThatFlanksNothingIsRefusedAndChangesNothing() {
		Board board = new Board(8);
		// A move is refused with 0 both on an empty corner that flanks nothing and on an occupied
		// point.
		assertEquals(0, board.setItemState(0, 0, CellState.Black));
		assertEquals(0, board.setItemState(3, 3, CellState.Black));
		assertEquals(CellState.None, board.get(0, 0));
		assertEquals(2, board.getDiscsCount(CellState.Black));
	}

	@Test
	public void copyIsIndependentAndEndNeedsAFullBoard() {
		Board board = new Board(4);
		Board copy = new Board(board);
		copy.setItemState(1, 0, CellState.Black);
		assertEquals(CellState.None, board.get(1, 0));
		assertFalse(board.isEnd());
		// On a 4x4 board, resetTo(Black) puts black at (1,1) and white at (1,2), after which white
		// has a move.
		board.resetTo(CellState.Black);
		assertEquals(CellState.Black, board.get(1, 1));
		assertEquals(CellState.White, board.get(1, 2));
		assertTrue(board.canMove(CellState.White));
	}

	@Test
	public void aiPicksALegalMove() {
		Board board = new Board(8);
		// The wrappers act as out parameters for the chosen point.
		Wrapper<Integer> x = new Wrapper<Integer>(-1);
		Wrapper<Integer> y = new Wrapper<Integer>(-1);
		new AI().getNextMove(board, CellState.White, 3, x, y);
		assertTrue(board.checkIsMove(x.value, y.value, CellState.White));
		// White has no move here and must pass, even though black can take (0,2).
		Board pass = new Board(8);
		// getMatrix gives the board's own array, so clearing it empties the board.
		for (CellState[] column : pass.getMatrix())
			Arrays.fill(column, CellState.None);
		pass.getMatrix()[0][0] = CellState.Black;
		pass.getMatrix()[0][1] = CellState.White;
		new AI().getNextMove(pass, CellState.White, 3, x, y);
		// x held a legal move from the first call, so this -1 was written by getNextMove to mean a
		// pass, not left over.
		assertEquals(-1, (int) x.value);
		assertEquals(-1, (int) y.value);
	}
}
