/*
 * Robolectric tests that drive MainActivity from a fresh launch and check the main screen's menu,
 * region cards, date-of-birth prompt, age-based ad set-up, high scores, settings, wildcards, store
 * and share intents, exit flow and consent check. Each test starts the activity with the
 * statically imported Player helpers, clicks views by id, reads views of the open popup, and then
 * checks stored settings, wildcard counts, the next started intent and the global MobileAds
 * request configuration. MobileAds keeps that configuration between launches, so a test resets it
 * before it checks that a launch sets it again.
 */
package com.talronix.android.apps.memorygame.flags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.storage.HighScoreDao;
import app.storage.PropertyDao;
import logic.WildcardStore;
import model.HighScore;

import static com.talronix.android.apps.memorygame.flags.Player.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the main screen, run from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * View ids of the seven menu icons in row order, 1000 to 1006, and of the region cards, which
     * run from 2000 (America) to 2004 (Oceania), since the start test reads region i at id 2000 +
     * i.
     */
    private static final int RATE = 1000, SHARE = 1001, HIGH_SCORES = 1002, SETTINGS = 1003, WILDCARDS = 1004,
            MORE_APPS = 1005, CLOSE = 1006, AMERICA = 2000, OCEANIA = 2004;

    /**
     * The last child of the header is the current table. Its first row holds the menu icons, so
     * its child count is the number of menu entries shown.
     */
    private static TableRow menuRow(MainActivity main) {
        LinearLayout header = main.findViewById(R.id.main_header);
        // A rebuild empties the old table and adds a new one after it.
        return (TableRow) ((TableLayout) header.getChildAt(header.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void startShowsTitleMenuAndRegionsAndSeedsTheDatabase() {
        MainActivity main = launch();

        // Seven entries with every setting on: rate, share, high scores, settings, wildcards, more
        // apps and close.
        assertEquals(7, menuRow(main).getChildCount());
        assertNotNull(main.findViewById(R.id.main_title_text).getBackground());
        String[] regions = { "America", "Europe", "Africa", "Asia", "Oceania", "All" };
        for (int i = 0; i < regions.length; i++) {
            TextView label = main.findViewById(2000 + i).findViewById(R.id.card_text);
            assertEquals(regions[i], label.getText().toString());
        }
        // Setting ids 1 to 4 are sound, timer, wildcards and card animation, in the order of the
        // settings popup. A first start stores each of them as 1.
        for (int id = 1; id <= 4; id++) {
            assertEquals(1, setting(id));
        }
        assertEquals(10, WildcardStore.getRotateWildcards(main));
        assertEquals(10, WildcardStore.getAddTimeWildcards(main));

        // Turning off setting 3 (wildcards) and launching again drops the wildcards icon, so 7
        // entries become 6.
        setSetting(3, 0);
        assertEquals(6, menuRow(launch()).getChildCount());
    }

    @Test
    public void dateOfBirthIsAskedOnceStoredAndSetsUpTheAds() {
        MainActivity main = launch();
        click(main.findViewById(AMERICA));
        DatePicker picker = inPopup(R.id.date_of_birth_picker);
        assertTrue(popup().isShowing());
        Calendar today = Calendar.getInstance();
        // Asks for a birth date of 1 January fifteen years back, so the user is 15 and falls in
        // the "T" band, with both child tags at 0.
        picker.updateDate(today.get(Calendar.YEAR) - 15, 0, 1);
        click(inPopup(R.id.ok));

        PropertyDao dao = new PropertyDao(main);
        dao.open();
        // The date is stored as year-month-day with two-digit month and day, e.g. a year of 2000
        // gives "2000-01-01".
        assertEquals((today.get(Calendar.YEAR) - 15) + "-01-01", dao.getProperty("date_of_birth").getValue());
        dao.close();
        RequestConfiguration ads = MobileAds.getRequestConfiguration();
        assertEquals("T", ads.getMaxAdContentRating());
        assertEquals(0, ads.getTagForChildDirectedTreatment());
        assertEquals(0, ads.getTagForUnderAgeOfConsent());
        Intent difficulty = shadowOf(main).getNextStartedActivity();
        assertEquals(DifficultyLevelActivity.class.getName(), difficulty.getComponent().getClassName());
        assertEquals("america", difficulty.getStringExtra("theme"));
        // The back key only opens the exit popup once a date of birth is stored; without one it
        // closes the app, as the close tests show.
        main.onBackPressed();
        assertTrue("the exit flow runs", popup().isShowing());

        // The next start reads the stored date back: no question, and the same ad set-up.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        MainActivity next = launch();
        click(next.findViewById(OCEANIA));
        assertEquals("oceania", shadowOf(next).getNextStartedActivity().getStringExtra("theme"));
        assertEquals("T", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    /**
     * Bands traced by these cases: under 6 gives "G"; 6 to 12 gives "PG"; 13 to 17 gives "T"; 18
     * and over gives "MA". Both child tags are 1 only below 13.
     */
    @Test
    public void ageSetsRatingAndChildTags() {
        MainActivity main = launch();
        int[] ages = { 5, 6, 12, 13, 13, 17, 18 };
        // A birthday still to come counts one year less: the fifth is still 12.
        int[] daysToBirthday = { 0, 0, 0, 0, 1, 0, 0 };
        String[] ratings = { "G", "PG", "PG", "T", "PG", "T", "MA" };
        int[] childTags = { 1, 1, 1, 0, 1, 0, 0 };
        for (int i = 0; i < ages.length; i++) {
            Calendar birth = Calendar.getInstance();
            birth.add(Calendar.YEAR, -ages[i]);
            birth.add(Calendar.DAY_OF_MONTH, daysToBirthday[i]);
            main.onDateOfBirthSet(birth, AMERICA);
            RequestConfiguration ads = MobileAds.getRequestConfiguration();
            assertEquals("age " + ages[i], ratings[i], ads.getMaxAdContentRating());
            assertEquals(childTags[i], ads.getTagForChildDirectedTreatment());
            assertEquals(childTags[i], ads.getTagForUnderAgeOfConsent());
        }
    }

    /**
     * With no scores the popup shows its content message and an empty table. With scores it hides
     * the message and fills the table instead.
     */
    @Test
    public void highScoresListBestFirstWithDatesOrSayNone() {
        MainActivity main = launch();
        click(main.findViewById(HIGH_SCORES));
        assertEquals(View.VISIBLE, inPopup(R.id.content).getVisibility());
        assertEquals(0, ((TableLayout) inPopup(R.id.high_scores_table)).getChildCount());
        click(inPopup(R.id.close));

        HighScoreDao dao = new HighScoreDao(main);
        dao.open();
        // Inserted out of order so that the check proves sorting: 340, 120, 90 is the best-first
        // order. Column 1 of each row holds the value and column 2 the date.
        int[] values = { 120, 340, 90 };
        for (int i = 0; i < values.length; i++) {
            HighScore score = new HighScore();
            score.setGameId("game" + i);
            score.setDate("2026-12-0" + (i + 1));
            score.setValue(values[i]);
            dao.insertHighScore(score);
        }
        dao.close();
        click(main.findViewById(HIGH_SCORES));
        TableLayout table = inPopup(R.id.high_scores_table);
        assertEquals(View.GONE, inPopup(R.id.content).getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
        }
        assertEquals(List.of("340 2026-12-02", "120 2026-12-01", "90 2026-12-03"), rows);
    }

    /**
     * The settings popup holds a table as the first child of its content. Row index i carries the
     * checkbox for setting id i + 1 as its first child.
     */
    private static CheckBox settingBox(int index) {
        LinearLayout content = inPopup(R.id.settings_content);
        TableLayout table = (TableLayout) content.getChildAt(0);
        return (CheckBox) ((TableRow) table.getChildAt(index)).getChildAt(0);
    }

    @Test
    public void settingsShowTheStoredValuesAndOnlySaveStoresThem() {
        MainActivity main = launch();
        // With sound stored as 0, only box 0 should come up unchecked, which proves the boxes read
        // stored values and not defaults.
        setSetting(1, 0);
        click(main.findViewById(SETTINGS));
        String[] texts = { "Sound", "Timer", "Wildcards", "Card animation" };
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], settingBox(i).getText().toString());
            assertEquals(i != 0, settingBox(i).isChecked());
        }
        settingBox(2).setChecked(false);
        // Cancel and close both discard the unchecked box, so the wildcards setting stays 1 after
        // each of them.
        click(inPopup(R.id.cancel));
        assertEquals(1, setting(3));

        click(main.findViewById(SETTINGS));
        settingBox(2).setChecked(false);
        click(inPopup(R.id.close));
        assertEquals(1, setting(3));

        click(main.findViewById(SETTINGS));
        settingBox(0).setChecked(true);
        settingBox(2).setChecked(false);
        click(inPopup(R.id.save));
        assertEquals(1, setting(1));
        assertEquals(0, setting(3));
        // Saving rebuilds the menu without the wildcards icon. "More apps" moves from index 5 to
        // index 4.
        assertEquals(6, menuRow(main).getChildCount());
        assertEquals(main.getResources().getDrawable(R.drawable.more_apps).getConstantState(),
                ((android.widget.ImageView) menuRow(main).getChildAt(4)).getDrawable().getConstantState());
    }

    @Test
    public void watchedRewardedAdAddsAndStoresWildcards() {
        // A stored date of birth is what enables the rewarded ad. Compare the next test, which
        // runs without one.
        storeDateOfBirth("2000-01-01");
        MainActivity main = launch();
        click(main.findViewById(WILDCARDS));
        assertEquals(main.getString(R.string.wildcards_description_message), ((TextView) inPopup(R.id.content)).getText().toString());
        assertEquals("10", ((TextView) inPopup(R.id.add_time_count)).getText().toString());
        click(inPopup(R.id.watch_ad));

        // One watched ad adds one of each wildcard kind: both counts go from the seeded 10 to 11,
        // on screen and in the store.
        assertEquals("11", ((TextView) inPopup(R.id.add_time_count)).getText().toString());
        assertEquals("11", ((TextView) inPopup(R.id.rotate_card_count)).getText().toString());
        assertEquals(11, WildcardStore.getAddTimeWildcards(main));
        assertEquals(11, WildcardStore.getRotateWildcards(main));
    }

    @Test
    public void noRewardedAdWithoutDateOfBirth() {
        MainActivity main = launch();
        click(main.findViewById(WILDCARDS));
        Button watch = inPopup(R.id.watch_ad);
        assertFalse(watch.isEnabled());
        // Without a date of birth the button is disabled and relabelled, and clicking it leaves
        // the count at the seeded 10.
        assertEquals("Ads off", watch.getText().toString());
        click(watch);
        assertEquals(10, WildcardStore.getAddTimeWildcards(main));
    }

    @Test
    public void rateOpensTheStorePageOfThisPackage() {
        MainActivity main = launch();
        click(main.findViewById(RATE));
        click(inPopup(R.id.rate));
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page is addressed by this app's own package name, and the intent is pinned to
        // the store app's package.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());
        assertFalse(popup().isShowing());

        // "Later" dismisses the rate popup without starting anything.
        click(main.findViewById(RATE));
        click(inPopup(R.id.later));
        assertFalse(popup().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateFallsBackToAnyAppWithoutTheStore() {
        MainActivity main = launch();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        // Only another package can resolve the market URI here. checkActivities(true) makes
        // Robolectric refuse intents that no registered activity resolves, so the launch pinned to
        // the store package cannot start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main.findViewById(RATE));
        click(inPopup(R.id.rate));
        Intent rate = shadowOf(main).getNextStartedActivity();
        // The fallback keeps the same market URI but drops the package, so any app that handles it
        // may open it.
        assertEquals(browser.getData(), rate.getData());
        assertNull(rate.getPackage());
        assertFalse(popup().isShowing());
    }

    @Test
    public void shareOffersAChooserWithThePackageName() {
        MainActivity main = launch();
        click(main.findViewById(SHARE));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as its EXTRA_INTENT extra. The test checks the
        // subject and that the text contains the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        MainActivity main = launch();
        click(main.findViewById(MORE_APPS));
        click(inPopup(R.id.open_store));
        Intent store = shadowOf(main).getNextStartedActivity();
        // More apps opens the link held in the more_apps_link string resource, pinned to the store
        // package.
        assertEquals(main.getString(R.string.more_apps_link), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void closeWithoutDateOfBirthEndsTheApp() {
        MainActivity main = launch();
        click(main.findViewById(CLOSE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void closeWithDateOfBirthAsksFirst() {
        storeDateOfBirth("2000-01-01");
        MainActivity main = launch();
        click(main.findViewById(CLOSE));
        assertTrue(popup().isShowing());
        // With a date of birth the exit popup carries exactly one ad view in its container.
        assertEquals(1, ((android.widget.FrameLayout) inPopup(R.id.exit_app_ad_container)).getChildCount());
        click(inPopup(R.id.close));
        assertFalse(popup().isShowing());
        assertFalse(main.isFinishing());

        // The back key toggles the exit popup: the first press opens it, the second closes it, and
        // a third opens it again for the exit button.
        main.onBackPressed();
        assertTrue(popup().isShowing());
        main.onBackPressed();
        assertFalse(popup().isShowing());

        main.onBackPressed();
        click(inPopup(R.id.exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void consentObtainedWithoutTheRequiredChoicesIsResetAndTheAppCloses() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // All ten purpose consents are set, but the vendor string has only one character, so
        // vendor 755 is absent. The stored choice is therefore not full consent.
        prefs.edit().putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", "1").commit();
        MainActivity main = launch();
        // The launch removes the incomplete TCF answer and hands over to ExitActivity, which
        // finishes at once.
        assertFalse(prefs.contains("IABTCF_PurposeConsents"));
        ExitActivity exit = follow(main, ExitActivity.class).get();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void fullConsentNeedsPurposesOneTwoSevenNineTenAndVendor755() {
        MainActivity main = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // TCF bit strings are 1-based: character n - 1 stands for item n. So 754 zeros followed by
        // "1" sets vendor 755 alone.
        String vendor = "0".repeat(754) + "1";
        String none = "0".repeat(755);
        // purposes 1, 2, 7, 9 and 10 by consent, with the vendor's consent
        prefs.edit().putString("IABTCF_PurposeConsents", "1100001011").putString("IABTCF_VendorConsents", vendor).commit();
        assertTrue(main.hasFullConsent());
        // Clearing the first character withdraws purpose 1, which has no legitimate-interest path.
        prefs.edit().putString("IABTCF_PurposeConsents", "0100001011").commit();
        assertFalse("purpose 1 needs consent", main.hasFullConsent());
        // Dropping the first character shifts the "1" to vendor 754 and shortens the string to 754
        // characters, so vendor 755 is no longer granted.
        prefs.edit().putString("IABTCF_VendorConsents", vendor.substring(1)).putString("IABTCF_PurposeConsents", "1100001011").commit();
        assertFalse("vendor 755 missing", main.hasFullConsent());
        // purposes 2, 7, 9 and 10 by legitimate interest, with the vendor's legitimate interest
        prefs.edit().putString("IABTCF_VendorConsents", vendor).putString("IABTCF_PurposeConsents", "1")
                .putString("IABTCF_PurposeLegitimateInterests", "0100001011").putString("IABTCF_VendorLegitimateInterests", vendor).commit();
        assertTrue(main.hasFullConsent());
        // Purposes 2, 7, 9 and 10 may rest on legitimate interest only while vendor 755's
        // legitimate interest is also set. An all-zero vendor string fails the check.
        prefs.edit().putString("IABTCF_VendorLegitimateInterests", none).commit();
        assertFalse("a purpose's interest needs the vendor's interest", main.hasFullConsent());
    }

    @Test
    public void oneThingAtATime() {
        MainActivity main = launch();
        // The rate popup stays open. The region and share clicks made while it shows start no
        // activity, and the rate popup is still the one shown.
        click(main.findViewById(RATE));
        click(main.findViewById(AMERICA));
        click(main.findViewById(SHARE));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(inPopup(R.id.rate));
    }
}
