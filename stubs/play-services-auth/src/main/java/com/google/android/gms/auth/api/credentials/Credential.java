// Stand-in for Credential (com.google.android.gms:play-services-auth, the Credentials API), because
// play-services-auth is not served here. Only what the app reads from a picker result: EXTRA_KEY, id and name.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";
    private final String id;
    private final String name;

    private Credential(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override public Credential createFromParcel(Parcel in) { return new Credential(in.readString(), in.readString()); }

        @Override public Credential[] newArray(int size) { return new Credential[size]; }
    };
}
