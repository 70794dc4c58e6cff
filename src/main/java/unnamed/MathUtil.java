/*
 * Builds a quarter-wave sine table once at class load, scaled by 1024 and rounded, then folds any
 * whole-degree angle onto it; cosine reuses sine shifted by 90 degrees. Also opens classpath
 * resources relative to this class and replaces every occurrence of a substring.
 */
package unnamed;

import java.io.InputStream;

// Resource streams, text replacement and fixed-point trigonometry (scaled by 1024, angles in degrees)
public final class MathUtil {
    /**
     * Entries 0 to 90 inclusive, so sin(90) is 1024 and sin(30) is 512.
     */
    private static final short[] SINES = new short[91];

    static {
        for (int i = 0; i <= 90; i++) {
            SINES[i] = (short) (Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    public static InputStream openResource(String name) {
        return MathUtil.class.getResourceAsStream(name);
    }

    public static InputStream openStream(String name) {
        return openResource(name);
    }

    public static String replace(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int found;
        // The search resumes past each match, so text inserted by a replacement is never searched
        // again.
        while ((found = text.indexOf(from, start)) != -1) {
            sb.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    public static int sin(int angle) {
        // Negative angles are folded as well: -30 becomes 330, which takes the last branch and
        // gives -SINES[30], -512.
        angle = (angle % 360 + 360) % 360;
        if (angle <= 90) {
            return SINES[angle];
        } else if (angle <= 180) {
            return SINES[180 - angle];
        } else if (angle <= 270) {
            return -SINES[angle - 180];
        }
        return -SINES[360 - angle];
    }

    public static int cos(int angle) {
        // cos(0) is sin(90), 1024; cos(180) is sin(270), -1024.
        return sin(angle + 90);
    }
}
