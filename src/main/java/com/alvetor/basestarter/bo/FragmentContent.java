/*
 * Describes one screen for the fragment stack: a fragment class name, a title, optional arguments
 * and whether that title should be shown. Every constructor builds the fragment at once through
 * Fragment.instantiate with the application context, and getFragment rebuilds it after the field
 * has been set to null. Only the name, title, arguments and flag go through a Parcel, written and
 * read in the same order. The fragment itself is recreated when unparceling.
 */
package com.alvetor.basestarter.bo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.alvetor.basestarter.BaseApp;

public class FragmentContent implements android.os.Parcelable {
    public boolean isScreenNameEnabled = false;
    public String fragment_class_name;
    public String screen_name;
    public Bundle params;
    public Fragment fragment;

    /**
     * Without a title, the class name doubles as screen_name, but isScreenNameEnabled stays false
     * so it is not shown.
     */
    public FragmentContent(String _fragment_class_name) {
        this.fragment_class_name = _fragment_class_name;
        this.screen_name = _fragment_class_name;
        this.params = null;
        this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);
    }

    public FragmentContent(String _fragment_class_name, String _screen_name) {
        this.fragment_class_name = _fragment_class_name;
        this.screen_name = _screen_name;
        this.params = null;
        this.isScreenNameEnabled = true;
        this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);
    }

    public FragmentContent(String _fragment_class_name, Bundle _params) {
        this.fragment_class_name = _fragment_class_name;
        this.screen_name = _fragment_class_name;
        this.params = _params;
        this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);
    }

    public FragmentContent(String _fragment_class_name, String _screen_name, Bundle _params) {
        this.fragment_class_name = _fragment_class_name;
        this.screen_name = _screen_name;
        this.params = _params;
        this.isScreenNameEnabled = true;
        this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every later field.
     */
    public FragmentContent(Parcel in) {
        this.fragment_class_name = in.readString();
        this.screen_name = in.readString();
        params = in.readBundle();
        isScreenNameEnabled = in.readInt() == 1;
        this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);

    }

    /**
     * Two entries match when both the class name and the title are equal ignoring case; arguments
     * and fragment instances are not compared.
     */
    public boolean equals(FragmentContent fragmentContent) {
        return fragment_class_name.equalsIgnoreCase(fragmentContent.fragment_class_name) && screen_name.equalsIgnoreCase(fragmentContent.screen_name);
    }

    /**
     * Recreates the fragment from the stored class name and arguments, so a fresh instance is
     * returned when the field was cleared.
     */
    public Fragment getFragment() {
        if (fragment == null) {
            this.fragment = Fragment.instantiate(BaseApp.getContext(), fragment_class_name, params);
        }
        return fragment;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FragmentContent createFromParcel(Parcel in) {
            return new FragmentContent(in);
        }

        public FragmentContent[] newArray(int size) {
            return new FragmentContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fragment_class_name);
        out.writeString(screen_name);
        out.writeBundle(params);
        // The boolean is written as 1 or 0 and read back by comparing with 1.
        out.writeInt(isScreenNameEnabled?1:0);

    }
}
