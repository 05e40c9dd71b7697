/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: only the
 * members that the login, share and pay code call. The WeChat app behind it is StandInWeChat.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
