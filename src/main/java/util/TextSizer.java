package util;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Lets a text view size its text to fit its bounds.
 */
public class TextSizer {

    private TextSizer() {
    }

    /**
     * @param view    The text view
     * @param minSize The smallest text size in sp
     * @param maxSize The largest text size in sp
     */
    public static void apply(TextView view, int minSize, int maxSize) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
