package unnamed;

// The game's tables: race bonuses, gear speeds, the race's time limit and the depth-sorted objects
public final class TrophyTable {
    // Bonus values in points; the labels are texts 150, 151, 155, 154, 159, 156, 157, 158, 152 and 153 with 2 to 5
    public static int[] values = {10, 10, 15, 20, 25, 10, 15, 5, 5, 10, 15, 20, 25};
    /**
     * Set when a bonus is won, with the same 13 indices as values.
     */
    public static boolean[] earned = new boolean[13];
    // Earned bonuses that were shown already
    public static boolean[] claimed = new boolean[13];
    // Top speed of each gear of the manual gearbox, neutral first
    public static int[] gearSpeeds = {0, 50, 85, 120, 150, 180};
    // Ticks; the HUD shows a red light past it
    public static int timeLimit = 2400;

    // Tall objects (trees, tyre stacks, flag posts) are drawn in depth order with the riders
    public static boolean isTallObject(int objectId) {
        return objectId == 0 || objectId == 2 || objectId == 4;
    }
}
