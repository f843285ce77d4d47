package model;

/**
 * A game saved in progress: one row of the saved game table.
 */
public class SavedGame {

    /** The id of the game */
    private String gameId;

    /** The flag theme (region) */
    private String theme;

    /** The difficulty of the board */
    private String difficulty;

    /** The level */
    private int level;

    /** The score */
    private int score;

    /** The milliseconds left on the level countdown */
    private long time;

    /** The flag and name resources in their shuffled order, as "flagRes-nameRes" entries joined by commas */
    private String orderedFrontContent;

    /** The shuffled card values, joined by commas */
    private String orderedCardIds;

    /** The ids of the cards not matched yet, joined by commas */
    private String availableCardIds;

    /** The number of matched pairs */
    private int matched;

    /** The add-time wildcards used in the level */
    private int addTimeWildcardsUsed;

    /** Whether the game's score beat the highest score */
    private boolean highestScore;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOrderedFrontContent() {
        return orderedFrontContent;
    }

    public void setOrderedFrontContent(String orderedFrontContent) {
        this.orderedFrontContent = orderedFrontContent;
    }

    public String getOrderedCardIds() {
        return orderedCardIds;
    }

    public void setOrderedCardIds(String orderedCardIds) {
        this.orderedCardIds = orderedCardIds;
    }

    public String getAvailableCardIds() {
        return availableCardIds;
    }

    public void setAvailableCardIds(String availableCardIds) {
        this.availableCardIds = availableCardIds;
    }

    public int getMatched() {
        return matched;
    }

    public void setMatched(int matched) {
        this.matched = matched;
    }

    public int getAddTimeWildcardsUsed() {
        return addTimeWildcardsUsed;
    }

    public void setAddTimeWildcardsUsed(int addTimeWildcardsUsed) {
        this.addTimeWildcardsUsed = addTimeWildcardsUsed;
    }

    public boolean isHighestScore() {
        return highestScore;
    }

    public void setHighestScore(boolean highestScore) {
        this.highestScore = highestScore;
    }
}
