package vpoint.game.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Minimax search with alpha-beta pruning over Board copies. The searching player and depth limit
 * are stored in fields by the public getNextMove, so one instance must not run two searches at
 * once.
 */
public class AI
{
    private int iMaxDepth;
    private Board.CellState iPlayer;
    private final int MAX_BOARD_VALUE = Integer.MAX_VALUE;
    /**
     * Negating Integer.MAX_VALUE is exact, so both bounds are representable and symmetric around
     * zero.
     */
    private final int MIN_BOARD_VALUE = -1 * MAX_BOARD_VALUE;

    /**
     * Computes a move for player of the given colour
     * @param board - board with marked fields
     * @param player - either White or Black
     * @param maxDepth - depth of recursion
     * @param xIndex - receives x index of the chosen move
     * @param yIndex - receives y index of the chosen move
     */
    public void getNextMove(
        Board board,
        Board.CellState player,
        int maxDepth,
        Wrapper<Integer> xIndex,
        Wrapper<Integer> yIndex)
    {
        iPlayer = player;
        iMaxDepth = maxDepth;

        // The search starts at depth 1 as the maximizing side, so maxDepth 1 evaluates the current
        // board at once and leaves both indexes at -1.
        getNextMove(board, true, 1, MIN_BOARD_VALUE, MAX_BOARD_VALUE, xIndex, yIndex);
    }

    /**
     * Gets all the fields where given player can make a move.
     * @param board - board with marked fields
     */
    private List<position> getPossibleMoves(Board board, Board.CellState color)
    {
        // Rows are scanned in the outer loop, so before shuffling the list is ordered by y first
        // and then by x.
        List<position> possibleMoves = new ArrayList<>();
        for (int yIndex = 0; yIndex < board.getSize(); yIndex++)
        {
            for (int xIndex = 0; xIndex < board.getSize(); xIndex++)
            {
                if (board.checkIsMove(xIndex, yIndex, color))
                {
                    possibleMoves.add(new position(xIndex, yIndex));
                }
            }
        }
        // The order of the moves is shuffled so that equally valued moves are picked at random,
        // because the search keeps only the first strictly better value.
        List<Integer> indexes = getRandomIndexes(possibleMoves.size());
        List<position> result = new ArrayList<>();
        for (int index : indexes)
        {
            result.add(possibleMoves.get(index));
        }
        return result;
    }

    /**
     * Gets a list of random indexes between 0 and given size
     * @param count - max index value
     * @return list of random indexes
     */
    private List<Integer> getRandomIndexes(int count)
    {
        // Draws from a shrinking window [minValue, maxValue) until every index from 0 to count-1
        // has been taken once. A count of 0 returns an empty list without calling nextInt.
        int minValue = 0;
        int maxValue = count;
        List<Integer> result = new ArrayList<>();
        Random random = new Random();

        while (result.size() < count)
        {
            int next = minValue + random.nextInt(maxValue - minValue);
            if (!result.contains(next))
            {
                result.add(next);
            }
            // The window is narrowed only when a draw hits either end. Values already taken in the
            // middle are still redrawn and skipped by the contains check.
            if (next == minValue)
            {
                minValue++;
            } else if (next == maxValue - 1)
            {
                maxValue--;
            }
        }
        return result;
    }

    /**
     * Evaluate the board for given player
     * @param board - board with marked fields
     * @return - value of the board
     */
    private int evaluateBoard(Board board)
    {
        // The score is always taken from the searching player's side, whichever side is about to
        // move.
        Board.CellState color = iPlayer;
        Board.CellState oppositeColor = board.getOpposite(color);

        List<position> oppositePlayerPossibleMoves = getPossibleMoves(board, oppositeColor);
        List<position> possibleMoves = getPossibleMoves(board, color);
        // When neither side can move the game is over. The disc difference is pushed by size^4 +
        // size^3 past any heuristic value, so a finished win or loss always outranks an unfinished
        // position. On an 8x8 board the shift is 4096 + 512 = 4608.
        if (possibleMoves.size() == 0 && oppositePlayerPossibleMoves.size() == 0)
        {
            int result = board.getDiscsCount(color) - board.getDiscsCount(oppositeColor);
            int addend = (int) Math.pow(board.getSize(), 4) + (int) Math.pow(board.getSize(), 3);
            // A draw gets no addend, so it ranks below a finished win and above a finished loss.
            if (result < 0)
            {
                addend = -addend;
            }
            else if (result == 0)
            {
                addend = 0;
            }
            return result + addend;
        }
        // Mobility is the total of discs placed plus flipped over all legal moves of each side,
        // not just the number of moves.
        int mobility = getPossibleConvertions(board, color, possibleMoves) -
            getPossibleConvertions(board, oppositeColor, oppositePlayerPossibleMoves);

        // Stability is scaled by size * 2 / 3 using integer division after the multiply. A
        // difference of 3 on an 8x8 board gives 3*8*2/3 = 16.
        int stability =
            ((getStableDiscsCount(board, color) - getStableDiscsCount(board, oppositeColor)) *
                board.getSize()) * 2 / 3;
        return mobility + stability;
    }

    /**
     * Gets the number of all the possible convertions after player makes one of the possible moves.
     * @param board - board with marked fields
     * @param color - color of the player
     * @param possibleMoves - list of all the possible moves that given player can make
     * @return the number of all the possible convertions
     */
    private int getPossibleConvertions(
        Board board,
        Board.CellState color,
        List<position> possibleMoves)
    {
        int result = 0;
        for (position move : possibleMoves)
        {
            // Each move is tried on its own copy, so moves do not affect each other and the board
            // passed in is left unchanged.
            Board newBoard = new Board(board);
            result += newBoard.setItemState(move.x, move.y, color);
        }
        return result;
    }

    /**
     * Gets number of stable discs of given colour.
     * Stable disc - a disc that cannot be flipped to an opposite colour in the rest of the game. Accepts 4 corners, discs touching corners and the
     * discs that form a continuous group of the same colour from one corner touching an edge to the other corner touching that same edge.
     * @return number of stable discs
     */
    private int getStableDiscsCount(Board board, Board.CellState color)
    {
        return getStableDiscsFromCorner(
            board,
            color,
            0,
            0) +
            getStableDiscsFromCorner(board, color, 0, board.getSize() - 1) +
            getStableDiscsFromCorner(board, color, board.getSize() - 1, 0) +
            getStableDiscsFromCorner(board,
                color,
                board.getSize() - 1,
                board.getSize() - 1) +
            getStableDiscsFromEdge(board, color, 0, true) +
            getStableDiscsFromEdge(board, color, board.getSize() - 1, true) +
            getStableDiscsFromEdge(board, color, 0, false) +
            getStableDiscsFromEdge(board,
                color,
                board.getSize() - 1,
                false);
    }

    /**
     * Gets all the stable discs from the corner - these group of discs that cannot be flipped to
     * an opposite colour
     * @param board - board with marked fields
     * @param color - color of the player
     * @param xCornerIndex - x index of the corner
     * @param yCornerIndex - y index of the corner
     * @return number of stable discs from the corner
     */
    private int getStableDiscsFromCorner(
        Board board,
        Board.CellState color,
        int xCornerIndex,
        int yCornerIndex)
    {
        int xIndexChange, yIndexChange;
        if (xCornerIndex == 0)
        {
            xIndexChange = 1;
        }
        else
        {
            xIndexChange = -1;
        }

        if (yCornerIndex == 0)
        {
            yIndexChange = 1;
        }
        else
        {
            yIndexChange = -1;
        }

        int xIndexLimit;
        if (xCornerIndex == 0)
        {
            xIndexLimit = board.getSize();
        }
        else
        {
            xIndexLimit = -1;
        }

        int yIndexLimit = (yCornerIndex == 0) ? board.getSize() : -1;
        int result = 0;
        // Columns are walked outward from the corner. Each column counts the run of the player's
        // cells from the corner row and stops at yIndexLimit, which then shrinks to one cell short
        // of where this run ended, so the counted area forms a staircase.
        for (int xIndex = xCornerIndex; xIndex != xIndexLimit;
             xIndex += xIndexChange)
        {
            int yIndex = yCornerIndex;
            // The matrix is indexed [x][y], the same as in Board.
            for (; yIndex != yIndexLimit && board.getMatrix()[xIndex][yIndex] == color;
                 yIndex += yIndexChange)
            {
                result++;
            }
            if ((yIndexChange > 0 && yIndex < board.getSize()) ||
                (yIndexChange < 0 && yIndex >= 0))
            {
                yIndex -= yIndexChange;
                // This keeps the limit from sitting on the corner row.
                if (yIndexChange > 0 && yIndex == 0)
                {
                    yIndex++;
                }
                else if (yIndexChange < 0 && yIndex == board.getSize() - 1)
                {
                    yIndex--;
                }

                yIndexLimit = yIndex;

                // If the limit would fall before the corner row, no later column can add anything,
                // so the scan stops early.
                if ((yIndexChange > 0 && yIndexLimit < 0) ||
                    (yIndexChange < 0 && yIndexLimit > board.getSize() - 1))
                {
                    return result;
                }

            }
        }
        return result;
    }

    /**
     * Gets all the stable discs from the edge - these group of discs that cannot be flipped to
     * an opposite colour
     * @param board - board with marked fields
     * @param color - color of the player
     * @param edgeCoordinate - the edge's other coordinate then the one that is checked in the for loop
     * @param isHorizontal - is the edge that is valued is horizontal or vertical
     * @return number of stable discs from the edge
     */
    private int getStableDiscsFromEdge(
        Board board,
        Board.CellState color,
        int edgeCoordinate,
        boolean isHorizontal)
    {
        int result = 0;
        // Only full edges are scanned, since a full edge has no empty cell left where a run could
        // be flanked along it.
        if (IsEdgeFull(board, edgeCoordinate, isHorizontal))
        {

            Board.CellState fieldColor;
            boolean oppositeColorDiscsPassed = false;
            for (int otherCoordinate = 0;
                 otherCoordinate < board.getSize();
                 otherCoordinate++)
            {
                if (isHorizontal)
                {
                    fieldColor = board.getMatrix()[edgeCoordinate][otherCoordinate];
                }
                else
                {
                    fieldColor = board.getMatrix()[otherCoordinate][edgeCoordinate];
                }

                // Any cell that is not the player's, on a full edge, is an opponent disc.
                if (fieldColor != color)
                {
                    oppositeColorDiscsPassed = true;
                }
                else if (oppositeColorDiscsPassed)
                {
                    int consecutiveDiscsCount = 0;
                    // The run is read to its end. This loop moves the outer loop's index forward,
                    // so the for-increment then also skips the cell that ended the run.
                    while (otherCoordinate < board.getSize() && fieldColor == color)
                    {
                        consecutiveDiscsCount++;
                        otherCoordinate++;
                        if (otherCoordinate < board.getSize())
                        {
                            if (isHorizontal)
                            {
                                fieldColor = board.getMatrix()[edgeCoordinate][otherCoordinate];
                            }
                            else
                            {
                                fieldColor = board.getMatrix()[otherCoordinate][edgeCoordinate];
                            }
                        }
                    }
                    // A run that reaches the far end of the edge is not added.
                    if (otherCoordinate == board.getSize())
                    {
                        break;
                    }
                    result += consecutiveDiscsCount;
                    oppositeColorDiscsPassed = true;
                }
            }
        }
        return result;
    }

    /**
     * Determines whether an edge is completely filled with discs from both colours (no empty space)
     * @param board - board with marked fields
     * @param edgeCoordinate - the edge's other coordinate then the one that is checked in the for loop
     * @param isHorizontal - is the edge that is valued is horizontal or vertical
     * @return true if the edge is full
     */
    private boolean IsEdgeFull(Board board, int edgeCoordinate, boolean isHorizontal)
    {
        // Returns true only if every cell along the edge is occupied.
        for (int otherCoordinate = 0; otherCoordinate < board.getSize(); otherCoordinate++)
        {
            if ((isHorizontal && board.getMatrix()[edgeCoordinate][otherCoordinate] == Board.CellState.None) ||
                (!isHorizontal && board.getMatrix()[otherCoordinate][edgeCoordinate] == Board.CellState.None))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes a move for player of the given colour
     * @param Max - if true, maximize the result
     * @param depth - depth of recursion
     * @param alpha - lower bound of the alpha-beta search
     * @param beta - upper bound of the alpha-beta search
     * @return the value of the best move from all the possible ones
     */
    private int getNextMove(
        Board board,
        boolean Max,
        int depth,
        int alpha,
        int beta,
        Wrapper<Integer> xResultIndex,
        Wrapper<Integer> yResultIndex)
    {
        // The indexes are reset on entry. A leaf or end of game leaves -1/-1 for the caller.
        xResultIndex.value = 0;
        yResultIndex.value = 0;
        // Max selects the searching player's colour, otherwise the opponent's.
        Board.CellState color = Max ? iPlayer : board.getOpposite(iPlayer);
        boolean playerSkipsMove = false;
        List<position> possibleMoves = new ArrayList<>();

        boolean isFinalMove = depth >= iMaxDepth;
        if (!isFinalMove)
        {
            possibleMoves = getPossibleMoves(board, color);
            // If the side to move has no legal move it passes, and the opponent's moves are
            // searched instead, played with the opponent's colour and chosen for the opponent.
            if (possibleMoves.size() == 0)
            {
                playerSkipsMove = true;
                color = board.getOpposite(color);
                possibleMoves = getPossibleMoves(board, color);
            }
            // The position is final only when neither side can move.
            isFinalMove = possibleMoves.size() == 0;
        }

        if (!isFinalMove)
        {
            int bestBoardValue = (Max != playerSkipsMove) ? MIN_BOARD_VALUE : MAX_BOARD_VALUE;
            int bestMoveXIndex = -1;
            int bestMoveYIndex = -1;
            for (position nextMove : possibleMoves)
            {
                int xIndex = nextMove.x;
                int yIndex = nextMove.y;
                Board nextBoard = new Board(board);
                nextBoard.setItemState(xIndex, yIndex, color);
                // After a pass the same side stays in control, so the turn does not flip.
                boolean nextIsMaximizing = playerSkipsMove ? Max : !Max;
                int currentBoardValue = getNextMove(
                    nextBoard,
                    nextIsMaximizing,
                    depth + 1,
                    alpha,
                    beta,
                    new Wrapper<>(-1),
                    new Wrapper<>(-1));

                if (Max != playerSkipsMove)
                {
                    // Only a strictly better value replaces the best one, so the first of several
                    // equal moves is kept. The move order is random.
                    if (currentBoardValue > bestBoardValue)
                    {
                        bestBoardValue = currentBoardValue;
                        bestMoveXIndex = xIndex;
                        bestMoveYIndex = yIndex;
                        if (bestBoardValue > alpha)
                            alpha = bestBoardValue;
                        // Beta cutoff: the minimizing parent already has a reply worth no more
                        // than beta.
                        if (bestBoardValue >= beta)
                            break;
                    }
                }
                else
                {
                    if (currentBoardValue < bestBoardValue)
                    {
                        bestBoardValue = currentBoardValue;
                        bestMoveXIndex = xIndex;
                        bestMoveYIndex = yIndex;
                        if (bestBoardValue < beta)
                            beta = bestBoardValue;
                        // Alpha cutoff, mirroring the one for the maximizing side.
                        if (bestBoardValue <= alpha)
                            break;
                    }
                }
            }
            // After a pass the best move is the opponent's, so the side to move gets -1/-1.
            xResultIndex.value = playerSkipsMove ? -1 : bestMoveXIndex;
            yResultIndex.value = playerSkipsMove ? -1 : bestMoveYIndex;
            return bestBoardValue;
        }
        xResultIndex.value = -1;
        yResultIndex.value = -1;
        return evaluateBoard(board);
    }

    /**
     * A non-static inner class, so every position holds a reference to its AI instance.
     */
    public class position
    {
        public position(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public int x;
        public int y;
    }
}
