/*
 * Shows a centred popup at the end of a level with the level number, the score and, when asked, a
 * new-high-score mark, and reports the player's choice back to the hosting context through
 * ResultListener. The constructor casts the context to that listener, so a context that does not
 * implement it fails at construction rather than on a click. show() builds and sizes the window
 * and sets texts and visibility from the values given at construction. The next-level and
 * main-menu handlers dismiss first and then notify the listener, while the dismiss listener
 * restores the container's opacity and calls onDismissed, so a button tap leads to both
 * onDismissed and that button's own callback.
 */
package popups;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

/**
 * The result of a finished level: level, score and whether it is a new high score. Next level is
 * offered below the last level. The context must implement ResultListener.
 */
public class ResultDialog {
    private final Context context;
    private final Resources resources;
    private final int width;
    private final int height;
    /**
     * A level greater than or equal to maxLevel counts as the end of the game: the title changes
     * and the next-level button is hidden.
     */
    private final int level;
    private final int maxLevel;
    private final int score;
    /**
     * Only decides whether the mark is visible; the comparison with stored scores is made by
     * whoever builds the dialog.
     */
    private final boolean newHighScore;
    private final ResultListener listener;
    private final LinearLayout container;
    private PopupWindow popup;

    public ResultDialog(Context context, int width, int height, int level, int maxLevel, int score, boolean newHighScore,
                        LinearLayout container){
        this.context = context;
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
        this.level = level;
        this.maxLevel = maxLevel;
        this.score = score;
        this.newHighScore = newHighScore;
        this.container = container;
        // Throws ClassCastException here if the context does not implement ResultListener.
        this.listener = (ResultListener) context;
    }

    /**
     * Leaves restoring the container's opacity to onDismissed, which the dismissal triggers.
     */
    private void onCloseClick(View view) {
        this.popup.dismiss();
    }

    /**
     * Dismisses before notifying, so the popup is already closing when the listener acts on the
     * choice.
     */
    private void onNextLevelClick(View view) {
        this.popup.dismiss();
        this.listener.onNextLevel();
    }

    private void onMainMenuClick(View view) {
        this.popup.dismiss();
        this.listener.onMainMenu();
    }

    /**
     * Called for every dismissal, including those after Next level or Main menu.
     */
    private void onDismissed() {
        this.container.setAlpha(1.0f);
        this.listener.onDismissed();
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.result_popup, this.container, false);
        Button nextLevelButton, mainMenuButton;
        ImageView closeButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        Typeface tf;
        TextView title, levelView, scoreView, newHighScoreView;

        // Example for height 1000: the popup is 400 px tall, with header 80, content 216 and
        // bottom 104.
        popupHeight = (int) (this.height * 0.4);
        // 90% of the width and 40% of the height, not focusable.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        headerHeight = popupHeight * 20 / 100;
        contentHeight = popupHeight * 54 / 100;

        header = popupView.findViewById(R.id.result_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.result_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.result_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom row takes what is left, so the rows always sum to popupHeight despite integer
        // division.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);
        // Reaching or passing maxLevel completes the game: with level 10 and maxLevel 10 the title
        // reads as completed and the next-level button below is hidden.
        if (this.level >= this.maxLevel) {
            title.setText(R.string.game_completed);
        }

        levelView = popupView.findViewById(R.id.result_level);
        // Level and score are filled into format strings from resources; the game test expects
        // them to read like "Level 1" and "Score 60".
        levelView.setText(this.resources.getString(R.string.result_level, this.level));
        levelView.setTypeface(tf);

        scoreView = popupView.findViewById(R.id.result_score);
        scoreView.setText(this.resources.getString(R.string.result_score, this.score));
        scoreView.setTypeface(tf);

        newHighScoreView = popupView.findViewById(R.id.result_new_high_score);
        newHighScoreView.setTypeface(tf, Typeface.BOLD);
        // GONE rather than INVISIBLE, so the absent mark takes no room in the content row.
        newHighScoreView.setVisibility(this.newHighScore ? View.VISIBLE : View.GONE);

        // The last level has no next one.
        nextLevelButton = popupView.findViewById(R.id.next_level);
        nextLevelButton.setTypeface(tf);
        // Also GONE, so on the last level only the main-menu button remains in the bottom row.
        nextLevelButton.setVisibility(this.level < this.maxLevel ? View.VISIBLE : View.GONE);

        mainMenuButton = popupView.findViewById(R.id.main_menu);
        mainMenuButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        nextLevelButton.setOnClickListener((view) -> this.onNextLevelClick(view));
        mainMenuButton.setOnClickListener((view) -> this.onMainMenuClick(view));
        // Also tells the listener when the popup closes by any other route.
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    /**
     * Implemented by the context passed to the constructor; onDismissed comes on every close, the
     * other two only from their buttons.
     */
    public interface ResultListener {
        public void onNextLevel();
        public void onMainMenu();
        public void onDismissed();
    }
}
