/*
 * Describes one change at a position in a list of landscape items: its index, the item, and
 * whether it is an update or a removal. A change comes either from the four-argument constructor
 * with explicit flags or from Factory, whose createRemove and createUpdate each set only their own
 * flag.
 */
package yo.host.ui.landscape.category.update;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import yo.host.ui.landscape.model.LandscapeItem;

public final class ItemChange {
	public static final Factory factory = new Factory(null);
	public final int index;
	public final LandscapeItem item;
	/**
	 * Both flags are mutable and can both be false, as with the four-argument constructor given
	 * false, false.
	 */
	public boolean isUpdate;
	public boolean isRemove;

	private ItemChange(int index, LandscapeItem item) {
		this.index = index;
		this.item = item;
	}

	public final String getItemName() {
		return this.item.name;
	}

	public ItemChange(int index, LandscapeItem item, DefaultConstructorMarker marker) {
		this(index, item);
	}

	public ItemChange(int index, LandscapeItem item, boolean isUpdate, boolean isRemove) {
		this(index, item);
		Intrinsics.checkNotNullParameter(item, "item");
		this.isUpdate = isUpdate;
		this.isRemove = isRemove;
	}

	public static final class Factory {
		private Factory() {
		}

		public final ItemChange createRemove(int index, LandscapeItem item) {
			Intrinsics.checkNotNullParameter(item, "item");
			ItemChange change = new ItemChange(index, item, null);
			change.isRemove = true;
			return change;
		}

		public final ItemChange createUpdate(int index, LandscapeItem item) {
			Intrinsics.checkNotNullParameter(item, "item");
			ItemChange change = new ItemChange(index, item, null);
			change.isUpdate = true;
			return change;
		}

		public Factory(DefaultConstructorMarker marker) {
			this();
		}
	}
}
