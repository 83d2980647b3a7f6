/*
 * Carries the fields of a bind QR code, which travel as URL query parameters. formatToQR appends
 * clientId, appid, apppkg, hostName, uniqeId and a fixed from=1 to a base URL. parseFromQR reads
 * the same five names back and ignores from, and the Gson annotations serialise the fields under
 * these same keys.
 */
package com.iflytek.tvgamesdk.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HostQREntity implements Serializable {
    @SerializedName("appid")
    @Expose
    public String appid = "";

    @SerializedName("apppkg")
    @Expose
    public String apppkg = "";

    @SerializedName("hostName")
    @Expose
    public String hostName = "";

    @SerializedName("clientId")
    @Expose
    public String clientId = "";

    @SerializedName("uniqeId")
    @Expose
    public String uniqeId = "";

    /**
     * Uri.getQueryParameter returns null for an absent parameter, so a missing key leaves that
     * field null rather than the empty default.
     */
    public static HostQREntity parseFromQR(String url) {
        Uri uri = Uri.parse(url);
        String clientIdTxt = uri.getQueryParameter("clientId");
        String appid = uri.getQueryParameter("appid");
        String apppkg = uri.getQueryParameter("apppkg");
        String hostName = uri.getQueryParameter("hostName");
        String uniqeId = uri.getQueryParameter("uniqeId");
        return new HostQREntity(appid, apppkg, hostName, clientIdTxt, uniqeId);
    }

    /**
     * appendQueryParameter encodes each value and adds it after any query already on urlHost; a
     * base with no query yields base?clientId=..&appid=..&apppkg=..&hostName=..&uniqeId=..&from=1.
     */
    public static String formatToQR(String urlHost, HostQREntity qrInfo) {
        Uri.Builder builder = Uri.parse(urlHost).buildUpon();
        // String.valueOf turns a null clientId into the literal text null.
        builder.appendQueryParameter("clientId", String.valueOf(qrInfo.clientId));
        builder.appendQueryParameter("appid", qrInfo.appid);
        builder.appendQueryParameter("apppkg", qrInfo.apppkg);
        builder.appendQueryParameter("hostName", qrInfo.hostName);
        builder.appendQueryParameter("uniqeId", qrInfo.uniqeId);
        builder.appendQueryParameter("from", "1");
        return builder.toString();
    }

    public HostQREntity() {
    }

    /**
     * clientId is the fourth argument and the unique id the fifth, the order parseFromQR and
     * HostStatus use.
     */
    public HostQREntity(String appid, String apppkg, String hostName, String clientId, String unireId) {
        this.appid = appid;
        this.apppkg = apppkg;
        this.hostName = hostName;
        this.clientId = clientId;
        this.uniqeId = unireId;
    }

    @Override
    public String toString() {
        return "HostQREntity{" +
                "appid='" + appid + '\'' +
                ", apppkg='" + apppkg + '\'' +
                ", hostName='" + hostName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", uniqeId='" + uniqeId + '\'' +
                '}';
    }
}
