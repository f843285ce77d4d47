// Stand-in for the Google Mobile Ads SDK (shrunk name of its ad size class): a width and a
// height in dp.
package c1;

public class g_2 {

    private final int width;
    private final int height;

    public g_2(int widthDp, int heightDp) {
        this.width = widthDp;
        this.height = heightDp;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
