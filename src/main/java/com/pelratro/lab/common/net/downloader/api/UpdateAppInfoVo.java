/*
 * Parcelable value object describing an app update: version code, download URL, full and patch
 * sizes, and description. It is filled from the version check in DownloadApiService. Android
 * rebuilds it through CREATOR, which calls the protected constructor. That constructor reads the
 * parcel back in exactly the order writeToParcel wrote it.
 */
package com.pelratro.lab.common.net.downloader.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：更新的app信息
 */
public class UpdateAppInfoVo implements Parcelable{

    private java.lang.Integer id;
    private String versionCode;
    private String appUrl;
    private long fileSize;
    private long patchSize;
    private String versionDesc;

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }



    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }




    /**
     * Fields are read as versionCode, appUrl, fileSize, patchSize, versionDesc, the same sequence
     * as writeToParcel. Reordering or adding a field in only one of the two methods shifts every
     * later value. For example, a long would be read where a string was written.
     */
    protected UpdateAppInfoVo(Parcel in) {
        versionCode = in.readString();
        appUrl = in.readString();
        fileSize = in.readLong();
        patchSize = in.readLong();
        versionDesc = in.readString();
    }

    /**
     * Android finds this public static field by its name, CREATOR, to unparcel instances. newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<UpdateAppInfoVo> CREATOR = new Creator<UpdateAppInfoVo>() {
        @Override
        public UpdateAppInfoVo createFromParcel(Parcel in) {
            return new UpdateAppInfoVo(in);
        }

        @Override
        public UpdateAppInfoVo[] newArray(int size) {
            return new UpdateAppInfoVo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(versionCode);
        parcel.writeString(appUrl);
        parcel.writeLong(fileSize);
        parcel.writeLong(patchSize);
        parcel.writeString(versionDesc);
    }
}
