/*
 * Holds the state behind a screen listing the landscape items of one category, which is read from
 * a parcelable in the argument bundle. startWithArgs must run first, because the category,
 * location name and geo flag accessors all read that bundle. It bridges the interactor's streams
 * into this class's LiveEvents and either starts the loader or uses items already in the category.
 * Loader results reach selectedItems through onItemsUpdated, and item changes from the interactor
 * or the loader pass through applyItemChange to itemChanges. releaseResources, also run from
 * onCleared, detaches the observers and disposes the loader, the interactor and the event holders
 * it names.
 */
package yo.host.ui.landscape.categoryitems;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.List;

import lib.android.Logger;
import base.core.live.LiveEvent;
import base.core.live.LiveProperty;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.EventListeners;
import rs.lib.mp.event.SingleEvent;

import yo.host.Host;
import yo.host.ui.landscape.CategoryArguments;
import yo.host.ui.landscape.loader.CategoryLoader;
import yo.host.ui.landscape.card.CardFactory;
import yo.host.ui.landscape.category.update.CategoryUpdate;
import yo.host.ui.landscape.category.update.ItemChange;
import yo.host.ui.landscape.model.CategoryItem;
import yo.host.ui.landscape.model.LandscapeItem;
import yo.host.ui.landscape.category.state.CategoryState;
import yo.host.ui.landscape.category.state.DialogRequest;
import yo.host.ui.landscape.category.state.ItemsState;
import yo.host.ui.landscape.interactor.CategoryInteractor;

public final class CategoryItemsViewModel extends AndroidViewModel {
	public static final CategoryItemsViewModel.Companion companion = new CategoryItemsViewModel.Companion(null);
	/**
	 * Dialog type set on the requests that onItemClick posts when the interactor is not in
	 * selecting mode.
	 */
	public static final int ITEM_CLICK_TYPE = 1;
	public static final int ITEM_LIMIT = 6;
	/**
	 * Set only by startWithArgs; getCategoryItem, getLocationName and isGeoLocation throw until
	 * then.
	 */
	private Bundle args;
	private final Observer<List<CategoryItem>> itemsObserver;
	private final Observer<CategoryUpdate> categoryStateObserver;
	public final LiveEvent<ItemChange> itemChanges;
	private final Lazy categoryNameLazy;
	public final SingleEvent<ItemsState> categoryItemEvents;
	private LiveProperty<List<LandscapeItem>> selectedItems;
	public final LiveEvent<DialogRequest> dialogRequests;
	public final LiveEvent<LandscapeItem> itemSelections;
	private final LiveProperty<Boolean> loading;
	public final SingleEvent<List<LandscapeItem>> itemsLive;
	public final LiveEvent<CategoryState> categoryStates;
	public final LiveEvent<Object> messages;
	private final CategoryLoader loader;
	/**
	 * List that applyItemChange shrinks on removals. It is set only when startWithArgs finds items
	 * already present and is cleared by resetSelection, so after a load it stays null and a
	 * removal republishes selectedItems unchanged.
	 */
	private List<? extends LandscapeItem> pendingRemovals;
	/**
	 * Geo setting seen at construction or at the last detected change; checkSettingChanged
	 * compares the live setting against it.
	 */
	private boolean cachedGeoSetting;
	private final CategoryInteractor interactor;

	public CategoryItemsViewModel(Application application) {
		super(application);
		Intrinsics.checkNotNullParameter(application, "application");
		Host host = Host.getInstance();
		Intrinsics.checkNotNullExpressionValue(host, "Host.getInstance()");
		this.cachedGeoSetting = host.getSettings().getGeo().isEnabled();
		this.categoryItemEvents = new SingleEvent(false, 1, null);
		this.dialogRequests = new LiveEvent();
		this.itemSelections = new LiveEvent();
		this.itemsLive = new SingleEvent(false, 1, null);
		this.categoryStates = new LiveEvent();
		this.itemChanges = new LiveEvent();
		this.messages = new LiveEvent();
		this.loading = new LiveProperty(false);
		this.selectedItems = new LiveProperty(null);
		this.loader = new CategoryLoader();
		// Both observers are attached with observeForever in loadItems and are removed again in
		// releaseResources.
		this.categoryStateObserver = new Observer<CategoryUpdate>() {
			@Override
			public final void onChanged(CategoryUpdate state) {
				Intrinsics.checkNotNullParameter(state, "state");
				CategoryItemsViewModel.forwardCategoryUpdate(CategoryItemsViewModel.this, state);
			}
		};
		this.itemsObserver = new Observer<List<CategoryItem>>() {
			@Override
			public final void onChanged(List<CategoryItem> items) {
				Intrinsics.checkNotNullParameter(items, "items");
				CategoryItemsViewModel.forwardItemsUpdate(CategoryItemsViewModel.this, items);
			}
		};
		// Reads the name once on first use and caches it; because it needs args, the first read
		// happens in startWithArgs after args is stored.
		this.categoryNameLazy = LazyKt.lazy(new Function0() {
			public final String invoke() {
				String name = CategoryItemsViewModel.this.getCategoryItem().name;
				if (name == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					return name;
				}
			}
		});
		this.interactor = new CategoryInteractor();
	}

	/**
	 * Used after the geo setting flips: empties the selection, drops pendingRemovals and loads the
	 * category again through the loader.
	 */
	private final void resetSelection() {
		this.selectedItems.setValue(CollectionsKt.emptyList());
		this.pendingRemovals = null;
		this.loadItems();
	}

	/**
	 * Static entry points that let the anonymous listeners and observers reach the private
	 * handlers.
	 */
	public static final void forwardItemChange(CategoryItemsViewModel viewModel, ItemChange change) {
		viewModel.applyItemChange(change);
	}

	public static final void forwardCategoryUpdate(CategoryItemsViewModel viewModel, CategoryUpdate update) {
		viewModel.onCategoryUpdated(update);
	}

	public static final void forwardItemsUpdate(CategoryItemsViewModel viewModel, List items) {
		viewModel.onItemsUpdated(items);
	}

	// Clears the previous selection and marks the item with the same id as selected.
	private final void selectItem(LandscapeItem item) {
		// Throws while selectedItems is null, which holds until items arrive from the loader or
		// startWithArgs finds existing ones.
		List items = this.selectedItems.getValue();
		if (items == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			Iterator iterator = items.iterator();

			// Only the first item flagged selected is cleared, and its update is posted at its own
			// index.
			int selectedIndex = -1;
			for(int index = 0; iterator.hasNext(); ++index) {
				LandscapeItem current = (LandscapeItem)iterator.next();
				if (current.selected) {
					selectedIndex = index;
					break;
				}
			}

			if (selectedIndex != -1) {
				LandscapeItem previous = (LandscapeItem)items.get(selectedIndex);
				previous.selected = false;
				this.itemChanges.post(ItemChange.factory.createUpdate(selectedIndex, previous));
			}

			// The second pass matches by id, not by reference, so an item returned from another
			// activity still finds its entry. For example, with ids a, b, c and a returned b,
			// index 1 is flagged and an update at 1 is posted that carries the returned item.
			iterator = items.iterator();

			int foundIndex = -1;
			for(int index = 0; iterator.hasNext(); ++index) {
				LandscapeItem current = (LandscapeItem)iterator.next();
				if (Intrinsics.areEqual(current.id, item.id)) {
					foundIndex = index;
					break;
				}
			}

			// A list emptied for a reload holds no item to select.
			if (foundIndex == -1) return;
			((LandscapeItem)items.get(foundIndex)).selected = true;
			this.itemChanges.post(ItemChange.factory.createUpdate(foundIndex, item));
		}
	}

	/**
	 * Returns true when the live geo setting differs from cachedGeoSetting and stores the new
	 * value, so one flip is reported only once.
	 */
	private final boolean checkSettingChanged() {
		boolean changed = this.cachedGeoSetting;
		Host host = Host.getInstance();
		Intrinsics.checkNotNullExpressionValue(host, "Host.getInstance()");
		changed = changed != host.getSettings().getGeo().isEnabled();
		if (changed) {
			host = Host.getInstance();
			Intrinsics.checkNotNullExpressionValue(host, "Host.getInstance()");
			this.cachedGeoSetting = host.getSettings().getGeo().isEnabled();
		}

		return changed;
	}

	/**
	 * Every change is posted to itemChanges. A removal first republishes selectedItems, dropping
	 * the index from a copy of pendingRemovals when that list exists. For example, pendingRemovals
	 * [a, b, c] with index 1 gives [a, c] as both pendingRemovals and the new selection.
	 */
	private final void applyItemChange(ItemChange change) {
		List items;
		List originals;
		if (change.isRemove) {
			originals = this.selectedItems.getValue();
			if (originals == null) {
				throw new IllegalStateException("Required value was null.");
			}

			items = originals;
			originals = this.pendingRemovals;
			if (originals != null) {
				items = CollectionsKt.toMutableList(originals);
				items.remove(change.index);
				this.pendingRemovals = items;
			}

			this.selectedItems.setValue(items);
		}

		this.itemChanges.post(change);
	}

	/**
	 * Runs from startWithArgs when the category has no items and from resetSelection. It shows
	 * loading and hands the arguments from args to the loader before observing and starting it.
	 */
	private final void loadItems() {
		Logger.log("CategoryItemsViewModel", "loadItems");
		this.loading.setValue(true);
		this.loader.load(CategoryArguments.Companion.fromBundle(this.args));
		this.loader.getItems().observeForever(this.itemsObserver);
		this.loader.getState().observeForever(this.categoryStateObserver);
		this.loader.start();
	}

	/**
	 * A state that is not marked ignored re-runs onItemsUpdated with the loader's current items,
	 * which must not be null at that point.
	 */
	private final void onCategoryUpdated(CategoryUpdate state) {
		Logger.log("CategoryItemsViewModel", "onCategoryUpdated:");
		if (!state.ignored) {
			List items = this.loader.getItems().getValue();
			if (items == null) {
				throw new IllegalStateException("Required value was null.");
			} else {
				this.onItemsUpdated(items);
			}
		}
	}

	/**
	 * Looks for the category whose id matches the one in args. With no match it returns while the
	 * loader is still loading, so a later update can deliver it, and throws once loading has
	 * finished.
	 */
	private final void onItemsUpdated(List<CategoryItem> items) {
		Logger.log("CategoryItemsViewModel", "onItemsUpdated: count=" + items.size());
		// An empty result only ends the loading indicator and keeps the current selection.
		if (items.isEmpty()) {
			this.loading.setValue(false);
		} else {
			Iterator iterator = items.iterator();

			Object candidate;
			do {
				if (!iterator.hasNext()) {
					candidate = null;
					break;
				}

				candidate = iterator.next();
			} while(!Intrinsics.areEqual(this.getCategoryItem().id, ((CategoryItem)candidate).id));

			CategoryItem categoryItem = (CategoryItem)candidate;
			if (categoryItem == null && this.loader.isLoading()) {
				return;
			}

			if (categoryItem == null) {
				throw new IllegalStateException("Required value was null.");
			}

			// A read-only category and a list equal to the current selection both return early and
			// leave loading unchanged.
			if (categoryItem.isReadOnly) {
				return;
			}

			if (Intrinsics.areEqual(this.selectedItems.getValue(), categoryItem.items)) {
				return;
			}

			// The loaded list is written into the category item read from args as well as into
			// selectedItems.
			this.getCategoryItem().items = categoryItem.items;
			this.loading.setValue(false);
			this.selectedItems.setValue(categoryItem.items);
		}
	}

	/**
	 * Ignores both arguments and asks the interactor to refresh.
	 */
	public final void onActivityResult(int requestCode, Intent resultData) {
		this.interactor.refresh();
	}

	/**
	 * Order matters: args is stored before any accessor runs, and the interactor is started with a
	 * one-entry map of this category, keyed by its id, before the loading, dialog, selection and
	 * item streams are bridged.
	 */
	public final void startWithArgs(Bundle args) {
		Intrinsics.checkNotNullParameter(args, "args");
		this.args = args;
		Logger.log("CategoryItemsViewModel", "startWithArgs: " + this.getCategoryName());
		// One listener serves both the interactor's itemChanges and the loader's stateEvents, so
		// changes from either source go through applyItemChange.
		final EventListener itemChangeSubscription = EventListeners.create(new Function1<ItemChange, Unit>() {
			public final Unit invoke(ItemChange change) {
				if (change == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					CategoryItemsViewModel.forwardItemChange(CategoryItemsViewModel.this, change);
					return Unit.INSTANCE;
				}
			}
		});
		this.interactor.itemChanges.subscribe(itemChangeSubscription);
		this.loader.stateEvents.subscribe(itemChangeSubscription);
		this.interactor.categoryState().subscribe(EventListeners.create(new Function1<CategoryState, Unit>() {
			public final Unit invoke(CategoryState state) {
				CategoryItemsViewModel.this.categoryStates.post(state);
				return Unit.INSTANCE;
			}
		}));
		this.interactor.start(MapsKt.mapOf(TuplesKt.to(this.getCategoryItem().id, this.getCategoryItem())));
		this.interactor.loadingState.subscribe(new Function1<Boolean, Unit>() {
			public final Unit invoke(Boolean value) {
				if (value == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					CategoryItemsViewModel.this.getLoading().setValue(value);
					return Unit.INSTANCE;
				}
			}
		});
		this.interactor.dialogEvents.subscribe(new Function1<DialogRequest, Unit>() {
			public final Unit invoke(DialogRequest dialogRequest) {
				if (dialogRequest == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					CategoryItemsViewModel.this.dialogRequests.post(dialogRequest);
					return Unit.INSTANCE;
				}
			}
		});
		// Clears the multi-select and reorder flags so the screen opens outside those modes.
		this.interactor.updateState(CategoryItemsViewModel.ResetSelectionAction.INSTANCE);
		this.interactor.selections().subscribe(new Function1<ItemsState, Unit>() {
			public final Unit invoke(ItemsState state) {
				CategoryItemsViewModel.this.categoryItemEvents.post(state);
				return Unit.INSTANCE;
			}
		});
		this.interactor.items.subscribe((Function1)(new Function1<List, Unit>() {
			public final Unit invoke(List items) {
				CategoryItemsViewModel.this.itemsLive.post(items);
				return Unit.INSTANCE;
			}
		}));
		// With no items yet, the loader fetches them. Otherwise the existing list becomes both the
		// selection and pendingRemovals, and loading ends at once.
		if (this.getCategoryItem().items.isEmpty()) {
			this.loadItems();
		} else {
			Logger.log("CategoryItemsViewModel", "onItemsUpdated: count=" + this.getCategoryItem().items.size());
			this.loading.setValue(false);
			this.selectedItems.setValue(this.getCategoryItem().items);
			this.pendingRemovals = this.getCategoryItem().items;
		}
	}

	@Override
	protected void onCleared() {
		this.releaseResources();
	}

	/**
	 * The observers are removed from the loader's data before the loader itself is disposed.
	 */
	public final void releaseResources() {
		this.loader.getItems().removeObserver(this.itemsObserver);
		this.loader.getState().removeObserver(this.categoryStateObserver);
		this.loader.dispose();
		this.interactor.dispose();
		this.itemSelections.dispose();
		this.categoryStates.dispose();
		this.itemChanges.dispose();
		this.loading.dispose();
		this.selectedItems.dispose();
		this.messages.dispose();
		this.dialogRequests.dispose();
		this.categoryItemEvents.dispose();
	}

	public final CategoryInteractor getInteractor() {
		return this.interactor;
	}

	/**
	 * Reads the CategoryItem parcelable stored under the key categoryItem and throws if args is
	 * unset or the entry is missing.
	 */
	public final CategoryItem getCategoryItem() {
		Bundle bundle = this.args;
		if (bundle == null) {
			Intrinsics.throwUninitializedPropertyAccessException("args");
		}

		Parcelable parcelable = bundle.getParcelable("categoryItem");
		if (parcelable == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			return (CategoryItem)parcelable;
		}
	}

	public final LiveProperty<List<LandscapeItem>> getSelectedItems() {
		return this.selectedItems;
	}

	/**
	 * Throws if startWithArgs has not run or the bundle has no locationName.
	 */
	public final String getLocationName() {
		Bundle bundle = this.args;
		if (bundle == null) {
			Intrinsics.throwUninitializedPropertyAccessException("args");
		}

		String locationName = bundle.getString("locationName");
		if (locationName == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			return locationName;
		}
	}

	/**
	 * A missing isGeoLocation entry reads as false through Bundle.getBoolean.
	 */
	public final boolean isGeoLocation() {
		Bundle bundle = this.args;
		if (bundle == null) {
			Intrinsics.throwUninitializedPropertyAccessException("args");
		}

		return bundle.getBoolean("isGeoLocation");
	}

	public final LiveProperty<Boolean> getLoading() {
		return this.loading;
	}

	public final void reload() {
		this.interactor.reload();
	}

	/**
	 * In selecting mode the click goes to the interactor. Otherwise a dialog request of type
	 * ITEM_CLICK_TYPE is posted with card arguments built from the location name, the geo flag and
	 * the item. A null category state counts as not selecting.
	 */
	public final void onItemClick(int index, LandscapeItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		Logger.log("CategoryItemsViewModel", "onItemClick: " + item);
		CategoryState state = this.interactor.categoryState().getValue();
		boolean selecting = false;
		if (state != null && state.selecting) {
			selecting = true;
		}

		if (selecting) {
			this.interactor.onItemClick(index, item);
		} else {
			DialogRequest request = new DialogRequest(0, null, 3, null);
			request.type = ITEM_CLICK_TYPE;
			request.arguments = CardFactory.Companion.create(CardFactory.TYPE_ITEM, this.getLocationName(), this.isGeoLocation(), item, 0, null, 24, (Object)null);
			this.dialogRequests.post(request);
		}

	}

	/**
	 * A changed geo setting first resets the selection and reloads. Request code 0 stops there.
	 * Any other code needs result data carrying an item parcelable or it throws, and every code
	 * except 11 selects that item and posts it to itemSelections.
	 */
	public final void onItemActivityResult(int requestCode, Intent resultData) {
		if (this.checkSettingChanged()) {
			this.resetSelection();
		}

		if (requestCode != 0) {
			if (resultData == null) {
				throw new IllegalStateException("Required value was null.");
			} else {
				Parcelable extra = resultData.getParcelableExtra("item");
				if (extra == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					LandscapeItem item = (LandscapeItem)extra;
					if (requestCode != 11) {
						this.selectItem(item);
						this.itemSelections.post(item);
					}
				}
			}
		}
	}

	/**
	 * Hands the long click to the interactor and reports it as handled only when the item can be
	 * reordered and the interactor is not selecting. For example, a reorderable item returns false
	 * while selecting.
	 */
	public final boolean onItemLongClick(int index, LandscapeItem viewItem) {
		Intrinsics.checkNotNullParameter(viewItem, "viewItem");
		CategoryState state = this.interactor.categoryState().getValue();
		boolean canReorder = viewItem.canReorder;
		boolean handled = false;
		if (canReorder) {
			if (state != null && state.selecting) {
				handled = false;
			} else {
				handled = true;
			}
		}

		if (handled) {
			this.interactor.onItemLongClick(index, viewItem);
		}

		return handled;
	}

	/**
	 * Returns false whatever the item or category state.
	 */
	public final boolean isReorderEnabled() {
		return false;
	}

	/**
	 * Served from categoryNameLazy, which throws if the category item has no name.
	 */
	public final String getCategoryName() {
		return (String)this.categoryNameLazy.getValue();
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	// Turns off the multi-select and reorder flags of the category state.
	static final class ResetSelectionAction extends Lambda implements Function1 {
		public static final CategoryItemsViewModel.ResetSelectionAction INSTANCE = new CategoryItemsViewModel.ResetSelectionAction();

		ResetSelectionAction() {
			super(1);
		}

		public final void resetFlags(CategoryState state) {
			Intrinsics.checkNotNullParameter(state, "state");
			state.flags.multiSelect = false;
			state.flags.reorder = false;
		}

		/**
		 * Casts its argument to CategoryState, so the caller passed to updateState must supply
		 * one.
		 */
		public Object invoke(Object state) {
			this.resetFlags((CategoryState)state);
			return Unit.INSTANCE;
		}
	}
}
