package rs.lib.mp;

/**
 * Global switches, both off by default.
 */
public final class Flags {
    /** Debug builds throw on faults that release builds only report. */
    public static boolean debug = false;
    /** Leaves the scale detector's quick scale as the platform sets it. */
    public static boolean skipQuickScale = false;

    private Flags() {
    }
}
