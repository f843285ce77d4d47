package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.HighScore;

import java.util.ArrayList;
import java.util.List;

/**
 * open() must be called before any other method, because the database field stays null until then.
 */
public class HighScoreDao {

    /** The database column for the date where the hight score was scored */
    private static final String DB_DATE = "date";

    /** The database column for the game Id  */
    private static final String DB_GAME_ID = "gameId";

    /** The database column for the score value  */
    private static final String DB_VALUE = "value";

    /** The column names of the high scores table */
    private final String[] columns = { DB_GAME_ID, DB_DATE, DB_VALUE };

    /** The SQLiteDatabase database object */
    private SQLiteDatabase database;

    /** The {@link GameDatabaseHelper dbHelper} object, which is responsible to provide the {@link SQLiteDatabase} object */
    private final GameDatabaseHelper dbHelper;

    /**
     * The constructor to create the {@link HighScoreDao} object and to set up the related {@link GameDatabaseHelper DB Helper}
     *
     * @param context The context which is needed to create/open the database
     */
    public HighScoreDao(Context context) {
        dbHelper = new GameDatabaseHelper(context);
    }

    /**
     * The <code>close()</code> method is to close the database connection
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Delete all high scores relating to a specific game Id
     *
     * @param gameId The id of the game for which the high scores should delete
     */
    public void deleteHighScores(String gameId) {
        // gameId is bound as a selection argument rather than concatenated into the SQL.
        database.delete(GameDatabaseHelper.TABLE_HIGH_SCORES, DB_GAME_ID + " = ?", new String[] { gameId });
    }

    /**
     * Get the score and the date from the database for a specific game Id
     *
     * @param gameId The id of the game for which the high scores should get
     * @return The {@link HighScore} object from the database
     */
    public HighScore getHighScore(String gameId) {
        HighScore highScore = null;
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_HIGH_SCORES, columns, DB_GAME_ID + " = ?", new String[] { gameId }, null, null,
                null);

        // gameId is the primary key, so at most one row matches. null is returned when there is
        // none.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            highScore = new HighScore();
            highScore.setGameId(cursor.getString(0));
            highScore.setDate(cursor.getString(1));
            highScore.setValue(cursor.getInt(2));
            cursor.moveToNext();
        }

        cursor.close();
        return highScore;
    }

    /**
     * Get a list of all high scores from the database
     *
     * @return A {@link List} of {@link HighScore} objects from the database
     */
    public List getHighScores() {
        final List highScores = new ArrayList();
        // Sorted by value in descending order, so the first element is the best score. An empty
        // table gives an empty list.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_HIGH_SCORES, columns, null, null, null, null, DB_VALUE + " DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final HighScore highScore = new HighScore();
            highScore.setGameId(cursor.getString(0));
            highScore.setDate(cursor.getString(1));
            highScore.setValue(cursor.getInt(2));
            highScores.add(highScore);
            cursor.moveToNext();
        }

        cursor.close();
        return highScores;
    }

    /**
     * Insert the provided high score into the database
     *
     * @param highScore The {@link HighScore} object, which should inserted into the database
     * @return {@code true}, if successfully inserted, otherwise {@code false}
     */
    public boolean insertHighScore(HighScore highScore) {
        final ContentValues values = new ContentValues();
        values.put(DB_GAME_ID, highScore.getGameId());
        values.put(DB_DATE, highScore.getDate());
        values.put(DB_VALUE, highScore.getValue());
        // Returns false when the gameId already has a row; updateHighScore changes existing rows.
        return database.insert(GameDatabaseHelper.TABLE_HIGH_SCORES, null, values) != -1;
    }

    /**
     * The <code>open()</code> method is to open a new database connection
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Only the fields that are non-null on highScore are written; gameId selects the row and is
     * never changed. At least one of date or value must be set, because SQLiteDatabase rejects an
     * update with empty values. If no row matches, nothing changes.
     */
    public void updateHighScore(HighScore highScore) {
        final ContentValues values = new ContentValues();
        if (highScore.getDate() != null) {
            values.put(DB_DATE, highScore.getDate());
        }

        if (highScore.getValue() != null) {
            values.put(DB_VALUE, highScore.getValue());
        }

        database.update(GameDatabaseHelper.TABLE_HIGH_SCORES, values, DB_GAME_ID + " = ?", new String[] { highScore.getGameId() });
    }
}
