/*
 * Builds JSON bodies for hosting and resolving cloud anchors, signs each request with an HMAC over
 * a string made of the method, the body MD5, selected headers and the URL, posts it with
 * HttpURLConnection, and maps the HTTP status to a numeric code in an HttpResponse. A caller
 * builds a body with getHostAnchorData or getResolveAnchorData, then passes it with a HeaderStruct
 * to the matching send method. Each send method must set Signature-Headers and every header it
 * names before signing, because getHeadersToSign reads them back from the connection. Code 2 means
 * success; negative codes mean failure.
 */
package com.lanlefen.service.network;

import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanlefen.service.common.util.LogUtils;

import app.shared.text.builder.StringFormatter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HttpHelper {
    public static final String ENCODING = "UTF-8";
    public static final String HMAC_SHA256 = "HmacSha256";
    public static final String REQUEST_ORIGIN = "Android";
    /**
     * Names here are skipped by getHeadersToSign even when listed in Signature-Headers, so they
     * add nothing to the signed string.
     */
    public static final Set<String> HEADER_WHITELIST = new HashSet<>(
            Arrays.asList("App-Key", "Request-Signature", "Content-MD5", "User-Agent"));

    /**
     * Result of a send call with code 2 for success; the code-only constructor leaves pose,
     * anchorId, mapId and mode null.
     */
    public static class HttpResponse {
        public float[] pose;      //resolve response
        public String anchorId;   // host response
        public String mapId;
        public int code;
        public String mode;     //"HOST" or "RESOLVE"

        public HttpResponse(String anchorId, String mapId, int code, String mode) {
            this.anchorId = anchorId;
            this.mapId = mapId;
            this.code = code;
            this.mode = mode;
        }

        /**
         * Copies the first 7 values, so pose must hold at least 7 or arraycopy throws.
         */
        public HttpResponse(float[] pose, int code, String mode) {
            this.pose = new float[7];
            System.arraycopy(pose, 0, this.pose, 0, 7);
            this.code = code;
            this.mode = mode;
        }

        public HttpResponse(int code) {
            this.code = code;
        }
    }

    /**
     * Per-app values sent with each request: appKey as App-Key, packageName as Package-Name,
     * apkSignature as Apk-Fingerprint; appSecret is only the HMAC key and is never sent as a
     * header.
     */
    public static class HeaderStruct {
        public String packageName;
        public String apkSignature;
        public String appKey;
        public String appSecret;

        public HeaderStruct(String packageName, String apkSignature, String appKey, String appSecret) {
            this.packageName = packageName;
            this.apkSignature = apkSignature;
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public HeaderStruct() {

        }
    }

    public static class ExtensionField {
        public double longitude;
        public double latitude;
        public String param1;
        public String param2;

        public ExtensionField(double longitude, double latitude, String param1, String param2) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.param1 = param1;
            this.param2 = param2;
        }

        public ExtensionField() {
            this.longitude = 0;
            this.latitude = 0;
            this.param1 = "";
            this.param2 = "";
        }
    }

    /**
     * Reads pose as tx,ty,tz then qx,qy,qz,qw at indices 3 to 6, so the caller must pass that
     * order, unlike the qw-first FeatureData layout read by getResolveAnchorData.
     */
    public static byte[] getHostAnchorData(boolean isLocalizeSuccess, String mapId, byte[] feature, float[] pose, ExtensionField field) {
        JSONObject anchorJSON = new JSONObject();
        anchorJSON.put("tx", pose[0]);
        anchorJSON.put("ty", pose[1]);
        anchorJSON.put("tz", pose[2]);
        anchorJSON.put("qx", pose[3]);
        anchorJSON.put("qy", pose[4]);
        anchorJSON.put("qz", pose[5]);
        anchorJSON.put("qw", pose[6]);
        JSONArray anchors = new JSONArray();
        anchors.add(anchorJSON);

        JSONObject slamMap = new JSONObject();
        // With localization true and mapId m1, slamMap carries mapId m1 and the action is
        // override; with false, mapId is omitted and the action is new.
        if (isLocalizeSuccess) {
            slamMap.put("mapId", mapId);
        }
        // Base64.DEFAULT inserts line breaks. bufferLength is the raw byte count,
        // not the encoded length.
        slamMap.put("buffer", Base64.encodeToString(feature, Base64.DEFAULT));
        slamMap.put("bufferLength", feature.length);
        slamMap.put("anchors",anchors);

        JSONObject json = new JSONObject();
        json.put("slamMap",slamMap);
        if (isLocalizeSuccess) {
            json.put("action", "override");
        } else {
            json.put("action", "new");
        }

        return json.toString().getBytes(Charset.forName(ENCODING));
    }

    /**
     * Nests the pose and image data under resolveData with action resolve; the pose is read as
     * [tx,ty,tz,qw,qx,qy,qz], so qw comes from index 3 and qx to qz from 4 to 6.
     */
    public static byte[] getResolveAnchorData(FeatureData feature, String anchorId) {
        JSONObject pose = new JSONObject();
        pose.put("tx", feature.pose[0]);
        pose.put("ty", feature.pose[1]);
        pose.put("tz", feature.pose[2]);
        pose.put("qx", feature.pose[4]);
        pose.put("qy", feature.pose[5]);
        pose.put("qz", feature.pose[6]);
        pose.put("qw", feature.pose[3]);

        JSONObject extractor = new JSONObject();
        extractor.put("cx", feature.cameraParam[0]);
        extractor.put("cy", feature.cameraParam[1]);
        extractor.put("fx", feature.cameraParam[2]);
        extractor.put("fy", feature.cameraParam[3]);
        extractor.put("width", feature.width);
        extractor.put("height", feature.height);
        extractor.put("buffer", Base64.encodeToString(feature.feature, Base64.DEFAULT));
        extractor.put("bufferLength", feature.feature.length);

        JSONObject content = new JSONObject();
        content.put("anchorId", anchorId);
        content.put("pose", pose);
        content.put("imageData", extractor);

        JSONObject json = new JSONObject();
        json.put("resolveData", content);
        json.put("action", "resolve");
        return json.toString().getBytes(Charset.forName(ENCODING));
    }

    /**
     * Any failure, including an unsupported encoding or a null secret, is rethrown as
     * RuntimeException. Base64.NO_WRAP output has no line break: a 32-byte HMAC gives 44
     * characters.
     */
    public static String generateSignature(String strToSign, String appSecret) {
        try {
            Mac hmac = Mac.getInstance(HMAC_SHA256);
            byte[] secrets = appSecret.getBytes(ENCODING);
            hmac.init(new SecretKeySpec(secrets, 0, secrets.length, HMAC_SHA256));
            byte[] signBytes = hmac.doFinal(strToSign.getBytes(ENCODING));
            return Base64.encodeToString(signBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Base64 of the 16-byte MD5, 24 characters; null for a null body, and an empty
     * string if MD5 is unavailable.
     */
    public static String getContentMD5(byte[] body) {
        if (body == null)
            return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(body);
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the header block of the signed string. getRequestProperties throws once the
     * connection is open, so this must run before getOutputStream.
     */
    public static String getHeadersToSign(HttpURLConnection conn) {
        TreeMap<String, List<String>> tmap = new TreeMap<>();
        // Signature-Headers must be set, or the lookup returns null and get(0) throws; the send
        // methods catch that and return -3.
        String customHeaders = conn.getRequestProperties().get("Signature-Headers").get(0);
        // Splits on commas without trimming, so a list like "A, B" yields a name with a leading
        // space.
        List<String> asList = Arrays.asList(customHeaders.split(","));
        for (String header : asList) {
            // The TreeMap sorts names and keeps one entry per name; a listed name that was never
            // set maps to null and fails at toString below.
            if (!HEADER_WHITELIST.contains(header))
                tmap.put(header, conn.getRequestProperties().get(header));
        }
        String headerStr = "";
        // Each entry becomes name:[values] plus a newline, the values in List.toString form; e.g.
        // Foo set to ABC gives Foo:[ABC].
        for (Map.Entry<String, List<String>> e : tmap.entrySet()) {
            headerStr = StringFormatter.startBuilder(headerStr).append(e.getKey().toString())
                    .append(":").append(e.getValue().toString()).append("\n").toString();
        }
        return headerStr;
    }

    /**
     * Joins POST, the body MD5 and the header block, each ending in a newline, then the URL; the
     * method is fixed as POST.
     */
    public static String getStringToSign(byte[] body, String url, HttpURLConnection conn) {
        String method = "POST\n";
        String strToSign = "";
        strToSign = StringFormatter.startBuilder(strToSign).append(method)
                .append(getContentMD5(body))
                .append("\n")
                .append(getHeadersToSign(conn))
                .append(url).toString();
        return strToSign;
    }

    /**
     * Posts a host body with 60-second connect and read timeouts, returning code 2 with the
     * server's anchorId and mapId, or a negative code.
     */
    public static HttpResponse sendHostAnchorRequest(byte[] requestData, HeaderStruct header) {
        try {
            URL url = new URL(HttpConfig.AR_CLOUD_URL + HttpConfig.HOST_ANCHOR_PATH);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(60 * 1000);
            conn.setConnectTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("App-Key", header.appKey);
            conn.setRequestProperty("Request-Timestamp", Long.toString(System.currentTimeMillis()));
            UUID uuid = UUID.randomUUID();
            conn.setRequestProperty("Request-Uuid", uuid.toString());
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            // Foo is the only name listed and is outside the whitelist, so Foo:[ABC] is the one
            // header line in the signed string.
            String customHeaders = "Foo";
            conn.setRequestProperty("Foo", "ABC");
            conn.setRequestProperty("Signature-Headers", customHeaders);
            // Signing must come after Foo and Signature-Headers are set and before connecting;
            // headers set afterwards, the signature included, are not signed.
            String signature = generateSignature(getStringToSign(requestData, HttpConfig.AR_CLOUD_URL + HttpConfig.HOST_ANCHOR_PATH, conn), header.appSecret);
            conn.setRequestProperty("Request-Signature", signature);
            conn.setRequestProperty("Content-MD5", getContentMD5(requestData));
            conn.setRequestProperty("Request-Origin", REQUEST_ORIGIN);
            conn.setRequestProperty("Package-Name", header.packageName);
            conn.setRequestProperty("Apk-Fingerprint", header.apkSignature);
            conn.setUseCaches(false);

            //发送POST请求
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // getOutputStream has already connected, after which setRequestProperty would throw,
            // so every header is set before it.
            wr.flush();
            wr.write(requestData);

            // getResponseCode completes the exchange; 400 maps to -5, 401 to -2, 429 to -4, and
            // 500 or any other status to -1.
            int responseCode = conn.getResponseCode();
            switch (responseCode) {
                case 201:
                    LogUtils.LOGW("receive responce code: success");
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    // Only the first line is read, so the JSON reply must arrive on one line; a
                    // missing or unparsable line ends in the catch with -3.
                    String line = rd.readLine();
                    JSONObject jsonObject = JSONObject.parseObject(line);
                    String mapId = jsonObject.getString("mapId");
                    String anchorId = jsonObject.getString("anchorId");
                    return new HttpResponse(anchorId, mapId, 2, "HOST");
                case 400:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-5);
                case 401:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-2);
                case 429:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-4);
                case 500:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-1);
                default:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-1);
            }
        } catch (Exception e) {
            // Any exception, from a bad URL, a timeout, an I/O error or a malformed reply, gives
            // -3.
            LogUtils.LOGE("Error: serivice unavaliable");
            e.printStackTrace();
            return new HttpResponse(-3);
        }
    }

    /**
     * Same flow as sendHostAnchorRequest but with 10-second timeouts and its own status mapping;
     * success returns the resolved pose with code 2.
     */
    public static HttpResponse sendResolveAnchorRequest(byte[] requestData, HeaderStruct header) {
        try {
            URL url = new URL(HttpConfig.AR_CLOUD_URL + HttpConfig.RESOLVE_ANCHOR_PATH);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("App-Key", header.appKey);
            conn.setRequestProperty("Request-Timestamp", Long.toString(System.currentTimeMillis()));
            UUID uuid = UUID.randomUUID();
            conn.setRequestProperty("Request-Uuid", uuid.toString());
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            // App-Key is whitelisted, so the header block is empty and the signed string is just
            // POST, the MD5 and the resolver URL.
            String customHeaders = "App-Key";
            conn.setRequestProperty("Signature-Headers", customHeaders);
            String signature = generateSignature(getStringToSign(requestData, HttpConfig.AR_CLOUD_URL + HttpConfig.RESOLVE_ANCHOR_PATH, conn), header.appSecret);
            conn.setRequestProperty("Request-Signature", signature);
            conn.setRequestProperty("Content-MD5", getContentMD5(requestData));
            conn.setRequestProperty("Request-Origin", REQUEST_ORIGIN);
            conn.setRequestProperty("Package-Name", header.packageName);
            conn.setRequestProperty("Apk-Fingerprint", header.apkSignature);
            conn.setUseCaches(false);

            //发送POST请求
            OutputStream os = conn.getOutputStream();
            os.flush();
            os.write(requestData);

            BufferedReader rd;
            // On 200 the reply pose is stored as tx,ty,tz,qx,qy,qz,qw, not the qw-first order of
            // the request; a missing key yields a null Double whose unboxing throws, giving -3.
            int responseCode = conn.getResponseCode();
            switch (responseCode) {
                case 200:
                    LogUtils.LOGW("receive responce code: success");
                    rd = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = rd.readLine();
                    JSONObject jsonObject = JSONObject.parseObject(line);
                    float[] pose = new float[7];
                    pose[0] = jsonObject.getDouble("tx").floatValue();
                    pose[1] = jsonObject.getDouble("ty").floatValue();
                    pose[2] = jsonObject.getDouble("tz").floatValue();
                    pose[3] = jsonObject.getDouble("qx").floatValue();
                    pose[4] = jsonObject.getDouble("qy").floatValue();
                    pose[5] = jsonObject.getDouble("qz").floatValue();
                    pose[6] = jsonObject.getDouble("qw").floatValue();
                    return new HttpResponse(pose, 2, "RESOLVE");
                case 400:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    rd = new BufferedReader(
                            new InputStreamReader(conn.getErrorStream(), "UTF-8"));
                    String errorLine = rd.readLine();
                    JSONObject errorJson = JSONObject.parseObject(errorLine);
                    // The 400 body is read from the error stream; a null error type makes the
                    // string switch below throw, which the catch turns into -3.
                    String errorType = errorJson.getJSONObject("error").getString("type");
                    // Known types map to -6, -8 and -9; any other type falls through to -1.
                    switch (errorType) {
                        case "ARCLOUD_ANCHOR_ID_NOT_FOUND":
                            return new HttpResponse(-6);
                        case "ARCLOUD_SDK_TOO_OLD":
                            return new HttpResponse(-8);
                        case "ARCLOUD_SDK_TOO_NEW":
                            return new HttpResponse(-9);
                    }
                    return new HttpResponse(-1);
                case 401:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-2);
                case 429:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-4);
                case 500:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    // Unlike the host call, 500 gives -7 here; 401 and 429 give the same -2 and -4
                    // as there.
                    return new HttpResponse(-7);
                default:
                    LogUtils.LOGW("receive responce code" + responseCode);
                    return new HttpResponse(-1);
            }
        } catch (Exception e) {
            LogUtils.LOGE("Error: serivice unavaliable");
            e.printStackTrace();
            return new HttpResponse(-3);
        }
    }

    /**
     * Writes data to path/name_<millis>, the timestamp keeping successive saves apart; I/O errors
     * such as a missing directory are printed and dropped.
     */
    public static void saveDataToFile(String path, String name, byte[] data) {
        try {
            File file = new File(path + "/" + name + "_" + Long.toString(System.currentTimeMillis()));
            // FileOutputStream would create the file anyway and truncates any existing one, so
            // this check only pre-creates it.
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(data);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to path/localmapname.map; the fixed name means each save replaces the previous map of
     * that name, and I/O errors are printed and dropped.
     */
    public static void saveMapToFile(String path, String localmapname, byte[] data) {
        try {
            File file = new File(path + "/" + localmapname + ".map");
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(data);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
