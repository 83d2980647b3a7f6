/*
 * Static entry point that a game uses to drive voice control. init or initIPTV builds one
 * GameVoiceController, keeps it in a static field and hands it one shared callback, so init must
 * run before any other call. Events coming back through that callback go to whichever voice, pad
 * and UI handlers the game registered. The built-in tip manager also gets UI events while the
 * default-UI flag is on. Game-phase calls (rob turn, user turn, game finish) pass card state to
 * the controller; the other methods show or hide built-in tips, read connection status and control
 * recording.
 */
package com.iflytek.tvgamesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.app.GlobalContext;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.common.RunConfig;
import com.iflytek.tvgamesdk.compoent.GameVoiceController;
import com.iflytek.tvgamesdk.compoent.agent.IAgentEventCallBack;
import com.iflytek.tvgamesdk.model.DPadEvent;
import com.iflytek.tvgamesdk.model.UIEvent;
import com.iflytek.tvgamesdk.widget.GuideManager;
import com.iflytek.tvgamesdk.widget.WinTipManager;
import com.iflytek.voicegamelib.model.VoiceCard;
import com.iflytek.voicegamelib.model.VoiceEvent;
import com.iflytek.voicegamelib.voice.IRecordWrapper;

import java.util.Collections;
import java.util.List;

/**
 * 接入对外的统一接口
 */
public class GameVoiceAssistant {

    /**
     * Decides whether defaultEventHandler gets UI events: useDefaultUI sets it from its argument,
     * useDefaultAlertUi forces it true and setShowDefaultAlertUi sets it directly.
     */
    private static boolean useDefaultUi = false;

    /**
     * Created only in initBase, so it is null until init or initIPTV runs; the forwarding methods
     * below use it without a null check.
     */
    private static GameVoiceController gameVoiceController;

    /**
     * Each handler field holds one handler: registering again replaces the previous one,
     * registering null turns that event type off, and release clears all four.
     */
    private static IUIEventHandler uiEventHandler;

    private static IPadEventHandler padEventHandler;

    private static IVoiceEventHandler eventHandler;

    /**
     * Filled with the controller's tip manager by useDefaultUI or useDefaultAlertUi, so the
     * built-in UI reacts to the same UI events as the game's own handler.
     */
    private static IUIEventHandler defaultEventHandler;

    /**
     * Passed through switchGame to the controller; the no-argument user-turn overloads further
     * down are the ones for Dezhou.
     */
    public enum  GameType{
        Doudizhu,
        Dezhou
    }

    /**
     * The one callback handed to the controller at init; it only logs and forwards, so an event
     * whose handler is null is dropped.
     */
    private static IAgentEventCallBack eventCallBack = new IAgentEventCallBack() {
        @Override
        public void onVoiceEvent(VoiceEvent voiceEvent) {
            Logger.log2File("GameVoiceAssistant").d("回调 语音事件 voiceEvent= " + voiceEvent);
            if(eventHandler != null){
                eventHandler.onVoiceEvent(voiceEvent);
            }
        }

        @Override
        public void onUiEvent(UIEvent uiEvent, Object... params) {
            Logger.log2File("GameVoiceAssistant").d("回调 UI事件 uiEvent= " + uiEvent + "  params= " + params);
            // The built-in UI handles the event first, then the game's handler, and both run when
            // both are set.
            if(defaultEventHandler != null && useDefaultUi){
                defaultEventHandler.onUiEvent(uiEvent,params);
            }

            if(uiEventHandler != null){
                uiEventHandler.onUiEvent(uiEvent,params);
            }
        }

        @Override
        public void onPadEvent(DPadEvent padEvent) {
            Logger.log2File("GameVoiceAssistant").d("回调 键盘事件 padEvent= " + padEvent);
            if(padEventHandler != null){
                padEventHandler.onPadEvent(padEvent);
            }
        }
    };


    /**
     * 接入SDK，一般在{@link android.app.Application}的 onCreate方法中执行
     * @param ctx 必须是Application的 Context
     * @param gameName 用于BI统计关联,与开放平台申请的服务类型一致
     */
    public static void init(Context ctx, String gameName){
        // initBase must come first because it creates gameVoiceController, which the next lines
        // use.
        initBase(ctx, gameName);
        Logger.log2File("GameVoiceAssistant").d("init 初始化 version = " + GameVoiceConstant.SDK_VERSION + " gameName = " + gameName);
        gameVoiceController.init(eventCallBack);
    }


    /**
     * 初始化SDK，用于IPTV的方案
     * @param ctx 必须是Application的 Context
     * @param gameName 用于配置开放平台的服务
     */
    public static void initIPTV(Context ctx, String gameName){
        // The suffix marks the IPTV path, for example "Doudizhu" becomes "Doudizhu(IPTV游戏)" before
        // it reaches RunConfig and the controller.
        initBase(ctx, gameName + "(IPTV游戏)");
        Logger.log2File("GameVoiceAssistant").d("init IPTV 初始化 version = " + GameVoiceConstant.SDK_VERSION + " gameName = " + gameName);
        gameVoiceController.initIPTV(eventCallBack);
    }

    /**
     * Shared by both init paths: sets the global context and config, then creates a new
     * controller; a second call replaces the stored controller reference.
     */
    private static void initBase(Context ctx, String gameName){
        GlobalContext.setAppInstance(ctx);
        RunConfig.init(gameName, ctx);
        gameVoiceController = new GameVoiceController(ctx,gameName);
    }

    /**
     * 切换游戏类型
     */
    public static void switchGame(GameType type){
        Logger.log2File("GameVoiceAssistant").d("switchGame type =" + type);
        gameVoiceController.switchGame(type);
    }

    /**
     * 释放各类资源，用于最后退出应用的时候使用， 不建议执行
     */
    public static void release(){
        Logger.log2File("GameVoiceAssistant").d("release释放资源");
        // Handlers are cleared before the controller is released, so callbacks that arrive during
        // or after release reach no handler; gameVoiceController itself keeps its reference.
        padEventHandler  = null;
        eventHandler = null;
        uiEventHandler = null;
        defaultEventHandler = null;
        gameVoiceController.release();
    }

    public static void registerVoiceEventHandler(IVoiceEventHandler handler){
        Logger.log2File("GameVoiceAssistant").d("注册 命令回调");
        eventHandler = handler;
    }

    public static void registerPadEventHandler(IPadEventHandler handler){
        Logger.log2File("GameVoiceAssistant").d("注册 键盘回调");
        padEventHandler = handler;
    }

    public static void registerUIEventHandler(IUIEventHandler handler){
        Logger.log2File("GameVoiceAssistant").d("注册 自定义界面回调");
        uiEventHandler = handler;
    }

    /**
     *  使用 SDK内置的PopupWindow，将其挂到一个透明度为100%的View容器view中。
     *  一般由背景View来挂载，在整个Activity中最顶层，不会被覆盖
     */
    public static void useDefaultUI(View rootView, boolean mUseDefaultUi) {
        Logger.log2File("GameVoiceAssistant").d("使用SDK内置UI rootView = " + rootView);
        // The tip manager is read only after the controller has been given the root view; per the
        // note on useDefaultAlertUi, it is null before that.
        gameVoiceController.useDefaultUI(rootView);
        useDefaultUi = mUseDefaultUi;
        defaultEventHandler = gameVoiceController.getWinTipMgr();
    }

    /**
     *  使用 SDK内置的AlertDialog。
     *  注意 调用此方法前,先调用useDefaultUI(View rootView,boolean useDefaultUi)，否则获取的对象为null
     */
    public static void useDefaultAlertUi(){
        gameVoiceController.useDefaultAlertView();
        // Unlike useDefaultUI, this always turns on forwarding to the built-in UI.
        useDefaultUi = true;
        defaultEventHandler = gameVoiceController.getWinTipMgr();
    }

    /**
     * 是否显示默认的自定义界面，默认false
     */
    public static void setShowDefaultAlertUi(boolean mUseDefaultUi){
        // Only changes the flag; forwarding still needs defaultEventHandler, which only
        // useDefaultUI or useDefaultAlertUi set.
        useDefaultUi = mUseDefaultUi;
    }





    /**
     * 语音支持抢地主
     */
    public static void onEnterRobTurn(){
        Logger.log2File("GameVoiceAssistant").d("进入 抢地主");
        gameVoiceController.onEnterRobTurn();
    }

    /**
     * 离开抢地主
     */
    public static void onLeaveRobTurn(List<VoiceCard> myAllCards){
        Logger.log2File("GameVoiceAssistant").d("离开 抢地主 myAllCards = " + myAllCards);
        gameVoiceController.onLeaveRobTurn(myAllCards);
    }


    /**
     * 进入出牌阶段
     * 当用户出牌阶段结束调用 {@link #onLeaveUserTurn(List)}
     *
     * @param playerPostion 进入出牌阶段，原来首家抢到地主，玩家的位置
     * @param lastOutCards 进入出牌阶段，上一家出的牌
     * @param myAllCards 进入出牌阶段，自己所有的牌
     * @param playTime 进入出牌阶段，出牌时间，，，单位：秒
     */
    public static void onEnterUserTurn(PlayerPostion playerPostion,
                                       List<VoiceCard> lastOutCards,
                                       List<VoiceCard> myAllCards,
                                       int playTime){


        Logger.log2File("GameVoiceAssistant").d("进入 用户出牌\n" +
                "playerPostion = " + playerPostion + "\n" +
                "lastOut=" + lastOutCards + "\n" +
                "MyAll=" + myAllCards + "\n" +
                "playTime=" + playTime);

        // The arguments go through unchanged; this method does no null or range check.
        gameVoiceController.onEnterUserTurn(playerPostion, lastOutCards,myAllCards,playTime);

    }


    /** 离开用户出牌阶段
     * @param myAllCards 当用户第一次出牌或者跟牌完成时，要重新计算手中的牌
     */
    public static void onLeaveUserTurn(List<VoiceCard> myAllCards){
        Logger.log2File("GameVoiceAssistant").d("离开 用户出牌\n" +
                "MyAll = " + myAllCards);
        gameVoiceController.onLeaveUserTurn(myAllCards);
    }

    // 德州专用的无参数版本
    public static void onEnterUserTurn(){
        Logger.log2File("GameVoiceAssistant").d("进入 用户出牌 德州");
        // Dezhou has no seat or card lists, so this passes a null position, empty lists and a
        // fixed 30 for playTime, which is in seconds.
        gameVoiceController.onEnterUserTurn(null,Collections.EMPTY_LIST,Collections.EMPTY_LIST,30);
    }

    // 德州专用的无参数版本
    public static void onLeaveUserTurn() {
        Logger.log2File("GameVoiceAssistant").d("离开 用户出牌 德州");
        // Passes an empty hand, because Dezhou reports no cards.
        gameVoiceController.onLeaveUserTurn(Collections.EMPTY_LIST);
    }




    /**
     * @description 一轮游戏结束
     */
    public static void onGameFinish(){
        Logger.log2File("GameVoiceAssistant").d("当前轮游戏结束");
        gameVoiceController.onGameFinish();
    }




    /**
     * 捕获按键输入
     */
    public static boolean onKeyDown(int code, KeyEvent event) {
        // True only when the controller used the key, in which case the game should skip its own
        // handling; only used keys are logged.
        boolean  bHandle = gameVoiceController.onKeyDown(code, event);
        if (bHandle) {
            Logger.log2File("GameVoiceAssistant").d("处理按键onKeyDown code =" + code);
            return true;
        }
        return false;
    }

    /**
     * 捕获按键输入
     */
    public static boolean onKeyUp(int code, KeyEvent event) {
        boolean  bHandle = gameVoiceController.onKeyUp(code, event);
        if (bHandle) {
            Logger.log2File("GameVoiceAssistant").d("处理按键onKeyUp code =" + code);
            return true;
        }
        return false;
    }


    /**
     *  显示新手引导
     */
    public static PopupWindow showGuide(Activity activity,boolean force){
        Logger.log2File("GameVoiceAssistant").d("调用新手引导 force = " + force);
        // Goes through the GuideManager singleton instead of the controller and returns whatever
        // popup that call gives.
        return GuideManager.getInstance().startGuild(activity, force);
    }



    /**
     *  显示二维码
     */
    public static void showQRDialog(int showSec){

        // This and the tip methods below do nothing when getWinTipMgr returns null, for example
        // when the default UI was never attached.
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("显示二维码 show=" + showSec);
            winTipMgr.showGlobalQr(showSec);
        }
    }


    /**
     * Gives the shared controller to outside code; it is null before init.
     */
    public static GameVoiceController getGameVoiceController() {
        return gameVoiceController;
    }


    /**
     *  显示全局命令列表
     *
     * @param showSec 显示时长
     */
    public static void showHelpDialog(int showSec){
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("显示帮助 show=" + showSec);
            winTipMgr.showHelp(showSec);
        }
    }


    /**
     *  显示左下角二维码
     */
    public static void showLeftBottomQRView(){
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("显示左下二维码" );
            winTipMgr.showLeftQr();
        }
    }


    /**
     *  隐藏左下角二维码
     */
    public static void hideLeftBottomQRView(){
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("隐藏左下二维码" );
            winTipMgr.hideLeftQr();
        }
    }


    /**
     *  显示右侧二维码
     */
    public static void showRightCenterQRView(){
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("显示右侧二维码" );
            winTipMgr.showRightQr();
        }
    }


    /**
     *  隐藏右侧二维码
     */
    public static void hideRightCenterQRView(){
        WinTipManager winTipMgr = gameVoiceController.getWinTipMgr();
        if(winTipMgr != null){
            Logger.log2File("GameVoiceAssistant").d("隐藏右侧二维码" );
            winTipMgr.hideRightQr();
        }
    }


    public static String getWeixinQRText(){
        // Reads host status on each call; the QR text comes from getHostStatus without a null
        // check.
        String result = gameVoiceController.getHostStatus().getWeixinBindQRText();
        Logger.log2File("GameVoiceAssistant").d("getWeixinText:" + result);
        return result;
    }

    public static String getDownloadAndBindQRText(){
        String result = gameVoiceController.getHostStatus().getDownloadBindQRText();
        Logger.log2File("GameVoiceAssistant").d("getDownloadAndBindQRText:" + result);
        return result;
    }

    public static boolean isWeixinConnected(){
        boolean result = gameVoiceController.getHostStatus().isWeixinConnected();
        Logger.log2File("GameVoiceAssistant").d("-->IsWeixinConnected=" + result);
        return result;
    }

    public static boolean isAppConnected(){
        // App connection here means the host's agent connection status.
        boolean result = gameVoiceController.getHostStatus().isAgentConnected();
        Logger.log2File("GameVoiceAssistant").d("-->isAppConnected =" + result);
        return result;
    }


    /**
     * 用于商量模式，开启录音
     */
    public static void startRecord(){
        Logger.log2File("GameVoiceAssistant").d("开启录音");
        // Recording for discussion mode is started and stopped by the controller; these calls only
        // log and forward.
        gameVoiceController.startRecord();
    }

    /**
     * @description 用于商量模式，结束录音
     */
    public static void stopRecord(){
        Logger.log2File("GameVoiceAssistant").d("结束录音");
        gameVoiceController.stopRecord();
    }



    /**
     * @description 设置外部录音器
     */
    public static void setRecorderWrapper(IRecordWrapper wrapper){
        Logger.log2File("GameVoiceAssistant").d("设置外部录音器 =" + wrapper);
        // Hands an outside recorder to the controller.
        gameVoiceController.setRecorderWrapper(wrapper);
    }


    /**
     * Seat relative to the first player, given to onEnterUserTurn together with the card lists;
     * the Dezhou overload passes null instead.
     */
    public enum PlayerPostion{
        BeforeLoad,//在首家(早于首家)
        Load,//首家
        AfterLoad//末家(晚于首家)
    }

}
