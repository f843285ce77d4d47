package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.SavedGame;

/**
 * Reads and writes saved games. open() must be called before any query or write, because the
 * database field stays null until then. Each instance owns its own helper, which close() releases.
 */
public class GameProgressDao {

    /** The database column for the available cards */
    private static final String DB_AVAILABLE_CARD_IDS = "available_card_ids";

    /** The database column for the game Id */
    private static final String DB_GAME_ID = "gameId";

    /** The database column for the game level */
    private static final String DB_LEVEL = "level";

    /** The database column for the flag difficulty */
    private static final String DB_DIFFICULTY = "difficulty";

    /** The database column for the matched cards */
    private static final String DB_MATCHED = "matched";

    /** The database column for the "highest score" flag */
    private static final String DB_IS_HIGHEST_SCORE = "isHighestScore";

    /** The database column for the used AddTime wildcards */
    private static final String DB_USED_ADD_TIME_WILDCARDS = "add_time_wildcards_used";

    /** The database column for the ordered card Ids */
    private static final String DB_ORDERED_CARD_IDS = "ordered_card_ids";

    /** The database column for the ordered front content */
    private static final String DB_ORDERED_FRONT_CONTENT = "ordered_front_content";

    /** The database column for the game score */
    private static final String DB_SCORE = "score";

    /** The database column for the flag theme */
    private static final String DB_THEME = "theme";

    /** The database column for the elapsed time */
    private static final String DB_TIME = "time";

    /** The column names of the saved games table */
    private final String[] columns = { DB_GAME_ID, DB_THEME, DB_DIFFICULTY, DB_LEVEL, DB_SCORE, DB_TIME, DB_ORDERED_FRONT_CONTENT,
            DB_ORDERED_CARD_IDS, DB_AVAILABLE_CARD_IDS, DB_MATCHED, DB_USED_ADD_TIME_WILDCARDS, DB_IS_HIGHEST_SCORE };

    /** The SQLiteDatabase database object */
    private SQLiteDatabase database;

    /** The {@link GameDatabaseHelper dbHelper} object, which is responsible to provide the {@link SQLiteDatabase} object */
    private final GameDatabaseHelper dbHelper;

    /**
     * The constructor to create the {@link GameProgressDao} object and to set up the related {@link GameDatabaseHelper DB Helper}
     *
     * @param context The context which is needed to create/open the database
     */
    public GameProgressDao(Context context) {
        dbHelper = new GameDatabaseHelper(context);
    }

    /**
     * The <code>close()</code> method is to close the database connection
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Remove all saved game information objects from the database
     */
    public void clearProgress() {
        // A null where clause deletes every row in the table.
        database.delete(GameDatabaseHelper.TABLE_GAME_PROGRESS, null, null);
    }

    /**
     * Check if there is a saved game
     *
     * @return {@code true}, if there is a saved game, otherwise {@code false}
     */
    public boolean hasProgress() {
        // This runs the full query and builds a SavedGame only to test whether a row exists.
        return this.getProgress() != null;
    }

    /**
     * Get the saved game from the database.
     *
     * @return The {@link SavedGame} object from the database, if available
     */
    public SavedGame getProgress() {
        SavedGame gameProgress = null;
        // The order of the columns array fixes the cursor indices read below. Reordering one
        // requires updating the other.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_GAME_PROGRESS, columns, null, null, null, null, null);

        cursor.moveToFirst();
        // When the table holds several rows, each one overwrites the previous object, so the last
        // row read is returned. An empty table yields null.
        while (!cursor.isAfterLast()) {
            gameProgress = new SavedGame();
            gameProgress.setGameId(cursor.getString(0));
            gameProgress.setTheme(cursor.getString(1));
            gameProgress.setDifficulty(cursor.getString(2));
            gameProgress.setLevel(cursor.getInt(3));
            gameProgress.setScore(cursor.getInt(4));
            gameProgress.setTime(cursor.getLong(5));
            gameProgress.setOrderedFrontContent(cursor.getString(6));
            gameProgress.setOrderedCardIds(cursor.getString(7));
            gameProgress.setAvailableCardIds(cursor.getString(8));
            gameProgress.setMatched(cursor.getInt(9));
            gameProgress.setAddTimeWildcardsUsed(cursor.getInt(10));
            // SQLite has no boolean type, so the flag is stored as 1 or 0. Any other stored value
            // reads as false.
            gameProgress.setHighestScore(cursor.getInt(11) == 1);
            cursor.moveToNext();
        }

        cursor.close();
        return gameProgress;
    }

    /**
     * Save the provided {@link SavedGame} object into the database
     *
     * @param gameProgress The {@link SavedGame} which is to save
     * @return {@code true}, if successfully saved, otherwise {@code false}
     */
    public boolean saveProgress(SavedGame gameProgress) {
        final ContentValues values = new ContentValues();
        values.put(DB_GAME_ID, gameProgress.getGameId());
        values.put(DB_THEME, gameProgress.getTheme());
        values.put(DB_DIFFICULTY, gameProgress.getDifficulty());
        values.put(DB_LEVEL, gameProgress.getLevel());
        values.put(DB_SCORE, gameProgress.getScore());
        values.put(DB_TIME, gameProgress.getTime());
        values.put(DB_ORDERED_FRONT_CONTENT, gameProgress.getOrderedFrontContent());
        values.put(DB_ORDERED_CARD_IDS, gameProgress.getOrderedCardIds());
        values.put(DB_AVAILABLE_CARD_IDS, gameProgress.getAvailableCardIds());
        values.put(DB_MATCHED, gameProgress.getMatched());
        values.put(DB_USED_ADD_TIME_WILDCARDS, gameProgress.getAddTimeWildcardsUsed());
        values.put(DB_IS_HIGHEST_SCORE, gameProgress.isHighestScore() ? 1 : 0);
        // insert returns -1 on failure, for example when a row with the same gameId already
        // exists, since gameId is the primary key. It also fails when a field bound to a not-null
        // column is null.
        return database.insert(GameDatabaseHelper.TABLE_GAME_PROGRESS, null, values) != -1;
    }

    /**
     * The <code>open()</code> method is to open a new database connection
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
