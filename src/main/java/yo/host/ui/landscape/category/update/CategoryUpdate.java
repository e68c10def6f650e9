package yo.host.ui.landscape.category.update;

/**
 * A change of the loaded categories; an ignored one leaves the items as they are.
 */
public final class CategoryUpdate {
    /**
     * False by default, so a new update, like the one the loader posts, is applied.
     */
    public boolean ignored;
}
