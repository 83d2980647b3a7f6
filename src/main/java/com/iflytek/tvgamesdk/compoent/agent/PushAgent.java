/*
 * Bridges the game's turn lifecycle to a push-server connection and turns the server's messages
 * into voice, pad and UI callbacks. init stores the shared HostStatus and initialises the
 * PushService singleton. It resolves a push IP if none is cached and then connects; on connect it
 * logs in. Every game hook updates the host's card fields and uploads a HostStatus snapshot as a
 * type-12 message. Incoming messages are dispatched by numeric type to login, voice, Weixin,
 * agent-action and client-count handling, and the agent and Weixin connection flags kept on
 * HostStatus are cleared on disconnect and set again as traffic arrives.
 */
package com.iflytek.tvgamesdk.compoent.agent;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.common.PushIPAnalyser;
import com.iflytek.tvgamesdk.common.PushServiceConfig;
import com.iflytek.tvgamesdk.compoent.VolumeSimulateHelper;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;
import com.iflytek.tvgamesdk.model.DPadEvent;
import com.iflytek.tvgamesdk.model.HostStatus;
import com.iflytek.tvgamesdk.model.Push.TVLogin;
import com.iflytek.tvgamesdk.model.Push.TVLoginResult;
import com.iflytek.tvgamesdk.model.Push.Weixin2TV;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.tvgamesdk.model.UIEvent;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegamelib.model.VoiceCard;
import com.iflytek.voicegamelib.model.VoiceEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAgent implements IAgentProxy {
    private static final String LOG_NAME = "PushAgent";
    /**
     * One Gson instance serves both the login payload and the parsing of inbound message bodies.
     */
    private final Gson gson = new Gson();
    private IAgentEventCallBack eventCallBack;
    /**
     * Shared status object assigned in init; every upload and handler dereferences it, so init
     * must run before any other method.
     */
    private HostStatus hostStatus;

    @Override
    public void init(Context context, HostStatus hostStatus) {
        this.hostStatus = hostStatus;
        PushService.getInstance().init(hostStatus.getAppid(), hostStatus.getAppSecret());
        // The host is resolved only when no push IP is cached, and resolution reports back through
        // the listener, so connectPushHost runs from inside the callback rather than straight
        // after this call.
        if (PushServiceConfig.getPushIP().isEmpty()) {
            PushIPAnalyser.analyseHost("game.voicegame.example", new PushIPAnalyser.PushIPAnalyserListener() {
                @Override
                public void onComplete(String ip) {
                    PushServiceConfig.setPushIP(ip);
                    connectPushHost();
                }

                @Override
                public void onError() {
                    // If resolution fails, a fixed fallback address is stored in the config and
                    // the connect goes ahead with it.
                    PushServiceConfig.setPushIP("203.0.113.10");
                    connectPushHost();
                }
            });
        } else {
            connectPushHost();
        }
    }

    @Override
    public void setEventCallBack(IAgentEventCallBack callBack) {
        this.eventCallBack = callBack;
    }

    @Override
    public void release() {
        // Only the push connection is closed; hostStatus and the callback stay assigned.
        PushService.getInstance().disconnect();
    }

    @Override
    public void onGameStart(String homeUuid) {
    }

    @Override
    public void onEnterRobTurn() {
        // Entering the rob turn clears both card lists on the shared HostStatus before the
        // snapshot is uploaded.
        setHostCards(null, null);
        uploadHostStatus();
    }

    @Override
    public void onLeaveRobTurn(List<VoiceCard> cardList) {
        setHostCards(null, cardList);
        uploadHostStatus();
    }

    @Override
    public void onEnterUserTurn(List<VoiceCard> lastOutCards, List<VoiceCard> cardList, int playTime) {
        // The user turn is the only hook that stores the previous play's cards alongside the hand.
        setHostCards(lastOutCards, cardList);
        uploadHostStatus();
    }

    @Override
    public void onLeaveUserTurn(List<VoiceCard> cardList) {
        setHostCards(null, cardList);
        uploadHostStatus();
    }

    @Override
    public void onGameFinish() {
        // Finishing the game uploads without touching the card fields, so the lists from the last
        // turn hook remain on HostStatus.
        uploadHostStatus();
    }

    @Override
    public void updateGameState() {
        uploadHostStatus();
    }

    private void connectPushHost() {
        // The port comes from config, and each callback method only forwards to the matching
        // private handler.
        PushService.getInstance().connect(PushServiceConfig.getPushIP(), PushServiceConfig.getPushPort(), new PushService.IPushCallBack() {
            @Override
            public void onConnect() {
                onPushConnect();
            }

            @Override
            public void onDisconnect() {
                onPushDisconnect();
            }

            @Override
            public void onRecvMsg(PushMessage msg) {
                onRecvPushMsg(msg);
            }
        });
    }

    private void uploadHostStatus() {
        // The snapshot is built from the device IMEI and the shared status, then sent with message
        // type 12.
        TV2AgentEvent tv2AgentEvent = TV2AgentEvent.create(PhoneUtil.getIMEI(), hostStatus);
        PushMessage msg = new PushMessage(12, tv2AgentEvent.formatToPushMsg());
        PushService.getInstance().sendMsg(msg);
    }

    private void setHostCards(List<VoiceCard> lastOutCards, List<VoiceCard> myCardList) {
        this.hostStatus.setLastOutCards(lastOutCards);
        this.hostStatus.setAllMyCards(myCardList);
    }

    private void onPushConnect() {
        // The login payload carries the persisted uuid from HostStatus.getUuid, the app key and
        // the package name, serialised to JSON and sent as type 1.
        TVLogin tvLogin = new TVLogin(hostStatus.getUuid(), PushServiceConfig.getAppKey(), hostStatus.getApppkg());
        PushMessage loginMsg = new PushMessage(1, gson.toJson(tvLogin));
        PushService.getInstance().sendMsg(loginMsg);
    }

    private void onPushDisconnect() {
        // Both flags are cleared so that the connect UI events can fire again once traffic resumes
        // after a reconnect.
        hostStatus.setWeixinConnected(false);
        hostStatus.setAgentConnected(false);
    }

    private void onRecvPushMsg(PushMessage s2cMessage) {
        // Dispatch is by message type; any type other than 1, 12, 13, 14 and 15 is ignored.
        switch (s2cMessage.getType()) {
            case 1:
                // The type-1 reply carries the QR URLs and push client id; they are stored before
                // the UI is asked to generate the QR code, because the QR text is built from them.
                TVLoginResult loginResult = gson.fromJson(s2cMessage.getMessage(), TVLoginResult.class);
                if (loginResult != null) {
                    hostStatus.setPushServcieLoginResult(loginResult);
                    uploadHostStatus();
                    if (eventCallBack != null) {
                        eventCallBack.onUiEvent(UIEvent.UI_QRCODE_GEN);
                    }
                }
                break;
            case 12:
                VoiceEvent voiceEvent = gson.fromJson(s2cMessage.getMessage(), VoiceEvent.class);
                if (voiceEvent != null) {
                    // The recognize text is set to the whole raw JSON body of the message.
                    voiceEvent.setRecognizeText(s2cMessage.getMessage());
                }
                Logger.log2File(LOG_NAME).d("语音返回结果解析结果：" + voiceEvent);
                if (voiceEvent != null && eventCallBack != null) {
                    eventCallBack.onVoiceEvent(voiceEvent);
                    eventCallBack.onUiEvent(UIEvent.UI_RECOGNIZE_DONE);

                    // Only the first Weixin-originated voice event flips the flag and fires the
                    // connect event; later ones find the flag already true.
                    if (voiceEvent.isWeixinMsg() && !hostStatus.isWeixinConnected()) {
                        hostStatus.setWeixinConnected(true);
                        eventCallBack.onUiEvent(UIEvent.UI_AGENT_CONNECT);
                    }
                }
                break;
            case 13:
                Weixin2TV weixin2TV = gson.fromJson(s2cMessage.getMessage(), Weixin2TV.class);
                if (weixin2TV != null) {
                    // The connect event fires here while the flag is false, but the flag itself is
                    // only set inside onWeinxinMsg, by bindOk or a control ACTION_ONLINE.
                    if (!hostStatus.isWeixinConnected()) {
                        eventCallBack.onUiEvent(UIEvent.UI_AGENT_CONNECT);
                    }
                    onWeinxinMsg(weixin2TV);
                }
                break;
            case 14:
                // A body that fails to parse yields null and is dropped.
                Agent2TVEvent agent2TVEvent = Agent2TVEvent.parseFromPushMsg(s2cMessage.getMessage());
                if (agent2TVEvent != null) {
                    onRecvAgentEvent(agent2TVEvent);
                }
                break;
            case 15:
                try {
                    JSONObject js = new JSONObject(s2cMessage.getMessage());
                    // The body is JSON with a count of remaining clients; a count of 0 clears the
                    // agent flag. The disconnect UI event is sent with any count, so a count of 2
                    // still raises UI_AGENT_DISCONNECT with 2.
                    int clientCount = js.getInt("count");
                    if (clientCount == 0) {
                        hostStatus.setAgentConnected(false);
                    }
                    if (eventCallBack != null) {
                        eventCallBack.onUiEvent(UIEvent.UI_AGENT_DISCONNECT, clientCount);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing count ends up here, and only the stack trace is
                    // printed.
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onRecvAgentEvent(final Agent2TVEvent event) {
        // Dispatch is on the action string; unrecognised actions are ignored.
        switch (event.agentAction) {
            case "ACTION_CONFIRM":
                eventCallBack.onVoiceEvent(VoiceEvent.Builder.newSubmitEvent());
                break;
            case "ACTION_CANCEL":
                eventCallBack.onVoiceEvent(VoiceEvent.Builder.newCancelEvent());
                break;
            case "ACTION_ONLINE":
                // The status is uploaded before the flag and UI update, so a newly online agent
                // receives the current state.
                uploadHostStatus();
                hostStatus.setAgentConnected(true);
                eventCallBack.onUiEvent(UIEvent.UI_AGENT_CONNECT);
                break;
            case "ACTION_PASS":
                eventCallBack.onVoiceEvent(VoiceEvent.Builder.newPassEvent());
                break;
            case "ACTION_ERROR":
                // Error actions forward the voice event carried inside the message as it is.
                eventCallBack.onVoiceEvent(event.voiceEvent);
                break;
            case "ACTION_RECORD_START":
                // The agent path stops the simulated volume and sends its own levels through
                // ACTION_RECORD_VOLUME, while the Weixin path in onWeixinControl starts the
                // simulation instead.
                VolumeSimulateHelper.stop();
                eventCallBack.onUiEvent(UIEvent.UI_RECORD_START);
                break;
            case "ACTION_RECORD_STOP":
                eventCallBack.onUiEvent(UIEvent.UI_RECORD_END);
                break;
            case "ACTION_RECORD_CANCEL":
                eventCallBack.onUiEvent(UIEvent.UI_RECOGNIZE_DONE);
                break;
            case "ACTION_RECORD_VOLUME":
                eventCallBack.onUiEvent(UIEvent.UI_RECORD_VOLUME, event.recordVolume);
                break;
            case "DPAD_CENTER":
            case "DPAD_UP":
            case "DPAD_LEFT":
            case "DPAD_DOWN":
            case "DPAD_RIGHT":
            case "DPAD_BACK":
            case "DPAD_VOLUP":
            case "DPAD_VOLDOWN":
            case "DPAD_MENU":
                // The action string is passed to DPadEvent.valueOf as a constant name, so each
                // listed case relies on a matching DPadEvent name.
                DPadEvent padEvent = DPadEvent.valueOf(event.agentAction);
                if (eventCallBack != null && padEvent != null) {
                    eventCallBack.onPadEvent(padEvent);
                }
                break;
        }
    }

    private void onWeinxinMsg(final Weixin2TV weixinMsg) {
        // Dispatch is on the Weixin message type; other types are ignored.
        switch (weixinMsg.type) {
            case "bindOk":
                // bindOk sets the flag and fires the connect event only once, while the link is
                // not already marked connected.
                if (!hostStatus.isWeixinConnected()) {
                    hostStatus.setWeixinConnected(true);
                    if (eventCallBack != null) {
                        eventCallBack.onUiEvent(UIEvent.UI_AGENT_CONNECT);
                    }
                }
                break;
            case "control":
                if (weixinMsg.data != null && eventCallBack != null) {
                    onWeixinControl(weixinMsg.data);
                }
                break;
            case "error":
                if (weixinMsg.data != null && eventCallBack != null) {
                    eventCallBack.onUiEvent(UIEvent.UI_RECOGNIZE_DONE);
                    // The warning carries the error description plus a text label holding the
                    // error code.
                    eventCallBack.onUiEvent(UIEvent.UI_WARNING, weixinMsg.data.errorDesc, "错误码：" + weixinMsg.data.errorCode);

                    // Error code 30007 drops the Weixin link; if no agent is connected either, the
                    // disconnect is shown and the QR code is shown again so a client can bind.
                    if (StringUtil.equals(weixinMsg.data.errorCode, "30007")) {
                        hostStatus.setWeixinConnected(false);

                        if (!hostStatus.isAgentConnected()) {
                            eventCallBack.onUiEvent(UIEvent.UI_AGENT_DISCONNECT, 0);
                            eventCallBack.onUiEvent(UIEvent.UI_QRCODE_GEN);
                        }
                    }
                }
                break;
            case "msg":
                if (weixinMsg.data != null && eventCallBack != null) {
                    eventCallBack.onUiEvent(UIEvent.UI_RECOGNIZE_DONE);
                    eventCallBack.onUiEvent(UIEvent.UI_WARNING, weixinMsg.data.msgContent);
                }
                break;
        }
    }

    private void onWeixinControl(Weixin2TV.WeixinMsg weixinCmd) {
        // Handles only five control types; any other control value does nothing.
        switch (weixinCmd.controlType) {
            case "ACTION_ONLINE":
                // The status is uploaded first, as in the agent path, but the flag and UI event
                // change only when Weixin is not yet marked connected.
                uploadHostStatus();
                if (!hostStatus.isWeixinConnected()) {
                    hostStatus.setWeixinConnected(true);
                    eventCallBack.onUiEvent(UIEvent.UI_AGENT_CONNECT);
                }
                break;
            case "ACTION_CONFIRM":
                eventCallBack.onVoiceEvent(VoiceEvent.Builder.newSubmitEvent());
                break;
            case "ACTION_PASS":
                eventCallBack.onVoiceEvent(VoiceEvent.Builder.newPassEvent());
                break;
            case "ACTION_RECORD_START":
                eventCallBack.onUiEvent(UIEvent.UI_RECORD_START);
                // The simulated volume starts after the record-start UI event and is stopped
                // before the record-end event.
                VolumeSimulateHelper.start();
                break;
            case "ACTION_RECORD_STOP":
                VolumeSimulateHelper.stop();
                eventCallBack.onUiEvent(UIEvent.UI_RECORD_END);
                break;
        }
    }
}
