/*
 * Tests the app's SQLite storage under Robolectric: upgrading databases written at versions one to
 * three, and updating and listing settings. createVersion writes the database file directly with
 * the tables and rows those versions held and stamps the version number; opening a DAO afterwards
 * runs the upgrade. Each loop pass checks the four settings, the kept values, the wildcard counts,
 * and that the profile and game-progress tables can be used.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import logic.WildcardStore;
import model.ProfileEntry;
import model.Setting;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a database as the app's earlier versions left it. */
    private void createVersion(int version) {
        // Deleting first makes each pass of the upgrade loop start from only the tables written
        // here.
        context.deleteDatabase("flags_memory_game.db");
        File file = context.getDatabasePath("flags_memory_game.db");
        // The databases directory may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("create table settings(id integer primary key, key text not null, value integer not null, position integer not null);");
        database.execSQL("create table high_scores(gameId text primary key, date text not null, value integer not null);");
        database.execSQL("insert into settings (id, key, value, position) values (1, 'setting_sound', 0, 1)");
        database.execSQL("insert into settings (id, key, value, position) values (2, 'setting_timer', 1, 2)");
        if (version >= 2) {
            database.execSQL("create table wildcards(id integer primary key, key text not null, value integer not null, position integer not null);");
            database.execSQL("insert into settings (id, key, value, position) values (3, 'setting_wildcards', 1, 3)");
            database.execSQL("insert into wildcards (id, key, value, position) values (1, 'wildcard_rotate_card', 4, 1)");
            database.execSQL("insert into wildcards (id, key, value, position) values (2, 'wildcard_add_time', 5, 2)");
        }
        if (version >= 3) {
            database.execSQL("insert into settings (id, key, value, position) values (4, 'setting_card_turned_animation', 1, 4)");
        }
        // Sets SQLite's user_version, which an SQLiteOpenHelper compares with its own version to
        // decide whether to upgrade.
        database.setVersion(version);
        database.close();
    }

    @Test
    public void everyOlderVersionUpgradesToTheTablesOfVersionFour() {
        for (int version = 1; version <= 3; version++) {
            createVersion(version);
            SettingDao settings = new SettingDao(context);
            settings.open();
            List<Setting> rows = settings.getSettings();
            settings.close();
            // From every version the settings table ends with four rows, the card-turn animation
            // setting last.
            assertEquals("from " + version, 4, rows.size());
            assertEquals("setting_card_turned_animation", rows.get(3).getKey());
            // The sound value 0 written above survives; a fresh database holds 1 there, as the
            // next test shows.
            assertEquals("kept from " + version, 0, (int) rows.get(0).getValue());
            // Version 1 had no wildcards table and gets 10 add-time wildcards; versions 2 and 3
            // keep the 5 they stored.
            assertEquals(version == 1 ? 10 : 5, WildcardStore.getAddTimeWildcards(context));

            PropertyDao properties = new PropertyDao(context);
            properties.open();
            ProfileEntry entry = new ProfileEntry();
            entry.setId("date_of_birth");
            entry.setValue("2001-02-03");
            // Inserting a property and reading game progress both work, so the upgrade left those
            // tables usable.
            assertTrue(properties.insertProperty(entry));
            properties.close();
            GameProgressDao progress = new GameProgressDao(context);
            progress.open();
            assertFalse(progress.hasProgress());
            progress.close();
        }
    }

    @Test
    public void settingUpdatesKeepWhatIsNotSetAndListsFollowPosition() {
        SettingDao dao = new SettingDao(context);
        dao.open();
        Setting setting = new Setting();
        // Only id and position are set; the update must leave the row's key and value as they
        // were.
        setting.setId(1);
        setting.setPosition(9);
        dao.updateSetting(setting);
        Setting sound = dao.getSetting(1);
        List<Setting> rows = dao.getSettings();
        dao.close();
        assertEquals("setting_sound", sound.getKey());
        assertEquals(1, (int) sound.getValue());
        assertEquals("setting_timer", rows.get(0).getKey());
        // Lists follow position: moving sound to 9 puts timer first and sound last of the four.
        assertEquals("setting_sound", rows.get(3).getKey());

        WildcardStore.saveRotateWildcards(context, 3);
        assertEquals(3, WildcardStore.getRotateWildcards(context));
        // Changing rotate-card wildcards leaves add-time at the fresh default of 10.
        assertEquals(10, WildcardStore.getAddTimeWildcards(context));
    }
}
