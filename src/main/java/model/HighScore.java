package model;

/**
 * A row of the high scores table: one score per game.
 */
public class HighScore {

    /** The id of the game that scored */
    private String gameId;

    /** The date of the score */
    private String date;

    /** The score; null leaves the stored value unchanged on update */
    private Integer value;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
