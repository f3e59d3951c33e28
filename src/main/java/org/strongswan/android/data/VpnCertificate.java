/*
 * Holds a keystore resource id, a password and an alias, and carries them across Android Parcels.
 * writeToParcel and the private Parcel constructor must use the same field order: the int, then
 * the password, then the alias. CREATOR is how the platform rebuilds an instance.
 */
package org.strongswan.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VpnCertificate implements Parcelable {

    private int keystoreResId;
    private String password;
    private String alias;

    @Override
    public int describeContents() {
        return 0;
    }

    public VpnCertificate(int keystoreResId, String password, String alias) {
        this.keystoreResId = keystoreResId;
        this.password = password;
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public int getKeystoreResId() {
        return keystoreResId;
    }

    public String getPassword() {
        return password;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setKeystoreResId(int keystoreResId) {
        this.keystoreResId = keystoreResId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor, or the fields come
        // back shifted.
        parcel.writeInt(keystoreResId);
        parcel.writeString(password);
        parcel.writeString(alias);
    }

    private VpnCertificate(Parcel parcel) {
        keystoreResId = parcel.readInt();
        password = parcel.readString();
        alias = parcel.readString();
    }

    /**
     * Parcelable requires this public static CREATOR field to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<VpnCertificate> CREATOR = new Parcelable.Creator<VpnCertificate>() {

        @Override
        public VpnCertificate createFromParcel(Parcel parcel) {
            return new VpnCertificate(parcel);
        }

        @Override
        public VpnCertificate[] newArray(int i) {
            // Returns an array of nulls, sized for the platform to fill.
            return new VpnCertificate[i];
        }
    };
}
