/*
 * Holds one profile attribute as Gson builds it, plus fields the app sets itself: key, user,
 * display text, and the selected and enabled flags. Choices are nested attributes of the same
 * type, so both clone and parceling recurse through the choice tree. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back purely by position.
 * The value field is neither written nor read, so an instance rebuilt from a Parcel has a null
 * value.
 */
package com.cybenex.users.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.base.model.UserData;
import com.cybenex.network.processapi.Refreshable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfileAttribute implements Parcelable, Refreshable, Cloneable {

    @SerializedName("attributeId")
    private int attributeId;

    @SerializedName("id")
    private int id;

    @SerializedName("attributeType")
    private String attributeType;

    @SerializedName("attributeName")
    private String attributeName;

    @SerializedName("attributeLabel")
    private String attributeLabel;

    @SerializedName("mandatory")
    private boolean mandatory;

    @SerializedName("hint")
    private String hint;

    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives; for example, a JSON
     * number becomes a Double. clone copies only the reference.
     */
    @SerializedName("value")
    private Object value;

    /**
     * Options for a choice-type attribute, each one itself an attribute, which is why clone and
     * CREATOR are applied to every element.
     */
    @SerializedName("choices")
    private ArrayList<UserProfileAttribute> choices;

    public String attributeKey;

    public UserData user;

    public String displayValue;

    public boolean selected;

    public boolean enabled;


    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public void setChoices(ArrayList<UserProfileAttribute> choices) {
        this.choices = choices;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    /**
     * Starts from Object.clone's field-by-field copy, then replaces a non-empty choices list with
     * a new list of recursively cloned options. Toggling selected on a cloned option therefore
     * leaves the source untouched. A null or empty list, and the value and user references, stay
     * shared with the source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            UserProfileAttribute userProfileAttribute = (UserProfileAttribute) super.clone();
            if (getChoices() != null && !getChoices().isEmpty()) {
                ArrayList<UserProfileAttribute> listOfClones = new ArrayList<>();
                for (UserProfileAttribute item : getChoices()
                ) {
                    UserProfileAttribute cloneItem = (UserProfileAttribute) item.clone();
                    listOfClones.add(cloneItem);
                }
                userProfileAttribute.setChoices(listOfClones);
            }
            return userProfileAttribute;
        } catch (CloneNotSupportedException c) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // type does.
            throw new CloneNotSupportedException("CloneNotSupportedException");
        }
    }

    /**
     * Refreshable hook; this type does nothing when refreshed.
     */
    @Override
    public void refresh() {

    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public ArrayList<UserProfileAttribute> getChoices() {
        return choices;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public String getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public static final Creator<UserProfileAttribute> CREATOR = new Creator<UserProfileAttribute>() {
        @Override
        public UserProfileAttribute createFromParcel(Parcel in) {
            return new UserProfileAttribute(in);
        }

        @Override
        public UserProfileAttribute[] newArray(int size) {
            return new UserProfileAttribute[size];
        }
    };

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as a single byte, 1 or 0, and are read back with != 0. writeTypedList writes
     * a length (-1 for a null list) and then each choice through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(attributeId);
        parcel.writeInt(id);
        parcel.writeString(attributeType);
        parcel.writeString(attributeName);
        parcel.writeString(attributeLabel);
        parcel.writeByte((byte) (mandatory ? 1 : 0));
        parcel.writeString(hint);
        parcel.writeString(displayValue);
        // The flags argument is passed on unchanged to the user's own writeToParcel.
        parcel.writeParcelable(user, i);
        parcel.writeTypedList(choices);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeString(attributeKey);
    }

    public UserData getUser() {
        return user;
    }

    public Object getValue() {
        return value;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public UserProfileAttribute() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any new field must be added at the same
     * position in both methods.
     */
    public UserProfileAttribute(Parcel in) {
        attributeId = in.readInt();
        id = in.readInt();
        attributeType = in.readString();
        attributeName = in.readString();
        attributeLabel = in.readString();
        mandatory = in.readByte() != 0;
        hint = in.readString();
        displayValue = in.readString();
        // The class loader lets the Parcel find and instantiate UserData.
        user = in.readParcelable(UserData.class.getClassLoader());
        // Uses this class's own CREATOR, so nested choices are rebuilt recursively; a list written
        // as -1 comes back as null.
        choices = in.createTypedArrayList(CREATOR);
        selected = in.readByte() != 0;
        enabled = in.readByte() != 0;
        attributeKey = in.readString();
    }
}
