/*
 * Holds one location as Gson reads it from the API and lets it travel between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. That includes the nested MediaData and Coordinates parcelables and the selected flag,
 * which has no serialized name. getDistanceVisibility turns the distance sentinel into a View
 * visibility.
 */
package com.cybenex.location.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.cybenex.socialfeed.models.MediaData;
import com.google.gson.annotations.SerializedName;

/**
 * A location (office, store, site) as listed by GET location and shown by GET location/{id}.
 * distance is set by the server for nearby searches only; a negative distance means unknown and
 * hides the distance row. selected marks a pick in selection lists.
 */
public class Location implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("phone")
    private String phone;

    @SerializedName("url")
    private String url;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zipCode")
    private String zipCode;

    @SerializedName("country")
    private String country;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("image")
    private MediaData imageInfo;

    /**
     * Starts at -1; Gson builds the object through the no-arg constructor and assigns only keys
     * present in the JSON, so a reply without distance leaves -1 and the row hidden.
     */
    @SerializedName("distance")
    private double distance = -1;

    @SerializedName("coordinates")
    private Coordinates coordinates;

    private boolean selected;

    public Location() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
     * same position in both, or every later value is read from the wrong bytes.
     */
    protected Location(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        phone = in.readString();
        url = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        imageUrl = in.readString();
        // A nested parcelable needs its own class loader to be found when unparcelled; a null
        // written by writeParcelable reads back as null.
        imageInfo = in.readParcelable(MediaData.class.getClassLoader());
        distance = in.readDouble();
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        // Any non-zero byte reads as selected.
        selected = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Location from a Parcel, for
     * example from Intent extras or saved state.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(phone);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeString(imageUrl);
        dest.writeParcelable(imageInfo, flags);
        dest.writeDouble(distance);
        dest.writeParcelable(coordinates, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public MediaData getImageInfo() {
        return imageInfo;
    }

    public double getDistance() {
        return distance;
    }

    public int getDistanceVisibility() {
        // Zero counts as known and shows the row; only negative values hide it, so -1 gives GONE
        // and 0.0 gives VISIBLE.
        return distance >= 0 ? View.VISIBLE : View.GONE;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Latitude and longitude of a location; 0 stands for a missing value. */
    public static class Coordinates implements Parcelable {

        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        /**
         * Reads latitude, then longitude, in the same order writeToParcel writes them.
         */
        protected Coordinates(Parcel in) {
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
            @Override
            public Coordinates createFromParcel(Parcel in) {
                return new Coordinates(in);
            }

            @Override
            public Coordinates[] newArray(int size) {
                return new Coordinates[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
