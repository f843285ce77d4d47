/*
 * Shows a centered, non-focusable settings dialog with one checkbox per stored setting, and writes
 * the checked states back when the user saves. show reads every Setting through SettingDao and
 * builds a TableLayout with one row per setting, in which each checkbox id is the setting id. The
 * table is placed in the content section. The save handler walks the same table, turns each
 * checkbox into a Setting with value 1 or 0, updates it through a new SettingDao, and then
 * notifies the SettingsListener that the context must implement. Close and cancel keep the stored
 * values, and every exit restores the container's alpha.
 */
package popups;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talronix.android.apps.memorygame.flags.R;

import model.Setting;
import app.storage.SettingDao;

import java.util.List;

public class SettingsPopup {
    private final Context context;
    private final int width;
    private final int height;
    private final Resources resources;
    private final LinearLayout container;
    private final SettingsListener listener;
    private PopupWindow popup;

    public SettingsPopup(Context context, int width, int height, LinearLayout container){
        this.context = context;
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
        this.container = container;
        // The cast throws ClassCastException at construction if the context does not implement
        // SettingsListener.
        this.listener = (SettingsListener) context;
    }

    private void onCloseClick(View view) {
        this.popup.dismiss();
        this.container.setAlpha(1.0f);
    }

    /**
     * Relies on the structure that show builds: each child of the table is a TableRow whose first
     * child is the CheckBox, otherwise the casts throw. Every row is written, changed or not; an
     * empty table writes nothing but still notifies the listener.
     */
    private void onSaveClick(TableLayout table, View view) {
        Setting setting;
        CheckBox checkBox;
        SettingDao settingDao = new SettingDao(this.context);
        TableRow tableRow;

        settingDao.open();

        // Each checkbox carries the setting id; its checked state is stored as 1 or 0
        for(int i = 0; i < table.getChildCount(); i++) {
            tableRow = (TableRow) table.getChildAt(i);
            checkBox = (CheckBox) tableRow.getChildAt(0);
            setting = new Setting();
            
            setting.setId(checkBox.getId());
            setting.setValue(checkBox.isChecked() ? 1 : 0);

            settingDao.updateSetting(setting);
        }

        // The listener is called only after every update has been issued and the DAO is closed.
        settingDao.close();
        this.popup.dismiss();
        this.container.setAlpha(1.0f);

        this.listener.onSettingsSaved();
    }

    private void onCancelClick(View view) {
        // Checkbox changes exist only in the views, so closing here leaves the stored settings as
        // they were.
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

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.settings_popup, this.container, false);
        Typeface tf;
        ImageView closeButton;
        Button saveButton, cancelButton;
        LinearLayout content, header, bottom;
        int closeButtonSide, contentHeight, headerHeight, popupHeight;
        TextView title;
        List<Setting> settings;
        SettingDao settingDao;
        TableRow tableRow;
        CheckBox checkBox;
        TableLayout table;
        LinearLayout.LayoutParams lp;

        // A height of 2000 gives 800, which splits into a 160 header (800 * 20 / 100) and a 432
        // content section (800 * 54 / 100).
        popupHeight = (int) (this.height * 0.4);
        this.popup = new PopupWindow(popupView, (int) (this.width * 0.9), popupHeight, false);
        this.popup.setElevation(5);
        this.container.setAlpha(0.25f);

        headerHeight = popupHeight * 20 / 100;
        contentHeight = popupHeight * 54 / 100;

        header = popupView.findViewById(R.id.settings_header);
        lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);

        content = popupView.findViewById(R.id.settings_content);
        lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = contentHeight;
        content.setLayoutParams(lp);

        bottom = popupView.findViewById(R.id.settings_bottom);
        lp = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        // The remainder, 800 - 160 - 432 = 208, keeps the sections summing to popupHeight.
        lp.height = popupHeight - headerHeight - contentHeight;
        bottom.setLayoutParams(lp);

        // 70% of a 160 header gives a 112-pixel square close icon.
        closeButtonSide = (int) (headerHeight * 0.7);

        closeButton = popupView.findViewById(R.id.close);
        closeButton.getLayoutParams().width = closeButtonSide;
        closeButton.getLayoutParams().height = closeButtonSide;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(tf);
        
        settingDao = new SettingDao(this.context);

        settingDao.open();
        // Settings are read once per show, and the DAO is closed before any views are built from
        // the list.
        settings = settingDao.getSettings();
        settingDao.close();

        table = new TableLayout(this.context);
        // Screen density converts dp to pixels for the left padding added below.
        final float scale = this.resources.getDisplayMetrics().density;

        for(Setting item : settings){
            tableRow = new TableRow(this.context);
            tableRow.setHorizontalGravity(Gravity.CENTER);
            checkBox = new CheckBox(this.context);
            // The setting id becomes the view id, which is how onSaveClick maps each checkbox back
            // to its setting.
            checkBox.setId(item.getId());
            // The setting key must name a string resource in this package; otherwise getIdentifier
            // returns 0, and setText with 0 throws Resources.NotFoundException.
            checkBox.setText(this.resources.getIdentifier(item.getKey(), "string", this.context.getPackageName()));
            checkBox.setTypeface(tf, Typeface.BOLD);
            checkBox.setTextColor(Color.BLACK);
            checkBox.setTextSize(21);
            checkBox.setLineSpacing(0, 0.75f);
            // The box is checked only when the stored value equals 1; any other value shows it
            // unchecked.
            checkBox.setChecked(item.getValue().compareTo(1) == 0);
            checkBox.setButtonDrawable(R.drawable.custom_checkbox);
            // Adds 10dp to the left padding, rounded to the nearest pixel: at density 2.0, 10 *
            // 2.0 + 0.5 = 20.5, which casts to 20.
            checkBox.setPadding(checkBox.getPaddingLeft() + (int)(10.0f * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight(),
                checkBox.getPaddingBottom());
            tableRow.addView(checkBox);
            table.addView(tableRow);
        }

        content.addView(table);

        saveButton = popupView.findViewById(R.id.save);
        saveButton.setTypeface(tf);

        cancelButton = popupView.findViewById(R.id.cancel);
        cancelButton.setTypeface(tf);

        closeButton.setOnClickListener((view) -> this.onCloseClick(view));
        // The lambda captures the table built in this call, so saving reads exactly these rows.
        saveButton.setOnClickListener((view) -> this.onSaveClick(table, view));
        cancelButton.setOnClickListener((view) -> this.onCancelClick(view));
        this.popup.setOnDismissListener(() -> this.onDismissed());

        this.popup.showAtLocation(this.container, Gravity.CENTER, 0, 0);
    }

    public interface SettingsListener {
        public void onSettingsSaved();
    }
}
