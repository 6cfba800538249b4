/*
 * A Parcelable option for a generic selector, holding an id and a display name.
 */
package ue.ykx.selector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用选择界面的一项：显示的名称
 */
public class SelectorObject implements Parcelable {

    /**
     * Reads id first and then name, the same order writeToParcel writes them; changing one order
     * without the other would swap the two fields.
     */
    public static final Creator<SelectorObject> CREATOR = new Creator<SelectorObject>() {
        @Override
        public SelectorObject createFromParcel(Parcel in) {
            SelectorObject selectorObject = new SelectorObject();
            selectorObject.id = in.readString();
            selectorObject.name = in.readString();
            return selectorObject;
        }

        @Override
        public SelectorObject[] newArray(int size) {
            return new SelectorObject[size];
        }
    };

    /**
     * There is no setter, so this is only filled when an object is rebuilt from a parcel.
     */
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
