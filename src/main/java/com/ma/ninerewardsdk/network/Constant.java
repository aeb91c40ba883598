/*
 * Shared network constants: the server base address, relative endpoint paths and storage key
 * names. The base address can be overridden through the ns.base.url system property.
 */
package com.ma.ninerewardsdk.network;

public class Constant {

    public static String OAIDVALUE = "";
    public static String BASE_URL = System.getProperty("ns.base.url", "https://statistics.rewardsdk.example/ad-sdk/");
    public static final String INITAD = "api/adUser";//注册
    public static final String SP_ADBEAN = "ns_ad_bean";
    public static final String SP_DEVICEID = "sp_device_id";
    public static final String SP_APPID = "ns_appId";
    public static final String SP_VIDEONAME="ns_video_name";
}
