package yo.host.ui.landscape.category.state;

/**
 * The category screen's state: whether items are being selected, and its mode flags.
 */
public final class CategoryState {
    public boolean selecting;
    /**
     * Final: the flags are changed in place, never replaced.
     */
    public final Flags flags = new Flags();

    public static final class Flags {
        public boolean multiSelect;
        public boolean reorder;
    }
}
