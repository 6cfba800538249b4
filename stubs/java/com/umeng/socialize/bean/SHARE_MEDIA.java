// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean), written from this app's
// callers: the platforms a share may offer.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
