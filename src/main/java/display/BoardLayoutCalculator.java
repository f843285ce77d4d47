package display;

import model.BoardLayout;

/**
 * Fits a grid of square cells into an area.
 */
public class BoardLayoutCalculator {

    private BoardLayoutCalculator() {
    }

    /**
     * Computes the largest square cell such that columns x rows cells, each with its margins, fit
     * the area. Each margin is its fraction of the cell size. For example, 1000 x 600 with 4
     * columns, 2 rows and 0.05 margins on each side gives cells of 227 px with 11 px margins
     * (cell 1000 / (4 * 1.1) = 227); the two rows take 2 * (227 + 22) = 498 px, leaving 102.
     *
     * @param width          The width of the area in pixels
     * @param height         The height of the area in pixels
     * @param columns        The number of cells in a row
     * @param rows           The number of rows
     * @param leftFraction   The left margin of a cell as a fraction of the cell size
     * @param topFraction    The top margin of a cell as a fraction of the cell size
     * @param rightFraction  The right margin of a cell as a fraction of the cell size
     * @param bottomFraction The bottom margin of a cell as a fraction of the cell size
     * @return The {@link BoardLayout} with the cell size, the margins and the height the rows leave
     */
    public static BoardLayout compute(int width, int height, int columns, int rows, double leftFraction, double topFraction,
                                      double rightFraction, double bottomFraction) {
        double widthPerCell = (double) width / (columns * (1 + leftFraction + rightFraction));
        double heightPerCell = (double) height / (rows * (1 + topFraction + bottomFraction));
        int cellSize = (int) Math.min(widthPerCell, heightPerCell);
        int leftMargin = (int) (cellSize * leftFraction);
        int topMargin = (int) (cellSize * topFraction);
        int rightMargin = (int) (cellSize * rightFraction);
        int bottomMargin = (int) (cellSize * bottomFraction);
        int extraHeight = height - rows * (cellSize + topMargin + bottomMargin);
        return new BoardLayout(cellSize, leftMargin, topMargin, rightMargin, bottomMargin, extraHeight);
    }
}
