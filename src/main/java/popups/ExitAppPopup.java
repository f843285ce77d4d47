package popups;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

import c1.h_2;

/**
 * The exit prompt of the main screen, with a banner ad. start() readies it once ads may run;
 * back then shows it, or closes it when it shows. The context must implement ExitAppListener.
 */
public class ExitAppPopup {
    private final Context context;
    private final int width;
    private final int height;
    private final ExitAppListener listener;
    private final LinearLayout container;
    private PopupWindow popup;

    public ExitAppPopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
        // Throws ClassCastException here if the context does not implement ExitAppListener.
        this.listener = (ExitAppListener) context;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onExitClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        this.listener.onBackRequested();
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        return this.popup != null && this.popup.isShowing();
    }

    /**
     * Shows the exit popup, or closes it when it is showing.
     */
    public void handleBack(){
        if (this.isShowing()) {
            this.popup.dismiss();
        } else {
            this.container.setAlpha(0.25f);
            this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Builds the exit popup and loads its banner ad, so the ad is ready when the popup shows.
     */
    public void start(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.exit_app_popup, this.container, false);
        Button exitButton;
        ImageView closeButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        Typeface tf;
        TextView title, contentView;
        FrameLayout adContainer;
        h_2 bannerAd;

        // Example for height 1000: the popup is 440 px tall, with header 74, content 272 and
        // bottom 94.
        popupHeight = (int) (this.height * 0.44);
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);

        headerHeight = popupHeight * 17 / 100;
        contentHeight = popupHeight * 62 / 100;

        header = popupView.findViewById(R.id.exit_app_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.exit_app_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.exit_app_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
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
        contentView.setTypeface(tf);

        exitButton = popupView.findViewById(R.id.exit);
        exitButton.setTypeface(tf);

        // A standard 320 x 50 dp banner under the question.
        adContainer = popupView.findViewById(R.id.exit_app_ad_container);
        bannerAd = new h_2(this.context);
        bannerAd.setAdUnitId(this.context.getString(R.string.home_banner_ad_unit_id));
        bannerAd.setAdSize(new c1.g_2(320, 50));
        adContainer.addView(bannerAd);
        bannerAd.b(new c1.f_2.a_2().c());

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        exitButton.setOnClickListener((view) -> this.onExitClick(view));
        this.popup.setOnDismissListener(() -> this.onDismissed());
    }

    public interface ExitAppListener {
        public void onBackRequested();
    }
}
