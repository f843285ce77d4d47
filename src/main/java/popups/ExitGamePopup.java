/*
 * Shows a centered, non-focusable dialog for leaving a game in progress, with three outcomes:
 * close (cancel), discard or save. Each outcome is reported to the ExitGameListener that the
 * context must implement. show builds the popup at 90% of the width and 44% of the height, splits
 * it into header, content and bottom sections, applies the font and wires the buttons. Every
 * button handler dismisses the popup and restores the container's alpha before it calls the
 * listener, so the callback runs with the dialog already closed.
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

public class ExitGamePopup {
    private final Context context;
    private final int width;
    private final int height;
    private final ExitGameListener listener;
    private final LinearLayout container;
    private PopupWindow popup;

    public ExitGamePopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.width = width;
        this.height = height;
        this.container = container;
        // The cast throws ClassCastException when the object is constructed if the context does
        // not implement ExitGameListener.
        this.listener = (ExitGameListener)context;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        // Closing with the icon counts as a cancel and is reported; a dismissal by any other route
        // only runs onDismissed and calls no listener method.
        this.listener.onCancel();
    }

    private void onDiscardClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        this.listener.onDiscard();
    }

    private void onSaveClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        this.listener.onSave();
    }

    private void onDismissed() {
        this.container.setAlpha(1.0f);
    }

    public boolean isShowing(){
        // Returns false before the first show, while popup is still null.
        return this.popup != null && this.popup.isShowing();
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.exit_game_in_progress_popup, this.container, false);
        Button discardButton, saveButton;
        ImageView closeButton;
        LinearLayout header, content, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        Typeface tf;
        TextView title, contentView;

        // The tallest of these popups: a height of 2000 gives 880.
        popupHeight = (int) (this.height * 0.44);
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        // Results truncate after the multiply: 880 * 17 / 100 = 149 for the header and 880 * 62 /
        // 100 = 545 for the content.
        headerHeight = popupHeight * 17 / 100;
        contentHeight = popupHeight * 62 / 100;

        header = popupView.findViewById(R.id.exit_game_in_progress_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.exit_game_in_progress_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.exit_game_in_progress_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The remainder, 880 - 149 - 545 = 186, keeps the three sections summing to exactly
        // popupHeight.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        closeButton = popupView.findViewById(R.id.close);

        // 149 * 0.7 truncates to a 104-pixel square close icon.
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

        saveButton = popupView.findViewById(R.id.save_game);
        saveButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        discardButton.setOnClickListener((view) -> this.onDiscardClick(view));
        saveButton.setOnClickListener((view) -> this.onSaveClick(view));
        // Restores the alpha when the popup closes by any route, not only through the buttons.
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    public interface ExitGameListener {
        public void onCancel();
        public void onSave();
        public void onDiscard();
    }
}
