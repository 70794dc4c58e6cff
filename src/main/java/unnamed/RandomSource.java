package unnamed;

import java.util.Random;

// Random numbers for the rain and the rivals
public final class RandomSource {
    private static Random random = new Random();

    // A number from lo up to hi, hi excluded
    public static int nextInt(int lo, int hi) {
        // abs keeps the remainder non-negative. hi equal to lo divides by zero.
        return lo + Math.abs(random.nextInt() % (hi - lo));
    }
}
