package com.talronix.android.apps.memorygame.flags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.storage.PropertyDao;
import app.storage.SettingDao;
import model.ProfileEntry;
import model.Setting;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app's activities the way the app starts them and acts as the player.
 */
final class Player {

    private Player() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    /** Picks the region card on the main screen and the board on the difficulty screen. */
    static GameActivity startGame(MainActivity main, int regionCard, int boardButton) {
        click(main.findViewById(regionCard));
        DifficultyLevelActivity difficulty = follow(main, DifficultyLevelActivity.class).get();
        click(difficulty.findViewById(boardButton));
        return follow(difficulty, GameActivity.class).get();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static <T extends View> T inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    static void storeDateOfBirth(String date) {
        ProfileEntry entry = new ProfileEntry();
        entry.setId("date_of_birth");
        entry.setValue(date);
        PropertyDao dao = new PropertyDao(context());
        dao.open();
        dao.insertProperty(entry);
        dao.close();
    }

    static int setting(int id) {
        SettingDao dao = new SettingDao(context());
        dao.open();
        int value = dao.getSetting(id).getValue();
        dao.close();
        return value;
    }

    static void setSetting(int id, int value) {
        Setting setting = new Setting();
        setting.setId(id);
        setting.setValue(value);
        SettingDao dao = new SettingDao(context());
        dao.open();
        dao.updateSetting(setting);
        dao.close();
    }

    /** The private state of an activity, for finding pairs the way a player remembers them. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The card id of the other card with the same flag as the given card. */
    static int partner(GameActivity game, int cardId) {
        int[][] board = field(game, "board");
        int columns = board[0].length;
        for (int id = 0; id < board.length * columns; id++) {
            if (id != cardId && board[id / columns][id % columns] == board[cardId / columns][cardId % columns]) {
                return id;
            }
        }
        throw new AssertionError("no partner for " + cardId);
    }

    /** A card whose flag differs from the given card's. */
    static int other(GameActivity game, int cardId) {
        int id = 0;
        while (id == cardId || id == partner(game, cardId)) {
            id++;
        }
        return id;
    }

    /** The match check runs 0.3 s after the second card, posted from a timer thread. */
    static void waitForMatchCheck() throws InterruptedException {
        Thread.sleep(300);
        for (int wait = 0; wait < 100 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(20);
        }
        idle();
    }

    static void turn(GameActivity game, int first, int second) throws InterruptedException {
        click(game.findViewById(first));
        click(game.findViewById(second));
        waitForMatchCheck();
    }
}
