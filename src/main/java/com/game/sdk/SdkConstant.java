package com.game.sdk;

public class SdkConstant {
    /** The device's OAID once the MSA service has answered; "" until then. */
    public static String OAIDVALUE = "";

    /** Public half of the key the channel id is encrypted with when the package is built for a channel. */
    public static final String RSA_PUBLIC_KEY_AGENTID = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDWQPA5dfDBAFL8QgsW1+tl1QWlLHIaaIXDoUdYRt0ibH9zyqd3KLjvBxKx9zt2IWj4mC8csVV3r5twpKhv/8b7+6pHXRTEoSJRPoOoaIamUOrh1zZUtQVuwcCYbqdzh43PicXtUH5ECn+4iXP3EbboC95a0e2ME2OgyYoMIS6U+QIDAQAB";
}
