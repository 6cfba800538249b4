// Stand-in for Umeng share's UMImage (com.umeng.socialize.media), written from this app's callers:
// an image, given by its URL, to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
