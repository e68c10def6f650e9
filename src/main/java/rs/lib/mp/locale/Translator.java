package rs.lib.mp.locale;

/**
 * No translation tables ship: a phrase is its own translation.
 */
public final class Translator {
    private Translator() {
    }

    /**
     * Returns the phrase unchanged, null included.
     */
    public static String translate(String phrase) {
        return phrase;
    }
}
