/*
 * Immutable record of one expansion file that can cross a parcel. writeToParcel and the CREATOR's
 * read must keep the same order, int, string, int, string, so that each value lands back in its
 * own field.
 */
package com.soltetec.obb;

import android.os.Parcel;
import android.os.Parcelable;

/** One expansion file as XAPKHelper saves it in the instance state. */
public class XAPKFile implements Parcelable {
    public final int mMode;
    /**
     * Held as a string, not a boolean, and passed through the parcel as is.
     */
    public final String mIsMain;
    public final int mFileVersion;
    public final String mPath;

    public XAPKFile(int mode, String isMain, int fileVersion, String path) {
        mMode = mode;
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode);
        dest.writeString(mIsMain);
        dest.writeInt(mFileVersion);
        dest.writeString(mPath);
    }

    public static final Creator<XAPKFile> CREATOR = new Creator<XAPKFile>() {
        @Override
        public XAPKFile createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads follow the written order:
            // mode, main flag, version, path.
            return new XAPKFile(in.readInt(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public XAPKFile[] newArray(int size) {
            return new XAPKFile[size];
        }
    };
}
