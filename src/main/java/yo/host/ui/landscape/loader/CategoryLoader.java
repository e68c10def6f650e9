/*
 * Runs a JsonDiskLoad over the catalogue asset and hands the parsed categories to LiveData. load
 * must come before start: load makes the task, and start subscribes to its finish and runs it. A
 * failed load is logged and leaves both LiveData values as they were.
 */
package yo.host.ui.landscape.loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.jsonload.JsonDiskLoad;

import base.core.live.LiveEvent;

import rs.lib.mp.Log;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.ui.landscape.CategoryArguments;
import yo.host.ui.landscape.category.update.CategoryUpdate;
import yo.host.ui.landscape.category.update.ItemChange;
import yo.host.ui.landscape.model.CategoryItem;
import yo.host.ui.landscape.model.LandscapeItem;

/**
 * Loads the landscape catalogue shipped as an asset: its categories go to getItems(), then a
 * CategoryUpdate to getState(). Loading makes no item changes, so stateEvents posts none.
 */
public final class CategoryLoader {
    public static final String ASSET_PATH = "landscape/categories.json";
    public final LiveEvent<ItemChange> stateEvents = new LiveEvent<>();
    private final MutableLiveData<List<CategoryItem>> items = new MutableLiveData<>();
    private final MutableLiveData<CategoryUpdate> state = new MutableLiveData<>();
    private CatalogueLoad task;
    private final EventListener<Event> onTaskFinish = this::onTaskFinish;

    public void load(CategoryArguments arguments) {
        // The arguments are not read; each call replaces the task with a new one over the same
        // asset.
        this.task = new CatalogueLoad();
    }

    public void start() {
        // Needs load first, because task is null until then.
        this.task.onFinishSignal.add(this.onTaskFinish);
        this.task.start();
    }

    public boolean isLoading() {
        // False before any load.
        return this.task != null && this.task.isRunning();
    }

    public LiveData<List<CategoryItem>> getItems() {
        return this.items;
    }

    public LiveData<CategoryUpdate> getState() {
        return this.state;
    }

    // The items are set before the state, which reads them.
    private void onTaskFinish(Event event) {
        if (!this.task.isSuccess()) {
            Log.warn("CategoryLoader: catalogue not loaded, " + this.task.getError());
            return;
        }
        this.items.setValue(this.task.categories);
        this.state.setValue(new CategoryUpdate());
    }

    public void dispose() {
        if (this.task != null) {
            this.task.onFinishSignal.remove(this.onTaskFinish);
            // The listener is removed first, so the cancelled task's finish does not reach
            // onTaskFinish.
            this.task.cancel();
        }
        this.stateEvents.dispose();
    }

    /**
     * Reads the catalogue: {"categories": [{"id", "name", "readOnly", "items": [{"id", "name",
     * "canReorder"}]}]}. Parsed on the worker thread.
     */
    private static final class CatalogueLoad extends JsonDiskLoad {
        /**
         * Filled by onJsonParsed while the task runs, and read by onTaskFinish once it has
         * finished.
         */
        private final List<CategoryItem> categories = new ArrayList<>();

        CatalogueLoad() {
            this.setAssetsPath(ASSET_PATH);
        }

        @Override
        protected void onJsonParsed(JSONObject json) {
            JSONArray categories = json.optJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                JSONArray landscapes = category.optJSONArray("items");
                List<LandscapeItem> items = new ArrayList<>();
                for (int j = 0; j < landscapes.length(); j++) {
                    JSONObject landscape = landscapes.optJSONObject(j);
                    // Missing fields read as defaults, optBoolean giving false, so {"id": "a",
                    // "name": "Sea"} makes an item with canReorder false.
                    items.add(new LandscapeItem(landscape.optString("id"), landscape.optString("name"), landscape.optBoolean("canReorder")));
                }
                // Categories are appended in file order, each with its items in file order.
                this.categories.add(new CategoryItem(category.optString("id"), category.optString("name"), category.optBoolean("readOnly"), items));
            }
        }
    }
}
