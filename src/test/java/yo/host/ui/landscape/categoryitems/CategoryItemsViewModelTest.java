/*
 * Tests the category items view model under Robolectric. Each test gets the model through a
 * ViewModelProvider, as a screen would, with arguments for one "nature" category. Every ItemChange
 * the model emits is recorded, and the test then drives clicks, long clicks, activity results,
 * reloads or removals. It checks the resulting item list, loading flag, dialog requests and
 * changes. When the category arrives empty, loading from the catalogue runs off the main thread,
 * so awaitLoaded pumps the main looper until the loading flag clears.
 */
package yo.host.ui.landscape.categoryitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.event.EventListener;

import yo.host.Host;
import yo.host.HostSettings;
import yo.host.ui.landscape.category.state.DialogRequest;
import yo.host.ui.landscape.category.update.ItemChange;
import yo.host.ui.landscape.model.CategoryItem;
import yo.host.ui.landscape.model.LandscapeItem;

@RunWith(RobolectricTestRunner.class)
public class CategoryItemsViewModelTest {
    /**
     * Both items are built with true as the third argument; the item built with false in the click
     * test is the one a long click refuses.
     */
    private final LandscapeItem lake = new LandscapeItem("lake", "Lake", true);
    private final LandscapeItem forest = new LandscapeItem("forest", "Forest", true);
    /**
     * Receives every ItemChange the model emits after start subscribes; JUnit builds a fresh test
     * instance per test, so each test starts with an empty list.
     */
    private final List<ItemChange> changes = new ArrayList<>();

    // Made as a screen makes it, started with the "nature" category of the catalogue.
    private CategoryItemsViewModel start(LandscapeItem... items) {
        // A new ViewModelStore per call means every start gets its own model instead of one cached
        // by an earlier call.
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication());
        CategoryItemsViewModel model = new ViewModelProvider(new ViewModelStore(), factory).get(CategoryItemsViewModel.class);
        Bundle args = new Bundle();
        // An empty item list here makes the model load the category from the catalogue, as the
        // first test shows; any items given are shown at once.
        args.putParcelable("categoryItem", new CategoryItem("nature", "Nature", false, new ArrayList<>(Arrays.asList(items))));
        args.putString("locationName", "Home");
        args.putBoolean("isGeoLocation", true);
        model.startWithArgs(args);
        // Subscribed only after startWithArgs returns, so changes emitted synchronously while
        // starting never reach the list and tests count from the first action they drive.
        EventListener<ItemChange> listener = this.changes::add;
        model.itemChanges.subscribe(listener);
        return model;
    }

    /**
     * Comma-joins the ids of the model's item list, so one string comparison checks both content
     * and order, e.g. "lake,forest".
     */
    private static String ids(CategoryItemsViewModel model) {
        return model.getSelectedItems().getValue().stream().map(item -> item.id).collect(Collectors.joining(","));
    }

    /**
     * Asserting loading first makes a load that never started fail the test. The loop then polls
     * at most 500 times, each time idling the main looper and sleeping 10 ms, so it waits roughly
     * 5 seconds before the final assertion fails.
     */
    private static void awaitLoaded(CategoryItemsViewModel model) throws InterruptedException {
        assertTrue(model.getLoading().getValue());
        for (int i = 0; i < 500 && model.getLoading().getValue(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(model.getLoading().getValue());
    }

    @Test
    public void categoryWithoutItemsLoadsThemFromTheCatalogue() throws Exception {
        CategoryItemsViewModel model = start();
        awaitLoaded(model);
        // The catalogue supplies these three items in this order.
        assertEquals("lake,mountains,forest", ids(model));
        // the loaded items stay in the category: a reload publishes them again
        List<List<LandscapeItem>> posted = new ArrayList<>();
        EventListener<List<LandscapeItem>> listener = posted::add;
        model.getInteractor().items.subscribe(listener);
        model.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, posted.get(0).size());
        // The same instance comes back, so a reload republishes the stored objects rather than
        // building new ones.
        assertSame(model.getSelectedItems().getValue().get(2), posted.get(0).get(2));
    }

    @Test
    public void categoryWithItemsShowsThemWithoutLoading() {
        CategoryItemsViewModel model = start(this.lake);
        // Items given in the arguments skip loading altogether.
        assertFalse(model.getLoading().getValue());
        assertEquals("lake", ids(model));
    }

    @Test
    public void clickOpensCardUntilLongClickStartsSelecting() {
        LandscapeItem fixed = new LandscapeItem("valley", "Valley", false);
        CategoryItemsViewModel model = start(this.lake, fixed);
        List<DialogRequest> dialogs = new ArrayList<>();
        EventListener<DialogRequest> listener = dialogs::add;
        model.dialogRequests.subscribe(listener);

        // Outside selection a click asks for a dialog of type 1 carrying the clicked item under
        // "item".
        model.onItemClick(0, this.lake);
        assertEquals(1, dialogs.size());
        assertEquals(1, dialogs.get(0).type);
        assertSame(this.lake, dialogs.get(0).arguments.getParcelable("item"));

        // The item built with false refuses a long click, which returns false and starts no
        // selection.
        assertFalse(model.onItemLongClick(1, fixed));
        assertTrue(model.onItemLongClick(0, this.lake));
        assertTrue(this.lake.selected);
        assertTrue(model.getInteractor().categoryState().getValue().selecting);
        // A long click while already selecting returns false.
        assertFalse(model.onItemLongClick(0, this.lake));

        // While selecting a click toggles the item; with none left selecting ends.
        model.onItemClick(0, this.lake);
        assertEquals(1, dialogs.size());
        assertFalse(this.lake.selected);
        assertFalse(model.getInteractor().categoryState().getValue().selecting);
        // One change comes from the long-click selection and one from this toggle, which is marked
        // as an update.
        assertEquals(2, this.changes.size());
        assertTrue(this.changes.get(1).isUpdate);
    }

    @Test
    public void activityResultSelectsItsItemUnlessCode11() {
        // Selected before start, so the model begins with lake as the chosen item.
        this.lake.selected = true;
        CategoryItemsViewModel model = start(this.lake, this.forest);
        // The result carries a new forest instance, so the model has to match it to the listed
        // forest without relying on identity.
        Intent data = new Intent().putExtra("item", new LandscapeItem("forest", "Forest", true));

        // Result code 11 leaves both the selection and the change list untouched.
        model.onItemActivityResult(11, data);
        assertTrue(this.lake.selected);
        assertFalse(this.forest.selected);
        assertTrue(this.changes.isEmpty());

        // Any other code moves the selection: lake is cleared (change at index 0), then forest is
        // set (change at index 1).
        model.onItemActivityResult(5, data);
        assertFalse(this.lake.selected);
        assertTrue(this.forest.selected);
        assertEquals(2, this.changes.size());
        assertEquals(0, this.changes.get(0).index);
        assertEquals(1, this.changes.get(1).index);
    }

    @Test
    public void changedGeoSettingReloads() throws Exception {
        CategoryItemsViewModel model = start(this.lake);
        HostSettings.GeoSettings geo = Host.getInstance().getSettings().getGeo();
        // Flipping the geo setting after start makes the next activity result start a reload from
        // the catalogue, which awaitLoaded then requires.
        geo.setEnabled(!geo.isEnabled());
        // the item picked on the card is not in the list emptied for the reload
        model.onItemActivityResult(5, new Intent().putExtra("item", this.forest));
        awaitLoaded(model);
        assertEquals("lake,mountains,forest", ids(model));
    }

    @Test
    public void removeDropsThatIndexFromThePendingList() {
        CategoryItemsViewModel model = start(this.lake, new LandscapeItem("mountains", "Mountains", true), this.forest);
        // The index decides what goes: index 1 removes mountains even though the change carries
        // lake.
        model.getInteractor().itemChanges.post(ItemChange.factory.createRemove(1, this.lake));
        assertEquals("lake,forest", ids(model));
        model.getInteractor().itemChanges.post(ItemChange.factory.createRemove(0, this.lake));
        assertEquals("forest", ids(model));
        // Each change posted on the interactor's stream also reaches the model's stream, giving
        // two.
        assertEquals(2, this.changes.size());
    }
}
