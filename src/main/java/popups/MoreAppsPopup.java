/*
 * Shows a centred popup over a dimmed container that invites the player to open a store page
 * listing more apps. show() builds the PopupWindow from a layout, sizes its header, content and
 * bottom rows as shares of the given height, and wires the close and open-store buttons. Both
 * button handlers dismiss the popup and restore the container's full opacity, and the dismiss
 * listener does the same for any other close. The store link comes from a string resource and is
 * opened first through the store app's package, then without a package if that start throws.
 * isShowing is false until show() has built the popup.
 */
package popups;

import android.content.Context;
import android.content.Intent;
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

/**
 * The more apps prompt. Its button opens the developer's page in the store.
 */
public class MoreAppsPopup {
    private final Context context;
    private final int width;
    private final int height;
    /**
     * The view the popup is inflated against and centred on; it is dimmed to 0.25 alpha while the
     * popup shows and set back to 1.0 on close.
     */
    private final LinearLayout container;
    /**
     * Null until show() runs; each call to show() replaces it with a new window.
     */
    private PopupWindow popup;

    public MoreAppsPopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
    }

    /**
     * Builds a fresh intent on every call, so the fallback in onOpenStoreClick does not carry the
     * package set on the first attempt.
     */
    private Intent createStoreIntent(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getString(R.string.more_apps_link)));
        // The same flags as the rate prompt: the store page opens in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onOpenStoreClick(View view) {
        // Try the Play Store app first, then fall back to any app that can open the link
        try {
            Intent intent = this.createStoreIntent();
            // Restricting the intent to the store app's package makes startActivity throw when
            // that app is missing, which sends control to the fallback below.
            intent.setPackage("com.android.vending");

            this.context.startActivity(intent);
        }
        catch(Exception ex) {
            // The fallback's own failure is ignored, so the popup still closes when no app can
            // open the link.
            try {
                this.context.startActivity(this.createStoreIntent());
            }
            catch(Exception exx) { }
        }

        // Runs whether or not a store page opened.
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    /**
     * Registered as the dismiss listener, so the container's opacity comes back however the popup
     * closes, not only through the two buttons.
     */
    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.more_apps_popup, this.container, false);
        Typeface tf;
        ImageView closeButton;
        Button openStoreButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        TextView title, contentView;

        // Example for height 1000: the popup is 320 px tall, with header 70, content 160, bottom
        // 90 and a 49 px close button.
        popupHeight = (int) (this.height * 0.32);
        // Not focusable (last argument false) and 90% of the given width; for width 1080 it is 972
        // px wide.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        // Dims the screen behind the popup; the close paths set this back to 1.0.
        this.container.setAlpha(0.25f);

        headerHeight = popupHeight * 22 / 100;
        contentHeight = popupHeight * 50 / 100;

        header = popupView.findViewById(R.id.more_apps_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.more_apps_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.more_apps_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom row takes the remainder rather than its own percentage, so the three rows add
        // up to popupHeight exactly despite the integer division above.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // 70% of the header height keeps the square close button inside the header row.
        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        // The font is loaded from the app's assets on each call to show().
        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);

        contentView = popupView.findViewById(R.id.content);
        contentView.getLayoutParams().height = contentHeight;
        contentView.setTypeface(tf);

        openStoreButton = popupView.findViewById(R.id.open_store);
        openStoreButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        openStoreButton.setOnClickListener((view) -> this.onOpenStoreClick(view));
        this.popup.setOnDismissListener(() -> this.onDismissed());

        // Centred on the container with no offset.
        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }
}
