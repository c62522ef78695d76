/*
 * Supplies the anchor service base URL, which the arcloud.url system property overrides, and the
 * paths HttpHelper appends with no separator, so the base must end in a slash.
 */
package com.lanlefen.service.network;

public class HttpConfig {
    // http post ar-cloud service url
    public static final String AR_CLOUD_URL = System.getProperty("arcloud.url", "https://arcloud.example/api/ar-services/anchor/v1/");
    public static final String HOST_ANCHOR_PATH = "anchors";
    public static final String RESOLVE_ANCHOR_PATH = "anchors/resolver";
}
