/*
 * Holds the category screen's live state. start keeps the category map and posts all its items as
 * one flat list, and refresh and reload post that list again between loading true and loading
 * false. Clicks update the selected list and the selecting flag, then post one item change and a
 * copy of the selection. start must run before refresh, because the items are read from the kept
 * map.
 */
package yo.host.ui.landscape.interactor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import base.core.live.LiveEvent;
import base.core.live.LiveProperty;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import yo.host.ui.landscape.category.state.CategoryState;
import yo.host.ui.landscape.category.state.DialogRequest;
import yo.host.ui.landscape.category.state.ItemsState;
import yo.host.ui.landscape.category.update.ItemChange;
import yo.host.ui.landscape.model.CategoryItem;
import yo.host.ui.landscape.model.LandscapeItem;

/**
 * The category screen's item selection. A long click starts selecting with that item selected,
 * a click while selecting toggles an item; selecting lasts while any item is selected.
 */
public final class CategoryInteractor {
    public final LiveEvent<ItemChange> itemChanges = new LiveEvent<>();
    public final LiveEvent<Boolean> loadingState = new LiveEvent<>();
    public final LiveEvent<DialogRequest> dialogEvents = new LiveEvent<>();
    public final LiveEvent<List<LandscapeItem>> items = new LiveEvent<>();
    /**
     * One CategoryState object is kept and changed in place; setValue is called again after each
     * change so observers are notified.
     */
    private final LiveProperty<CategoryState> state = new LiveProperty<>(new CategoryState());
    private final LiveEvent<ItemsState> selections = new LiveEvent<>();
    /**
     * Holds each selected item once, in the order it was last selected.
     */
    private final List<LandscapeItem> selectedItems = new ArrayList<>();
    private Map<String, CategoryItem> categories;

    public LiveProperty<CategoryState> categoryState() {
        return this.state;
    }

    public LiveEvent<ItemsState> selections() {
        return this.selections;
    }

    public void start(Map<String, CategoryItem> categories) {
        this.categories = categories;
        this.publishItems();
    }

    public void updateState(Function1<CategoryState, Unit> update) {
        CategoryState state = this.state.getValue();
        update.invoke(state);
        this.state.setValue(state);
    }

    public void refresh() {
        this.loadingState.post(true);
        this.publishItems();
        this.loadingState.post(false);
    }

    // The interactor has no source of its own: a reload publishes the started categories again.
    public void reload() {
        this.refresh();
    }

    private void publishItems() {
        List<LandscapeItem> all = new ArrayList<>();
        // Categories come in the map's iteration order, and each category's items in their list
        // order.
        for (CategoryItem category : this.categories.values()) {
            all.addAll(category.items);
        }
        this.items.post(all);
    }

    public void onItemClick(int index, LandscapeItem item) {
        this.setSelected(index, item, !item.selected);
    }

    public void onItemLongClick(int index, LandscapeItem item) {
        this.setSelected(index, item, true);
    }

    private void setSelected(int index, LandscapeItem item, boolean selected) {
        item.selected = selected;
        // Removing before adding keeps an item from being listed twice; an item that is selected
        // again moves to the end.
        this.selectedItems.remove(item);
        if (selected) {
            this.selectedItems.add(item);
        }
        CategoryState state = this.state.getValue();
        // The flag is rewritten only when it disagrees with the list. With A long-clicked on an
        // idle screen, selecting false equals isEmpty false, so it becomes true; clicking A again
        // empties the list, selecting true equals isEmpty true, so it becomes false.
        if (state.selecting == this.selectedItems.isEmpty()) {
            state.selecting = !this.selectedItems.isEmpty();
            this.state.setValue(state);
        }
        this.itemChanges.post(ItemChange.factory.createUpdate(index, item));
        // A copy is posted, so later selection changes do not alter the list that observers
        // received.
        this.selections.post(new ItemsState(new ArrayList<>(this.selectedItems)));
    }

    public void dispose() {
        this.itemChanges.dispose();
        this.loadingState.dispose();
        this.dialogEvents.dispose();
        this.items.dispose();
        this.state.dispose();
        this.selections.dispose();
    }
}
