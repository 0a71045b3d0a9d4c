/*
 * Holds the address and capability strings of one linked service and lets it be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor must keep the same field order, name,
 * ip, port, types, protocols, bdlinkVersion, because a Parcel gives values back by position.
 * CREATOR rebuilds instances through that constructor.
 */
package com.zaltatro.link.sink.api;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLinkServiceInfo implements Parcelable {
    public String name;
    public String ip;
    public int port;
    public String types;
    public String protocols;
    public String bdlinkVersion;

    /**
     * The no-argument constructor leaves every string null and port 0, for callers that fill the
     * public fields directly.
     */
    public BDLinkServiceInfo() {
    }

    @Override
    public String toString() {
        return "ServiceInfo{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", types='" + types + '\'' +
                ", protocols=" + protocols +
                ", bdlinkVersion=" + bdlinkVersion +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.ip);
        dest.writeInt(this.port);
        dest.writeString(this.types);
        dest.writeString(this.protocols);
        dest.writeString(this.bdlinkVersion);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * position in both methods or every later value shifts.
     */
    protected BDLinkServiceInfo(Parcel in) {
        this.name = in.readString();
        this.ip = in.readString();
        this.port = in.readInt();
        this.types = in.readString();
        this.protocols = in.readString();
        this.bdlinkVersion = in.readString();

    }

    public static final Creator<BDLinkServiceInfo> CREATOR = new Creator<BDLinkServiceInfo>() {
        @Override
        public BDLinkServiceInfo createFromParcel(Parcel source) {
            return new BDLinkServiceInfo(source);
        }

        @Override
        public BDLinkServiceInfo[] newArray(int size) {
            return new BDLinkServiceInfo[size];
        }
    };
}
