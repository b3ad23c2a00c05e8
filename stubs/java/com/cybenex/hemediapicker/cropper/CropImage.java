// STAND-IN: the app vendored ArthurHub/theartofdev Android-Image-Cropper under this package, and
// that library is not served by Maven Central. Only the members the app calls are here; start()
// hands the image to the system's crop action under request 203, whose answer is expected to
// carry an ActivityResult under CROP_IMAGE_EXTRA_RESULT.
package com.cybenex.hemediapicker.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CharSequence title;
        private int menuIconColor;
        private int borderCornerColor;
        private float paddingRatio;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * These setters only store values that start() never reads; in the library they style the
         * crop screen.
         */
        public ActivityBuilder setActivityTitle(CharSequence title) { this.title = title; return this; }
        public ActivityBuilder setActivityMenuIconColor(int color) { this.menuIconColor = color; return this; }
        public ActivityBuilder setBorderCornerColor(int color) { this.borderCornerColor = color; return this; }
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) { this.paddingRatio = ratio; return this; }

        /**
         * Unlike the library, which opens its own crop activity, this stub sends the system crop
         * intent without any options.
         */
        public void start(Activity activity) {
            Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*");
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        ActivityResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
