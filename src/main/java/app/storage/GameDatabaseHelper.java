package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper {

    /** The name of the Flags Memory Database */
    private static final String DATABASE_NAME = "flags_memory_game.db";

    /** A constant which defines the current version of the Flags Memory Database */
    private static final int DATABASE_VERSION = 4;

    /** The table name of the settings */
    static final String TABLE_SETTINGS = "settings";

    /** The table name of the high scores */
    static final String TABLE_HIGH_SCORES = "high_scores";

    /** The table name of the wildcards */
    static final String TABLE_WILDCARDS = "wildcards";

    /** The table name of the properties */
    static final String TABLE_PROPERTIES = "properties";

    /** The table name of the saved game */
    static final String TABLE_GAME_PROGRESS = "game_in_progress_details";

    /**
     * Create the base tables for new Flags Memory SQLite Database
     *
     * @param database The SQLiteDatabase to create the tables with the columns
     */
    private void createBaseTables(SQLiteDatabase database) {

        // settings and high scores table creation, settings initialization
        database.execSQL("create table " + TABLE_SETTINGS + "(id integer primary key, key text not null, value integer not null, position integer not null);");
        // gameId as primary key allows exactly one high score row per game.
        database.execSQL("create table " + TABLE_HIGH_SCORES + "(gameId text primary key, date text not null, value integer not null);");
        // Settings use fixed ids 1 to 4 across these helpers, and SettingDao looks settings up by
        // id, so no id may be reused. Running an insert twice on one database fails on the primary
        // key.
        database.execSQL("insert into settings (id, key, value, position) values (1, 'setting_sound', 1, 1)");
        database.execSQL("insert into settings (id, key, value, position) values (2, 'setting_timer', 1, 2)");
    }

    /**
     * Add the setting for the animation when a card is turned
     *
     * @param database The SQLiteDatabase to insert the setting to the table
     */
    private void createAnimationSetting(SQLiteDatabase database) {
        database.execSQL("insert into settings (id, key, value, position) values (4, 'setting_card_turned_animation', 1, 4)");
    }

    /**
     * Create the properties table
     *
     * @param database The SQLiteDatabase to create the table with the columns
     */
    private void createPropertiesTable(SQLiteDatabase database) {
        final String createTable = "create table " + TABLE_PROPERTIES + "(id text primary key, value text not null);";
        database.execSQL(createTable);
    }

    /**
     * Create the table for the saved games
     *
     * @param database The SQLiteDatabase to create the table with the columns
     */
    private void createGameProgressTable(SQLiteDatabase database) {
        // The column order matches the columns array in GameProgressDao. Every column is not null,
        // so a SavedGame with a null field cannot be saved.
        final String create = "create table " + TABLE_GAME_PROGRESS + "(gameId text primary key, theme text not null, difficulty text not null, level integer not null, score integer not null, time integer not null, " +
                "ordered_front_content text not null, ordered_card_ids text not null, available_card_ids text not null, matched integer not null, add_time_wildcards_used integer not null, " +
                "isHighestScore integer not null);";
        database.execSQL(create);
    }

    /**
     * Create the wildcards base table for new Flags Memory SQLite Database
     *
     * @param database The SQLiteDatabase to create the table with the columns
     */
    private void createWildcardTables(SQLiteDatabase database) {

        // wildcards table creation and initialization
        final String createTable = "create table " + TABLE_WILDCARDS + "(id integer primary key, key text not null, value integer not null, position integer not null);";
        // This method also inserts into settings, so the settings table must already exist before
        // it runs.
        database.execSQL(createTable);

        // insert the new wildcards initial to the setting table
        database.execSQL("insert into settings (id, key, value, position) values (3, 'setting_wildcards', 1, 3)");

        // insert the new wildcards to the database
        database.execSQL("insert into wildcards (id, key, value, position) values (1, 'wildcard_rotate_card', 10, 1)");
        database.execSQL("insert into wildcards (id, key, value, position) values (2, 'wildcard_add_time', 10, 2)");
    }

    /**
     * The constructor which calls the super class with the database name with the correct version.
     *
     * @param context The application context
     */
    public GameDatabaseHelper(Context context) {
        // The version passed here decides whether onCreate or onUpgrade runs when the database is
        // first opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // situation for a new installation
        this.createBaseTables(database);
        // Order matters: createWildcardTables and createAnimationSetting insert into the settings
        // table that createBaseTables creates.
        this.createWildcardTables(database);
        this.createAnimationSetting(database);
        this.createPropertiesTable(database);
        this.createGameProgressTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // old database version update
        switch (oldVersion) {
            // SQLiteOpenHelper calls onUpgrade only when the stored version is below
            // DATABASE_VERSION, so oldVersion is 1 to 3 here. Each case repeats every step from
            // its version up to 3 instead of falling through, so a new step must be added to every
            // earlier case.
            case 1:
                // situation for a DB version 1 update
                this.createWildcardTables(database);

                // situation for a DB version 2 update
                this.createAnimationSetting(database);

                // situation for a DB version 3 update
                this.createPropertiesTable(database);
                break;
            case 2:
                // situation for a DB version 2 update
                this.createAnimationSetting(database);

                // situation for a DB version 3 update
                this.createPropertiesTable(database);
                break;
            case 3:
                // situation for a DB version 3 update
                this.createPropertiesTable(database);
                break;
            // Every path leaves the switch to create the game progress table, which all versions
            // before 4 lack.
            default:
                break;
        }

        // situation for a DB version 4 update
        this.createGameProgressTable(database);
    }
}
