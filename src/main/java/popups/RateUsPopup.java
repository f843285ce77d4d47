/*
 * Shows a centered, non-focusable dialog inviting the user to rate the app, with rate, later and
 * close buttons and no listener. Rating builds a view intent from a string resource formatted with
 * the app's package name. It first tries that intent restricted to one store package; if that
 * launch throws, it tries again unrestricted, so any app that can open the link may handle it.
 * Each button closes the popup and returns the dimmed container to full opacity, and the dismiss
 * listener does the same for other dismissals. Sizing uses 90% of the width and 32% of the height,
 * split into header, content and bottom sections.
 */
package popups;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

public class RateUsPopup {
    private final Context context;
    private final int width;
    private final int height;
    private final Resources resources;
    private final LinearLayout container;
    private PopupWindow popup;

    public RateUsPopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
        this.container = container;
    }

    private Intent createRateIntent(){
        // The rate_us_link resource is a format pattern whose placeholder is filled with the
        // package name. A new intent is built on each call, so the fallback does not inherit the
        // package set on the first try.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(this.resources.getString(R.string.rate_us_link), this.context.getPackageName())));
        this.applyFlags(intent);
        
        return intent;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onRateClick(View view) {
        // Try the Play Store app first, then fall back to any app that can open the link
        try {
            Intent intent = this.createRateIntent();
            // Restricts resolution to that package; if it cannot handle the intent, startActivity
            // throws ActivityNotFoundException and control moves to the fallback.
            intent.setPackage("com.android.vending");

            this.context.startActivity(intent);
        }
        catch(Exception ex) {
            try {
                Intent intent = this.createRateIntent();

                this.context.startActivity(intent);
            }
            catch(Exception exx) { }
        }

        // Runs after either attempt, even when both launches fail, so a rate click closes the
        // popup regardless of the outcome.
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onLaterClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    /**
     * NEW_TASK lets startActivity run from a context that is not an Activity. NO_HISTORY keeps the
     * launched activity off the back stack once the user leaves it. NEW_DOCUMENT together with
     * MULTIPLE_TASK opens it in a task of its own.
     */
    private void applyFlags(Intent intent) { intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK); }

    public boolean isShowing(){
        // Returns false before the first show, while popup is still null.
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.rate_us_popup, this.container, false);
        Typeface tf;
        ImageView closeButton;
        Button rateButton, laterButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        TextView title, contentView;

        // A height of 2000 gives 640, which the integer math below splits into a 140 header, a 320
        // content section and a 180 bottom.
        popupHeight = (int) (this.height * 0.32);
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        headerHeight = popupHeight * 22 / 100;
        contentHeight = popupHeight * 50 / 100;

        header = popupView.findViewById(R.id.rate_us_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.rate_us_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.rate_us_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom gets whatever the truncated header and content leave, so the sections always
        // sum to popupHeight.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // The close icon is a square at 70% of the header height, so 140 gives 98.
        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);

        contentView = popupView.findViewById(R.id.content);
        contentView.getLayoutParams().height = contentHeight;
        contentView.setTypeface(tf);
        
        rateButton = popupView.findViewById(R.id.rate);
        rateButton.setTypeface(tf);

        laterButton = popupView.findViewById(R.id.later);
        laterButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        rateButton.setOnClickListener((view) -> this.onRateClick(view));
        laterButton.setOnClickListener((view) -> this.onLaterClick(view));
        // Restores the alpha when the popup is dismissed without a button.
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }
}
