/*
 * Holds one landscape's id, name, reorder flag and on-screen selection mark, and carries all four
 * through an Android Parcel. writeToParcel writes id, name, canReorder, then selected, and CREATOR
 * reads them back in that same order, so the two must change together.
 */
package yo.host.ui.landscape.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One landscape of a category; `selected` is its selection mark on the screen.
 */
public final class LandscapeItem implements Parcelable {
    public static final Creator<LandscapeItem> CREATOR = new Creator<LandscapeItem>() {
        @Override
        public LandscapeItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order; any
            // nonzero int reads as true.
            LandscapeItem item = new LandscapeItem(in.readString(), in.readString(), in.readInt() != 0);
            // selected is not a constructor argument, so the fourth value is set after
            // construction.
            item.selected = in.readInt() != 0;
            return item;
        }

        @Override
        public LandscapeItem[] newArray(int size) {
            return new LandscapeItem[size];
        }
    };
    public final String id;
    public final String name;
    public final boolean canReorder;
    public boolean selected;

    public LandscapeItem(String id, String name, boolean canReorder) {
        this.id = id;
        this.name = name;
        this.canReorder = canReorder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeInt(this.canReorder ? 1 : 0);
        out.writeInt(this.selected ? 1 : 0);
    }

    @Override
    public String toString() {
        return "LandscapeItem(id=" + this.id + ", name=" + this.name + ")";
    }
}
