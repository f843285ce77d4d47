/*
 * Builds the app's home screen: a header row of menu cards, a scaled title image and a grid of
 * region cards, sized by splitting the screen height into header, title and remainder. Each card's
 * view id encodes its group and position, 1000 plus an index for menu cards and 2000 plus an index
 * for region cards. One shared CardClickListener decodes that id and then opens a popup, shares
 * the app, or starts DifficultyLevelActivity or GameActivity for a region. The stored date of
 * birth gates region play, sets the age-based ad request configuration and enables the exit popup,
 * while the stored adult setting decides whether the header has six or seven cards. On creation a
 * consent update is requested, and once ads may be requested the stored consent strings are
 * checked, starting ExitActivity when the required purposes and vendor consent are not all
 * granted.
 */
package com.talronix.android.apps.memorygame.flags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.storage.GameProgressDao;
import app.storage.PropertyDao;
import app.storage.SettingDao;

import popups.ContinueGamePopup;
import popups.DateOfBirthPopup;
import popups.ExitAppPopup;
import popups.HighScoresPopup;
import popups.MoreAppsPopup;
import popups.RateUsPopup;
import popups.SettingsPopup;
import popups.WildcardsPopup;

import display.BoardLayoutCalculator;
import display.WindowHelper;

import model.BoardLayout;
import model.ProfileEntry;
import model.SavedGame;
import model.Setting;

import util.DateFormatter;
import utils.ImageScale;
import util.ScreenMetrics;
import util.TextSizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * shows cards for regions and menu actions
 */
@SuppressLint({"NewApi", "InflateParams"})
public class MainActivity extends Activity implements
        SettingsPopup.SettingsListener, DateOfBirthPopup.DateOfBirthListener,
        WildcardsPopup.WildcardsListener,
        ExitAppPopup.ExitAppListener,
        ContinueGamePopup.ContinueGameListener {

    /**
     * layout containing cards
     */
    private TableLayout cardTable;
    // Recreated on every High Scores tap and kept in a field so that isIdle can ask whether it is
    // still showing.
    private HighScoresPopup highScoresPopup;

    /**
     * cards clickListener
     */
    private CardClickListener clickListener;
    // Set to this at the start of onCreate; the DAO helpers and hasFullConsent read it, so they
    // must not run before that assignment.
    private Context context;
    private LinearLayout mainLayout;
    // Created only by prepareExitAppPopup, which runs once a date of birth exists; isIdle treats a
    // null value as not showing.
    private ExitAppPopup exitAppPopup;
    // Date of birth as written by DateFormatter, or null when none is stored; null forces the date
    // popup before any region can be played and delays ad setup.
    private String dateOfBirth;
    private MoreAppsPopup moreAppsPopup;
    private ContinueGamePopup continueGamePopup;
    private WildcardsPopup wildcardsPopup;
    private DateOfBirthPopup dateOfBirthPopup;
    /**
     * size of screen width in pixel
     */
    private int screenWidth;
    /**
     * size of screen height in pixel
     */
    private int screenHeight;
    /**
     * height in pixel for menu items
     */
    private int headerHeight;
    /**
     * height in pixel for title
     */
    private int titleHeight;
    /**
     * height in pixel for themes layout
     */
    private int themesHeight;
    /**
     * number of menu cards in the header
     */
    private int columnCount;
    // Loaded from setting 3 by loadAdultFlag and false until a stored value of 1 says otherwise;
    // it picks the header column count and how menu ordinals map to images and actions.
    private boolean isAdult;
    // Static, so every instance of this activity shares it; onClick holds it for its whole body,
    // from the isIdle check through the action taken.
    private static final Object LOCK = new Object();

    // Splits the screen height into header, title and the remainder for the region grid, so
    // readScreenSize must run first. Multiplying before dividing keeps precision: a height of 2000
    // gives a header of 140, a title of 360 and 1500 for the themes.
    private void computeLayoutSizes() {

       headerHeight = screenHeight * MainLayoutSpec.PORTRAIT_HEADER_HEIGHT_PERCENT / 100;
       titleHeight = screenHeight * MainLayoutSpec.PORTRAIT_TITLE_HEIGHT_PERCENT / 100;
       themesHeight = screenHeight - headerHeight - titleHeight;

    }

    // The two int values are whole percentages divided by 100 in computeLayoutSizes, while the
    // double values are fractions multiplied directly, so 0.075 of a 1080 pixel width is 81
    // pixels.
    private static final class MainLayoutSpec {
        private static final int PORTRAIT_HEADER_HEIGHT_PERCENT = 7;
        private static final int PORTRAIT_TITLE_HEIGHT_PERCENT = 18;

        private static final double MAIN_CARDS_HORIZONTAL_PADDING_PERCENT = 0.08;
        private static final double MAIN_CARDS_VERTICAL_PADDING_PERCENT = 0.07;

        private static final double CATEGORY_CARDS_HORIZONTAL_PADDING_PERCENT = 0.075;
        private static final double CATEGORY_CARDS_VERTICAL_PADDING_PERCENT = 0.05;
        private static final double CATEGORY_CARDS_HORIZONTAL_SPACING_PERCENT = 0.03;
        private static final double CATEGORY_CARDS_VERTICAL_SPACING_PERCENT = 0.03;
    }

    // Below age 13 both the child-directed and the under-age tags are 1, otherwise 0; the Mobile
    // Ads request configuration reads 1 as true and 0 as false for these tags.
    private static final class AdPolicy {
        private static final int MIN_CHILD_DIRECTED_AGE = 13;
        private static final int TAG_DISABLED = 0;
        private static final int TAG_ENABLED = 1;
    }

    // Maximum ad content ratings that ratingForAge hands to setMaxAdContentRating.
    private static final class RatingLabel {
        private static final String GENERAL = "G";
        private static final String PARENTAL_GUIDANCE = "PG";
        private static final String TEEN = "T";
        private static final String MATURE = "MA";
    }

    // ADULT_COLUMNS and CHILD_COLUMNS are header card counts; the adult row has one extra card,
    // wildcards, at ordinal 4.
    private static final class MainCategoryDrawables {
        private static final int ADULT_COLUMNS = 7;
        private static final int CHILD_COLUMNS = 6;
        private static final int RATE = R.drawable.rate;
        private static final int CLOSE = R.drawable.close;

        private MainCategoryDrawables() {
        }
    }

    // String resources for the region card labels, chosen by regionNameRes from the card's offset
    // past 2000.
    private static final class RegionLabelResources {
        private static final int ALL_REGION_LABEL = R.string.all;
        private static final int AMERICA_REGION_LABEL = R.string.america;
        private static final int EUROPE_REGION_LABEL = R.string.europe;
        private static final int AFRICA_REGION_LABEL = R.string.africa;
        private static final int ASIA_REGION_LABEL = R.string.asia;
        private static final int OCEANIA_REGION_LABEL = R.string.oceania;

        private RegionLabelResources() {
        }
    }

    // Assigned in initConsent before any consent callback or exitIfNotConsented can read it.
    private ConsentInformation consentManager;
    // Set once the exit path has begun, so a later call from initConsent or from the form-dismiss
    // callback does not reset consent or start ExitActivity a second time.
    private final AtomicBoolean exiting = new AtomicBoolean(false);

    // Acts only when the consent status is OBTAINED and this method does nothing for any other
    // status. The consent information is reset before ExitActivity starts.
    private void exitIfNotConsented() {
        if (consentManager.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                && !hasFullConsent()
                && !exiting.get()) {
            exiting.set(true);
            consentManager.reset();
            ExitActivity.start(this);
        }
    }

    // requestConsentInfoUpdate is asynchronous. On success it calls onConsentInfoUpdated, which may
    // show the form. On failure it calls onConsentInfoUpdateFailed, which does nothing. The
    // canRequestAds check right after it sees whatever status is already stored, so a choice from
    // an earlier session is enforced before the update returns.
    private void initConsent() {
        // The consent request fixes its under-age tag to false; the age-based tags are set
        // separately on the ad request configuration in initAds.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentManager = UserMessagingPlatform.getConsentInformation(this);
        consentManager.requestConsentInfoUpdate(this, params, this::onConsentInfoUpdated, MainActivity::onConsentInfoUpdateFailed);
        if (consentManager.canRequestAds()) {
            exitIfNotConsented();
        }
    }

    // Builds one square header image card; the id is the group base plus the row-major position,
    // so base 1000, row 0, column 3 gives 1003, which flagDrawable maps to the settings image and
    // onClick to ordinal 3.
    private View createCell(int cardIdStart, int columnCount, int rowIndex, int columnIndex, int cellSize, int offsetLeftMargin, int offsetTopMargin, int offsetRightMargin, int offsetBottomMargin) {
        ImageView img = new ImageView(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.leftMargin = offsetLeftMargin;
        layoutParams.topMargin = offsetTopMargin;
        layoutParams.rightMargin = offsetRightMargin;
        layoutParams.bottomMargin = offsetBottomMargin;
        img.setLayoutParams(layoutParams);
        int cardId = cardIdStart + (rowIndex * columnCount) + columnIndex;
        img.setId(cardId);
        // Width and height are set after the params are attached, and both are cellSize, which
        // keeps the card square.
        img.getLayoutParams().height = cellSize;
        img.getLayoutParams().width = cellSize;
        img.requestLayout();
        img.setImageResource(flagDrawable(cardId));
        img.setOnClickListener(clickListener);
        return img;
    }

    // Adds columnCount cells to one centered row, all sharing the same size and margins.
    private TableRow createRow(int cardIdStart, int columnCount, int rowIndex, int cellSize, int offsetLeftMargin, int offsetTopMargin, int offsetRightMargin, int offsetBottomMargin) {
        TableRow row = new TableRow(this);
        row.setHorizontalGravity(Gravity.CENTER);
        for (int col = 0; col < columnCount; col++) {
            row.addView(createCell(
                    cardIdStart, columnCount, rowIndex, col,
                    cellSize, offsetLeftMargin, offsetTopMargin,
                    offsetRightMargin, offsetBottomMargin));
        }
        return row;
    }

    // Inflates a region card and sizes it as a square of cellSize, with the image taking 85% of
    // the height and the label the rest. The id and click listener go on the card_layout view,
    // which is the view returned and added to the row, so onClick reads the card id from it. With
    // base 2000, row 1, column 0 and two columns the id is 2002, showing the africa image and
    // label.
    @SuppressLint("InflateParams")
    private View createCard(int cardIdStart, int columnCount, int rowIndex, int columnIndex, int cellSize, int offsetLeftMargin, int offsetTopMargin, int offsetRightMargin, int offsetBottomMargin) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = inflater.inflate(R.layout.card, null, false);
        LinearLayout cardLayout = cardView.findViewById(R.id.card_layout);
        ImageView cardImage = cardView.findViewById(R.id.card_image);
        AppCompatTextView cardLabel = cardView.findViewById(R.id.card_text);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.leftMargin = offsetLeftMargin;
        layoutParams.topMargin = offsetTopMargin;
        layoutParams.rightMargin = offsetRightMargin;
        layoutParams.bottomMargin = offsetBottomMargin;
        int cardId = cardIdStart + (rowIndex * columnCount) + columnIndex;
        cardLayout.setLayoutParams(layoutParams);
        cardLayout.setId(cardId);
        cardLayout.getLayoutParams().height = cellSize;
        cardLayout.getLayoutParams().width = cellSize;
        cardLayout.requestLayout();
        cardLayout.setOnClickListener(clickListener);
        cardImage.getLayoutParams().width = cellSize;
        cardImage.getLayoutParams().height = (int) (cellSize * 0.85);
        cardImage.setImageResource(flagDrawable(cardId));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/maiandra.ttf");
        cardLabel.setText(regionNameRes(cardId));
        cardLabel.setTypeface(typeface, Typeface.BOLD);
        TextSizer.apply(cardLabel, 5, 16);
        return cardLayout;
    }

    // Same row building as createRow, but with inflated region cards from createCard.
    private TableRow createCardRow(int cardIdStart, int columnCount, int rowIndex, int cellSize, int offsetLeftMargin, int offsetTopMargin, int offsetRightMargin, int offsetBottomMargin) {
        TableRow row = new TableRow(this);
        row.setHorizontalGravity(Gravity.CENTER);
        for (int col = 0; col < columnCount; col++) {
            row.addView(createCard(cardIdStart, columnCount, rowIndex, col, cellSize, offsetLeftMargin, offsetTopMargin, offsetRightMargin, offsetBottomMargin));
        }
        return row;
    }

    // Opens the progress store only for this query and closes it before returning the result.
    private boolean hasSavedGame() {
        GameProgressDao progressDao = new GameProgressDao(context);
        progressDao.open();
        boolean res = progressDao.hasProgress();
        progressDao.close();
        return res;
    }

    // Reached from the continue-game popup when the player drops the saved game; progress is
    // cleared before the difficulty screen opens, so a later region tap no longer finds a saved
    // game.
    @Override
    public void onDiscard(int cardId) {
        GameProgressDao progressDao = new GameProgressDao(context);
        progressDao.open();
        progressDao.clearProgress();
        progressDao.close();
        openDifficultyLevel(cardId);
    }

    // Calls the superclass directly because this class's onBackPressed goes to handleBack, which
    // would hand the event back to exitAppPopup instead of leaving.
    @Override
    public void onBackRequested() {
        super.onBackPressed();
    }

    private void handleBack() {
        // A stored date of birth implies that prepareExitAppPopup already created exitAppPopup,
        // since both the onCreate path and onDateOfBirthSet call it right after the date is set.
        if (dateOfBirth != null) {
            exitAppPopup.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    // The adult setting may have changed, so the flag and column count are reloaded before the
    // header rows are removed and rebuilt; the region grid and title are left as they are.
    @Override
    public void onSettingsSaved() {
        loadAdultFlag();
        cardTable.removeAllViews();
        buildCardGrid();
    }

    // Closing needs no action here; isIdle queries each popup's isShowing on the next click.
    @Override
    public void onDismissed() {

    }

    // Stores the date under the key date_of_birth and keeps it in memory so later taps skip the
    // popup, configures ads for the computed age, creates the exit popup, then opens the
    // difficulty screen for the tapped region. The saved-game check made on later taps is not done
    // on this path.
    @Override
    public void onDateOfBirthSet(Calendar dateOfBirth, int cardId) {
        String dateOfBirthStr = DateFormatter.format(dateOfBirth);
        ProfileEntry profile = new ProfileEntry();
        PropertyDao propertyDao;
        profile.setId("date_of_birth");
        profile.setValue(dateOfBirthStr);
        this.dateOfBirth = dateOfBirthStr;
        propertyDao = new PropertyDao(this);
        propertyDao.open();
        propertyDao.insertProperty(profile);
        propertyDao.close();
        initAds(ageInYears(dateOfBirth));
        prepareExitAppPopup();
        openDifficultyLevel(cardId);
    }

    // Picks the highest bracket the age reaches: 18 and over gives MA, 13 to 17 gives T, 6 to 12
    // gives PG, and anything lower, negative ages included, gives G.
    private String ratingForAge(int age) {
        if (age >= 18) {
            return RatingLabel.MATURE;
        } else if (age >= 13) {
            return RatingLabel.TEEN;
        } else if (age >= 6) {
            return RatingLabel.PARENTAL_GUIDANCE;
        }
        return RatingLabel.GENERAL;
    }

    // Expects a stored game, since it follows the continue popup that openSavedGame shows only
    // after hasSavedGame found progress. The saved theme, difficulty, level, score and game id
    // become extras, and callerActivity marks the main screen as the starter.
    @Override
    public void onContinue() {
        Intent gameActivityIntent;
        SavedGame savedGame;
        GameProgressDao progressDao = new GameProgressDao(context);
        progressDao.open();
        savedGame = progressDao.getProgress();
        progressDao.close();
        gameActivityIntent = new Intent(this, GameActivity.class);
        gameActivityIntent.putExtra("callerActivity", "mainActivity");
        gameActivityIntent.putExtra("theme", savedGame.getTheme());
        gameActivityIntent.putExtra("difficulty", savedGame.getDifficulty());
        gameActivityIntent.putExtra("level", savedGame.getLevel());
        gameActivityIntent.putExtra("score", savedGame.getScore());
        gameActivityIntent.putExtra("gameId", savedGame.getGameId());
        startActivity(gameActivityIntent);

    }

    // Order matters here: the layout must be set before any findViewById, context before any DAO
    // use, the adult flag before buildCardGrid reads columnCount, and the screen size before
    // computeLayoutSizes, whose heights all three builders use. Ads and the exit popup are set up
    // here only for a stored date; otherwise onDateOfBirthSet does it later.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        initConsent();
        // config window
        WindowHelper.refresh(getWindow());
        WindowHelper.setUp(getWindow());
        clickListener = new CardClickListener();
        mainLayout = findViewById(R.id.main_layout);
        // read data in database
        dateOfBirth = loadDateOfBirth();
        loadAdultFlag();
        // compute sizes once
        readScreenSize();
        computeLayoutSizes();
        // UI
        buildCardGrid();
        layoutTitle();
        buildThemeGrid();
        if (dateOfBirth != null) {
            Calendar date = Calendar.getInstance();
            // The stored string is parsed back with the same DateFormatter that wrote it in
            // onDateOfBirthSet.
            date.setTime(DateFormatter.parse(dateOfBirth));
            initAds(ageInYears(date));
            prepareExitAppPopup();
        }
    }

    // Counts whole years by lowering the year difference by one when this year's birthday is still
    // ahead. Because && binds tighter than ||, that means a later month, or the same month with a
    // later day. Birth in month 6 on day 15, checked in month 6 on day 10 with a year gap of 14,
    // gives 13.
    private int ageInYears(Calendar date) {
        Calendar currentDate = Calendar.getInstance();
        int difference;
        difference = currentDate.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        if (date.get(Calendar.MONTH) > currentDate.get(Calendar.MONTH)
                || date.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
                && date.get(Calendar.DAY_OF_MONTH) > currentDate.get(Calendar.DAY_OF_MONTH)) {
            difference--;
        }
        return difference;
    }

    // Returns 1 for ages under 13 and 0 from 13 up, so age 12 gives 1 and age 13 gives 0.
    private int childDirectedTag(int age) {
        return age >= AdPolicy.MIN_CHILD_DIRECTED_AGE
                ? AdPolicy.TAG_DISABLED
                : AdPolicy.TAG_ENABLED;
    }

    // Same threshold and values as childDirectedTag, used for the under-age-of-consent tag.
    private int underAgeTag(int age) {
        return age >= AdPolicy.MIN_CHILD_DIRECTED_AGE
                ? AdPolicy.TAG_DISABLED
                : AdPolicy.TAG_ENABLED;
    }

    // Reapplies the window setup each time the activity regains focus.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowHelper.refresh(getWindow());
        }
    }

    // Routed through handleBack, so the back key and the close card behave alike.
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * cards (main and countries) click listener
     */
    class CardClickListener implements View.OnClickListener {

        /**
         * Ignores taps while any popup is showing. Ids from 1000 to 1999 are menu cards, passed on
         * as their ordinal; otherwise ids from 2000 to 3999 are region cards. A region tap first
         * asks for a date of birth if none is stored, then offers the saved game if one exists,
         * and otherwise opens the difficulty screen.
         */
        @Override
        public void onClick(View view) {
            synchronized (LOCK) {
                if (!isIdle()) {
                    return;
                }
                int cardId = view.getId();
                if (cardId / 1000 == 1) {
                    // main card
                    openMenuItem(cardId - 1000);
                } else if (cardId / 2000 == 1) {
                    // category card
                    if (dateOfBirth == null) {
                        // The tapped card id is handed to the popup; onDateOfBirthSet receives a
                        // card id and opens that region.
                        dateOfBirthPopup = new DateOfBirthPopup(context, screenWidth, screenHeight, mainLayout, cardId);
                        dateOfBirthPopup.show();
                    } else if (hasSavedGame()) {
                        openSavedGame(cardId);
                    } else {
                        openDifficultyLevel(cardId);
                    }
                }
            }
        }
    }

    // Maps a region offset, card id minus 2000, to the theme extra for DifficultyLevelActivity; 5
    // and any value outside 0 to 5 give all.
    private static String themeName(int themeIndex) {
        switch (themeIndex) {
            case 0:
                return "america";
            case 1:
                return "europe";
            case 2:
                return "africa";
            case 3:
                return "asia";
            case 4:
                return "oceania";
            case 5:
                return "all";
            default:
                return "all";
        }
    }

    // Chooses the image for a card id. In the adult menu order wildcards sits at ordinal 4,
    // pushing more apps to 5 and close to 6, while the child order has those two at 4 and 5; this
    // must stay in step with openMenuItem. Region offsets 0 to 5 map to the five regions and the
    // world image, and an id with no matching case returns 0.
    private int flagDrawable(int cardId) {
        int layerId = cardId / 1000;
        int index;
        int resId = 0;

        if (layerId == 1) {
            if (isAdult) {
                index = cardId - 1000;
                switch (index) {
                    case 0:
                        resId = MainCategoryDrawables.RATE;
                        break;
                    case 1:
                        resId = R.drawable.share;
                        break;
                    case 2:
                        resId = R.drawable.high_scores;
                        break;
                    case 3:
                        resId = R.drawable.settings;
                        break;
                    case 4:
                        resId = R.drawable.wildcards;
                        break;
                    case 5:
                        resId = R.drawable.more_apps;
                        break;
                    case 6:
                        resId = MainCategoryDrawables.CLOSE;
                        break;
                }

            } else {
                index = cardId - 1000;
                switch (index) {
                    case 0:
                        resId = MainCategoryDrawables.RATE;
                        break;
                    case 1:
                        resId = R.drawable.share;
                        break;
                    case 2:
                        resId = R.drawable.high_scores;
                        break;
                    case 3:
                        resId = R.drawable.settings;
                        break;
                    case 4:
                        resId = R.drawable.more_apps;
                        break;
                    case 5:
                        resId = MainCategoryDrawables.CLOSE;
                        break;
                }
            }

        } else if (cardId / 2000 == 1) {
            index = cardId - 2000;
            switch (index) {
                case 0:
                    resId = R.drawable.america;
                    break;
                case 1:
                    resId = R.drawable.europe;
                    break;
                case 2:
                    resId = R.drawable.africa;
                    break;
                case 3:
                    resId = R.drawable.asia;
                    break;
                case 4:
                    resId = R.drawable.oceania;
                    break;
                case 5:
                    resId = R.drawable.world;
                    break;
            }
        }

        return resId;
    }

    // Label for a region card from its offset past 2000; offset 5 and any unknown offset use the
    // all label.
    private int regionNameRes(int cardId) {
        switch (cardId - 2000) {
            case 0:
                return RegionLabelResources.AMERICA_REGION_LABEL;
            case 1:
                return RegionLabelResources.EUROPE_REGION_LABEL;
            case 2:
                return RegionLabelResources.AFRICA_REGION_LABEL;
            case 3:
                return RegionLabelResources.ASIA_REGION_LABEL;
            case 4:
                return RegionLabelResources.OCEANIA_REGION_LABEL;
            case 5:
                return RegionLabelResources.ALL_REGION_LABEL;
            default:
                return RegionLabelResources.ALL_REGION_LABEL;
        }

    }

    // Caches the width and height from ScreenMetrics once; all later layout and popup sizing uses
    // these values.
    private void readScreenSize() {
        ScreenMetrics screenMetrics = new ScreenMetrics(this);
        screenWidth = screenMetrics.getWidth();
        screenHeight = screenMetrics.getHeight();
    }

     /**
     * shows the rate popup
     */
    private void showRateUs() {
        // A new popup replaces the field on every call, and isIdle checks the latest one.
        rateUsPopup = new RateUsPopup(this, screenWidth, screenHeight, mainLayout);
        rateUsPopup.show();
    }

    private RateUsPopup rateUsPopup;

    /**
     * shows the more apps popup
     */
    private void showMoreApps() {
        moreAppsPopup = new MoreAppsPopup(this, screenWidth, screenHeight, mainLayout);
        moreAppsPopup.show();
    }

    // Uses start rather than show; handleBack forwards back presses to this popup once it exists.
    private void prepareExitAppPopup() {
        exitAppPopup = new ExitAppPopup(this, screenWidth, screenHeight, mainLayout);
        exitAppPopup.start();
    }

    private void showHighScores() {
        highScoresPopup = new HighScoresPopup(this, screenWidth, screenHeight, mainLayout);
        highScoresPopup.show();
    }

    /**
     * shows the settings popup
     */
    private void showSettings() {
        settingsPopup = new SettingsPopup(this, screenWidth, screenHeight, mainLayout);
        settingsPopup.show();
    }

    /**
     * starts activity chooser for sharing content
     */
    private void shareApp() {
        Intent shareIntent;

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));
        // share_body is a format string, and the package name fills its placeholder.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_body), getPackageName()));
        startActivity(Intent.createChooser(shareIntent, getText(R.string.share_via)));
    }

    private SettingsPopup settingsPopup;

    /**
     * asks whether to continue the saved game
     *
     * @param cardId id of selected card
     */
    private void openSavedGame(int cardId) {
        // The popup receives the card id; onDiscard takes a card id and opens that region after
        // clearing the save.
        continueGamePopup = new ContinueGamePopup(this, screenWidth, screenHeight, mainLayout);
        continueGamePopup.show(cardId);
    }

    // True only when every popup field is either null or not showing; a field stays null until its
    // popup is first used.
    private boolean isIdle() {
        return (rateUsPopup == null || !rateUsPopup.isShowing())
                && (highScoresPopup == null || !highScoresPopup.isShowing())
                && (settingsPopup == null || !settingsPopup.isShowing())
                && (moreAppsPopup == null || !moreAppsPopup.isShowing())
                && (exitAppPopup == null || !exitAppPopup.isShowing())
                && (wildcardsPopup == null || !wildcardsPopup.isShowing())
                && (dateOfBirthPopup == null || !dateOfBirthPopup.isShowing())
                && (continueGamePopup == null || !continueGamePopup.isShowing());
    }

    // Expects a region card id; subtracting 2000 gives the theme offset, so 2003 becomes asia.
    private void openDifficultyLevel(int cardId) {
        Intent difficultyLevelIntent = new Intent(this, DifficultyLevelActivity.class);
        difficultyLevelIntent.putExtra("theme", themeName(cardId - 2000));
        startActivity(difficultyLevelIntent);
    }

    /**
     * Shows the wildcards rewarded ad popup.
     */
    private void showWildcards() {
        String wildcardsDescription = getResources().getString(R.string.wildcards_description_message);
        String adUnitId = getText(R.string.home_rewarded_ad_unit_id).toString();
        // The activity is passed twice, and the final flag is true only when a date of birth is
        // stored.
        wildcardsPopup = new WildcardsPopup(this, this, screenWidth, screenHeight, mainLayout, wildcardsDescription, adUnitId, dateOfBirth != null);
        wildcardsPopup.show();
    }

    /**
     * Creates the menu cards row in the header.
     */
    private void buildCardGrid() {
        // Sets the header to headerHeight and lays out one row of columnCount menu cards; the
        // adult header uses 0.13 for both spacing fractions and the child header 0.2. Each call
        // creates a new TableLayout, assigns it to cardTable and adds it to the header.
        LinearLayout header = findViewById(R.id.main_header);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerParams.height = headerHeight;
        header.setLayoutParams(headerParams);

        cardTable = new TableLayout(this);

        double horizontalPadding = isAdult ? 0.13 : 0.2;
        double verticalPadding = isAdult ? 0.13 : 0.2;
        BoardLayout mainCardsLayout = BoardLayoutCalculator.compute(
            screenWidth,
            headerHeight,
            columnCount,
            1,
            horizontalPadding,
            verticalPadding,
            MainLayoutSpec.MAIN_CARDS_HORIZONTAL_PADDING_PERCENT,
            MainLayoutSpec.MAIN_CARDS_VERTICAL_PADDING_PERCENT);
        // Half of getExtraHeight is added above the only row, on top of its regular top margin.
        int firstRowTopMargin = mainCardsLayout.getExtraHeight() / 2 + mainCardsLayout.getTopMargin();
        TableRow row = createRow(
                1000,
                columnCount,
                0,
                mainCardsLayout.getCellSize(),
                mainCardsLayout.getLeftMargin(),
                firstRowTopMargin,
                mainCardsLayout.getRightMargin(),
                mainCardsLayout.getBottomMargin());
        cardTable.addView(row);

        header.addView(cardTable);
    }

    /**
     * Builds the 2x3 grid of category cards.
     */
    private void buildThemeGrid() {
        // Reduces themesHeight by the vertical padding, so it must run once and after
        // computeLayoutSizes. With a width of 1080 and a themes height of 1500, the padding is 81
        // horizontally and 75 vertically, leaving a 918 by 1350 area for three rows of two region
        // cards with ids 2000 to 2005.
        LinearLayout categoriesLayout = findViewById(R.id.main_themes);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) categoriesLayout.getLayoutParams();
        int themesHorizontalPadding = (int) (screenWidth * MainLayoutSpec.CATEGORY_CARDS_HORIZONTAL_PADDING_PERCENT);
        int themesVerticalPadding = (int) (themesHeight * MainLayoutSpec.CATEGORY_CARDS_VERTICAL_PADDING_PERCENT);
        themesHeight -= 2 * themesVerticalPadding;

        layoutParams.height = themesHeight;
        layoutParams.leftMargin = themesHorizontalPadding;
        layoutParams.rightMargin = themesHorizontalPadding;
        layoutParams.topMargin = themesVerticalPadding;
        layoutParams.bottomMargin = themesVerticalPadding;
        categoriesLayout.setLayoutParams(layoutParams);

        TableLayout rowsTable = new TableLayout(this);

        int rowCount = 3;
        int columnCount = 2;
        BoardLayout themeCardsLayout = BoardLayoutCalculator.compute(
            screenWidth - 2 * themesHorizontalPadding,
            themesHeight,
            columnCount,
            rowCount,
            MainLayoutSpec.CATEGORY_CARDS_HORIZONTAL_SPACING_PERCENT,
            MainLayoutSpec.CATEGORY_CARDS_VERTICAL_SPACING_PERCENT,
            MainLayoutSpec.CATEGORY_CARDS_VERTICAL_SPACING_PERCENT,
            MainLayoutSpec.CATEGORY_CARDS_VERTICAL_SPACING_PERCENT);

        for (int i = 0; i < rowCount; i++) {
            // only the first row gets the extra top offset
            int topMargin = i == 0
                    ? themeCardsLayout.getExtraHeight() / 2 + themeCardsLayout.getTopMargin()
                    : themeCardsLayout.getTopMargin();
            TableRow row = createCardRow(
                    2000,
                    columnCount,
                    i,
                    themeCardsLayout.getCellSize(),
                    themeCardsLayout.getLeftMargin(),
                    topMargin,
                    themeCardsLayout.getRightMargin(),
                    themeCardsLayout.getBottomMargin());
            rowsTable.addView(row);
        }
        categoriesLayout.addView(rowsTable);

    }

    /**
     * Sizes the title container and the title background and text images.
     */
    private void layoutTitle() {
        // Sets the title container to titleHeight, then gives the background and text boxes the
        // same size, the background drawable's intrinsic size scaled by one ratio.
        LinearLayout titleContainer;

        titleContainer = findViewById(R.id.main_title_container);

        {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
            titleLayoutParams.height = titleHeight;
            titleContainer.setLayoutParams(titleLayoutParams);
        }

        // box and place background
        Drawable background;
        int width;
        int height;
        double ratio;

        background = getResources().getDrawable(R.drawable.main_title_background);
        width = background.getIntrinsicWidth();
        height = background.getIntrinsicHeight();
        ratio = ImageScale.fitRatio(width, height, screenWidth, titleHeight);
        // The compound assignment casts back to int and drops the fraction; with a ratio of 1.2 an
        // 800 by 300 drawable becomes 960 by 360.
        width *= ratio;
        height *= ratio;

        // background
        {
            LinearLayout box = findViewById(R.id.main_title_background);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) box.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            box.setLayoutParams(layoutParams);
            box.setBackgroundResource(R.drawable.main_title_background);
        }
        // text
        {
            LinearLayout box;
            LinearLayout.LayoutParams layoutParams;
            box = findViewById(R.id.main_title_text);
            layoutParams = (LinearLayout.LayoutParams) box.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            box.setLayoutParams(layoutParams);
            box.setBackgroundResource(R.drawable.main_title_text);
        }
    }

    /**
     * Loads the saved adult flag and sets the number of menu cards
     *
     */
    private void loadAdultFlag() {
        SettingDao settingDao = new SettingDao(this);
        settingDao.open();
        // setting 3 holds the adult option
        Setting adultSetting = settingDao.getSetting(3);
        // A missing setting leaves isAdult unchanged, which is false on the first load; only a
        // stored value equal to 1 makes it true.
        if (adultSetting != null) {
            isAdult = adultSetting.getValue().compareTo(1) == 0;
        }
        settingDao.close();
        // The header is a single row: 7 cards for adults, 6 otherwise.
        columnCount = isAdult ? MainCategoryDrawables.ADULT_COLUMNS : MainCategoryDrawables.CHILD_COLUMNS;
    }

    /**
     * Date of birth. Null means no date of birth
     */
    private String loadDateOfBirth() {
        PropertyDao propertyDao;
        String dateOfBirthStr;
        ProfileEntry property;

        propertyDao = new PropertyDao(this);
        propertyDao.open();
        property = propertyDao.getProperty("date_of_birth");
        propertyDao.close();
        if (property != null) {
            dateOfBirthStr = property.getValue();
        } else {
            dateOfBirthStr = null;
        }

        return dateOfBirthStr;
    }

    // Receives the card id minus 1000. Ordinals follow the same adult or child order as
    // flagDrawable, and an ordinal with no case does nothing. Close goes through handleBack, so it
    // behaves like the back key.
    private void openMenuItem(int itemOrdinal) {
        if (isAdult) {
            // =========================
            // ADULT
            // =========================
            switch (itemOrdinal) {
                case 0: // RATE
                    showRateUs();
                    break;

                case 1: // SHARE
                    shareApp();
                    break;

                case 2: // HIGH SCORES
                    showHighScores();
                    break;

                case 3: // SETTINGS
                    showSettings();
                    break;

                case 4: // WILDCARDS
                    showWildcards();
                    break;

                case 5: // MORE APPS
                    showMoreApps();
                    break;

                case 6: // CLOSE
                    handleBack();
                    break;
            }

        } else {
            // =========================
            // CHILD
            // =========================
            switch (itemOrdinal) {
                case 0: // RATE
                    showRateUs();
                    break;

                case 1: // SHARE
                    shareApp();
                    break;

                case 2: // HIGH SCORES
                    showHighScores();
                    break;

                case 3: // SETTINGS
                    showSettings();
                    break;

                case 4: // MORE APPS
                    showMoreApps();
                    break;

                case 5: // CLOSE
                    handleBack();
                    break;
            }
        }
    }

    // Applies age-based limits to the global Mobile Ads request configuration, keeping its other
    // settings through toBuilder, then starts the SDK. Any exception during setup is caught and
    // dropped, so the screen still loads without this configuration. Age 10 gives the rating PG
    // and both tags set to 1.
    private void initAds(int age) {
        try {
            List<String> testDeviceIds;
            RequestConfiguration configuration;
            testDeviceIds = new ArrayList<>();
            testDeviceIds.add("YOUR_TEST_DEVICE_ID");
            testDeviceIds.add(getString(R.string.test_device_id_1));
            testDeviceIds.add(getString(R.string.test_device_id_2));
            configuration = MobileAds.getRequestConfiguration().toBuilder()
                    .setMaxAdContentRating(ratingForAge(age))
                    .setTagForChildDirectedTreatment(childDirectedTag(age))
                    .setTagForUnderAgeOfConsent(underAgeTag(age))
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
            MobileAds.initialize(this, MainActivity::onAdsInitialized);

        } catch (Exception ignored) {

        }
    }

    // The initialization status is not used.
    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }

    // Runs after the consent form closes, or straight away when no form was needed, and repeats
    // the check from initConsent against the updated status.
    private void onConsentFormDismissed(FormError consentError) {
        if (consentManager.canRequestAds()) {
            exitIfNotConsented();
        }
    }

    // Runs after a successful consent update; the library shows the form only when it decides one
    // is required.
    private void onConsentInfoUpdated() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentFormDismissed);
    }

    private static void onConsentInfoUpdateFailed(FormError consentError) {
    }

    // Reads the TCF strings that the consent library stores in default shared preferences. It
    // requires consent for purpose 1 together with consent for vendor 755, and for each of
    // purposes 2, 7, 9 and 10 either consent plus vendor consent or legitimate interest plus
    // vendor legitimate interest.
    public boolean hasFullConsent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean googleConsent = hasConsent(vendorConsents, 755);
        boolean googleLegitimateInterest = hasConsent(vendorLegitimateInterests, 755);
        List<Integer> consentPurposes = new ArrayList<>();
        consentPurposes.add(1);
        List<Integer> legitimateInterestPurposes = new ArrayList<>();
        legitimateInterestPurposes.add(2);
        legitimateInterestPurposes.add(7);
        legitimateInterestPurposes.add(9);
        legitimateInterestPurposes.add(10);
        return allPurposesConsented(consentPurposes, purposeConsents, googleConsent)
                && legitimateInterestsOk(legitimateInterestPurposes, purposeConsents, purposeLegitimateInterests,
                googleConsent, googleLegitimateInterest);
    }

    // Fails on the first purpose without a 1 character; when all pass, the result is the vendor
    // consent flag, so an empty purpose list returns that flag alone.
    private boolean allPurposesConsented(List<Integer> purposes, String purposeConsents, boolean googleConsent) {
        for (Integer purpose : purposes) {
            if (!hasConsent(purposeConsents, purpose)) {
                return false;
            }
        }
        return googleConsent;
    }

    // A purpose passes through either basis, so purpose 7 with only its legitimate interest
    // character set passes when vendor legitimate interest is set, even without consent.
    private boolean legitimateInterestsOk(List<Integer> purposes, String purposeConsents, String purposeLegitimateInterests, boolean googleConsent, boolean googleLegitimateInterest) {
        for (Integer purpose : purposes) {
            boolean purposeInterest = hasConsent(purposeLegitimateInterests, purpose) && googleLegitimateInterest;
            boolean purposeConsent = hasConsent(purposeConsents, purpose) && googleConsent;
            if (!purposeInterest && !purposeConsent) {
                return false;
            }
        }
        return true;
    }

    // Each TCF string holds one 0 or 1 character per id, starting with id 1 at index 0, so id 2 in
    // 1101 is the character at index 1, which is 1. A string shorter than the id, such as the
    // empty default used when a key is absent, gives false.
    private boolean hasConsent(String consents, int id) {
        return consents != null && consents.length() >= id && consents.charAt(id - 1) == '1';
    }
}
