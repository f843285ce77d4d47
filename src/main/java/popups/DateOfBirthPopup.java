/*
 * Shows a date-of-birth picker in a PopupWindow centred over the container, and dims the container
 * to a quarter opacity while the popup shows. show() builds the popup afresh on each call. Close,
 * OK and dismissal each bring the container back to full opacity. OK turns the picker's date into
 * a Calendar and hands it to the context's DateOfBirthListener, together with the card id given at
 * construction.
 */
package popups;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

import java.util.Calendar;

/**
 * Asks the player's date of birth before the first game; OK passes it on with the card that was
 * tapped. The context must implement DateOfBirthListener.
 */
public class DateOfBirthPopup {
    private final Context context;
    private final int width;
    private final int height;
    private final DateOfBirthListener listener;
    private final LinearLayout container;
    private final int cardId;
    /**
     * Stays null until show() runs, which is why isShowing checks for null first.
     */
    private PopupWindow popup;

    /**
     * Width and height are the area the popup is sized against; cardId is not used here except to
     * be handed back to the listener.
     */
    public DateOfBirthPopup(Context context, int width, int height, LinearLayout container, int cardId){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
        this.cardId = cardId;
        // Throws ClassCastException here if the context does not implement DateOfBirthListener.
        this.listener = (DateOfBirthListener) context;
    }

    /**
     * Close drops the choice without calling the listener.
     */
    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onOkClick(DatePicker picker, View view) {
        Calendar dateOfBirth = Calendar.getInstance();
        // clear() drops the current time of day, so the calendar holds midnight of the chosen day
        // with zero milliseconds; DatePicker and Calendar both count months from 0, so the month
        // passes over unchanged.
        dateOfBirth.clear();
        dateOfBirth.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        // The listener runs only after the popup is dismissed and the container is bright again.
        this.listener.onDateOfBirthSet(dateOfBirth, this.cardId);
    }

    /**
     * Restores the container when the popup closes in a way other than the two buttons.
     */
    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.date_of_birth_popup, this.container, false);
        Button okButton;
        ImageView closeButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        Typeface tf;
        TextView title;
        DatePicker picker;

        // Example for height 1000: the popup is 500 px tall, with header 75, content 325 and
        // bottom 100.
        popupHeight = (int) (this.height * 0.5);
        // The popup is 90% of the width and is created not focusable.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        // Integer arithmetic rounds each part down.
        headerHeight = popupHeight * 15 / 100;
        contentHeight = popupHeight * 65 / 100;

        header = popupView.findViewById(R.id.date_of_birth_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.date_of_birth_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.date_of_birth_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom takes whatever is left, so the three parts add up to popupHeight despite
        // rounding; for 333 the parts are 49, 216 and 68.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // The close button is a square 70% of the header height; a 75 px header gives 52 px.
        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);

        // No date after today can be chosen.
        picker = popupView.findViewById(R.id.date_of_birth_picker);
        picker.setMaxDate(System.currentTimeMillis());

        okButton = popupView.findViewById(R.id.ok);
        okButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        // The picker is captured so that OK reads its date at the moment of the click.
        okButton.setOnClickListener((view) -> this.onOkClick(picker, view));
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    /**
     * Implemented by the context; it gets the date at midnight and the card id the popup was built
     * with.
     */
    public interface DateOfBirthListener {
        public void onDateOfBirthSet(Calendar dateOfBirth, int cardId);
    }
}
