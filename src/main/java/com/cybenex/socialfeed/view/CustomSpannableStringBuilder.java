package com.cybenex.socialfeed.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder that can travel in a Parcel. Only the text is written: spans hold
 * click callbacks and are rebuilt from the model after a round trip.
 */
public class CustomSpannableStringBuilder extends SpannableStringBuilder implements Parcelable {

    public CustomSpannableStringBuilder() {
        super();
    }

    public CustomSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the plain text is written; spans and their click callbacks are lost and must be
        // rebuilt after reading.
        dest.writeString(toString());
    }

    public static final Creator<CustomSpannableStringBuilder> CREATOR = new Creator<CustomSpannableStringBuilder>() {
        @Override
        public CustomSpannableStringBuilder createFromParcel(Parcel source) {
            String text = source.readString();
            // A null string from the parcel becomes empty text, so reading never yields a null
            // builder.
            return new CustomSpannableStringBuilder(text == null ? "" : text);
        }

        @Override
        public CustomSpannableStringBuilder[] newArray(int size) {
            return new CustomSpannableStringBuilder[size];
        }
    };
}
