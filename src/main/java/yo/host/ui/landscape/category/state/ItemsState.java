package yo.host.ui.landscape.category.state;

import java.util.List;

import yo.host.ui.landscape.model.LandscapeItem;

/**
 * The items selected on the category screen.
 */
public final class ItemsState {
    public final List<LandscapeItem> selectedItems;

    public ItemsState(List<LandscapeItem> selectedItems) {
        // Keeps the given list as it is; CategoryInteractor passes a copy of its selection.
        this.selectedItems = selectedItems;
    }
}
