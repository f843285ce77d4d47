// Stand-in for the Google Mobile Ads SDK (shrunk name of its banner view): loading shows a plain
// grey placeholder reading "Ad" at the ad size instead of a real ad. a() destroys, c() pauses,
// d() resumes.
package c1;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class h_2 extends FrameLayout {

    private String adUnitId;
    private g_2 adSize;
    private boolean destroyed;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void b(f_2 request) {
        if (destroyed || adSize == null || adUnitId == null || adUnitId.isEmpty()) {
            return;
        }
        removeAllViews();
        setBackgroundColor(Color.rgb(224, 224, 224));

        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.DKGRAY);
        addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        float density = getResources().getDisplayMetrics().density;
        int heightPx = Math.round(adSize.getHeight() * density);
        int widthPx = Math.round(adSize.getWidth() * density);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = heightPx;
            setLayoutParams(params);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(
                    widthPx > 0 ? widthPx : ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        }
    }

    public void a() {
        removeAllViews();
        destroyed = true;
    }

    public void c() {
        // nothing loads in the background to pause
    }

    public void d() {
        // nothing to resume
    }
}
