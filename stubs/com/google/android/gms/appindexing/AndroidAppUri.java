// A plain stand-in for Google Play services' AndroidAppUri, which no registry here serves: it parses
// android-app://PACKAGE/SCHEME/HOST/PATH?QUERY.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri {

    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        if (!"android-app".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new IllegalArgumentException("Not an android-app URI: " + uri);
        }
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }

    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Uri.Builder deepLink = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) {
            deepLink.authority(segments.get(1));
        }
        for (String segment : segments.subList(Math.min(2, segments.size()), segments.size())) {
            deepLink.appendPath(segment);
        }
        return deepLink.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }
}
