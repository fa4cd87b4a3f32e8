/*
 * Holds the five text fields of one promoted app and carries them across processes in a Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an instance through the
 * private Parcel constructor, which reads them back in that same order. The public constructor and
 * setters serve code that fills the bean directly.
 */
package com.free.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One house or family app. Parcelable, because it travels to ContentIntAd in an Intent.
 */
public class ContentAdsBean implements Parcelable {

    private String packageName;
    private String icon;
    private String bigImage;
    private String title;
    private String desc;

    public ContentAdsBean() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. If either side is
     * reordered, each value lands in the wrong field; for example, icon would receive the package
     * name.
     */
    private ContentAdsBean(Parcel in) {
        packageName = in.readString();
        icon = in.readString();
        bigImage = in.readString();
        title = in.readString();
        desc = in.readString();
    }

    /**
     * Android finds this public static field by its name when unparcelling, so the name must not
     * change. newArray only allocates an array of nulls.
     */
    public static final Creator<ContentAdsBean> CREATOR = new Creator<ContentAdsBean>() {
        @Override
        public ContentAdsBean createFromParcel(Parcel in) {
            return new ContentAdsBean(in);
        }

        @Override
        public ContentAdsBean[] newArray(int size) {
            return new ContentAdsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(icon);
        dest.writeString(bigImage);
        dest.writeString(title);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries only strings and no file descriptors.
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
