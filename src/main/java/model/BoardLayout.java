package model;

/**
 * The size of the square cells of a grid, the margins around each cell and the height that the
 * rows leave unused.
 */
public class BoardLayout {

    /** The side of each square cell in pixels */
    private final int cellSize;

    /** The left margin of each cell in pixels */
    private final int leftMargin;

    /** The top margin of each cell in pixels */
    private final int topMargin;

    /** The right margin of each cell in pixels */
    private final int rightMargin;

    /** The bottom margin of each cell in pixels */
    private final int bottomMargin;

    /** The height in pixels that the rows leave unused */
    private final int extraHeight;

    public BoardLayout(int cellSize, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int extraHeight) {
        this.cellSize = cellSize;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.extraHeight = extraHeight;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getExtraHeight() {
        return extraHeight;
    }
}
