// A plain stand-in for Google Play services' App Indexing Action, which no registry here serves.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String text;

    private Action(String text) {
        this.text = text;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type + " \"" + name + "\" " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return text;
    }
}
