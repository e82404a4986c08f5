// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): see
// openapi/WBAPIFactory.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
}
