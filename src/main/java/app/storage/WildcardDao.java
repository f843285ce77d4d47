package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.Wildcard;

/**
 * The same contract as SettingDao, applied to the wildcards table. open() must be called first.
 */
public class WildcardDao {

    /** The database column for the wildcard id  */
    private static final String DB_ID = "id";

    /** The database column for the wildcard key  */
    private static final String DB_KEY = "key";

    /** The database column for the wildcard position  */
    private static final String DB_POSITION = "position";

    /** The database column for the wildcard value  */
    private static final String DB_VALUE = "value";

    /** The column names of the wildcards table */
    private final String[] columns = { DB_ID, DB_KEY, DB_VALUE, DB_POSITION };

    /** The SQLiteDatabase database object */
    private SQLiteDatabase database;

    /** The {@link GameDatabaseHelper dbHelper} object, which is responsible to provide the {@link SQLiteDatabase} object */
    private final GameDatabaseHelper dbHelper;

    /**
     * The constructor to create the {@link WildcardDao} object and to set up the related {@link GameDatabaseHelper DB Helper}
     *
     * @param context The context which is needed to create/open the database
     */
    public WildcardDao(Context context) {
        dbHelper = new GameDatabaseHelper(context);
    }

    /**
     * The <code>close()</code> method is to close the database connection
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Get the specific {@link Wildcard} which relates to the provided identifier
     *
     * @param id The identifier/Id to get the relating wildcard from the database
     * @return The {@link Wildcard} value relating to the provided identifier
     */
    public Wildcard getWildcard(Integer id) {
        Wildcard wildcard = null;
        // String.valueOf turns a null id into the text "null", which matches no row, so null is
        // returned.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_WILDCARDS, columns, DB_ID + " = ?", new String[] { String.valueOf(id) }, null, null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            wildcard = new Wildcard();
            wildcard.setId(cursor.getInt(0));
            wildcard.setKey(cursor.getString(1));
            wildcard.setValue(cursor.getInt(2));
            wildcard.setPosition(cursor.getInt(3));
            cursor.moveToNext();
        }

        cursor.close();
        return wildcard;
    }

    /**
     * The <code>open()</code> method is to open a new database connection
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Update of a specific {@link Wildcard}
     *
     * @param wildcard The {@link Wildcard} object which is to update
     */
    public void updateWildcard(Wildcard wildcard) {
        final ContentValues values = new ContentValues();

        // Only fill the values which are not null. Otherwise an exception is thrown.
        if (wildcard.getKey() != null) {
            values.put(DB_KEY, wildcard.getKey());
        }

        if (wildcard.getValue() != null) {
            values.put(DB_VALUE, wildcard.getValue());
        }

        if (wildcard.getPosition() != null) {
            values.put(DB_POSITION, wildcard.getPosition());
        }

        // Fields left null keep their stored values, and id selects the row without being changed.
        // If key, value and position are all null, values is empty, and SQLiteDatabase rejects the
        // update.
        database.update(GameDatabaseHelper.TABLE_WILDCARDS, values, DB_ID + " = ?", new String[] { String.valueOf(wildcard.getId()) });
    }
}
