/*
 * Holds one guide page's text and drawable resource id, and is Parcelable so it can travel in
 * fragment arguments.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideStep implements Parcelable {
    public static final Parcelable.Creator<GuideStep> CREATOR =
            new Parcelable.Creator<GuideStep>() {

                public GuideStep createFromParcel(Parcel in) {
                    return new GuideStep(in);
                }

                public GuideStep[] newArray(int size) {
                    return new GuideStep[size];
                }
            };
    public String description;
    public int imageRes;

    public GuideStep(String description, int imageRes) {
        this.description = description;
        this.imageRes = imageRes;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; changing one
        // order without the other corrupts both values.
        dest.writeString(description);
        dest.writeInt(imageRes);
    }

    protected GuideStep(Parcel in) {
        description = in.readString();
        imageRes = in.readInt();
    }
}
