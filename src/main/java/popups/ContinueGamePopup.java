/*
 * Shows a centered, non-focusable dialog that asks whether to continue or discard a game in
 * progress, sized as fractions of the width and height given to the constructor. show inflates the
 * layout, sizes its header, content and bottom sections, applies the font and wires the close,
 * discard and continue buttons. The discard handler reports the card id that was passed to show.
 * While the popup is up the container is dimmed to alpha 0.25, and every close path, including the
 * dismiss listener, restores it to 1. The context must implement ContinueGameListener, which
 * receives the chosen action.
 */
package popups;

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

import com.talronix.android.apps.memorygame.flags.R;

public class ContinueGamePopup {
    private final Context context;
    private final int width;
    private final int height;
    private final ContinueGameListener listener;
    private final LinearLayout container;
    private PopupWindow popup;

    public ContinueGamePopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
        // The cast throws ClassCastException at construction if the context does not implement
        // ContinueGameListener, so the host must implement it.
        this.listener = (ContinueGameListener) context;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    /**
     * cardId is the value that was passed to show, captured by the button's listener.
     */
    private void onDiscardClick(int cardId, View view) {
        // The listener is told before the popup is dismissed; dismiss also fires onDismissed,
        // which resets the alpha a second time.
        this.listener.onDiscard(cardId);
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onContinueClick(View view) {
        this.listener.onContinue();
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        // Returns false before the first show, while popup is still null.
        return this.popup != null && this.popup.isShowing();
    }

    public void show(int cardId){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.continue_game_in_progress_popup, this.container, false);
        Button discardButton, continueButton;
        ImageView closeButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        Typeface tf;
        TextView title, contentView;

        popupHeight = (int) (this.height * 0.32);
        // Each call inflates a fresh view and stores a new, non-focusable PopupWindow in the
        // field, at 90% of the width and 32% of the height; a height of 2000 gives popupHeight
        // 640.
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        // Integer math multiplies before it divides, so results truncate: 640 * 22 / 100 = 140 for
        // the header and 640 * 50 / 100 = 320 for the content.
        headerHeight = popupHeight * 22 / 100;
        contentHeight = popupHeight * 50 / 100;

        header = popupView.findViewById(R.id.continue_game_in_progress_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.continue_game_in_progress_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.continue_game_in_progress_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom takes the remainder, 640 - 140 - 320 = 180, so the three sections add up to
        // exactly popupHeight despite the truncation.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // The close icon is a square at 70% of the header height, so a 140 header gives 98.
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
        
        discardButton = popupView.findViewById(R.id.discard_game);
        discardButton.setTypeface(tf);

        continueButton = popupView.findViewById(R.id.continue_game);
        continueButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        // Captures show's cardId, so a later discard reports the card this popup was shown for.
        discardButton.setOnClickListener((view) -> this.onDiscardClick(cardId, view));
        continueButton.setOnClickListener((view) -> this.onContinueClick(view));
        // Covers dismissals not made by the button handlers, so the container does not stay dimmed
        // after the popup closes.
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    public interface ContinueGameListener {
        public void onDiscard(int cardId);
        public void onContinue();
    }
}
