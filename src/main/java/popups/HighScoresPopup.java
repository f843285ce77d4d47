/*
 * Shows the stored high scores in a PopupWindow, dimming the container to a quarter opacity until
 * close or dismissal restores it. Each call to show() inflates a new view, reads the scores once
 * through HighScoreDao and adds one table row per score with its rank, value and date. When there
 * are no scores, only the empty message shows. Sizes come from the width and height passed to the
 * constructor.
 */
package popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

import app.storage.HighScoreDao;
import model.HighScore;

import java.util.List;

/**
 * Lists the stored high scores, best first, with their dates.
 */
public class HighScoresPopup {
    private final Context context;
    private final int width;
    private final int height;
    private final LinearLayout container;
    /**
     * Stays null until show() runs, which is why isShowing checks for null first.
     */
    private PopupWindow popup;

    public HighScoresPopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    /**
     * Builds one table cell with black, centred 20 sp text; setTextSize with one argument uses
     * scaled pixels.
     */
    private TextView createCell(String text, Typeface tf) {
        TextView cell = new TextView(this.context);
        cell.setText(text);
        cell.setTypeface(tf);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(20);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.high_scores_popup, this.container, false);
        ImageView closeButton;
        LinearLayout header, content;
        int closeButtonSide, headerHeight, popupHeight;
        Typeface tf;
        TextView title, contentView;
        TableLayout table;
        List<HighScore> highScores;
        HighScoreDao highScoreDao;

        // Example for height 1000: the popup is 450 px tall, with header 90 and content 360.
        popupHeight = (int) (this.height * 0.45);
        // The popup is 90% of the width and is created not focusable.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        // Integer arithmetic rounds the header down.
        headerHeight = popupHeight * 20 / 100;

        header = popupView.findViewById(R.id.high_scores_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.high_scores_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // The content takes the rest, so header and content add up to popupHeight; for 333 they
        // are 66 and 267.
        lp.height = popupHeight - headerHeight;
        content.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // The close button is a square 70% of the header height; a 90 px header gives 63 px.
        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);

        highScoreDao = new HighScoreDao(this.context);
        // The DAO is opened only for this one read and closed straight after it.
        highScoreDao.open();
        // Sorted by the DAO, best first.
        highScores = highScoreDao.getHighScores();
        highScoreDao.close();

        // The empty message shows only when there is no score.
        contentView = popupView.findViewById(R.id.content);
        contentView.setTypeface(tf);
        contentView.setVisibility(highScores.isEmpty() ? View.VISIBLE : View.GONE);

        table = popupView.findViewById(R.id.high_scores_table);
        // The rank is the list index plus one, so rows keep the order the DAO returns.
        for (int i = 0; i < highScores.size(); i++) {
            TableRow tableRow = new TableRow(this.context);
            tableRow.addView(createCell(String.valueOf(i + 1), tf));
            // String.valueOf on a null Integer shows the text "null".
            tableRow.addView(createCell(String.valueOf(highScores.get(i).getValue()), tf));
            tableRow.addView(createCell(highScores.get(i).getDate(), tf));
            // Because each show inflates a new view, rows from an earlier show do not pile up.
            table.addView(tableRow);
        }

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        // Restores the container when the popup closes other than by the close button.
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }
}
