/*
 * Shows a centred popup listing how many add-time and rotate-card wildcards the player owns, read
 * from WildcardStore, and lets the player earn more through a rewarded ad. show() builds and sizes
 * the window, fills the two count views and either wires the watch-ad button or, when ads are not
 * allowed, disables it and changes its text. A tap loads a rewarded ad through the Google Mobile
 * Ads library and shows it on the context as an Activity; an earned reward raises both stored
 * counts by one and redraws them. Closing by any route restores the container's opacity and tells
 * the listener.
 */
package popups;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.talronix.android.apps.memorygame.flags.R;

import logic.WildcardStore;

/**
 * Shows the wildcards the player owns and lets them earn more by watching a rewarded ad. Each
 * reward adds one wildcard of each kind. Without a date of birth no ad may be asked for, so the
 * button is off.
 */
public class WildcardsPopup {
    private final Context context;
    private final WildcardsListener listener;
    private final int width;
    private final int height;
    private final LinearLayout container;
    private final String description;
    private final String adUnitId;
    /**
     * When false, show() disables the watch-ad button and this popup requests no ad.
     */
    private final boolean adsAllowed;
    private PopupWindow popup;
    /**
     * Assigned in show(); showCounts and the reward path write to both count views, so neither may
     * run before show().
     */
    private TextView addTimeCountView;
    private TextView rotateCountView;

    public WildcardsPopup(Context context, WildcardsListener listener, int width, int height, LinearLayout container,
                          String description, String adUnitId, boolean adsAllowed){
        this.context = context;
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.container = container;
        this.description = description;
        this.adUnitId = adUnitId;
        this.adsAllowed = adsAllowed;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onWatchAdClick(View view) {
        // The button stays off until the ad is done, so one tap asks for one ad.
        view.setEnabled(false);
        // Each tap builds a new request; the loaded ad is shown at once and not kept.
        RewardedAd.load(this.context, this.adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Casts the context to Activity, so the popup needs an Activity as context when
                // ads are allowed; onRewardEarned runs only when the ad reports an earned reward.
                ad.show((Activity) context, (reward) -> onRewardEarned(reward));
                // Re-enables the button once the loaded ad has been handed to show().
                view.setEnabled(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load re-enables the button so the player can tap again; no count
                // changes.
                view.setEnabled(true);
            }
        });
    }

    /**
     * Reads each count and writes it back one higher: a player with 10 of each ends with 11 of
     * each. The reward's amount and type are not used.
     */
    private void onRewardEarned(RewardItem reward) {
        WildcardStore.saveAddTimeWildcards(this.context, WildcardStore.getAddTimeWildcards(this.context) + 1);
        WildcardStore.saveRotateWildcards(this.context, WildcardStore.getRotateWildcards(this.context) + 1);
        this.showCounts();
    }

    /**
     * Reads both counts from the store each time, so the views show the stored values rather than
     * a cached copy.
     */
    private void showCounts() {
        this.addTimeCountView.setText(String.valueOf(WildcardStore.getAddTimeWildcards(this.context)));
        this.rotateCountView.setText(String.valueOf(WildcardStore.getRotateWildcards(this.context)));
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
        this.listener.onDismissed();
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.wildcards_popup, this.container, false);
        Typeface tf;
        ImageView closeButton;
        Button watchAdButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        TextView title, contentView;

        // Example for height 1000: the popup is 450 px tall, with header 76, content 279 and
        // bottom 95.
        popupHeight = (int) (this.height * 0.45);
        // 90% of the width and 45% of the height, not focusable.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        headerHeight = popupHeight * 17 / 100;
        contentHeight = popupHeight * 62 / 100;

        header = popupView.findViewById(R.id.wildcards_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.wildcards_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.wildcards_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom row takes the remainder, so the rows sum to popupHeight despite integer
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

        contentView = popupView.findViewById(R.id.content);
        contentView.setText(this.description);
        contentView.setTypeface(tf);

        this.addTimeCountView = popupView.findViewById(R.id.add_time_count);
        this.addTimeCountView.setTypeface(tf);
        this.rotateCountView = popupView.findViewById(R.id.rotate_card_count);
        this.rotateCountView.setTypeface(tf);
        // Runs only after both count views are assigned above.
        this.showCounts();

        watchAdButton = popupView.findViewById(R.id.watch_ad);
        watchAdButton.setTypeface(tf);
        // Only when ads are allowed does the button get a click listener; otherwise it is disabled
        // and its text changes.
        if (this.adsAllowed) {
            watchAdButton.setOnClickListener((view) -> this.onWatchAdClick(view));
        } else {
            watchAdButton.setEnabled(false);
            watchAdButton.setText(R.string.ads_off);
        }

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    public interface WildcardsListener {
        public void onDismissed();
    }
}
