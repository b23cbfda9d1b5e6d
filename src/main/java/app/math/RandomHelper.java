package app.math;

import java.util.Random;

/**
 * Shared source of random numbers.
 */
public final class RandomHelper {
    private static final Random random = new Random();

    private RandomHelper() {
    }

    /**
     * A float in [0, 1).
     */
    public static float nextFloat() {
        return random.nextFloat();
    }
}
