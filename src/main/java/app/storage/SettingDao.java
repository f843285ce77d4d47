package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the fixed rows seeded by GameDatabaseHelper; this class offers no insert or
 * delete. open() must precede any call.
 */
public class SettingDao {

    /** The database column for the setting id  */
    private static final String DB_ID = "id";

    /** The database column for the setting key  */
    private static final String DB_KEY = "key";

    /** The database column for the setting position  */
    private static final String DB_POSITION = "position";

    /** The database column for the setting value  */
    private static final String DB_VALUE = "value";

    /** The column names of the settings table */
    private final String[] columns = { DB_ID, DB_KEY, DB_VALUE, DB_POSITION };

    /** The SQLiteDatabase database object */
    private SQLiteDatabase database;

    /** The {@link GameDatabaseHelper dbHelper} object, which is responsible to provide the {@link SQLiteDatabase} object */
    private final GameDatabaseHelper dbHelper;

    /**
     * The constructor to create the {@link SettingDao} object and to set up the related {@link GameDatabaseHelper DB Helper}
     *
     * @param context The context which is needed to create/open the database
     */
    public SettingDao(Context context) {
        dbHelper = new GameDatabaseHelper(context);
    }

    /**
     * The <code>close()</code> method is to close the database connection
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Get the specific {@link Setting} which relates to the provided identifier
     *
     * @param id The identifier/Id to get the relating setting from the database
     * @return The {@link Setting} value relating to the provided identifier
     */
    public Setting getSetting(Integer id) {
        Setting setting = null;
        // String.valueOf turns a null id into the text "null", which matches no row, so null is
        // returned.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_SETTINGS, columns, DB_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            setting = new Setting();
            setting.setId(cursor.getInt(0));
            setting.setKey(cursor.getString(1));
            setting.setValue(cursor.getInt(2));
            setting.setPosition(cursor.getInt(3));
            cursor.moveToNext();
        }

        cursor.close();
        return setting;
    }

    /**
     * Get all the settings from the database
     *
     * @return A {@link List} of {@link Setting} objects representing the settings from the database
     */
    public List getSettings() {
        final List settings = new ArrayList();
        // Sorted by position, so the list follows display order rather than id order.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_SETTINGS, columns, null, null, null, null, DB_POSITION + " ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Setting setting = new Setting();
            setting.setId(cursor.getInt(0));
            setting.setKey(cursor.getString(1));
            setting.setValue(cursor.getInt(2));
            setting.setPosition(cursor.getInt(3));
            settings.add(setting);
            cursor.moveToNext();
        }

        cursor.close();
        return settings;
    }

    /**
     * The <code>open()</code> method is to open a new database connection
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Update of a specific {@link Setting}
     *
     * @param setting The {@link Setting} object which is to update
     */
    public void updateSetting(Setting setting) {
        final ContentValues values = new ContentValues();

        // Only fill the values which are not null. Otherwise an exception is thrown.
        if (setting.getKey() != null) {
            values.put(DB_KEY, setting.getKey());
        }

        if (setting.getValue() != null) {
            values.put(DB_VALUE, setting.getValue());
        }

        if (setting.getPosition() != null) {
            values.put(DB_POSITION, setting.getPosition());
        }

        // Fields left null keep their stored values, and id selects the row without being changed.
        // If key, value and position are all null, values is empty, and SQLiteDatabase rejects the
        // update.
        database.update(GameDatabaseHelper.TABLE_SETTINGS, values, DB_ID + " = ?", new String[] { String.valueOf(setting.getId()) });
    }
}
