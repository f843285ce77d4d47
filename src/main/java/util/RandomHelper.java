package util;

import java.util.Random;

/**
 * Random numbers for the game.
 */
public class RandomHelper {

    private static final Random RANDOM = new Random();

    private RandomHelper() {
    }

    /**
     * @return A random number from min to max, both included
     */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
