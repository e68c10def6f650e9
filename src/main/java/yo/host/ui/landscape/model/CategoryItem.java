/*
 * A catalogue category carried across a Parcel. writeToParcel and CREATOR handle the same four
 * fields in the same order: id, name, the read-only flag as an int, then the typed item list.
 */
package yo.host.ui.landscape.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of the landscape catalogue with its landscapes.
 */
public final class CategoryItem implements Parcelable {
    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            // The reads must keep the write order; a field added on one side needs the same place
            // on the other.
            return new CategoryItem(in.readString(), in.readString(), in.readInt() != 0,
                    in.createTypedArrayList(LandscapeItem.CREATOR));
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
    public final String id;
    public final String name;
    public final boolean isReadOnly;
    /**
     * Not final, so the list can be replaced after construction.
     */
    public List<LandscapeItem> items;

    public CategoryItem(String id, String name, boolean isReadOnly, List<LandscapeItem> items) {
        this.id = id;
        this.name = name;
        this.isReadOnly = isReadOnly;
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeInt(this.isReadOnly ? 1 : 0);
        out.writeTypedList(this.items);
    }
}
