/*
 * Keeps the player's count of each of two wildcards, each stored as one row of the wildcards table
 * under a fixed id. Each read or save opens its own WildcardDao, does one lookup or update and
 * closes it again, so no connection is held between calls.
 */
package logic;

import android.content.Context;

import app.storage.WildcardDao;
import model.Wildcard;

/**
 * Reads and stores the counts of the wildcards the player owns.
 */
public class WildcardStore {

    /** The wildcards row of the rotate-card wildcard */
    private static final int ROTATE_CARD_ID = 1;

    /** The wildcards row of the add-time wildcard */
    private static final int ADD_TIME_ID = 2;

    private WildcardStore() {
    }

    public static int getAddTimeWildcards(Context context) {
        return read(context, ADD_TIME_ID);
    }

    public static int getRotateWildcards(Context context) {
        return read(context, ROTATE_CARD_ID);
    }

    public static void saveAddTimeWildcards(Context context, int count) {
        save(context, ADD_TIME_ID, count);
    }

    public static void saveRotateWildcards(Context context, int count) {
        save(context, ROTATE_CARD_ID, count);
    }

    private static int read(Context context, int id) {
        WildcardDao dao = new WildcardDao(context);
        dao.open();
        Wildcard wildcard = dao.getWildcard(id);
        dao.close();
        // A missing row reads as zero, so a wildcard that was never stored counts as none.
        return wildcard != null ? wildcard.getValue() : 0;
    }

    private static void save(Context context, int id, int count) {
        // Only the id and the value are set; key and position stay null.
        Wildcard wildcard = new Wildcard();
        wildcard.setId(id);
        wildcard.setValue(count);
        WildcardDao dao = new WildcardDao(context);
        dao.open();
        dao.updateWildcard(wildcard);
        dao.close();
    }
}
