// Stand-in for the multimager image picker library (com.multimager), written from the app's calls.
package com.multimager.utils;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.File;

/** A picked image: an id unique within one pick, and its file path. */
public class Image implements Parcelable {
    public long _id;
    public String imagePath;

    public Image(long _id, String imagePath) {
        this._id = _id;
        this.imagePath = imagePath;
    }

    protected Image(Parcel in) {
        _id = in.readLong();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(imagePath);
    }

    /** The file name, as the picker shows it. */
    @Override
    public String toString() {
        return imagePath == null ? "" : new File(imagePath).getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
