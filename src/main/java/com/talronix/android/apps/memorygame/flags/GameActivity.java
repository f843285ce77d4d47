package com.talronix.android.apps.memorygame.flags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.storage.GameProgressDao;
import app.storage.HighScoreDao;
import app.storage.SettingDao;

import c1.h_2;
import c1.k_2;
import c1.l_2;

import display.BoardLayoutCalculator;
import display.WindowHelper;

import logic.WildcardStore;

import model.BoardLayout;
import model.CardPosition;
import model.FlagPair;
import model.HighScore;
import model.SavedGame;
import model.Setting;

import util.AdSizeHelper;
import util.DateFormatter;
import util.RandomHelper;
import util.ScreenMetrics;
import util.TextSizer;

import j1.a_2;

import popups.ExitGamePopup;
import popups.ResultDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The GameActivity class is responsible for handling game logic and interactions.
 * onCreate() coordinates game setup, delegating layout and data wiring to
 * sizeHeader(), setupAds(), loadHighestScore(), and applyDifficulty().
 * onPause() saves the game progress when the activity goes into the background.
 * onResume() resumes the banner ad.
 * onWindowFocusChanged() pauses or resumes the timer when focus changes.
 * onDestroy() releases the banner ad and the sounds when the activity is destroyed.
 * onBackPressed() handles the hardware back button press.
 */
@SuppressLint("UseSparseArrays")
public class GameActivity extends Activity implements
        ResultDialog.ResultListener,
        ExitGamePopup.ExitGameListener {

    /**
     * ************************** Inner Class Definitions **************************
     */

    /**
     * Handles click events on the game cards. Locates the card that was clicked
     * using the row and column information contained in the card's id. If
     * animated flips are enabled, flips the card with an animation, otherwise
     * immediately flips the card.
     */
    class CardClickListener implements View.OnClickListener {

        /**
         * Flips the clicked card with an animation. i Call the animation to flip to the
         * middle (so that it appears only invisible). ii Attach the appropriate
         * animation listener. iii Animate the flip to the middle.
         *
         * @param view   - The card that was clicked.
         * @param row    - 0-relative row of the card on the game board.
         * @param column - 0-relative column of the card on the game board.
         */
        private void flipCard(LinearLayout view, int row, int column) {

            if (null == firstFlipped) {

                // This is the first card flipped.
                firstFlipped = new CardPosition(row, column, view);

                // Fade the flag out, and make the listener aware of which card it is.
                FlipAnimationListener halfFlipAnimationListener = new FlipAnimationListener();
                halfFlipAnimationListener.setCard(firstFlipped);
                // Each Animation holds one listener, so these calls replace whatever card the
                // previous listener referred to. flipBackCards() reuses the same Animation objects
                // without setting new listeners, so the flip back of a mismatch still reaches this
                // same card.
                flipOutFirst.setAnimationListener(halfFlipAnimationListener);
                flipInFirst.setAnimationListener(halfFlipAnimationListener);
                view.clearAnimation();
                view.setAnimation(flipOutFirst);
                view.startAnimation(flipOutFirst);
            } else {

                if (firstFlipped.getRow() == row && firstFlipped.getColumn() == column) {

                    // Ignore duplicate clicks on the same card.
                    return;
                }

                // This is the second card flipped.
                secondFlipped = new CardPosition(row, column, view);

                // Fade the flag out, and make the listener aware of which card it is.
                FlipAnimationListener halfFlipAnimationListener = new FlipAnimationListener();
                halfFlipAnimationListener.setCard(secondFlipped);
                // This is set before the animation starts so that the end of flipInSecond
                // schedules the match check. If it were false at that point, the pair would be
                // cleared instead.
                setFlipPending(true);
                flipOutSecond.setAnimationListener(halfFlipAnimationListener);
                flipInSecond.setAnimationListener(halfFlipAnimationListener);
                view.clearAnimation();
                view.setAnimation(flipOutSecond);
                view.startAnimation(flipOutSecond);
            }
        }

        /**
         * Immediately flips the clicked card without animation.
         *
         * @param view   - The card that was clicked.
         * @param row    - 0-relative row of the card on the game board.
         * @param column - 0-relative column of the card on the game board.
         */
        private void revealCard(LinearLayout view, int row, int column) {

            // The first card schedules no timer; the match check is scheduled only once the second
            // card is shown.
            if (null == firstFlipped) {

                // This is the first card flipped.
                firstFlipped = new CardPosition(row, column, view);

                // Show the flag for the clicked card.
                ImageView cardImage = view.findViewById(R.id.card_image);
                AppCompatTextView cardText = view.findViewById(R.id.card_text);
                cardImage.setImageResource(((FlagPair) flagPairs.get(board[row][column])).getFlagRes());
                cardText.setText(((FlagPair) flagPairs.get(board[row][column])).getNameRes());
                cardText.setVisibility(View.VISIBLE);
            } else {

                if (firstFlipped.getRow() == row && firstFlipped.getColumn() == column) {

                    // Ignore duplicate clicks on the same card.
                    return;
                }

                // This is the second card flipped.
                secondFlipped = new CardPosition(row, column, view);

                // Show the flag for the clicked card.
                ImageView cardImage = view.findViewById(R.id.card_image);
                AppCompatTextView cardText = view.findViewById(R.id.card_text);
                cardImage.setImageResource(((FlagPair) flagPairs.get(board[row][column])).getFlagRes());
                cardText.setText(((FlagPair) flagPairs.get(board[row][column])).getNameRes());
                cardText.setVisibility(View.VISIBLE);

                // A pair of flips is now pending.
                setFlipPending(true);

                // Check for a match after 0.3 seconds.
                scheduleMatchCheck();
            }
        }

        /**
         * When a card is clicked, if there are not already two cards flipped up (pending
         * being hidden again) then the clicked card is flipped up. Only one click is
         * processed at a time using the synchronized object LOCK.
         *
         * @param view - The card that was clicked.
         */
        @Override
        public void onClick(View view) {

            // LOCK is static, so every GameActivity instance shares it. It also guards
            // handleMessage() and the rotate wildcard.
            synchronized (LOCK) {

                // Allow only one thread in this code at a time.
                if (!isInputAllowed()) {
                    return;
                }

                // While two cards are waiting for the match check, every click is dropped.
                // checkMatch(), or the end of the flip back, clears both fields.
                if (firstFlipped != null && secondFlipped != null) {
                    // Two cards are already flipped and pending being hidden.

                    return;
                }

                // Get the row and column information from the card's id.
                int id = view.getId();
                int row = rowFromIndex(id);
                int column = columnFromIndex(id);

                // Flip the card clicked.
                if (animatedFlips) {

                    // Use animated flips.
                    flipCard((LinearLayout) view, row, column);
                } else {

                    // Immediately flip.
                    revealCard((LinearLayout) view, row, column);
                }
            }
        }
    }

    /**
     * MatchHandler is the Activity's Handler used to process messages to it.
     */
    class MatchHandler extends Handler {

        /*
         * When there is a match, increases the score, increases the number of matched
         * cards found so far, removes the actual cards from the board, and plays a match
         * sound (if enabled). When there is a mismatch then the cards are turned back
         * over.
         */
        private void checkMatch() {

            // Determine sound volume locally.
            float sound = 0;
            // maxVolume is a float, so the division is fractional. For example, a volume of 7 out
            // of 15 gives about 0.47.
            if (soundEnabled) {

                // Sounds are enabled.
                sound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
            }

            if (board[firstFlipped.getRow()][firstFlipped.getColumn()] == board[secondFlipped.getRow()][secondFlipped.getColumn()]) {

                // This is a match.
                matchedPairs++;
                // Integer.valueOf makes this remove(Object), which drops the card id by value. A
                // plain int would call remove(int) and drop whichever entry sits at that position.
                unmatchedIds.remove(Integer.valueOf(toCardId(firstFlipped.getRow(), firstFlipped.getColumn())));
                unmatchedIds.remove(Integer.valueOf(toCardId(secondFlipped.getRow(), secondFlipped.getColumn())));
                if (soundEnabled) {
                    // Play sound effect for either a match or a win.

                    Integer soundId;
                    // matchedPairs has already been incremented, so the pair that completes the
                    // board plays sound 3 instead of the match sound.
                    if (isBoardComplete()) {

                        // Last flip. You found all the matches, well done.
                        soundId = (Integer) soundIds.get(3);
                        if (soundId != null) {

                            // The event was found.
                            soundPool.play(soundId, sound, sound, 1, 0, 1);
                        }
                    } else {

                        // Correct match. Good job.
                        soundId = (Integer) soundIds.get(1);
                        if (soundId != null) {

                            // The event was found.
                            soundPool.play(soundId, sound, sound, 1, 0, 1);
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the cells in the table, so the remaining cards
                // do not shift.
                firstFlipped.getView().setVisibility(View.INVISIBLE);
                secondFlipped.getView().setVisibility(View.INVISIBLE);
                firstFlipped = null;
                secondFlipped = null;
                score += 20;
                scoreView.setText(String.valueOf(score));
                if (isBoardComplete()) {

                    // The game is complete.
                    if (timerEnabled) {

                        // Stop the timer.
                        cancelTimer();

                        // When time is left, the level finishes only when the bonus countdown's
                        // onFinish calls onLevelFinished(), hence the return. With the timer off,
                        // or after it ran out, the level finishes at once.
                        if (timeLeft > 0) {

                            // Convert the time left into score.
                            secondsAtLastFlip = secondsLeft();
                            startBonusCountdown();
                            return;
                        }
                    }

                    onLevelFinished();
                }
            } else {

                // Incorrect match.
                if (soundEnabled) {

                    // Play the failure sound.
                    Integer soundId = (Integer) soundIds.get(2);
                    if (soundId != null) {
                        soundPool.play(soundId, sound, sound, 1, 0, 1);
                    }
                }

                // Indicate that there are no flips pending any longer.
                setFlipPending(false);

                // Set both cards back to their backs.
                if (animatedFlips) {

                    // Flip the cards back to their facedown representations.
                    flipBackCards();
                } else {

                    // Immediately set the mismatched cards back to their face down representations.
                    resetMismatchedCards();
                }
            }
        } // end of the checkMatch() method.

        /**
         * Processes each waiting message in turn. Ensures that there is only one thread at
         * a time processing messages.
         *
         * @param message - The next message in the queue.
         */
        @Override
        public void handleMessage(Message message) {

            synchronized (LOCK) {

                // Allow only one thread at a time to process messages.
                checkMatch();
            }
        }
    }

    /**
     * FlipAnimationListener is the class implementing the AnimationListener used for
     * the two stages in flipping a card.
     */
    class FlipAnimationListener implements Animation.AnimationListener {

        // The card being flipped.
        private CardPosition card;

        private void showCardFace(Animation animation, LinearLayout view, int row, int column) {

            // Change the image between the front and the back.
            ImageView cardImage = view.findViewById(R.id.card_image);
            AppCompatTextView cardText = view.findViewById(R.id.card_text);
            int visibility;
            // isFaceDown() is toggled only after the second half in onAnimationEnd(), so at this
            // midpoint it still names the side the card showed before the flip.
            if (card.isFaceDown()) {

                // Show the flag for the clicked card.
                cardImage.setImageResource(((FlagPair) flagPairs.get(board[row][column])).getFlagRes());
                cardText.setText(((FlagPair) flagPairs.get(board[row][column])).getNameRes());
                visibility = View.VISIBLE;
            } else {

                // Set back to the back of card image.
                cardImage.setImageResource(cardBack);
                cardText.setText("");
                visibility = View.INVISIBLE;
            }
            cardText.setVisibility(visibility);

            // Run the second half of the flip.
            view.clearAnimation();
            view.setAnimation(animation);
            view.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

            // Ignored.
        }

        /**
         * After the first half of a flip, runs the second half with the other side of
         * the card. After the second half, toggles the card's face state and, for the
         * second card of a pair, either schedules the match check or clears the pair.
         *
         * @param animation - Which animation has just ended.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

            // Flip the half flip for this animation and card.
            int id = card.getView().getId();
            int row = rowFromIndex(id);
            int column = columnFromIndex(id);
            LinearLayout layout = findViewById(id);
            // The Animation objects are compared by identity. This is why loadFlipAnimations()
            // loads separate instances for the first and the second card: a single shared pair
            // could not tell the two cards apart.
            if (animation == flipOutFirst) {
                showCardFace(flipInFirst, layout, row, column);
            } else if (animation == flipOutSecond) {
                showCardFace(flipInSecond, layout, row, column);
            } else if (animation == flipInFirst) {

                // Toggle the face state of the card.
                card.setFaceDown(!card.isFaceDown());
            } else if (animation == flipInSecond) {
                card.setFaceDown(!card.isFaceDown());

                // checkMatch() clears flipPending before it starts the flip back of a mismatch. So
                // when the second card's flip back ends, this branch clears the pair instead of
                // scheduling another match check. A match hides both cards without a flip back and
                // clears the pair itself.
                if (isFlipPending()) {

                    // There's a pair of flips pending, check for a match.
                    scheduleMatchCheck();
                } else {

                    // Both cards have been handled; clear the pair.
                    firstFlipped = null;
                    secondFlipped = null;
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {

            // Ignored.
        }

        /**
         * Stores the card and its locations information for the animation.
         *
         * @param card - The information and View for the card being flipped.
         */
        private void setCard(CardPosition card) {

            this.card = card;
        }
    } // end of the FlipAnimationListener class.

    /**
     * ************************** Constant Definitions **************************
     */

    // Synchronized Object for handling synchronization.
    private static final Object LOCK = new Object();

    /**
     * ************************** Member Variables **************************
     */

    // Holds the information for the first card in the current pair being flipped.
    private CardPosition firstFlipped;

    // Holds the information for the second card in the current pair being flipped.
    private CardPosition secondFlipped;

    /**
     * Set when this game's score beats highestScore; saved with the game and restored for the
     * result dialog.
     */
    private boolean newHighScore;

    /**
     * "mainActivity" together with a saved game means a resumed game. The next level is started
     * with "gameActivity".
     */
    private String callerActivity;

    private String gameId;

    private String theme;

    private String difficulty;

    private int level;

    private int highestScore;

    /**
     * Running total across levels; each level starts from the value passed in the intent. A match
     * adds 20 and each second left at the end adds 1.
     */
    private int score;

    /**
     * Milliseconds left on the level countdown. It is -1 until applyDifficulty() sets it, and 0
     * with the timer off or after the countdown ran out.
     */
    private long timeLeft = -1;

    // Seconds left when the board was completed, used to compute the bonus.
    private long secondsAtLastFlip;

    private int rows;

    private int columns;

    private int cardCount;

    private int pairCount;

    private int matchedPairs;

    /**
     * Add-time wildcards used in this level, capped at 3.
     */
    private int wildcardsUsed;

    // The list of flag and name resources for each country.
    private List flagPairs;

    // The list of IDs for cards that have not been matched yet.
    private List unmatchedIds;

    /**
     * Shuffled card values 0 to getCardCount() - 1, indexed by grid id.
     */
    private List cardOrder;

    // The card back image resources, one is chosen by level.
    private List backDrawables;

    /**
     * Contents of each cell as an index into flagPairs; each value appears in exactly two cells.
     */
    private int[][] board;

    // The Handler used in communicating actions between threads of execution.
    private MatchHandler handler;

    // True if a set of cards have been flipped and not yet faced back down.
    private boolean flipPending;

    private CardClickListener cardClickListener;

    private LinearLayout gameLayout;

    private LinearLayout boardLayout;

    // Whether to indicate (by sound) whether the flips were a match.
    private boolean soundEnabled;

    // Map of the audio sounds for matches and failed attempts.
    private Map soundIds;

    // Whether to display the count-down clock.
    private boolean timerEnabled;

    private boolean wildcardsEnabled;

    private int addTimeWildcards;

    private int rotateWildcards;

    // Whether card flips are animated.
    private boolean animatedFlips;

    private int screenWidth;

    private int screenHeight;

    private int topPadding;

    private int bottomPadding;

    // The height of the area where the board is to be placed.
    private int boardHeight;

    private int headerHeight;

    private RelativeLayout addTimeContainer;

    private AppCompatTextView addTimeCountView;

    private int addTimeWidth;

    private RelativeLayout rotateContainer;

    private AppCompatTextView rotateCountView;

    private int rotateWidth;

    private CountDownTimer timer;

    private int cardBack;

    private Typeface typeface;

    private TextView levelView;

    private TextView scoreView;

    private TextView timeView;

    private Animation flipOutFirst;

    private Animation flipOutSecond;

    private Animation flipInFirst;

    private Animation flipInSecond;

    private SoundPool soundPool;

    private AudioManager audioManager;

    private float maxVolume;

    private FrameLayout adContainer;

    private h_2 bannerAd;

    // Whether onPause() saves the game; cleared once the saved progress is deleted.
    private final AtomicBoolean shouldSaveOnPause = new AtomicBoolean( true );

    /**
     * Set once the player chose the next level or the main menu.
     */
    private final AtomicBoolean navigatingAway = new AtomicBoolean( false );

    private a_2 interstitialAd;

    // Popup shown when leaving a game that has a score.
    private ExitGamePopup exitGamePopup;

    // Dialog displayed when level ends.
    private ResultDialog resultDialog;

    private SavedGame savedGame;

    private Intent intent;

    // ****************************** Member-Methods ******************************

    /**
     * Reads the game parameters passed in the starting intent.
     */
    private void readIntentExtras() {

        intent = getIntent();
        callerActivity = intent.getStringExtra( "callerActivity" );
        theme = intent.getStringExtra( "theme" );
        difficulty = intent.getStringExtra( "difficulty" );
        level = intent.getIntExtra( "level", 1 );
        score = intent.getIntExtra( "score", 0 );
        gameId = intent.getStringExtra( "gameId" );
    }

    private void loadSavedGame() {

        if ("mainActivity".equals( callerActivity )) {

            GameProgressDao dao = new GameProgressDao( this );
            dao.open();
            savedGame = dao.getProgress();
            dao.close();
        }
    }

    /**
     * Loads the sound, timer, wildcard and animated flip settings from the persistent storage.
     */
    private void loadSettings() {

        SettingDao dao = new SettingDao( this );
        dao.open();

        Setting setting = dao.getSetting( 1 );
        if (setting != null) {

            // Setting ids 1 to 4 are sound, timer, wildcards and animated flips. A missing row
            // leaves the option off, and only the value 1 turns it on.
            soundEnabled = setting.getValue().compareTo( 1 ) == 0;
        }

        setting = dao.getSetting( 2 );
        if (setting != null) {

            timerEnabled = setting.getValue().compareTo( 1 ) == 0;
        }

        setting = dao.getSetting( 3 );
        if (setting != null) {

            wildcardsEnabled = setting.getValue().compareTo( 1 ) == 0;
        }

        setting = dao.getSetting( 4 );
        if (setting != null) {

            animatedFlips = setting.getValue().compareTo( 1 ) == 0;
        }

        dao.close();
    }

    /**
     * Loads the available wildcard counts and the number already used in this level.
     */
    private void loadWildcardCounts() {

        if (wildcardsEnabled) {

            addTimeWildcards = WildcardStore.getAddTimeWildcards( this );
            rotateWildcards = WildcardStore.getRotateWildcards( this );
            // wildcardsUsed is restored so that a resumed level keeps its 3-per-level add-time
            // cap.
            wildcardsUsed = isResumingSavedGame() ? savedGame.getAddTimeWildcardsUsed() : 0;
        }
    }

    /**
     * Initializes the sound resources if sound support is enabled. Loads sound effects
     * for game events and retrieves the maximum system volume used for playback.
     *
     */
    private void initSounds() {

        if (soundEnabled) {

            // Up to 3 sounds can play at once.
            soundPool = new SoundPool( 3, AudioManager.STREAM_MUSIC, 0 );
            audioManager = (AudioManager) this.getSystemService( Context.AUDIO_SERVICE );
            soundIds = new HashMap();
            soundIds.put( 1, soundPool.load( this, R.raw.success, 1 ) );
            soundIds.put( 2, soundPool.load( this, R.raw.failure, 1 ) );
            // Sound 3 is the end-of-level sound. Level 10, the last level, gets the game-completed
            // sound instead.
            if (level < 10) {

                soundIds.put( 3, soundPool.load( this, R.raw.level_completed, 1 ) );
            } else {

                soundIds.put( 3, soundPool.load( this, R.raw.game_completed, 1 ) );
            }
            maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        }
    }

    /**
     * Loads flip animations if animated flips are enabled. Initializes all animation
     * objects used for flipping cards.
     *
     */
    private void loadFlipAnimations() {

        // Two instances of each animation file are loaded, one pair per card of a flip, because
        // onAnimationEnd() tells the cards apart by object identity. They stay null when flips are
        // not animated, and every use is guarded by animatedFlips.
        if (animatedFlips) {
            flipOutFirst = AnimationUtils.loadAnimation( this, R.anim.to_middle );
            flipInFirst = AnimationUtils.loadAnimation( this, R.anim.from_middle );
            flipOutSecond = AnimationUtils.loadAnimation( this, R.anim.to_middle );
            flipInSecond = AnimationUtils.loadAnimation( this, R.anim.from_middle );
        }
    }

    /**
     * Loads flag pair data and card back drawables.
     */
    private void loadCardData() {

        loadFlagPairs();
        loadBackDrawables();
    }

    /**
     * Add card back drawable resources to the backDrawables collection. i Add 9
     * drawables.
     */
    private void loadBackDrawables() {

        // Add card drawables to the collection of drawables.
        backDrawables = new ArrayList();
        backDrawables.add( R.drawable.back_01 );
        backDrawables.add( R.drawable.back_02 );
        backDrawables.add( R.drawable.back_03 );
        backDrawables.add( R.drawable.back_04 );
        backDrawables.add( R.drawable.back_05 );
        backDrawables.add( R.drawable.back_06 );
        backDrawables.add( R.drawable.back_07 );
        backDrawables.add( R.drawable.back_08 );
        backDrawables.add( R.drawable.back_09 );
    }

    /**
     * Reads the device's current screen dimensions using the ScreenMetrics helper. Stores
     * the width and height for later use in layout calculations.
     */
    private void readScreenSize() {

        ScreenMetrics screenMetrics = new ScreenMetrics( this );
        screenWidth = screenMetrics.getWidth();
        screenHeight = screenMetrics.getHeight();
    }

    /**
     * Computes the game board height and vertical padding based on the screen height. The
     * top and bottom padding each take 9% of the screen, and the available board height
     * is what remains in the middle.
     */
    private void computeLayoutSizes() {

        // For example, on a 1920 px high screen each padding is 1920 * 9 / 100 = 172 px, rounded
        // down by integer division, which leaves 1576 px for the board.
        topPadding = (screenHeight * 9) / 100;
        bottomPadding = (screenHeight * 9) / 100;
        boardHeight = screenHeight - topPadding - bottomPadding;
    }

    /**
     * Sizes the header container and all of its child views. Sizes the header, back
     * button, wildcard containers, and info views based on screen width and height.
     */
    private void sizeHeader() {
        // Set the size of the header container.
        LinearLayout headerLayout = findViewById( R.id.game_header );
        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLayoutParams.leftMargin = (int) (screenWidth * 0.012);
        headerLayoutParams.topMargin = (int) (topPadding * 0.08);
        headerLayoutParams.rightMargin = (int) (screenWidth * 0.012);
        headerLayoutParams.bottomMargin = (int) (topPadding * 0.02);
        // For example, on a 1080 by 1920 px screen the side margins are 12 px, the top margin 13
        // px and the bottom margin 3 px, so the header is 1056 by 156 px.
        headerLayoutParams.height = topPadding -
                headerLayoutParams.topMargin -
                headerLayoutParams.bottomMargin;
        headerLayoutParams.width = screenWidth -
                headerLayoutParams.leftMargin -
                headerLayoutParams.rightMargin;
        headerLayout.setLayoutParams( headerLayoutParams );

        // This is posted rather than called directly because buildBoard() has not run yet. Until
        // it does, matchedPairs and pairCount are both 0, and isBoardComplete() would report a
        // finished board. The posted call runs after onCreate() returns, by which time a restored
        // game's counts are set.
        headerLayout.post( this::onLayoutReady );

        headerHeight = headerLayoutParams.height;

        // Calculate horizontal distance values for header components
        int backButtonWidth = (int) (headerLayoutParams.width * 0.125);
        int backButtonRightMargin = (int) (headerLayoutParams.width * 0.008);
        addTimeWidth = wildcardsEnabled && timerEnabled ? (int) (headerLayoutParams.width * 0.125) : 0;
        int addTimeRightMargin = wildcardsEnabled && timerEnabled ? (int) (headerLayoutParams.width * 0.008) : 0;
        rotateWidth = wildcardsEnabled ? (int) (headerLayoutParams.width * 0.125) : 0;
        int rotateRightMargin = wildcardsEnabled ? (int) (headerLayoutParams.width * 0.008) : 0;
        // On a 1056 px header, the back button and each wildcard take 132 px plus an 8 px margin,
        // which leaves 636 px for the info area. The add-time slot needs both the timer and
        // wildcards; the rotate slot needs only wildcards.
        int inputInfoLayoutWidth = headerLayoutParams.width -
                backButtonWidth -
                backButtonRightMargin -
                addTimeWidth -
                addTimeRightMargin -
                rotateWidth -
                rotateRightMargin;

        // Set the size of the back button container, and add the button as a view.
        LinearLayout backButtonLayout = findViewById( R.id.back_button );
        LinearLayout.LayoutParams backButtonLayoutLayoutParams = (LinearLayout.LayoutParams) backButtonLayout.getLayoutParams();
        backButtonLayoutLayoutParams.width = backButtonWidth;
        backButtonLayoutLayoutParams.rightMargin = backButtonRightMargin;
        backButtonLayout.setLayoutParams( backButtonLayoutLayoutParams );
        ImageView imageView = new ImageView( this );
        imageView.requestLayout();
        imageView.setImageResource( R.drawable.back );
        imageView.setOnClickListener( this::onBackClicked );
        backButtonLayout.addView( imageView );

        // Set the size of the info container and its level, score and time parts.
        LinearLayout inputInfoLayout = findViewById( R.id.game_info );
        LinearLayout.LayoutParams inputInfoLayoutLayoutParams = (LinearLayout.LayoutParams) inputInfoLayout.getLayoutParams();
        inputInfoLayoutLayoutParams.width = inputInfoLayoutWidth;
        inputInfoLayoutLayoutParams.rightMargin = rotateRightMargin;
        inputInfoLayout.setLayoutParams( inputInfoLayoutLayoutParams );

        LinearLayout infoLayout = findViewById( R.id.game_info_level );
        LinearLayout.LayoutParams infoLayoutLayoutParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
        // With the timer on, level, score and time split the info area into thirds (212 px each of
        // 636). Without it, level and score take halves and the time part gets width 0.
        infoLayoutLayoutParams.width = timerEnabled ? inputInfoLayoutWidth / 3 : inputInfoLayoutWidth / 2;
        infoLayout.setLayoutParams( infoLayoutLayoutParams );

        infoLayout = findViewById( R.id.game_info_score );
        infoLayoutLayoutParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
        infoLayoutLayoutParams.width = timerEnabled ? inputInfoLayoutWidth / 3 : inputInfoLayoutWidth / 2;
        infoLayout.setLayoutParams( infoLayoutLayoutParams );

        infoLayout = findViewById( R.id.game_info_time );
        infoLayoutLayoutParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
        infoLayoutLayoutParams.width = timerEnabled ? inputInfoLayoutWidth / 3 : 0;
        infoLayout.setLayoutParams( infoLayoutLayoutParams );

        if (timerEnabled && wildcardsEnabled) {
            // Size the add-time wildcard layout and create its views.
            addTimeContainer = findViewById( R.id.add_time_wildcard );
            LinearLayout.LayoutParams addTimeContainerLayoutParams = (LinearLayout.LayoutParams) addTimeContainer.getLayoutParams();
            addTimeContainerLayoutParams.width = addTimeWidth;
            addTimeContainerLayoutParams.rightMargin = addTimeRightMargin;
            addTimeContainer.setLayoutParams( addTimeContainerLayoutParams );
            setupAddTimeWildcard();
        }

        if (wildcardsEnabled) {
            // Size the rotate-card wildcard layout and create its views.
            rotateContainer = findViewById( R.id.rotate_card_wildcard );
            LinearLayout.LayoutParams rotateContainerLayoutParams = (LinearLayout.LayoutParams) rotateContainer.getLayoutParams();
            rotateContainerLayoutParams.width = rotateWidth;
            rotateContainer.setLayoutParams( rotateContainerLayoutParams );
            setupRotateWildcard();
        }
    }

    /**
     * Loads ad resources and displays a banner ad if needed.
     */
    private void setupAds() {

        // Set the height of the ad space.
        LinearLayout adsLayout = findViewById( R.id.game_ads );
        LinearLayout.LayoutParams adsLayoutParams = (LinearLayout.LayoutParams) adsLayout.getLayoutParams();
        adsLayoutParams.height = bottomPadding;
        adsLayout.setLayoutParams( adsLayoutParams );

        adContainer = findViewById( R.id.ad_view_container );
        // This is posted, so the isBoardComplete() check inside sees the board that
        // applyDifficulty() builds later in onCreate().
        adContainer.post( this::loadBannerAd );

        // Only the last level, 10, loads an interstitial. showInterstitialAd() shows it after the
        // result dialog, provided the load succeeded.
        if (level == 10) {
            try {
                // Load an interstitial ad for the last level.
                c1.f_2 adRequest = new c1.f_2.a_2().c();
                a_2.a( this, getString( R.string.game_interstitial_ad_unit_id ),
                        adRequest, new j1.b_2() {
                            @Override
                            public void a( l_2 loadAdError ) {

                                // Each callback here that nulls interstitialAd makes
                                // showInterstitialAd() skip it.
                                GameActivity.this.interstitialAd = null;
                            }

                            @Override
                            public void b( Object ad ) {

                                onInterstitialLoaded( (a_2) ad );
                            }

                            public void onInterstitialLoaded( a_2 ad ) {

                                GameActivity.this.interstitialAd = ad;
                                GameActivity.this.interstitialAd.b( new k_2() {
                                    @Override
                                    public void b() {

                                        // Called when fullscreen content is dismissed.
                                        GameActivity.this.interstitialAd = null;

                                    }

                                    @Override
                                    public void c( c1.a_2 adError ) {

                                        GameActivity.this.interstitialAd = null;
                                    }

                                    @Override
                                    public void e() {
                                    }
                                } );

                            }
                        } );
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the highest score from the database on the first level and in a resumed game, or
     * from the intent on the following levels.
     */
    private void loadHighestScore() {

        if (1 == level || isResumingSavedGame()) {

            HighScoreDao dao = new HighScoreDao( this );
            dao.open();

            List highScores = dao.getHighScores();

            if (null != highScores && !highScores.isEmpty()) {

                highestScore = ((HighScore) highScores.get( 0 )).getValue();
            } else {

                highestScore = 0;
            }

            dao.close();
        } else {

            // Later levels use the value carried over from level 1 instead of reading the
            // database, where saveHighScore() keeps updating this game's own entry. A resumed
            // game has no carried value and reads the database: should this game's entry be the
            // best, it already beat the best score from before the game and holds a lower score
            // than the levels still to come.
            highestScore = intent.getIntExtra( "currentHighestScore", 0 );
        }
    }

    /**
     * Update the wildcard icon to reflect the available number of wildcards.
     */
    private void updateAddTimeCount() {

        // Counts above 99 show a fixed string instead of the number.
        addTimeCountView.setText( addTimeWildcards > 99 ? getText( R.string.wildcards_greater_than_99 ) : String.valueOf( addTimeWildcards ) );
    }

    /**
     * Update the wildcard icon to reflect the available number of wildcards.
     */
    private void updateRotateCount() {

        rotateCountView.setText( rotateWildcards > 99 ? getText( R.string.wildcards_greater_than_99 ) : String.valueOf( rotateWildcards ) );
    }

    /**
     * Sets the time limit and builds the board for the selected difficulty.
     */
    private void applyDifficulty() {

        if ("beginner".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 110 );
            buildBoard( 3, 2, .88 );
        } else if ("easy".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 130 );
            buildBoard( 4, 3, .85 );
        } else if ("medium".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 150 );
            buildBoard( 5, 4, .85 );
        } else if ("hard".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 170 );
            buildBoard( 6, 4, .85 );
        } else if ("hardest".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 200 );
            buildBoard( 8, 4, .80 );
        } else if ("master".equalsIgnoreCase( difficulty )) {

            // Create the board and supporting layout.
            timeLeft = calculateTimeLimit( 240 );
            buildBoard( 8, 5, .80 );
        }
        timeView.setText( String.valueOf( secondsLeft() ) );
    }

    /**
     * Calculate the total time limit that the user has to finish a level given the
     * difficulty
     *
     * @return time limit in milliseconds that the user has to finish a level
     */
    private long calculateTimeLimit( int factor ) {

        if (timerEnabled) {

            // Each level takes 10 s off the difficulty's base. Medium (150) at level 3 gives (150
            // - 20) * 1000 = 130000 ms, and beginner (110) at level 10 gives 20000 ms. A resumed
            // game keeps its saved time instead, and 0 means the timer is off.
            return isResumingSavedGame() ? savedGame.getTime() : ((factor) - ((level - 1) * 10)) * 1000;
        }

        return 0;
    }

    private boolean isResumingSavedGame() {

        return "mainActivity".equals( callerActivity ) && savedGame != null;
    }

    /**
     * Loads the complete list of available country flags and their corresponding country
     * names.
     *
     */
    private void loadFlagPairs() {

        if (isResumingSavedGame()) {

            // A restored game keeps its saved flag order and is not reshuffled, so the restored
            // card order still points to the same flags.
            flagPairs = parsePairs( savedGame.getOrderedFrontContent() );
        } else {

            flagPairs = new ArrayList();
            // "all" matches every block. A theme that matches none of them leaves the list empty.
            if ("america".equalsIgnoreCase( theme ) || "all".equalsIgnoreCase( theme )) {
                flagPairs.add( new FlagPair( R.drawable.usa, R.string.usa ) );
                flagPairs.add( new FlagPair( R.drawable.canada, R.string.canada ) );
                flagPairs.add( new FlagPair( R.drawable.brazil, R.string.brazil ) );
                flagPairs.add( new FlagPair( R.drawable.mexico, R.string.mexico ) );
                flagPairs.add( new FlagPair( R.drawable.colombia, R.string.colombia ) );
                flagPairs.add( new FlagPair( R.drawable.argentina, R.string.argentina ) );
                flagPairs.add( new FlagPair( R.drawable.peru, R.string.peru ) );
                flagPairs.add( new FlagPair( R.drawable.venezuela, R.string.venezuela ) );
                flagPairs.add( new FlagPair( R.drawable.chile, R.string.chile ) );
                flagPairs.add( new FlagPair( R.drawable.guatemala, R.string.guatemala ) );
                flagPairs.add( new FlagPair( R.drawable.ecuador, R.string.ecuador ) );
                flagPairs.add( new FlagPair( R.drawable.cuba, R.string.cuba ) );
                flagPairs.add( new FlagPair( R.drawable.bolivia, R.string.bolivia ) );
                flagPairs.add( new FlagPair( R.drawable.haiti, R.string.haiti ) );
                flagPairs.add( new FlagPair( R.drawable.dominican_republic, R.string.dominican_republic ) );
                flagPairs.add( new FlagPair( R.drawable.honduras, R.string.honduras ) );
                flagPairs.add( new FlagPair( R.drawable.paraguay, R.string.paraguay ) );
                flagPairs.add( new FlagPair( R.drawable.el_salvador, R.string.el_salvador ) );
                flagPairs.add( new FlagPair( R.drawable.nicaragua, R.string.nicaragua ) );
                flagPairs.add( new FlagPair( R.drawable.costa_rica, R.string.costa_rica ) );
                flagPairs.add( new FlagPair( R.drawable.panama, R.string.panama ) );
                flagPairs.add( new FlagPair( R.drawable.uruguay, R.string.uruguay ) );
                flagPairs.add( new FlagPair( R.drawable.jamaica, R.string.jamaica ) );
                flagPairs.add( new FlagPair( R.drawable.trinidad_and_tobago, R.string.trinidad_and_tobago ) );
                flagPairs.add( new FlagPair( R.drawable.guyana, R.string.guyana ) );
                flagPairs.add( new FlagPair( R.drawable.suriname, R.string.suriname ) );
                flagPairs.add( new FlagPair( R.drawable.bahamas, R.string.bahamas ) );
                flagPairs.add( new FlagPair( R.drawable.belize, R.string.belize ) );
                flagPairs.add( new FlagPair( R.drawable.barbados, R.string.barbados ) );
                flagPairs.add( new FlagPair( R.drawable.saint_lucia, R.string.saint_lucia ) );
                flagPairs.add( new FlagPair( R.drawable.st_vincent_grenadines, R.string.st_vincent_grenadines ) );
                flagPairs.add( new FlagPair( R.drawable.grenada, R.string.grenada ) );
                flagPairs.add( new FlagPair( R.drawable.antigua_and_barbuda, R.string.antigua_and_barbuda ) );
                flagPairs.add( new FlagPair( R.drawable.dominica, R.string.dominica ) );
                flagPairs.add( new FlagPair( R.drawable.saint_kitts_nevis, R.string.saint_kitts_nevis ) );
            }

            if ("europe".equalsIgnoreCase( theme ) || "all".equalsIgnoreCase( theme )) {
                flagPairs.add( new FlagPair( R.drawable.russia, R.string.russia ) );
                flagPairs.add( new FlagPair( R.drawable.germany, R.string.germany ) );
                flagPairs.add( new FlagPair( R.drawable.united_kingdom, R.string.united_kingdom ) );
                flagPairs.add( new FlagPair( R.drawable.france, R.string.france ) );
                flagPairs.add( new FlagPair( R.drawable.italy, R.string.italy ) );
                flagPairs.add( new FlagPair( R.drawable.spain, R.string.spain ) );
                flagPairs.add( new FlagPair( R.drawable.ukraine, R.string.ukraine ) );
                flagPairs.add( new FlagPair( R.drawable.poland, R.string.poland ) );
                flagPairs.add( new FlagPair( R.drawable.romania, R.string.romania ) );
                flagPairs.add( new FlagPair( R.drawable.netherlands, R.string.netherlands ) );
                flagPairs.add( new FlagPair( R.drawable.belgium, R.string.belgium ) );
                flagPairs.add( new FlagPair( R.drawable.greece, R.string.greece ) );
                flagPairs.add( new FlagPair( R.drawable.czech_republic, R.string.czech_republic ) );
                flagPairs.add( new FlagPair( R.drawable.portugal, R.string.portugal ) );
                flagPairs.add( new FlagPair( R.drawable.sweden, R.string.sweden ) );
                flagPairs.add( new FlagPair( R.drawable.hungary, R.string.hungary ) );
                flagPairs.add( new FlagPair( R.drawable.belarus, R.string.belarus ) );
                flagPairs.add( new FlagPair( R.drawable.serbia, R.string.serbia ) );
                flagPairs.add( new FlagPair( R.drawable.austria, R.string.austria ) );
                flagPairs.add( new FlagPair( R.drawable.switzerland, R.string.switzerland ) );
                flagPairs.add( new FlagPair( R.drawable.bulgaria, R.string.bulgaria ) );
                flagPairs.add( new FlagPair( R.drawable.denmark, R.string.denmark ) );
                flagPairs.add( new FlagPair( R.drawable.finland, R.string.finland ) );
                flagPairs.add( new FlagPair( R.drawable.slovakia, R.string.slovakia ) );
                flagPairs.add( new FlagPair( R.drawable.norway, R.string.norway ) );
                flagPairs.add( new FlagPair( R.drawable.ireland, R.string.ireland ) );
                flagPairs.add( new FlagPair( R.drawable.croatia, R.string.croatia ) );
                flagPairs.add( new FlagPair( R.drawable.moldova, R.string.moldova ) );
                flagPairs.add( new FlagPair( R.drawable.bosnia_herzegovina, R.string.bosnia_herzegovina ) );
                flagPairs.add( new FlagPair( R.drawable.albania, R.string.albania ) );
                flagPairs.add( new FlagPair( R.drawable.lithuania, R.string.lithuania ) );
                flagPairs.add( new FlagPair( R.drawable.macedonia, R.string.macedonia ) );
                flagPairs.add( new FlagPair( R.drawable.slovenia, R.string.slovenia ) );
                flagPairs.add( new FlagPair( R.drawable.latvia, R.string.latvia ) );
                flagPairs.add( new FlagPair( R.drawable.estonia, R.string.estonia ) );
                flagPairs.add( new FlagPair( R.drawable.montenegro, R.string.montenegro ) );
                flagPairs.add( new FlagPair( R.drawable.luxembourg, R.string.luxembourg ) );
                flagPairs.add( new FlagPair( R.drawable.malta, R.string.malta ) );
                flagPairs.add( new FlagPair( R.drawable.iceland, R.string.iceland ) );
                flagPairs.add( new FlagPair( R.drawable.andorra, R.string.andorra ) );
                flagPairs.add( new FlagPair( R.drawable.monaco, R.string.monaco ) );
                flagPairs.add( new FlagPair( R.drawable.liechtenstein, R.string.liechtenstein ) );
                flagPairs.add( new FlagPair( R.drawable.san_marino, R.string.san_marino ) );
                flagPairs.add( new FlagPair( R.drawable.vatican_city, R.string.vatican_city ) );
            }

            if ("africa".equalsIgnoreCase( theme ) || "all".equalsIgnoreCase( theme )) {
                flagPairs.add( new FlagPair( R.drawable.nigeria, R.string.nigeria ) );
                flagPairs.add( new FlagPair( R.drawable.ethiopia, R.string.ethiopia ) );
                flagPairs.add( new FlagPair( R.drawable.egypt, R.string.egypt ) );
                flagPairs.add( new FlagPair( R.drawable.dr_congo, R.string.dr_congo ) );
                flagPairs.add( new FlagPair( R.drawable.tanzania, R.string.tanzania ) );
                flagPairs.add( new FlagPair( R.drawable.south_africa, R.string.south_africa ) );
                flagPairs.add( new FlagPair( R.drawable.kenya, R.string.kenya ) );
                flagPairs.add( new FlagPair( R.drawable.uganda, R.string.uganda ) );
                flagPairs.add( new FlagPair( R.drawable.algeria, R.string.algeria ) );
                flagPairs.add( new FlagPair( R.drawable.sudan, R.string.sudan ) );
                flagPairs.add( new FlagPair( R.drawable.morocco, R.string.morocco ) );
                flagPairs.add( new FlagPair( R.drawable.angola, R.string.angola ) );
                flagPairs.add( new FlagPair( R.drawable.mozambique, R.string.mozambique ) );
                flagPairs.add( new FlagPair( R.drawable.ghana, R.string.ghana ) );
                flagPairs.add( new FlagPair( R.drawable.madagascar, R.string.madagascar ) );
                flagPairs.add( new FlagPair( R.drawable.cote_d_ivoire, R.string.cote_d_ivoire ) );
                flagPairs.add( new FlagPair( R.drawable.cameroon, R.string.cameroon ) );
                flagPairs.add( new FlagPair( R.drawable.niger, R.string.niger ) );
                flagPairs.add( new FlagPair( R.drawable.burkina_faso, R.string.burkina_faso ) );
                flagPairs.add( new FlagPair( R.drawable.malawi, R.string.malawi ) );
                flagPairs.add( new FlagPair( R.drawable.mali, R.string.mali ) );
                flagPairs.add( new FlagPair( R.drawable.zambia, R.string.zambia ) );
                flagPairs.add( new FlagPair( R.drawable.zimbabwe, R.string.zimbabwe ) );
                flagPairs.add( new FlagPair( R.drawable.senegal, R.string.senegal ) );
                flagPairs.add( new FlagPair( R.drawable.chad, R.string.chad ) );
                flagPairs.add( new FlagPair( R.drawable.somalia, R.string.somalia ) );
                flagPairs.add( new FlagPair( R.drawable.guinea, R.string.guinea ) );
                flagPairs.add( new FlagPair( R.drawable.south_sudan, R.string.south_sudan ) );
                flagPairs.add( new FlagPair( R.drawable.rwanda, R.string.rwanda ) );
                flagPairs.add( new FlagPair( R.drawable.tunisia, R.string.tunisia ) );
                flagPairs.add( new FlagPair( R.drawable.benin, R.string.benin ) );
                flagPairs.add( new FlagPair( R.drawable.burundi, R.string.burundi ) );
                flagPairs.add( new FlagPair( R.drawable.togo, R.string.togo ) );
                flagPairs.add( new FlagPair( R.drawable.sierra_leone, R.string.sierra_leone ) );
                flagPairs.add( new FlagPair( R.drawable.libya, R.string.libya ) );
                flagPairs.add( new FlagPair( R.drawable.congo, R.string.congo ) );
                flagPairs.add( new FlagPair( R.drawable.eritrea, R.string.eritrea ) );
                flagPairs.add( new FlagPair( R.drawable.liberia, R.string.liberia ) );
                flagPairs.add( new FlagPair( R.drawable.central_african_republic, R.string.central_african_republic ) );
                flagPairs.add( new FlagPair( R.drawable.mauritania, R.string.mauritania ) );
                flagPairs.add( new FlagPair( R.drawable.namibia, R.string.namibia ) );
                flagPairs.add( new FlagPair( R.drawable.botswana, R.string.botswana ) );
                flagPairs.add( new FlagPair( R.drawable.lesotho, R.string.lesotho ) );
                flagPairs.add( new FlagPair( R.drawable.gambia, R.string.gambia ) );
                flagPairs.add( new FlagPair( R.drawable.gabon, R.string.gabon ) );
                flagPairs.add( new FlagPair( R.drawable.guinea_bissau, R.string.guinea_bissau ) );
                flagPairs.add( new FlagPair( R.drawable.eswatini, R.string.eswatini ) );
                flagPairs.add( new FlagPair( R.drawable.equatorial_guinea, R.string.equatorial_guinea ) );
                flagPairs.add( new FlagPair( R.drawable.mauritius, R.string.mauritius ) );
                flagPairs.add( new FlagPair( R.drawable.djibouti, R.string.djibouti ) );
                flagPairs.add( new FlagPair( R.drawable.comoros, R.string.comoros ) );
                flagPairs.add( new FlagPair( R.drawable.cabo_verde, R.string.cabo_verde ) );
                flagPairs.add( new FlagPair( R.drawable.sao_tome_principe, R.string.sao_tome_principe ) );
                flagPairs.add( new FlagPair( R.drawable.seychelles, R.string.seychelles ) );
            }

            if ("asia".equalsIgnoreCase( theme ) || "all".equalsIgnoreCase( theme )) {
                flagPairs.add( new FlagPair( R.drawable.china, R.string.china ) );
                flagPairs.add( new FlagPair( R.drawable.india, R.string.india ) );
                flagPairs.add( new FlagPair( R.drawable.indonesia, R.string.indonesia ) );
                flagPairs.add( new FlagPair( R.drawable.pakistan, R.string.pakistan ) );
                flagPairs.add( new FlagPair( R.drawable.bangladesh, R.string.bangladesh ) );
                flagPairs.add( new FlagPair( R.drawable.japan, R.string.japan ) );
                flagPairs.add( new FlagPair( R.drawable.philippines, R.string.philippines ) );
                flagPairs.add( new FlagPair( R.drawable.vietnam, R.string.vietnam ) );
                flagPairs.add( new FlagPair( R.drawable.iran, R.string.iran ) );
                flagPairs.add( new FlagPair( R.drawable.turkey, R.string.turkey ) );
                flagPairs.add( new FlagPair( R.drawable.thailand, R.string.thailand ) );
                flagPairs.add( new FlagPair( R.drawable.myanmar, R.string.myanmar ) );
                flagPairs.add( new FlagPair( R.drawable.south_korea, R.string.south_korea ) );
                flagPairs.add( new FlagPair( R.drawable.iraq, R.string.iraq ) );
                flagPairs.add( new FlagPair( R.drawable.afghanistan, R.string.afghanistan ) );
                flagPairs.add( new FlagPair( R.drawable.saudi_arabia, R.string.saudi_arabia ) );
                flagPairs.add( new FlagPair( R.drawable.uzbekistan, R.string.uzbekistan ) );
                flagPairs.add( new FlagPair( R.drawable.malaysia, R.string.malaysia ) );
                flagPairs.add( new FlagPair( R.drawable.nepal, R.string.nepal ) );
                flagPairs.add( new FlagPair( R.drawable.yemen, R.string.yemen ) );
                flagPairs.add( new FlagPair( R.drawable.north_korea, R.string.north_korea ) );
                flagPairs.add( new FlagPair( R.drawable.sri_lanka, R.string.sri_lanka ) );
                flagPairs.add( new FlagPair( R.drawable.kazakhstan, R.string.kazakhstan ) );
                flagPairs.add( new FlagPair( R.drawable.syria, R.string.syria ) );
                flagPairs.add( new FlagPair( R.drawable.cambodia, R.string.cambodia ) );
                flagPairs.add( new FlagPair( R.drawable.azerbaijan, R.string.azerbaijan ) );
                flagPairs.add( new FlagPair( R.drawable.jordan, R.string.jordan ) );
                flagPairs.add( new FlagPair( R.drawable.united_arab_emirates, R.string.united_arab_emirates ) );
                flagPairs.add( new FlagPair( R.drawable.tajikistan, R.string.tajikistan ) );
                flagPairs.add( new FlagPair( R.drawable.israel, R.string.israel ) );
                flagPairs.add( new FlagPair( R.drawable.laos, R.string.laos ) );
                flagPairs.add( new FlagPair( R.drawable.kyrgyzstan, R.string.kyrgyzstan ) );
                flagPairs.add( new FlagPair( R.drawable.lebanon, R.string.lebanon ) );
                flagPairs.add( new FlagPair( R.drawable.turkmenistan, R.string.turkmenistan ) );
                flagPairs.add( new FlagPair( R.drawable.singapore, R.string.singapore ) );
                flagPairs.add( new FlagPair( R.drawable.palestine, R.string.palestine ) );
                flagPairs.add( new FlagPair( R.drawable.oman, R.string.oman ) );
                flagPairs.add( new FlagPair( R.drawable.kuwait, R.string.kuwait ) );
                flagPairs.add( new FlagPair( R.drawable.georgia, R.string.georgia ) );
                flagPairs.add( new FlagPair( R.drawable.mongolia, R.string.mongolia ) );
                flagPairs.add( new FlagPair( R.drawable.armenia, R.string.armenia ) );
                flagPairs.add( new FlagPair( R.drawable.qatar, R.string.qatar ) );
                flagPairs.add( new FlagPair( R.drawable.bahrain, R.string.bahrain ) );
                flagPairs.add( new FlagPair( R.drawable.timor_leste, R.string.timor_leste ) );
                flagPairs.add( new FlagPair( R.drawable.cyprus, R.string.cyprus ) );
                flagPairs.add( new FlagPair( R.drawable.bhutan, R.string.bhutan ) );
                flagPairs.add( new FlagPair( R.drawable.maldives, R.string.maldives ) );
                flagPairs.add( new FlagPair( R.drawable.brunei, R.string.brunei ) );
            }

            if ("oceania".equalsIgnoreCase( theme ) || "all".equalsIgnoreCase( theme )) {
                flagPairs.add( new FlagPair( R.drawable.australia, R.string.australia ) );
                flagPairs.add( new FlagPair( R.drawable.papua_new_guinea, R.string.papua_new_guinea ) );
                flagPairs.add( new FlagPair( R.drawable.new_zealand, R.string.new_zealand ) );
                flagPairs.add( new FlagPair( R.drawable.fiji, R.string.fiji ) );
                flagPairs.add( new FlagPair( R.drawable.solomon_islands, R.string.solomon_islands ) );
                flagPairs.add( new FlagPair( R.drawable.vanuatu, R.string.vanuatu ) );
                flagPairs.add( new FlagPair( R.drawable.samoa, R.string.samoa ) );
                flagPairs.add( new FlagPair( R.drawable.kiribati, R.string.kiribati ) );
                flagPairs.add( new FlagPair( R.drawable.tonga, R.string.tonga ) );
                flagPairs.add( new FlagPair( R.drawable.micronesia, R.string.micronesia ) );
                flagPairs.add( new FlagPair( R.drawable.marshall_islands, R.string.marshall_islands ) );
                flagPairs.add( new FlagPair( R.drawable.palau, R.string.palau ) );
                flagPairs.add( new FlagPair( R.drawable.nauru, R.string.nauru ) );
                flagPairs.add( new FlagPair( R.drawable.tuvalu, R.string.tuvalu ) );
            }

            long seed = System.nanoTime(); // To ensure the shuffled order is different each time.
            Collections.shuffle( flagPairs, new Random( seed ) );
        }
    }

    /**
     * Sets the height of the board layout.
     */
    private void sizeBoardLayout() {

        boardLayout = findViewById( R.id.game_board );
        LinearLayout.LayoutParams boardLayoutParams = (LinearLayout.LayoutParams) boardLayout.getLayoutParams();
        boardLayoutParams.height = boardHeight;
        boardLayout.setLayoutParams( boardLayoutParams );
    }

    private void buildBoard( int rows, int columns, double heightWidthRatio ) {

        this.rows = rows;
        this.columns = columns;
        computePairCount();

        // Create the array keeping track of the contents of the cards in the grid.
        board = new int[rows][columns];

        // Create the layout to contain the cards.
        TableLayout tableLayout = new TableLayout( this );

        // Get the size of the layout.
        BoardLayout boardLayout = BoardLayoutCalculator.compute( screenWidth,
                boardHeight, columns, rows,
                0.03,
                0.03,
                0.03,
                0.03 );
        int row;
        // Only the first row gets an extra half row gap above it.
        for (row = 0; row < rows; row++) {

            // Adjust the top space with spacing between the rows.
            int topMargin = 0 == row ? boardLayout.getExtraHeight() / 2 + boardLayout.getTopMargin() :
                    boardLayout.getTopMargin();

            // Add a row to the grid of views.
            tableLayout.addView( buildRow( row, boardLayout.getCellSize(),
                    boardLayout.getLeftMargin(), topMargin,
                    boardLayout.getRightMargin(),
                    boardLayout.getBottomMargin(), heightWidthRatio ) );
        }
        // this.boardLayout is the LinearLayout from sizeBoardLayout(). The local BoardLayout above
        // only shadows the name.
        this.boardLayout.addView( tableLayout );

        // Set up the member variables for the game state.
        firstFlipped = null;
        secondFlipped = null;

        // The card views are already in the table at this point, which shuffleBoard() needs when
        // it hides the matched cards of a restored game.
        matchedPairs = isResumingSavedGame() ? savedGame.getMatched() : 0;

        // Shuffle the cards.
        shuffleBoard();

        if (wildcardsEnabled) {
            updateRotateCount();
            if (timerEnabled) {

                updateAddTimeCount();
            }
        }
        levelView.setText( String.valueOf( level ) );
        scoreView.setText( String.valueOf( score ) );
    }

    private void shuffleBoard() {

        try {

            if (isResumingSavedGame()) {

                // Restore the game state.
                String stateOfCardOrder = savedGame.getOrderedCardIds();
                String stateOfUnmatched = savedGame.getAvailableCardIds();

                cardOrder = parseIntList( stateOfCardOrder );
                unmatchedIds = parseIntList( stateOfUnmatched );
                hideMatchedCards();
            } else {
                // Determine which cards feature which country. Used as the tag for cards.
                cardOrder = new ArrayList();
                unmatchedIds = new ArrayList();
                int id = 0;
                while (id < getCardCount()) {

                    cardOrder.add( id );
                    unmatchedIds.add( id );
                    id++;
                }

                // Mix up the card order to avoid keeping it ascending.
                long seed = System.nanoTime();
                Collections.shuffle( cardOrder, new Random( seed ) );
            }

            // Assign the cards to positions in the grid.
            int index = 0;
            while (index < cardOrder.size()) {

                // This is the contents of the cards.
                int contents = (Integer) cardOrder.get( index ) % getPairCount();
                int row = rowFromIndex( index );
                int column = columnFromIndex( index );
                board[row][column] = contents;
                index++;
            }
        } catch (Exception e) {

        }
    }

    // Hides the cards that were already matched in the restored game.
    private void hideMatchedCards() {

        // cardOrder is a permutation of 0 to getCardCount() - 1. Filtering its values against
        // unmatchedIds therefore yields exactly the grid ids of the matched cards, even though
        // cardOrder holds card values rather than positions. The card views must already carry
        // those ids, which is why buildBoard() adds the rows before it calls shuffleBoard().
        List<Integer> matchedIds = (List<Integer>) cardOrder.stream().filter( id -> !unmatchedIds.contains( id ) ).collect( Collectors.toList() );
        matchedIds.forEach( id -> findViewById( id ).setVisibility( View.INVISIBLE ) );
    }

    /**
     * This reads the form that joinValues() writes, so "3,0,5" becomes [3, 0, 5] and the empty
     * string of a finished level becomes an empty list.
     */
    private List parseIntList( String commaSeparatedInts ) {

        Pattern commaPattern = Pattern.compile( "," );
        return commaPattern.splitAsStream( commaSeparatedInts ).filter( s -> !s.isEmpty() ).map( Integer::valueOf ).collect( Collectors.toList() );
    }

    /**
     * Each entry is "flagRes-nameRes", as joinPairs() writes it. Android resource ids are
     * positive, so '-' never appears inside a number.
     */
    private List parsePairs( String commaSeparatedPairs ) {

        List pairs = new ArrayList();

        Pattern pairPattern = Pattern.compile( "," );
        Pattern tokenPattern = Pattern.compile( "-" );
        pairPattern.splitAsStream( commaSeparatedPairs ).collect( Collectors.toList() ).forEach( s -> addParsedPair( tokenPattern, pairs, s ) );

        return pairs;
    }

    private static void addParsedPair( Pattern tokenPattern, List pairs, String s ) {

        List pair = tokenPattern.splitAsStream( s ).map( Integer::valueOf ).collect( Collectors.toList() );
        pairs.add( new FlagPair( (Integer) pair.get( 0 ), (Integer) pair.get( 1 ) ) );
    }

    /**
     * Creates the add-time wildcard icon and the text view with its count.
     */
    private void setupAddTimeWildcard() {

        int wildcardResource;
        int wildcardTextColor;
        // This first runs from sizeHeader(), before applyDifficulty() sets timeLeft, so timeLeft
        // is still -1 and the icon starts enabled. Only a countdown that has reached 0 greys it
        // out.
        if (addTimeWildcards > 0 && timeLeft != 0 && wildcardsUsed < 3) {

            wildcardResource = R.drawable.add_time_wildcard;
            wildcardTextColor = getResources().getColor( R.color.darkBlue );
        } else {

            wildcardResource = R.drawable.add_time_wildcard_disabled;
            wildcardTextColor = getResources().getColor( R.color.gray );
        }

        // Setup the layout for the image-view.
        ImageView addTimeImageView = new ImageView( this );
        addTimeImageView.requestLayout();
        addTimeImageView.setImageResource( wildcardResource );
        addTimeImageView.setOnClickListener( this::onAddTimeClicked );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        lp.gravity = Gravity.CENTER;
        addTimeImageView.setLayoutParams( lp );

        // Pad the image within its container.
        int addTimePadding = (int) (addTimeWidth * 0.025);
        addTimeImageView.setPadding( addTimePadding, addTimePadding, addTimePadding, addTimePadding );
        addTimeContainer.addView( addTimeImageView );

        // Setup text-view.
        addTimeCountView = new AppCompatTextView( this );
        addTimeCountView.setWidth( addTimeWidth );
        addTimeCountView.setHeight( headerHeight );
        addTimeCountView.setGravity( Gravity.CENTER );
        addTimeCountView.setTypeface( typeface );
        addTimeCountView.setLineSpacing( 0, 0.4f );
        addTimeCountView.setTextColor( wildcardTextColor );
        TextSizer.apply( addTimeCountView, 5, 12 );
        addTimeContainer.addView( addTimeCountView );
    }

    /**
     * Add an extra minute to the timer.
     */
    private void useAddTimeWildcard() {

        // At most 3 add-time wildcards can be used per level, and wildcardsUsed is restored from a
        // saved game so the cap holds. Each use also needs cards left to match and a running
        // countdown.
        if (isInputAllowed() && addTimeWildcards > 0 && wildcardsUsed < 3 && !unmatchedIds.isEmpty() && timeLeft > 0) {

            cancelTimer();
            // A CountDownTimer's duration is fixed when it is built, so adding time means
            // cancelling the old one and starting a new one. For example, 25 s left becomes 85 s.
            timeLeft += 60000L;

            startTimer();

            // Disable the Wildcard icon after all wildcards have been used.
            addTimeWildcards--;
            wildcardsUsed++;
            if (0 == addTimeWildcards || 3 == wildcardsUsed) {

                // No wildcards remaining, redraw the icon.
                addTimeContainer.removeAllViews();
                setupAddTimeWildcard();
            }
            updateAddTimeCount();
            // The remaining count is stored immediately, so the wildcard stays spent even if the
            // level is never finished.
            WildcardStore.saveAddTimeWildcards( this, addTimeWildcards );
        }

    }

    /**
     * Creates the rotate-card wildcard icon and the text view with its count.
     */
    private void setupRotateWildcard() {

        int wildcardResource;
        int wildcardTextColor;
        if (rotateWildcards > 0) {

            wildcardResource = R.drawable.rotate_card_wildcard;
            wildcardTextColor = getResources().getColor( R.color.darkBlue );
        } else {

            wildcardResource = R.drawable.rotate_card_wildcard_disabled;
            wildcardTextColor = getResources().getColor( R.color.gray );
        }

        // Setup the layout for the image-view.
        ImageView rotateImageView = new ImageView( this );
        rotateImageView.requestLayout();
        rotateImageView.setImageResource( wildcardResource );
        rotateImageView.setOnClickListener( this::onRotateClicked );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        lp.gravity = Gravity.CENTER;
        rotateImageView.setLayoutParams( lp );

        // Pad the image within its container.
        int rotatePadding = (int) (rotateWidth * 0.025);
        rotateImageView.setPadding( rotatePadding, rotatePadding, rotatePadding, rotatePadding );
        rotateContainer.addView( rotateImageView );

        // Setup text-view.
        rotateCountView = new AppCompatTextView( this );
        rotateCountView.setWidth( rotateWidth );
        rotateCountView.setHeight( headerHeight );
        rotateCountView.setGravity( Gravity.CENTER );
        rotateCountView.setTypeface( typeface );
        rotateCountView.setLineSpacing( 0, 0.4f );
        rotateCountView.setTextColor( wildcardTextColor );
        TextSizer.apply( rotateCountView, 5, 12 );
        rotateContainer.addView( rotateCountView );
    }

    /**
     * Reveals a matching pair of cards: the match of the card already flipped, or a
     * random unmatched card and its match.
     */
    private void useRotateWildcard() {

        if (isInputAllowed() && rotateWildcards > 0 && !unmatchedIds.isEmpty()) {
            synchronized (LOCK) {
                // Allow only one thread in this code at a time.

                if (null != firstFlipped && null != secondFlipped) {
                    // Wildcards are disabled when two cards are already flipped and pending being hidden.

                    return;
                }

                View firstView;
                // If a card is already face up, only its partner is clicked. Otherwise a random
                // unmatched card and then its partner are both clicked. Either way the pair goes
                // through the normal match check and scores 20.
                if (null != firstFlipped) {

                    // Locate the matching card to display.
                    firstView = findViewById( findMatchIndex( firstFlipped ) );
                } else {

                    // The pick is drawn from the unmatched ids only, so it never lands on a hidden
                    // card.
                    int i = RandomHelper.randomInt( 0, unmatchedIds.size() - 1 );
                    firstView = findViewById( (Integer) unmatchedIds.get( i ) );
                    // performClick() runs the card listener on this same thread. The listener
                    // re-enters LOCK, which Java monitors allow, and sets firstFlipped before
                    // returning. findMatchIndex() below therefore sees the card just picked.
                    firstView.performClick();
                    firstView = findViewById( findMatchIndex( firstFlipped ) );
                }

                firstView.performClick();

                // Disable the Wildcard icon after all wildcards have been used.
                rotateWildcards--;
                if (0 == rotateWildcards) {

                    // No wildcards remaining, redraw the icon.
                    rotateContainer.removeAllViews();
                    setupRotateWildcard();
                }
                updateRotateCount();
                WildcardStore.saveRotateWildcards( this, rotateWildcards );
            }
        }
    }

    /**
     * This returns the grid id of the other card with the same contents. Each contents value sits
     * on exactly two cards, so for a card still on the board the partner is the only hit. It
     * returns -1 when the scan finds none.
     */
    private int findMatchIndex( CardPosition card ) {

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (row != card.getRow() || column != card.getColumn()) {

                    if (board[row][column] == board[card.getRow()][card.getColumn()]) {
                        // There is a match for the first card, show it.
                        return toCardId( row, column );
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Starts the level countdown from the time left.
     */
    private void startTimer() {

        // The countdown does not start while a dialog is up or when no time is left. That includes
        // a timeLeft of 0 when the timer is off.
        if (isInputAllowed() && timeLeft > 0) {

            timer = new CountDownTimer( timeLeft, 1000 ) {
                @Override
                public void onFinish() {

                    timeLeft = 0;
                    timeView.setText( String.valueOf( timeLeft ) );

                    // Grey out the wildcard icon.
                    if (wildcardsEnabled) {

                        addTimeContainer.removeAllViews();
                        setupAddTimeWildcard();
                        updateAddTimeCount();
                    }
                }

                @Override
                public void onTick( long millisUntilFinished ) {

                    // The display shows whole seconds, rounded down. timeLeft keeps milliseconds,
                    // so a cancel and restart resumes from the last tick.
                    timeView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                    timeLeft = millisUntilFinished;
                }
            }.start();
        }
    }

    /**
     * This pays the remaining time into the score at speed. The countdown lasts timeLeft / 250 ms
     * and ticks every 4 ms, and each tick reads millisUntilFinished / 4 as seconds, since timeLeft
     * / 250 / 4 equals timeLeft / 1000. For example, with 40 s left it runs for 160 ms; at 120 ms
     * to go it shows 30 s and has added 10 points.
     */
    private void startBonusCountdown() {

        if (isInputAllowed() && timeLeft > 0) {

            // Transfer the remaining time to the score.
            timer = new CountDownTimer( timeLeft / 250, 4 ) {
                // The count starts from the seconds not yet paid. The drop from this value to each
                // tick's reading is what that tick adds to the score.
                long lastSeconds = secondsLeft();

                @Override
                public void onFinish() {

                    timeLeft = 0;
                    timeView.setText( String.valueOf( timeLeft ) );
                    // bonusSeconds sums what the ticks have already added, so this final step adds
                    // only the remainder. The total bonus therefore equals secondsAtLastFlip, even
                    // if a cancel on focus loss restarted the countdown partway.
                    long secondsLeft = secondsAtLastFlip - bonusSeconds;
                    score += secondsLeft;
                    scoreView.setText( String.valueOf( score ) );
                    onLevelFinished();
                }

                @Override
                public void onTick( long millisUntilFinished ) {

                    long updatedSecondsLeft = millisUntilFinished / 4;
                    timeView.setText( String.valueOf( updatedSecondsLeft ) );
                    long secondsLeft = lastSeconds - updatedSecondsLeft;
                    bonusSeconds += secondsLeft;
                    score += secondsLeft;
                    scoreView.setText( String.valueOf( score ) );
                    lastSeconds = updatedSecondsLeft;
                    // Rewriting timeLeft as the unpaid seconds times 1000 means that a cancelled
                    // countdown, or onPause(), continues from exactly what is still owed.
                    timeLeft = updatedSecondsLeft * 1000;
                }

            }.start();
        }
    }

    // Bonus seconds already added to the score.
    private long bonusSeconds;

    private long secondsLeft() {

        return timeLeft / 1000;
    }

    private TableRow buildRow( int row, int cardWidth, int leftMargin,
                               int topMargin, int rightMargin, int bottomMargin,
                               double heightWidthRatio ) {

        TableRow tableRow = new TableRow( this );
        tableRow.setHorizontalGravity( Gravity.CENTER );
        int column = 0;
        while (column < columns) {

            // Add a card to the row.
            tableRow.addView( createCardView( row, column, cardWidth, leftMargin, topMargin,
                    rightMargin, bottomMargin, heightWidthRatio ) );
            column++;
        }
        return tableRow;
    }

    /**
     * This builds one face-down card whose view id is its card id from toCardId(). As a result,
     * findViewById(cardId) reaches the card, and rowFromIndex() and columnFromIndex() decode the
     * same number.
     */
    private View createCardView( int row, int column, int cardWidth, int leftMargin, int topMargin,
                                 int rightMargin, int bottomMargin, double heightRatio ) {

        // Initialize the view.
        LayoutInflater layoutInflater =
                (LayoutInflater) getApplicationContext().
                        getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = layoutInflater.inflate( R.layout.card, gameLayout, false );

        // Identify each of the inner views.
        LinearLayout cardLayout = view.findViewById( R.id.card_layout );
        ImageView cardImage = view.findViewById( R.id.card_image );
        AppCompatTextView cardText = view.findViewById( R.id.card_text );

        // Set the margin for each card layout.
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;
        cardLayout.setLayoutParams( lp );

        // Set the card.
        cardLayout.setId( toCardId( row, column ) );

        // Set up the card layout.
        cardLayout.getLayoutParams().width = cardWidth;
        // Setting the height equal to the width makes every card square. The image takes
        // heightRatio of the width, so a 200 px card at .85 has a 170 px image.
        cardLayout.getLayoutParams().height = cardWidth;
        cardLayout.requestLayout();
        cardLayout.setOnClickListener( cardClickListener );

        // Show the card face down.
        cardImage.getLayoutParams().width = cardWidth;
        cardImage.getLayoutParams().height = (int) (cardWidth * heightRatio);
        cardImage.setImageResource( cardBack );
        cardText.setText( "" );
        cardText.setVisibility( View.INVISIBLE );
        TextSizer.apply( cardText, 5, 14 );

        return cardLayout;
    }

    // Translate the card id to a row value.
    private int rowFromIndex( int cardId ) {

        // For example, with 4 columns, card id 9 is row 2, column 1.
        return cardId / columns;
    }

    // Translate the card id to a column value.
    private int columnFromIndex( int cardId ) {

        return cardId % columns;
    }

    private int toCardId( int row, int column ) {

        // This is the inverse of rowFromIndex() and columnFromIndex(): toCardId(2, 1) with 4
        // columns gives 9.
        return row * columns + column;
    }

    private void saveGameState() {

        GameProgressDao dao = new GameProgressDao( this );
        SavedGame savedGame = new SavedGame();
        savedGame.setGameId( gameId );
        savedGame.setTheme( theme );
        savedGame.setDifficulty( difficulty );
        savedGame.setLevel( level );

        // For a completed timed level, onPause() has already zeroed timeLeft before calling this
        // method, so the same seconds are never counted twice.
        if (isBoardComplete() && timeLeft > 0) {
            // The game is complete.

            score += secondsLeft();
            timeLeft = 0;
        }

        savedGame.setScore( score );
        savedGame.setTime( timeLeft );
        // The flag list is saved in its shuffled order because board contents index into it.
        savedGame.setOrderedFrontContent( joinPairs( flagPairs ) );
        savedGame.setOrderedCardIds( joinValues( cardOrder ) );
        savedGame.setAvailableCardIds( joinValues( unmatchedIds ) );
        savedGame.setMatched( matchedPairs );
        savedGame.setAddTimeWildcardsUsed( wildcardsUsed );
        savedGame.setHighestScore( newHighScore );

        dao.open();
        // Clearing first keeps a single saved game.
        dao.clearProgress();
        dao.saveProgress( savedGame );
        dao.close();

        timeView.setText( String.valueOf( secondsLeft() ) );
        scoreView.setText( String.valueOf( score ) );
    }

    private String joinPairs( List pairs ) {

        return (String) pairs.stream().map( pair -> pairToString( (FlagPair) pair ) ).collect( Collectors.joining( "," ) );
    }

    private String joinValues( List values ) {

        return (String) values.stream().map( Objects::toString ).collect( Collectors.joining( "," ) );
    }

    private static String pairToString( FlagPair pair ) {

        return pair.getFlagRes().toString().concat( "-" ).concat( pair.getNameRes().toString() );
    }

    @Override
    public void onDismissed() {

        if (bannerAd != null) {

            bannerAd.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void onNextLevel() {

        navigatingAway.set( true );
        startNextLevel();
    }

    @Override
    public void onMainMenu() {

        // navigatingAway is set before leaving so that the focus change does not reopen the result
        // dialog.
        navigatingAway.set( true );
        clearSavedProgress();
        goToMainMenu();
    }

    @Override
    public void onCancel() {

        // This restarts what showExitGamePopup() stopped: the bonus countdown for a completed
        // level, otherwise the level countdown. showExitGamePopup() also hid the banner, so
        // showResultOrBannerAd() loads a new one unless the finished level's result dialog is due.
        if (timerEnabled) {
            // Resume the timer or the bonus countdown.

            if (isBoardComplete()) {

                startBonusCountdown();
            } else {

                startTimer();
            }
        }

        showResultOrBannerAd();
    }

    @Override
    public void onSave() {

        // goToMainMenu() leaves this activity, which triggers onPause(). With the flag set, that
        // pause saves the game.
        shouldSaveOnPause.set( true );
        goToMainMenu();
    }

    @Override
    public void onDiscard() {

        // Clearing the progress also disables the save on pause, so leaving does not write the
        // game back.
        clearSavedProgress();
        goToMainMenu();
    }

    /**
     * saveHighScore() goes first because it sets newHighScore, which is then passed to the result
     * dialog. On level 10, onGameCompleted() clears both the saved progress and shouldSaveOnPause,
     * so the finished game is not saved again on pause.
     */
    private void onLevelFinished() {

        saveHighScore();
        onGameCompleted();
        showResultDialog();
        showInterstitialAd();
    }

    /**
     * Shows the interstitial ad after the last level if it was loaded.
     */
    private void showInterstitialAd() {

        if (level == 10 && interstitialAd != null) {

            interstitialAd.d( GameActivity.this );
        }
    }

    private void onGameCompleted() {

        if (level == 10) {

            clearSavedProgress();
        }
    }

    private void showResultDialog() {

        // The banner is hidden while the dialog shows.
        onDismissed();

        if (isInputAllowed()) {

            resultDialog = new ResultDialog( this, screenWidth, screenHeight, level, 10, score, newHighScore, gameLayout );
            resultDialog.show();
        }
    }

    private void showExitGamePopup() {

        if (timerEnabled) {

            // Pause the timer while the popup is shown.
            cancelTimer();
        }

        onDismissed();

        if (isInputAllowed()) {

            exitGamePopup = new ExitGamePopup( this, screenWidth, screenHeight, gameLayout );
            exitGamePopup.show();
        }
    }

    private void handleBackPress() {

        if (isInputAllowed()) {

            // With no score there is nothing to keep, so the game is left without asking.
            if (score == 0) {

                // No need to keep the score.
                exitGame();
            } else {

                // There is something to keep or discard.
                showExitGamePopup();
            }
        }
    }

    private void exitGame() {

        if (timerEnabled) {

            // Stop the timer before leaving.
            cancelTimer();
        }

        // This calls the superclass directly because onBackPressed() is overridden to route into
        // handleBackPress(); calling it on this would loop.
        super.onBackPressed();
    }

    private void startNextLevel() {

        // The next level is a fresh activity marked "gameActivity", so it never restores saved
        // progress. The score and the level-1 highest score are carried in the extras.
        Intent intent = new Intent( this, GameActivity.class );
        intent.putExtra( "callerActivity", "gameActivity" );
        intent.putExtra( "theme", theme );
        intent.putExtra( "difficulty", difficulty );
        intent.putExtra( "level", level + 1 );
        intent.putExtra( "currentHighestScore", highestScore );
        intent.putExtra( "score", score );
        intent.putExtra( "gameId", gameId );
        startActivity( intent );
    }

    private void goToMainMenu() {

        Intent intent = new Intent( this, MainActivity.class );
        // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing MainActivity in the
        // task, including this one and any earlier level activities.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
    }

    private void clearSavedProgress() {

        shouldSaveOnPause.set( false );

        GameProgressDao dao = new GameProgressDao( this );
        dao.open();
        dao.clearProgress();
        dao.close();
    }

    /**
     * Load a banner ad if this is not a completed game restored from progress. i Add the
     * banner ad to the layout. ii Set the initial ad size based on ad container.
     * iii Load the ad.
     */
    private void loadBannerAd() {
        try {

            // A restored game that was already complete shows its result dialog from
            // onLayoutReady() and gets no banner.
            if (!isResumingSavedGame() || !isBoardComplete()) {

                // Add banner view to the layout dynamically, in place of the one before it.
                if (bannerAd != null) bannerAd.a();
                bannerAd = new h_2( this );
                String bannerAdUnitId = getText( R.string.game_banner_ad_unit_id ).toString();
                bannerAd.setAdUnitId( bannerAdUnitId );
                adContainer.removeAllViews();
                adContainer.addView( bannerAd );

                c1.g_2 adSize = AdSizeHelper.getAdSize( this, adContainer );
                bannerAd.setAdSize( adSize );

                // Load a new ad
                c1.f_2 adRequest = new c1.f_2.a_2().c();
                bannerAd.b( adRequest );
            }
        } catch (Exception ex) {

        }
    }

    private void onBackClicked( View view ) {

        handleBackPress();
    }

    private void onAddTimeClicked( View view ) {

        useAddTimeWildcard();
    }

    private void onRotateClicked( View view ) {

        useRotateWildcard();
    }

    /**
     * Flips both cards of a mismatched pair back over with the animation.
     */
    private void flipBackCards() {

        // Get the View of the first card in the pair just tried.
        LinearLayout view = findViewById( firstFlipped.getView().getId() );
        // Only the flip-out is started here. FlipAnimationListener shows the back at the midpoint
        // and, after flipInSecond ends, clears the pair because flipPending is already false.
        view.clearAnimation();
        view.setAnimation( flipOutFirst );
        view.startAnimation( flipOutFirst );

        // Get the View of the second card in the pair just tried.
        view = findViewById( secondFlipped.getView().getId() );
        view.clearAnimation();
        view.setAnimation( flipOutSecond );
        view.startAnimation( flipOutSecond );
    }

    /**
     * This is the non-animated counterpart of flipBackCards(). It clears the pair itself, since no
     * animation end will.
     */
    private void resetMismatchedCards() {

        // Get the View of the first card in the pair just tried.
        LinearLayout view = findViewById( firstFlipped.getView().getId() );
        ImageView cardImage = view.findViewById( R.id.card_image );
        AppCompatTextView cardText = view.findViewById( R.id.card_text );
        cardImage.setImageResource( cardBack );
        cardText.setText( "" );
        cardText.setVisibility( View.INVISIBLE );

        // Get the View of the second card in the pair just tried.
        view = findViewById( secondFlipped.getView().getId() );
        cardImage = view.findViewById( R.id.card_image );
        cardText = view.findViewById( R.id.card_text );
        cardImage.setImageResource( cardBack );
        cardText.setText( "" );
        cardText.setVisibility( View.INVISIBLE );

        // No cards are still flipped up any longer.
        firstFlipped = null;
        secondFlipped = null;
    }

    /**
     * Schedules the match check of the two flipped cards after 0.3 seconds.
     */
    private void scheduleMatchCheck() {

        Timer matchCheckTimer = new Timer( false );
        // Check for a match or no match after 0.3 seconds.
        TimerTask matchCheckTask = new TimerTask() {
            @Override
            public void run() {

                try {

                    synchronized (LOCK) {
                        // Only one thread at a time should use the class's properties.

                        // Ask the handler to check the flipped pair.
                        handler.sendEmptyMessage( 0 );
                    }
                } catch (Exception e) {

                }
                matchCheckTimer.cancel();
            }
        };
        // The Timer thread only posts a message after 300 ms. MatchHandler was created on the UI
        // thread in onCreate(), so checkMatch() and its view changes run there. Each call starts a
        // new Timer thread for a single task, which ends once the task has run.
        matchCheckTimer.schedule( matchCheckTask, 300 );
    }

    private void cancelTimer() {

        if (null != timer) {

            timer.cancel();
        }
    }

    public int getCardCount() {

        return cardCount;
    }

    public int getPairCount() {

        return pairCount;
    }

    public boolean isFlipPending() {

        return flipPending;
    }

    private boolean isInputAllowed() {

        // This is false while the exit popup or the result dialog is showing. Clicks, wildcards,
        // timers and both dialogs check it.
        return (null == exitGamePopup || !exitGamePopup.isShowing()) && (null == resultDialog || !resultDialog.isShowing());
    }

    private void showResultOrBannerAd() {

        if (isBoardComplete() && timeLeft == 0) {

            showResultDialog();
        } else {
          loadBannerAd();
        }
    }

    private void computePairCount() {

        cardCount = rows * columns;
        // Every difficulty gives an even card count, from 6 to 40 cards, which is 3 to 20 pairs.
        // With an odd count, the modulo in shuffleBoard() would put one contents value on three
        // cards.
        pairCount = cardCount / 2;
    }

    public void setFlipPending( boolean flipPending ) {

        this.flipPending = flipPending;
    }

    private boolean isBoardComplete() {

        // Before buildBoard() runs, both counts are 0, so this reports true until a board exists.
        return this.matchedPairs == getPairCount();
    }

    private void onLayoutReady() {

        //Resume game completed, show result dialog at the time of retrieval
        if (isResumingSavedGame() && isBoardComplete()) {

            // The flag is taken from the save so the result dialog of a restored, finished level
            // shows it.
            newHighScore = savedGame.isHighestScore();
            showResultDialog();
        }
    }

    private void saveHighScore() {

        if (score > 0) {
            // Level was completed.

            HighScoreDao dao = new HighScoreDao( this );
            dao.open();

            HighScore highScore = dao.getHighScore( gameId );

            if (null == highScore) {

                List highScores = dao.getHighScores();
                // The list is treated as ranked, with index 4 as the lowest kept entry. With fewer
                // than 5 entries the game is simply added. Otherwise it must beat index 4, which
                // is then deleted along with anything after it, so 5 entries remain. A score that
                // does not beat it is not stored.
                if (highScores.size() < 5) {

                    highScore = new HighScore();
                } else {

                    HighScore fifthHighScore = (HighScore) highScores.get( 4 );
                    if (score > fifthHighScore.getValue()) {

                        // There is a new high score. Remove older outlying scores.
                        int i = 4;

                        while (i < highScores.size()) {

                            HighScore outdatedScore = (HighScore) highScores.get( i );
                            dao.deleteHighScores( outdatedScore.getGameId() );
                            i++;
                        }

                        highScore = new HighScore();
                    }
                }

                if (null != highScore) {

                    highScore.setGameId( gameId );
                    highScore.setDate( DateFormatter.currentDate() );
                    highScore.setValue( score );

                    dao.insertHighScore( highScore );
                }
            } else {

                // Update the score.
                highScore.setDate( DateFormatter.currentDate() );
                highScore.setValue( score );

                dao.updateHighScore( highScore );
            }

            dao.close();

            // highestScore is the best score known before this game started, so newHighScore means
            // this game has beaten it.
            if (score > highestScore) {
                newHighScore = true;
            }
        }
    }

    /**
     * ************************** Overridden Lifecycle Methods **************************
     */

    @Override
    public void onBackPressed() {

        handleBackPress();
    }

    /*
     * onCreate() is called when the Activity is first invoked. Sets up the form, adds
     * listeners, and loads in the resources and settings.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_game );
        WindowHelper.refresh( getWindow() );
        WindowHelper.setUp( getWindow() );

        cardClickListener = new CardClickListener();
        handler = new MatchHandler();

        // Select font typeface to use.
        typeface = Typeface.createFromAsset( getAssets(), "fonts/maiandra.ttf" );

        gameLayout = findViewById( R.id.game_layout );
        gameLayout.setBackgroundResource( R.drawable.game_background );

        readIntentExtras();

        loadSavedGame();

        // Read the settings for game.
        loadSettings();

        loadWildcardCounts();

        // Load the sound effects.
        initSounds();

        // Load the animation for flipping cards.
        loadFlipAnimations();

        // Initialize the data for the cards.
        loadCardData();
        // The back image is chosen by level % 9, so level 1 uses back_02, level 9 uses back_01 and
        // level 10 uses back_02 again.
        cardBack = (Integer) backDrawables.get( level % backDrawables.size() );

        readScreenSize();

        computeLayoutSizes();

        sizeHeader();

        initInfoViews();

        sizeBoardLayout();

        setupAds();

        loadHighestScore();

        // This runs last because buildBoard() needs the screen size, the saved game, the settings,
        // the info views and the board layout prepared above.
        applyDifficulty();
    }

    private void initInfoViews() {

        AppCompatTextView levelLabel = findViewById( R.id.levelText );
        levelLabel.setTypeface( typeface );
        TextSizer.apply( levelLabel, 5, 19 );
        AppCompatTextView scoreLabel = findViewById( R.id.scoreText );
        scoreLabel.setTypeface( typeface );
        TextSizer.apply( scoreLabel, 5, 19 );
        AppCompatTextView timeLabel = findViewById( R.id.timeText );
        timeLabel.setTypeface( typeface );
        TextSizer.apply( timeLabel, 5, 19 );
        levelView = findViewById( R.id.level );
        levelView.setTypeface( typeface );
        scoreView = findViewById( R.id.score );
        scoreView.setTypeface( typeface );
        timeView = findViewById( R.id.time );
        timeView.setTypeface( typeface );
    }

    /**
     * Called when the Activity is destroyed. Releases the banner ad and the sounds.
     */
    @Override
    public void onDestroy() {

        if (bannerAd != null) bannerAd.a();
        if (soundPool != null) soundPool.release();

        super.onDestroy();
    }

    /**
     * onPause() is called when the Activity is no longer in the foreground. Pauses
     * the banner ad and, if the level was played, saves the game state (and the high
     * score of a completed level).
     *
     */
    @Override
    public void onPause() {

        if (bannerAd != null) bannerAd.c();

        // Nothing is saved while the score is 0. Nothing is saved either after
        // clearSavedProgress() has cleared shouldSaveOnPause (main menu, discard, or the finished
        // last level); onSave() sets it again.
        if (score > 0 && shouldSaveOnPause.get()) {
            // Level was played.

            // Completed levels should always be updated with saved game state.
            if (isBoardComplete()) {
                // Level was completed.

                if (timerEnabled) {

                    // This adds whatever the bonus countdown has not yet paid, since its ticks
                    // keep timeLeft at the unpaid seconds times 1000. Zeroing timeLeft stops
                    // startBonusCountdown() from paying those seconds again when focus returns,
                    // and stops saveGameState() from adding them a second time.
                    score += secondsLeft();
                    timeLeft = 0;
                }

                // saveHighScore() looks the entry up by gameId. If onLevelFinished() already
                // stored one, repeating the call here updates that entry with the raised score
                // rather than adding a second one.
                saveHighScore();
            }

            saveGameState();
        }

        super.onPause();
    }

    /**
     * Called when the Activity is brought back to the front. Resumes the banner ad.
     *
     */
    @Override
    public void onResume() {

        super.onResume();

        // Resume banner ad.
        if (bannerAd != null) {
            bannerAd.d();
        }
    }

    /**
     * onWindowFocusChanged() is called when the Activity gains or loses focus.
     * Restores the full screen mode, starts or stops the timer, and shows the
     * result dialog of a finished level.
     *
     * @param isFocused - The status of whether or not focus has been gained or not.
     */
    @Override
    public void onWindowFocusChanged( boolean isFocused ) {

        super.onWindowFocusChanged( isFocused );
        if (isFocused) {

            WindowHelper.refresh( getWindow() );
        }
        if (timerEnabled) {
            // The timer is activated.

            if (isFocused) {

                // A completed level resumes the bonus countdown, which does nothing once timeLeft
                // is 0. Otherwise the level countdown restarts from timeLeft. Losing focus cancels
                // it, leaving timeLeft at the last tick.
                if (isBoardComplete()) {
                    // The level is complete, run the bonus countdown.

                    startBonusCountdown();
                } else {

                    startTimer();
                }
            } else {

                cancelTimer();
            }
        }

        // navigatingAway keeps the result dialog from reappearing when focus returns while the
        // next level or the main menu is starting. showResultDialog() does nothing while a dialog
        // is already showing, so repeated focus gains do not stack dialogs.
        if (isBoardComplete() && timeLeft == 0 && !navigatingAway.get()) {

            showResultDialog();
        }
    }
}
