package model;

import android.widget.LinearLayout;

/**
 * A card being flipped: its place on the board, its view and which side it shows.
 */
public class CardPosition {

    /** The 0-relative row of the card */
    private final int row;

    /** The 0-relative column of the card */
    private final int column;

    /** The view of the card */
    private final LinearLayout view;

    /** {@code true} while the card is face down; it toggles when a flip ends */
    private boolean faceDown = true;

    public CardPosition(int row, int column, LinearLayout view) {
        this.row = row;
        this.column = column;
        this.view = view;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public LinearLayout getView() {
        return view;
    }

    public boolean isFaceDown() {
        return faceDown;
    }

    public void setFaceDown(boolean faceDown) {
        this.faceDown = faceDown;
    }
}
