package unnamed;

// Phones whose soft keys are swapped draw their labels mirrored; none here
public final class LayoutMode {
    /**
     * False, so soft-key labels are always drawn in their usual order.
     */
    public static boolean mirrored = false;
}
