// Stand-in for Umeng share's ShareAction (com.umeng.socialize), written from this app's callers:
// open() hands the text and the image URL to Android's share chooser. Which app the user then
// picks, and how the share ends there, is not reported back; the listener hears only of an error
// when no app can take the share.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.DeviceConfig;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = {};
    private String text = "";
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
        DeviceConfig.context = activity.getApplicationContext();
    }

    /** The chooser offers every app that takes a share; the first platform names it to the listener. */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, media == null ? text : text + "\n" + media.getUrl());
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(displayList.length > 0 ? displayList[0] : null, new ActivityNotFoundException("no app takes a share"));
            }
            return;
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
