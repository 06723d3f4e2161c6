/*
 * Carries one saved VPN certificate entry between Android components as a Parcelable. The entry
 * holds the file name and path, the login fields, the profile name and the certificate type. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, and
 * CREATOR is the hook the platform calls to rebuild single instances and arrays.
 */
package com.velbevel.devplayer.vpn.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved VPN certificate, one row of vpntable; passed to ConnectVpnActivity as the "model" extra.
 */
public class VpnModel implements Parcelable {
    public int id;
    public String fileName;
    public String filePath;
    public String username;
    public String password;
    public String profileName;
    public String certificateType;

    public VpnModel() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads id as an int, then the six strings in the order writeToParcel wrote them. Reordering,
     * or adding a field on only one side, shifts every later value into the wrong field.
     */
    protected VpnModel(Parcel in) {
        id = in.readInt();
        fileName = in.readString();
        filePath = in.readString();
        username = in.readString();
        password = in.readString();
        profileName = in.readString();
        certificateType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(profileName);
        dest.writeString(certificateType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VpnModel> CREATOR = new Creator<VpnModel>() {
        @Override
        public VpnModel createFromParcel(Parcel in) {
            return new VpnModel(in);
        }

        @Override
        public VpnModel[] newArray(int size) {
            return new VpnModel[size];
        }
    };
}
