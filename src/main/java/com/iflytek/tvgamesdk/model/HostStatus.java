/*
 * Holds the TV host's game state and identity. The annotated non-transient fields are the
 * serialised part, and transient fields keep local state such as cards, connection flags, QR URLs
 * and round timing. onStatusChange drives the session id, round counter and round duration. The
 * push login result supplies the push id and the QR base URLs used to build bind QR text, and
 * getVoiceExParam packs the state for voice requests.
 */
package com.iflytek.tvgamesdk.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.tvgamesdk.common.CommonConfig;
import com.iflytek.tvgamesdk.model.Push.TVLoginResult;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegamelib.model.VoiceCard;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class HostStatus implements Serializable {
    /**
     * Local status codes; the value sent in VoiceExParam is mapped separately by getStatusStr.
     */
    public static final int Status_WAIT = 0;    // 未就绪，等待游戏开始
    public static final int Status_ROB = 1;     // 抢地主
    public static final int Status_PLAY = 2;    // 打牌
    public static final int Status_OVER = 3;    // 比赛结束

    @SerializedName("status")
    @Expose
    private int hostStatus = Status_WAIT;

    @SerializedName("appid")
    @Expose
    private String appid = "";

    @SerializedName("appsecret")
    @Expose
    private String appsecret = "";

    @SerializedName("apppkg")
    @Expose
    private String apppkg = "";

    @SerializedName("hostName")
    @Expose
    private String hostName = "";

    @SerializedName("hostPushId")
    @Expose
    private String hostPushId = "";

    @SerializedName("mscExtraInfo")
    @Expose
    private String mscExtraInfo = "";

    /**
     * Null until the first Status_ROB change creates a session id.
     */
    @SerializedName("gameSessionId")
    @Expose
    private String gameSessionId;

    @SerializedName("gameRound")
    @Expose
    private int gameRound = 0;

    /**
     * Duration in seconds of the last play round, measured from startTimeLabel.
     */
    @SerializedName("lastGameRoundTime")
    @Expose
    private int lastGameRoundTime = 0;

    @SerializedName("gameType")
    @Expose
    private String gameType;

    // 下面以下字段在PUSH消息中无效
    private transient String uuid = "";

    // 我的手牌
    private transient List<VoiceCard> allMyCards;
    private transient List<VoiceCard> lastOutCards;

    /**
     * Connection flags are switched by the push agent's handlers and are never serialised.
     */
    private transient boolean bWeixinConnected;
    private transient boolean bAgentConnected;

    private transient String weinQrUrl = "";
    private transient String appDownloadQRUrl = "";
    /**
     * Epoch seconds at which the current play round began.
     */
    private transient long startTimeLabel;
    /**
     * Records that a voice event occurred in this round, so that the next WAIT measures the round
     * time.
     */
    private transient boolean bHasVoiceEvent;

    public List<VoiceCard> getAllMyCards() {
        return allMyCards;
    }

    public void setAllMyCards(List<VoiceCard> allMyCards) {
        this.allMyCards = allMyCards;
    }

    public List<VoiceCard> getLastOutCards() {
        return lastOutCards;
    }

    public void setLastOutCards(List<VoiceCard> lastOutCards) {
        this.lastOutCards = lastOutCards;
    }

    /**
     * appid and secret come from manifest meta-data; uuid is filled only when a device id exists,
     * otherwise getUuid fills it later.
     */
    public HostStatus(Context context, String hostName) {
        this.appid = ResourceUtil.getMetaValue("GAMEVOICE_APPID");
        this.appsecret = ResourceUtil.getMetaValue("GAMEVOICE_SECRET");
        this.apppkg = context.getPackageName();
        this.hostName = hostName;

        if (StringUtil.isNotBlank(PhoneUtil.getDeviceUniqueId())) {
            // A device id D1 with appid A gives the uuid D1A.
            this.uuid = PhoneUtil.getDeviceUniqueId() + this.appid;
        }
    }


    @Override
    public String toString() {
        return "HostStatus{" +
                "hostStatus=" + hostStatus +
                ", hostName='" + hostName + '\'' +
                '}';
    }

    public boolean isMyTurn() {
        return isMyTurn(getHostStatus());
    }

    public boolean isGameOver() {
        return isGameOver(getHostStatus());
    }

    public static boolean isMyTurn(int status) {
        return status == HostStatus.Status_PLAY || status == HostStatus.Status_ROB;
    }

    /**
     * Resolved lazily: the in-memory value, else the persisted push_uuid, else a dashless random
     * UUID with appid appended, saved so it stays stable across restarts.
     */
    public String getUuid() {
        if (StringUtil.isNotBlank(uuid)) {
            return this.uuid;
        }

        this.uuid = CommonConfig.getCommon().getConfigValue("push_uuid");
        if (StringUtil.isBlank(this.uuid)) {
            this.uuid = UUID.randomUUID().toString().replace("-", "");
            this.uuid += this.appid;
            CommonConfig.getCommon().saveConfigValue("push_uuid", this.uuid);
        }

        return this.uuid;
    }

    public static boolean isGameOver(int status) {
        return status == HostStatus.Status_OVER;
    }

    /**
     * cardInfo is dereferenced, so it must be non-null; mscExtraInfo is refreshed on every status
     * change.
     */
    public void onStatusChange(int status, VoiceExParam.CardInfo cardInfo) {
        this.hostStatus = status;
        this.mscExtraInfo = cardInfo.getHexTxt();

        switch (hostStatus) {
            case Status_WAIT:
                // A WAIT after a round with a voice event stores the elapsed time: a start of 1000
                // s and a current 1045 s give 45. Without one, the previous value is kept.
                if (bHasVoiceEvent) {
                    long dt = System.currentTimeMillis() / 1000;
                    lastGameRoundTime = (int) (dt - startTimeLabel);
                }
                bHasVoiceEvent = false;
                break;
            case Status_ROB:
                // Rob starts a new session with counters reset and a fresh session id.
                gameRound = 0;
                lastGameRoundTime = 0;
                gameSessionId = UUID.randomUUID().toString();
                break;
            case Status_PLAY:
                // Each play increments the round, so a rob followed by two plays gives round 2.
                gameRound++;
                bHasVoiceEvent = false;
                lastGameRoundTime = 0;
                startTimeLabel = System.currentTimeMillis() / 1000;
                break;
            case Status_OVER:
                // Over marks the round as -1 until the next rob resets it.
                gameRound = -1;
                lastGameRoundTime = 0;
                break;
        }
    }

    /**
     * Must be called during a play round for the following WAIT to record a duration.
     */
    public void hasVoiceEvent() {
        bHasVoiceEvent = true;
    }

    public void setPushServcieLoginResult(TVLoginResult loginResult) {
        if (loginResult != null) {
            weinQrUrl = StringUtil.defaultString(loginResult.wechatQrcodeUrl);
            appDownloadQRUrl = StringUtil.defaultString(loginResult.downloadQrcodeUrl);
            // The push client id becomes hostPushId, which goes into voice params and both QR
            // texts.
            this.hostPushId = loginResult.loginInfo.clientId;
        }
    }

    public String getAppid() {
        return appid;
    }

    public String getAppSecret() {
        return this.appsecret;
    }

    public String getApppkg() {
        return this.apppkg;
    }

    public String getHostName() {
        return this.hostName;
    }

    public int getHostStatus() {
        return this.hostStatus;
    }

    public VoiceExParam getVoiceExParam() {
        return new VoiceExParam(
                appid,
                apppkg,
                hostPushId,
                mscExtraInfo,
                getStatusStr(),
                gameSessionId,
                gameType,
                gameRound,
                lastGameRoundTime);
    }

    /**
     * Identical to getVoiceExParam except that the push id is fixed to 0.
     */
    public VoiceExParam getVoiceExParamForMic() {
        return new VoiceExParam(
                appid,
                apppkg,
                "0",
                mscExtraInfo,
                getStatusStr(),
                gameSessionId,
                gameType,
                gameRound,
                lastGameRoundTime);
    }

    @NonNull
    private String getStatusStr() {
        String ret;
        // Play maps to 2, wait to 1, and rob, over and any unknown value to 0.
        switch (hostStatus) {
            case Status_PLAY:
                ret = "2";
                break;
            case Status_ROB:
                ret = "0";
                break;
            case Status_WAIT:
                ret = "1";
                break;
            default:
            case Status_OVER:
                ret = "0";
                break;
        }
        return ret;
    }

    public boolean isAgentConnected() {
        return this.bAgentConnected;
    }

    public void setAgentConnected(boolean b) {
        this.bAgentConnected = b;
    }

    public boolean isWeixinConnected() {
        return this.bWeixinConnected;
    }

    public void setWeixinConnected(boolean bWeixinConnected) {
        this.bWeixinConnected = bWeixinConnected;
    }

    /**
     * The base URL comes from the login result, so it is empty until setPushServcieLoginResult has
     * run.
     */
    public String getWeixinBindQRText() {
        HostQREntity qr = new HostQREntity(appid, apppkg, hostName, hostPushId, this.getUuid());
        return HostQREntity.formatToQR(this.weinQrUrl, qr);
    }

    public String getDownloadBindQRText() {
        HostQREntity qr = new HostQREntity(appid, apppkg, hostName, hostPushId, this.getUuid());
        return HostQREntity.formatToQR(this.appDownloadQRUrl, qr);
    }

    public String getHostPushId() {
        return hostPushId;
    }

    public void release() {
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }
}
