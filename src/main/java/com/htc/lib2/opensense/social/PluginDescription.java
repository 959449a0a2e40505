/*
 * A Parcelable record of a plugin's type, name and account authenticator description. Its identity
 * depends on type alone.
 */
package com.htc.lib2.opensense.social;

import android.accounts.AuthenticatorDescription;
import android.os.Parcel;
import android.os.Parcelable;

public class PluginDescription implements Parcelable {
    private final AuthenticatorDescription authenticator;
    private final String name;
    private final String type;

    /**
     * Reads the fields in the order writeToParcel writes them: type, name, then authenticator.
     * Changing one side without the other misaligns the stream.
     */
    PluginDescription(Parcel parcel) {
        this.type = parcel.readString();
        this.name = parcel.readString();
        this.authenticator = ((AuthenticatorDescription) parcel
                .readParcelable(AuthenticatorDescription.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only type is compared, so two descriptions with the same type but different names or
     * authenticators are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PluginDescription)) {
            return false;
        }
        return ((PluginDescription) obj).type.equals(this.type);
    }
    
    @Override
    public int hashCode() {
      return this.type.hashCode();
    }
    
    @Override
    public String toString() {
      return "PluginDescription {type=" + this.type + "}";
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.type);
      parcel.writeString(this.name);
      parcel.writeParcelable(this.authenticator, flags);
    }

/**
 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
 */
public static final Parcelable.Creator<PluginDescription> CREATOR = new PluginDescriptionCreator();
}
