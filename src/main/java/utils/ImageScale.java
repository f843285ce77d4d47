package utils;

/**
 * Scales an image into a box without changing its aspect ratio.
 */
public class ImageScale {

    private ImageScale() {
    }

    /**
     * @return The largest scale at which a width x height image fits into maxWidth x maxHeight;
     * for example 800 x 200 into 1080 x 400 gives 1.35
     */
    public static double fitRatio(int width, int height, int maxWidth, int maxHeight) {
        return Math.min((double) maxWidth / width, (double) maxHeight / height);
    }
}
