// Stand-in for the image pipeline's request builder, written for this app from how its code calls
// it; it fetches nothing. See README.md.
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Builds an image request for a URI or for a resource of the app. */
public final class b_2 {
    private final Uri uri;
    private final int resId;

    private b_2(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resId) {
        return new b_2(null, resId);
    }

    public Request a() {
        return new Request(uri, resId);
    }

    /** An image to show: a URI, or else a resource id. */
    public static final class Request {
        public final Uri uri;
        public final int resId;

        Request(Uri uri, int resId) {
            this.uri = uri;
            this.resId = resId;
        }
    }
}
