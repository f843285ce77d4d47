/*
 * Drives the memory game end to end under Robolectric: picking a region and difficulty, board
 * layouts, matching pairs, the timer, both wildcards, level results and high scores, and saving,
 * continuing or discarding a game. Each test starts from the main screen or from an intent built
 * here, clicks views, lets simulated time pass, and then reads the view tree, the open popup,
 * stored rows and private fields. Setting ids passed to setSetting follow the rows the database
 * test writes: 1 sound, 2 timer, 3 wildcards, 4 card-turn animation, so many tests switch the
 * animation off to make cards turn at once.
 */
package com.talronix.android.apps.memorygame.flags;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.storage.GameProgressDao;
import app.storage.HighScoreDao;
import app.storage.WildcardDao;
import c1.h_2;
import logic.WildcardStore;
import model.FlagPair;
import model.HighScore;
import model.Wildcard;

import static com.talronix.android.apps.memorygame.flags.Player.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a game, from the region card on the main screen to the level's end.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Region card ids on the main screen, used directly with findViewById; Oceania offers no board
     * above hard.
     */
    private static final int EUROPE = 2001, OCEANIA = 2004;

    /**
     * Runs before every test, so each one starts with an adult date of birth stored.
     */
    @Before
    public void adult() {
        storeDateOfBirth("2000-01-01");
    }

    private static GameActivity beginner() {
        return startGame(launch(), EUROPE, R.id.beginner);
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * A card counts as face up when its text child is visible; a turned-down card hides it.
     */
    private static boolean faceUp(GameActivity game, int card) {
        return game.findViewById(card).findViewById(R.id.card_text).getVisibility() == View.VISIBLE;
    }

    /**
     * A wildcard container holds the wildcard image as its first child and, for add-time, the
     * count label as its second.
     */
    private static View wildcard(GameActivity game, int container) {
        return ((ViewGroup) game.findViewById(container)).getChildAt(0);
    }

    private static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Finds every pair, one after the other. */
    private static void clearBoard(GameActivity game) throws InterruptedException {
        // Walks the card ids in order and turns each card still on the board with its partner;
        // cards of pairs already found are INVISIBLE and skipped, so each pair is turned once.
        for (int card = 0; card < game.getCardCount(); card++) {
            if (game.findViewById(card).getVisibility() == View.VISIBLE) {
                turn(game, card, partner(game, card));
            }
        }
    }

    /**
     * Opens its own DAO to read what the activity stored, usually after the activity has been
     * paused.
     */
    private static boolean hasProgress() {
        GameProgressDao dao = new GameProgressDao(context());
        dao.open();
        boolean progress = dao.hasProgress();
        dao.close();
        return progress;
    }

    @Test
    public void difficultyOffersTheBoardsTheRegionFillsAndStartsANewGame() {
        // Oceania offers hard but not hardest or master; a tap starts level 1 with score 0, and a
        // second tap gets a different game id.
        MainActivity main = launch();
        click(main.findViewById(OCEANIA));
        DifficultyLevelActivity oceania = follow(main, DifficultyLevelActivity.class).get();
        assertEquals(View.VISIBLE, oceania.findViewById(R.id.hard).getVisibility());
        assertEquals(View.GONE, oceania.findViewById(R.id.hardest).getVisibility());
        assertEquals(View.GONE, oceania.findViewById(R.id.master).getVisibility());

        click(oceania.findViewById(R.id.hard));
        Intent game = shadowOf(oceania).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("oceania", game.getStringExtra("theme"));
        assertEquals("hard", game.getStringExtra("difficulty"));
        assertEquals(1, game.getIntExtra("level", 0));
        assertEquals(0, game.getIntExtra("score", -1));
        assertNotEquals("mainActivity", game.getStringExtra("callerActivity"));
        click(oceania.findViewById(R.id.hard));
        assertNotEquals(game.getStringExtra("gameId"), shadowOf(oceania).getNextStartedActivity().getStringExtra("gameId"));
    }

    @Test
    public void everyBoardHasItsSizeAndCardIds() {
        int[] buttons = { R.id.beginner, R.id.easy, R.id.medium, R.id.hard, R.id.hardest, R.id.master };
        // Rows by columns for each difficulty; beginner is 3 x 2, so 6 cards and 3 pairs.
        int[][] sizes = { { 3, 2 }, { 4, 3 }, { 5, 4 }, { 6, 4 }, { 8, 4 }, { 8, 5 } };
        MainActivity main = launch();
        for (int i = 0; i < buttons.length; i++) {
            // Region 2005 is used because it offers all six boards.
            GameActivity game = startGame(main, 2005, buttons[i]);
            TableLayout table = (TableLayout) ((ViewGroup) game.findViewById(R.id.game_board)).getChildAt(0);
            assertEquals(sizes[i][0], table.getChildCount());
            for (int row = 0; row < sizes[i][0]; row++) {
                TableRow tableRow = (TableRow) table.getChildAt(row);
                assertEquals(sizes[i][1], tableRow.getChildCount());
                for (int column = 0; column < sizes[i][1]; column++) {
                    // Card views are numbered row by row from 0: on the 4 x 3 easy board, row 2,
                    // column 1 has id 2 * 3 + 1 = 7.
                    assertEquals(row * sizes[i][1] + column, tableRow.getChildAt(column).getId());
                }
            }
            // Half the cards: master's 8 x 5 = 40 cards make 20 pairs.
            assertEquals(sizes[i][0] * sizes[i][1] / 2, game.getPairCount());
        }
    }

    @Test
    public void aPairScoresAndLeavesTheBoardADifferentPairTurnsBack() throws InterruptedException {
        // Animation off, so cards turn at once and no idleFor is needed between clicks.
        setSetting(4, 0);
        GameActivity game = beginner();
        for (int card = 0; card < 6; card++) {
            assertFalse(faceUp(game, card));
        }
        // The second card is not the first's partner: the check turns both back down and plays the
        // failure sound.
        int first = 0, second = other(game, 0);
        click(game.findViewById(first));
        click(game.findViewById(second));
        assertTrue(faceUp(game, first) && faceUp(game, second));
        waitForMatchCheck();
        assertFalse(faceUp(game, first));
        assertFalse(faceUp(game, second));
        // A mismatch leaves both cards on the board, while a match makes them INVISIBLE.
        assertEquals(View.VISIBLE, game.findViewById(first).getVisibility());
        assertTrue(shadowOf((android.media.SoundPool) field(game, "soundPool")).wasResourcePlayed(R.raw.failure));

        turn(game, first, partner(game, first));
        assertEquals(View.INVISIBLE, game.findViewById(first).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(partner(game, first)).getVisibility());
        // One pair is worth 20 points.
        assertEquals("20", text(game, R.id.score));
        assertTrue(shadowOf((android.media.SoundPool) field(game, "soundPool")).wasResourcePlayed(R.raw.success));
    }

    @Test
    public void animatedCardsTurnUpAndBackWithoutSound() throws InterruptedException {
        // Sound off, animation on: each turn takes simulated time and no SoundPool is created.
        setSetting(1, 0);
        GameActivity game = beginner();
        int first = 0, second = other(game, 0);
        click(game.findViewById(first));
        // 400 ms lets the card-turn animation finish before the next click.
        idleFor(400);
        click(game.findViewById(second));
        idleFor(400);
        assertTrue(faceUp(game, first) && faceUp(game, second));
        waitForMatchCheck();
        idleFor(400);
        assertFalse(faceUp(game, first) || faceUp(game, second));
        assertNull(field(game, "soundPool"));

        click(game.findViewById(first));
        idleFor(400);
        click(game.findViewById(partner(game, first)));
        idleFor(400);
        waitForMatchCheck();
        assertEquals(View.INVISIBLE, game.findViewById(first).getVisibility());
        assertEquals("20", text(game, R.id.score));
    }

    @Test
    public void timerCountsDownAndPaysWhatIsLeftIntoTheScore() throws InterruptedException {
        setSetting(4, 0);
        GameActivity game = beginner();
        // Beginner starts with 110 seconds; 10 s of simulated time brings it to 100.
        assertEquals("110", text(game, R.id.time));
        idleFor(10_000);
        assertEquals("100", text(game, R.id.time));
        clearBoard(game);
        idleFor(1_000);
        // Clearing the board pays the remaining time into the score and leaves the clock at 0.
        assertEquals("0", text(game, R.id.time));
        int score = Integer.parseInt(text(game, R.id.score));
        // 60 for the pairs and the 100 seconds left, give or take the tick in progress.
        assertTrue(String.valueOf(score), score >= 158 && score <= 160);
        assertEquals("Score " + score, ((TextView) inPopup(R.id.result_score)).getText().toString());
    }

    @Test
    public void atZeroTheAddTimeWildcardGreysOut() {
        GameActivity game = beginner();
        assertEquals(R.drawable.add_time_wildcard, drawableOf(wildcard(game, R.id.add_time_wildcard)));
        // 111 s runs the 110 s timer out completely.
        idleFor(111_000);
        assertEquals("0", text(game, R.id.time));
        assertEquals(R.drawable.add_time_wildcard_disabled, drawableOf(wildcard(game, R.id.add_time_wildcard)));
        click(wildcard(game, R.id.add_time_wildcard));
        // A tap on the greyed wildcard is ignored, and the count stays at the starting 10.
        assertEquals(10, WildcardStore.getAddTimeWildcards(game));
    }

    @Test
    public void withTheTimerOffThereIsNoCountdown() throws InterruptedException {
        setSetting(2, 0);
        setSetting(4, 0);
        GameActivity game = beginner();
        // With the timer off the time panel collapses to zero width and no add-time wildcard is
        // added, while rotate-card still is.
        assertEquals(0, game.findViewById(R.id.game_info_time).getLayoutParams().width);
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.add_time_wildcard)).getChildCount());
        assertNotNull(wildcard(game, R.id.rotate_card_wildcard));
        idleFor(5_000);
        assertEquals("0", text(game, R.id.time));
        clearBoard(game);
        // No time bonus without a timer: 3 pairs x 20 = 60.
        assertEquals("60", text(game, R.id.score));
    }

    @Test
    public void addTimeGivesAMinuteAtMostThreeTimesALevel() {
        GameActivity game = beginner();
        View addTime = wildcard(game, R.id.add_time_wildcard);
        click(addTime);
        // One tap adds 60 s, taking 110 to 170, and the shown and stored counts drop from 10 to 9.
        assertEquals("170", text(game, R.id.time));
        assertEquals("9", ((TextView) ((ViewGroup) game.findViewById(R.id.add_time_wildcard)).getChildAt(1)).getText().toString());
        assertEquals(9, WildcardStore.getAddTimeWildcards(game));
        click(addTime);
        click(addTime);
        // After the third use in the level the image switches to the disabled one.
        assertEquals(R.drawable.add_time_wildcard_disabled, drawableOf(wildcard(game, R.id.add_time_wildcard)));
        String time = text(game, R.id.time);
        click(wildcard(game, R.id.add_time_wildcard));
        assertEquals(time, text(game, R.id.time));
        // A fourth tap changes neither the time nor the count: 10 - 3 = 7.
        assertEquals(7, WildcardStore.getAddTimeWildcards(game));
    }

    @Test
    public void rotateCardTurnsUpAPair() throws InterruptedException {
        setSetting(4, 0);
        GameActivity game = beginner();
        // With no card up, the wildcard turns up a whole pair, which scores 20 after the match
        // check.
        click(wildcard(game, R.id.rotate_card_wildcard));
        waitForMatchCheck();
        assertEquals("20", text(game, R.id.score));
        WildcardDao dao = new WildcardDao(game);
        dao.open();
        // The rotate-card row drops from 10 to 9 after one use.
        Wildcard rotate = dao.getWildcard(1);
        dao.close();
        assertEquals("wildcard_rotate_card", rotate.getKey());
        assertEquals(9, (int) rotate.getValue());

        // With a card already up, the wildcard turns up its partner.
        int card = 0;
        // Finds the first card still on the board.
        while (game.findViewById(card).getVisibility() != View.VISIBLE) {
            card++;
        }
        click(game.findViewById(card));
        click(wildcard(game, R.id.rotate_card_wildcard));
        waitForMatchCheck();
        assertEquals(View.INVISIBLE, game.findViewById(card).getVisibility());
        assertEquals("40", text(game, R.id.score));
        // Two uses: 10 - 2 = 8.
        assertEquals(8, WildcardStore.getRotateWildcards(game));
    }

    @Test
    public void noWildcardsWithTheSettingOff() {
        // Setting 3 off leaves both wildcard containers empty.
        setSetting(3, 0);
        GameActivity game = beginner();
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.add_time_wildcard)).getChildCount());
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.rotate_card_wildcard)).getChildCount());
    }

    private static void storeHighScores(int... values) {
        HighScoreDao dao = new HighScoreDao(context());
        dao.open();
        for (int i = 0; i < values.length; i++) {
            HighScore score = new HighScore();
            // Distinct game ids, so each value gets its own row instead of raising one game's
            // entry.
            score.setGameId("earlier" + values[i]);
            score.setDate("2026-01-01");
            score.setValue(values[i]);
            dao.insertHighScore(score);
        }
        dao.close();
    }

    private static java.util.List<HighScore> highScores() {
        HighScoreDao dao = new HighScoreDao(context());
        dao.open();
        java.util.List<HighScore> scores = dao.getHighScores();
        dao.close();
        return scores;
    }

    @Test
    public void levelEndStoresTheHighScoreAndShowsTheResult() throws InterruptedException {
        setSetting(2, 0);
        setSetting(4, 0);
        GameActivity game = beginner();
        clearBoard(game);
        // The result popup hides the banner ad.
        assertEquals("the banner hides", View.INVISIBLE, ((ViewGroup) game.findViewById(R.id.ad_view_container)).getChildAt(0).getVisibility());
        assertEquals("Level 1", ((TextView) inPopup(R.id.result_level)).getText().toString());
        assertEquals("Score 60", ((TextView) inPopup(R.id.result_score)).getText().toString());
        assertEquals(View.VISIBLE, inPopup(R.id.result_new_high_score).getVisibility());
        // The level's 60 is stored as the best score.
        assertEquals(60, (int) highScores().get(0).getValue());

        click(inPopup(R.id.next_level));
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("level", 0));
        assertEquals(60, next.getIntExtra("score", 0));
        // The next level keeps the game id and carries level 2 and score 60 in its intent.
        assertEquals(game.getIntent().getStringExtra("gameId"), next.getStringExtra("gameId"));
        // Started by hand from the recorded intent, since Robolectric only records started
        // activities.
        GameActivity level2 = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        idle();
        assertEquals("2", text(level2, R.id.level));
        assertEquals("60", text(level2, R.id.score));
        clearBoard(level2);
        // The same game's entry is raised; the mark compares with the best before the game.
        assertEquals(1, highScores().size());
        assertEquals(120, (int) highScores().get(0).getValue());
        assertEquals(View.VISIBLE, inPopup(R.id.result_new_high_score).getVisibility());

        click(inPopup(R.id.main_menu));
        Intent menu = shadowOf(level2).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // Main menu returns with CLEAR_TOP, which removes the activities above the main screen.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void onlyTheTopFiveHighScoresAreKept() throws InterruptedException {
        setSetting(2, 0);
        setSetting(4, 0);
        // Five stored scores from 10 to 50; the game's 60 pushes out 10, leaving 60, 50, 40, 30,
        // 20.
        storeHighScores(10, 20, 30, 40, 50);
        clearBoard(beginner());
        java.util.List<HighScore> scores = highScores();
        assertEquals(5, scores.size());
        assertEquals(60, (int) scores.get(0).getValue());
        assertEquals(20, (int) scores.get(4).getValue());

        // 60 does not beat the fifth best, 100: it is not stored.
        storeHighScores(100, 200, 300, 400, 500);
        clearBoard(beginner());
        // The five kept from the trim plus five inserted directly through the DAO, whose insert
        // does not trim; the game adds none.
        assertEquals(10, highScores().size());
        assertEquals(View.GONE, inPopup(R.id.result_new_high_score).getVisibility());
    }

    @Test
    public void levelTenEndsTheGameWithTheInterstitial() throws InterruptedException {
        setSetting(2, 0);
        setSetting(4, 0);
        // A level-10 game built directly from the extras the activity reads, with 900 points
        // carried in.
        Intent intent = new Intent(context(), GameActivity.class).putExtra("callerActivity", "gameActivity")
                .putExtra("theme", "asia").putExtra("difficulty", "beginner").putExtra("level", 10)
                .putExtra("score", 900).putExtra("gameId", "ten");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity game = controller.get();
        idle();
        // The interstitial ad is already loaded when level 10 starts.
        assertNotNull(field(game, "interstitialAd"));
        clearBoard(game);
        // At level 10 the result shows the completed title and no next-level button.
        assertEquals("Game completed", ((TextView) inPopup(R.id.title)).getText().toString());
        assertEquals(View.GONE, inPopup(R.id.next_level).getVisibility());
        // The interstitial was shown and closed.
        assertNull(field(game, "interstitialAd"));
        controller.pause();
        // A completed game leaves no saved progress after pause.
        assertFalse(hasProgress());
    }

    @Test
    public void backWithNoScoreLeaves() {
        GameActivity game = beginner();
        click(((ViewGroup) game.findViewById(R.id.back_button)).getChildAt(0));
        // With a score of 0, back leaves at once without a prompt.
        assertTrue(game.isFinishing());
    }

    /**
     * An easy board reached through the real screens with one pair found, so the game has 20
     * points and back asks whether to save.
     */
    private static ActivityController<GameActivity> gameWithAPair() throws InterruptedException {
        setSetting(4, 0);
        MainActivity main = launch();
        click(main.findViewById(EUROPE));
        DifficultyLevelActivity difficulty = follow(main, DifficultyLevelActivity.class).get();
        click(difficulty.findViewById(R.id.easy));
        ActivityController<GameActivity> controller = follow(difficulty, GameActivity.class);
        turn(controller.get(), 0, partner(controller.get(), 0));
        return controller;
    }

    @Test
    public void leavingAsksToSaveOrDiscardAndCloseResumes() throws InterruptedException {
        ActivityController<GameActivity> controller = gameWithAPair();
        GameActivity game = controller.get();
        h_2 banner = (h_2) ((ViewGroup) game.findViewById(R.id.ad_view_container)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        game.onBackPressed();
        assertTrue(popup().isShowing());
        assertEquals("the banner hides", View.INVISIBLE, banner.getVisibility());

        // One thing at a time: cards and wildcards do nothing while the popup shows.
        int card = other(game, 0);
        click(game.findViewById(card));
        click(wildcard(game, R.id.rotate_card_wildcard));
        assertFalse(faceUp(game, card));
        // The rotate-card count stays at 10 while the popup is open.
        assertEquals(10, WildcardStore.getRotateWildcards(game));
        String time = text(game, R.id.time);
        idleFor(5_000);
        // The timer is paused while the popup shows.
        assertEquals(time, text(game, R.id.time));

        click(inPopup(R.id.close));
        idleFor(5_000);
        // Closing resumes the timer and brings the banner back.
        assertNotEquals(time, text(game, R.id.time));
        assertEquals(View.VISIBLE, ((ViewGroup) game.findViewById(R.id.ad_view_container)).getChildAt(0).getVisibility());

        game.onBackPressed();
        // Discarding goes to the main screen and, after pause, leaves no progress stored.
        click(inPopup(R.id.discard_game));
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertFalse(hasProgress());
    }

    @Test
    public void aSavedGameContinuesWhereItWasLeft() throws InterruptedException {
        ActivityController<GameActivity> controller = gameWithAPair();
        GameActivity game = controller.get();
        // Two add-time uses before saving: 10 - 2 = 8 stored.
        click(wildcard(game, R.id.add_time_wildcard));
        click(wildcard(game, R.id.add_time_wildcard));
        // The private board array, compared with the restored one after continuing.
        int[][] board = field(game, "board");
        game.onBackPressed();
        click(inPopup(R.id.save_game));
        controller.pause();
        // Read after pause, when the clock has stopped.
        String time = text(game, R.id.time);
        assertTrue(hasProgress());

        MainActivity main = launch();
        click(main.findViewById(EUROPE));
        // The region card of a saved game offers to continue in a popup.
        click(inPopup(R.id.continue_game));
        GameActivity restored = follow(main, GameActivity.class).get();
        assertArrayEquals(board, field(restored, "board"));
        assertEquals(View.INVISIBLE, restored.findViewById(0).getVisibility());
        assertEquals(View.INVISIBLE, restored.findViewById(partner(restored, 0)).getVisibility());
        assertEquals(View.VISIBLE, restored.findViewById(other(restored, 0)).getVisibility());
        assertEquals("20", text(restored, R.id.score));
        assertEquals("1", text(restored, R.id.level));
        assertEquals(time, text(restored, R.id.time));
        // The flag at board[1][0] has the same name in both games, so the flag order is restored
        // too.
        assertEquals(((FlagPair) ((java.util.List) field(game, "flagPairs")).get(board[1][0])).getNameRes(),
                ((FlagPair) ((java.util.List) field(restored, "flagPairs")).get(board[1][0])).getNameRes());
        // Two add-time wildcards were used before saving: one more is left for the level.
        click(wildcard(restored, R.id.add_time_wildcard));
        click(wildcard(restored, R.id.add_time_wildcard));
        // Only the first tap counts: 10 - 2 - 1 = 7; the second hits the limit of three a level.
        assertEquals(7, WildcardStore.getAddTimeWildcards(restored));
    }

    /** Starts the level the given one asked for with its Next level button. */
    private static ActivityController<GameActivity> nextLevel(GameActivity game) {
        ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        return next;
    }

    @Test
    public void aFinishedLevelSavedAndContinuedShowsItsResultAndGoesOn() throws InterruptedException {
        setSetting(2, 0);
        setSetting(4, 0);
        // A stored 5000 keeps every score of this game from counting as a new best.
        storeHighScores(5000);
        GameActivity game = beginner();
        clearBoard(game);
        click(inPopup(R.id.next_level));
        ActivityController<GameActivity> level2 = nextLevel(game);
        clearBoard(level2.get());
        // The result popup is closed so that back brings the save prompt over the finished board.
        click(inPopup(R.id.close));
        level2.get().onBackPressed();
        click(inPopup(R.id.save_game));
        level2.pause();

        MainActivity main = launch();
        click(main.findViewById(EUROPE));
        click(inPopup(R.id.continue_game));
        ActivityController<GameActivity> restored = follow(main, GameActivity.class);
        // All 6 cards are off the board after continuing, since the saved level was finished.
        for (int card = 0; card < 6; card++) {
            assertEquals(View.INVISIBLE, restored.get().findViewById(card).getVisibility());
        }
        // The restored finished level shows its result again.
        assertEquals("Level 2", ((TextView) inPopup(R.id.result_level)).getText().toString());
        click(inPopup(R.id.next_level));
        restored.pause();
        GameActivity level3 = nextLevel(restored.get()).get();
        // Level 3 adds 60 to the 120 carried in, making 180.
        clearBoard(level3);
        // 180 is far below 5000, the best score from before the game.
        assertEquals("Score 180", ((TextView) inPopup(R.id.result_score)).getText().toString());
        assertEquals(View.GONE, inPopup(R.id.result_new_high_score).getVisibility());
    }

    @Test
    public void discardingASavedGameOpensTheDifficultyScreen() throws InterruptedException {
        ActivityController<GameActivity> controller = gameWithAPair();
        controller.get().onBackPressed();
        click(inPopup(R.id.save_game));
        controller.pause();

        MainActivity main = launch();
        click(main.findViewById(OCEANIA));
        // Discarding from the continue popup deletes the progress and opens the difficulty screen
        // for the tapped region.
        click(inPopup(R.id.discard_game));
        assertFalse(hasProgress());
        assertEquals("oceania", follow(main, DifficultyLevelActivity.class).get().getIntent().getStringExtra("theme"));
    }
}
