package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.ProfileEntry;

/**
 * A key and value store over the properties table. open() must be called before getProperty or
 * insertProperty, because the database field stays null until then.
 */
public class PropertyDao {

    /** The database column for the properties id */
    private static final String DB_ID = "id";

    /** The database column for the properties value */
    private static final String DB_VALUE = "value";

    /** The column names of the properties table */
    private final String[] columns = { DB_ID, DB_VALUE };

    /** The SQLiteDatabase database object */
    private SQLiteDatabase database;

    /** The {@link GameDatabaseHelper dbHelper} object, which is responsible to provide the {@link SQLiteDatabase} object */
    private final GameDatabaseHelper dbHelper;

    /**
     * The constructor to create the {@link PropertyDao} object and to set up the related {@link GameDatabaseHelper DB Helper}
     *
     * @param context The context which is needed to create/open the database
     */
    public PropertyDao(Context context) {
        // Each DAO creates its own helper, so close() only closes this one.
        dbHelper = new GameDatabaseHelper(context);
    }

    /**
     * The <code>close()</code> method is to close the database connection
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Get the specific property which relates to the provided identifier
     *
     * @param id The identifier to get the relating property from the database
     * @return The property value relating to the provided identifier
     */
    public ProfileEntry getProperty(String id) {
        ProfileEntry property = null;
        // id is the primary key, so at most one row matches; null is returned when the id is
        // absent.
        final Cursor cursor = database.query(GameDatabaseHelper.TABLE_PROPERTIES, columns, DB_ID + " = ?", new String[] { id }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            property = new ProfileEntry();
            property.setId(cursor.getString(0));
            property.setValue(cursor.getString(1));
            cursor.moveToNext();
        }

        cursor.close();
        return property;
    }

    /**
     * Insert a specific property into the database
     *
     * @param property The property which is to insert into the database
     * @return {@code true}, if the property could be inserted. Otherwise {@code false} is returned.
     */
    public boolean insertProperty(ProfileEntry property) {
        final ContentValues values = new ContentValues();
        values.put(DB_ID, property.getId());
        values.put(DB_VALUE, property.getValue());
        // Returns false if the id already exists, because id is the primary key and this class has
        // no update method. The value must be non-null.
        return database.insert(GameDatabaseHelper.TABLE_PROPERTIES, null, values) != -1;
    }

    /**
     * The <code>open()</code> method is to open a new database connection
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
