package vpoint.game.ai;

public class Board
{
    /**
     * The matrix is indexed [x][y].
     */
    private CellState[][] iMatrix;

    public CellState[][] getMatrix() {
        return iMatrix;
    }

    private int iSize;

    public int getSize() {
        return iSize;
    }

    /**
     * represents state of item
     */
    public enum CellState
    {
        Black,//belongs to player who placed took
        White, //belongs to player who placed took
        None, //empty item
        BlackPressed, //this chip currently moved by finger. Actually not a real state of item
        WhitePressed //this chip currently moved by finger. Actually not a real state of item
    }

    /**
     * Sizes below 2 leave the board empty. Any other size gets the four centre discs set by
     * resetMatrix.
     */
    public Board( int size )
    {
        iSize = size;
        iMatrix = new CellState[iSize][ iSize];
        resetMatrix();
    }

    /**
     * Copies every cell, so changes to the copy never reach oldBoard. The enum values themselves
     * are shared.
     */
    public Board( Board oldBoard)
    {
        iSize = oldBoard.getSize();
        iMatrix = new CellState[iSize][ iSize];
        for (int yIndex = 0; yIndex < iSize; yIndex++)
        {
            for (int xIndex = 0; xIndex < iSize; xIndex++)
            {
                iMatrix[xIndex][yIndex] = oldBoard.iMatrix[xIndex][yIndex];
            }
        }
    }

    /**
     * Resets the betting field to initial state
     */
    public void resetMatrix()
    {
        for (int yIndex = 0; yIndex < iSize; yIndex++)
        {
            for (int xIndex = 0; xIndex < iSize; xIndex++)
            {
                iMatrix[xIndex][yIndex] = CellState.None;
            }
        }
        if(iSize>=2)
        {
            iMatrix[iSize / 2 - 1][iSize / 2 - 1] = CellState.White;
            iMatrix[iSize / 2][iSize / 2] = CellState.White;
            iMatrix[iSize / 2 - 1][iSize / 2] = CellState.Black;
            iMatrix[iSize / 2][iSize / 2 - 1] = CellState.Black;
        }
    }

    /**
     * returns opposite colour of the given
     */
    public Board.CellState getOpposite(Board.CellState color)
    {
        // Only Black and White swap. The other states map to themselves.
        switch (color)
        {
            case Black:
                return CellState.White;
            case White:
                return CellState.Black;
            case None:
                return CellState.None;
            case BlackPressed:
                return CellState.BlackPressed;
            case WhitePressed:
                return CellState.WhitePressed;
            default:
                return CellState.None;
        }
    }

    public int getDiscsCount(Board.CellState color)
    {
        int result = 0;
        for (int yIndex = 0; yIndex < iSize; yIndex++)
        {
            for (int xIndex = 0; xIndex < iSize; xIndex++)
            {
                if (iMatrix[xIndex][yIndex] == color)
                {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * checks if player can place any disk there
     * @param userStoneColor representation of finger color
     */
    public boolean canMove(final CellState userStoneColor)
    {
        for (int y = 0; y < iSize; y++)
        {
            for (int x = 0; x < iSize; x++)
            {
                if (checkIsMove(
                    x,
                    y,
                    userStoneColor
                ))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks if current field is free and correct move
     * @param color representation of current finger color
     */
    public boolean checkIsMove(int xIndex, int yIndex, CellState color)
    {
        if (iMatrix[xIndex][yIndex] == CellState.None)
        {
            // A None colour counts every empty cell as a legal move.
            if (color == CellState.None)
            {
                return true;
            }
            else
            {
                for(int yChange = -1; yChange <= 1; yChange++)
                {
                    for(int xChange = -1; xChange <= 1; xChange++)
                    {
                        if (xChange == 0 && yChange == 0)
                        {
                            continue;
                        }
                        if (checkDirection(xIndex, yIndex, xChange, yChange, color))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean checkDirection(int xIndex, int yIndex, int xChange, int yChange, CellState color)
    {
        boolean result = false;
        boolean areOpositeColorDiscsFound = false;
        CellState opositeColor = getOpposite(color);
        int y = yIndex + yChange;
        // Walks outward from the cell and returns true only if one or more opponent discs are
        // followed by a disc of the player's colour before the edge or an empty cell.
        for (int x = xIndex + xChange; x >= 0 && x < iSize && y >= 0 && y < iSize;)
        {
            if (areOpositeColorDiscsFound)
            {
                if (iMatrix[x][y] == color)
                {
                    result = true;
                    break;
                }
                else if (iMatrix[x][y] == CellState.None)
                {
                    break;
                }
            }
            else
            {
                if (iMatrix[x][y] == opositeColor)
                {
                    areOpositeColorDiscsFound = true;
                }
                else
                {
                    break;
                }
            }
            x+= xChange;
            y+= yChange;
        }
        return result;
    }

    /**
     * Sets given color to current field
     * @param xIndex - x index on the board
     * @param yIndex - y index on the board
     * @param color - white or black color of the disc
     * @return number of the inverted fields.
     * If it's 0, the move is incorrect.
     */
    public int setItemState(int xIndex, int yIndex, CellState color)
    {
        // A return value of 0 means nothing was changed. Otherwise the count includes the placed
        // disc itself, so a move that flips 2 discs returns 3.
        if (checkIsMove(xIndex, yIndex, color))
        {
            iMatrix[xIndex][yIndex] = color;
            int invertedDiscsCount = invertOpponentDisks(xIndex, yIndex, color);
            return 1 + invertedDiscsCount;
        }
        return 0;
    }

    /**
     * Inverts all discs of the opponent
     * @param xIndex - x index on the board
     * @param yIndex - y index on the board
     * @param color - color of the disc that is changing all the opponent's discs to this color
     * @return number of the inverted fields
     */
    private int invertOpponentDisks(int xIndex, int yIndex, CellState color)
    {
        int invertedDiscsCount = 0;

        for(int yChange = -1; yChange <= 1; yChange++)
        {
            for(int xChange = -1; xChange <= 1; xChange++)
            {
                if (xChange == 0 && yChange == 0)
                {
                    continue;
                }
                // The check is repeated per direction so that only flanked lines are flipped. This
                // keeps the unbounded walk in invertDirection in range, since it ends on the disc
                // found by checkDirection.
                if (checkDirection(xIndex, yIndex, xChange, yChange, color))
                {
                    invertedDiscsCount += invertDirection(xIndex, yIndex, xChange, yChange, color);
                }
            }
        }

        return invertedDiscsCount;
    }

    /**
     * Inverts all the discs of the opponent in the one specific direction
     * @param xIndex - x index on the board
     * @param yIndex - y index on the board
     * @param xChange - change in the x direction
     * @param yChange - change in the y direction
     * @param color - color of the disc that is changing all the opponent's discs to this color
     * @return number of the inverted fields
     */
    private int invertDirection(int xIndex, int yIndex, int xChange, int yChange, CellState color)
    {
        CellState opositeColor = getOpposite(color);

        int invertedDiscsCount = 0;

        int y = yIndex + yChange;
        for ( int x = xIndex + xChange; iMatrix[x][y] == opositeColor; )
        {
            iMatrix[x][y] = color;
            invertedDiscsCount++;
            x += xChange;
            y += yChange;
        }

        return invertedDiscsCount;
    }

    /**
     * Resets board to initial state.
     * @param flag - color that will be placed to the main diagonal in the initial state
     */
    public void resetTo(CellState flag)
    {
        for(int x=0;x<iSize;x++)
        {
            for(int y=0;y<iSize;y++)
            {
                iMatrix[x][y] = CellState.None;
            }
        }
        // There is no size check here, unlike resetMatrix. A size below 2 gives a negative index.
        iMatrix[iSize / 2 - 1][iSize / 2 - 1] = flag;
        iMatrix[iSize / 2][iSize / 2] = flag;
        iMatrix[iSize / 2 - 1][iSize / 2] = (flag == CellState.White) ? CellState.Black : CellState.White;
        iMatrix[iSize / 2][iSize / 2 - 1] = (flag == CellState.White) ? CellState.Black : CellState.White;
    }

    /**
     * checks if this is end of the game
     * @return true if there is no any space for placing disk, false otherway
     */
    public boolean isEnd()
    {
        for(int x=0;x<iSize;x++)
        {
            for(int y=0;y<iSize;y++)
            {
                if (iMatrix[x][y] == CellState.None)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * creates list of all free for player moves
     * @param flagPlayer representation of finger color
     */
    public boolean[][] findIsMove(CellState flagPlayer)
    {
        int size = getSize();
        boolean[][] list = new boolean[size][size];

        for(int x=0;x<size;x++)
        {
            for(int y=0;y<size;y++)
            {
                list[x][y] = checkIsMove(x, y, flagPlayer);
            }
        }
        return list;
    }

    /**
     * get count of disks of current color on the board
     * @param flagPlayer representation of finger color
     */
    public int getCountByFlag(CellState flagPlayer)
    {
        int result = 0;
        for(int x=0;x<iSize;x++)
        {
            for(int y=0;y<iSize;y++)
            {
                if (iMatrix[x][y] == flagPlayer)
                {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * @return state of the current item
     */
    public CellState get(int x, int y)
    {
        return iMatrix[x][y];
    }
}
