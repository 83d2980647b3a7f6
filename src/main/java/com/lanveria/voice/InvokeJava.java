/*
 * Receives JSON command strings from Lua and turns each one into a call on the static
 * GameVoiceAssistant API. dispatchLuaCall parses the text and reads the integer "cmd" field. It
 * then routes the command to one handler per VoiceCmd code, and those handlers read card lists,
 * seat and time fields from the same JSONObject, decoding card arrays into VoiceCard lists with
 * Gson. The shared GameVoiceCtr holds the current game type: switchGame writes it, and the two
 * user-turn handlers read it to choose between the Doudizhu form with arguments and the
 * argument-free Dezhou form. A turn command that arrives while the stored type is neither game
 * does nothing.
 */
package com.lanveria.voice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant.GameType;
import com.iflytek.tvgamesdk.sdk.GameVoiceAssistant.PlayerPostion;
import com.iflytek.voicegamelib.model.VoiceCard;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理lua调用java层函数
 * 
 * */
public class InvokeJava {

	// 传入参数都是一个json： cmd表示具体的执行函数
	
	private GameVoiceCtr mGameVoiceCtr = null;
	
	/**
	 * Keeps the controller whose current game type the turn handlers read and switchGame updates.
	 */
	public InvokeJava(GameVoiceCtr gameVoiceCtr){
		mGameVoiceCtr = gameVoiceCtr;
	}

    /**
     * Every command returns null, so the only effect is the call made on GameVoiceAssistant. A
     * missing or non-numeric "cmd" reads as 0, and 0 or any code outside 1 to 6 falls through to
     * default and does nothing.
     */
    public String dispatchLuaCall(String json) {
    	
    	int cmd = 0;
    	JSONObject jsonObject = null;
        try {
        	jsonObject = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        //获取命令字段
        cmd = jsonObject.optInt("cmd", 0);
       
        switch (cmd) {
        //进入抢庄
        case VoiceCmd.EnterRobTurn:{
        	
        	this.onEnterRobTurn(cmd, jsonObject);
        }
        break;
        
        //离开抢庄
        case VoiceCmd.LeaveRobTurn:{
        	
        	this.onLeaveRobTurn(cmd, jsonObject);
        }
        break;
        
        //进入出牌
        case VoiceCmd.EnterUserTurn:{

        	this.onEnterUserTurn(cmd, jsonObject);
        }
        break;
        
        //离开出牌
        case VoiceCmd.LeaveUserTurn:{

        	this.onLeaveUserTurn(cmd, jsonObject);
        }
        break;
        
        //游戏结束
        case VoiceCmd.GameFinish:{

        	this.onGameFinish(cmd, jsonObject);
        }
        break;
        
        //切换游戏
        case VoiceCmd.SwitchGame:{

        	this.switchGame(cmd, jsonObject);
        }
        break;   
        default:
        break;
        }
        return null;
    }
    
    /**
     * Codes the Lua side puts in the "cmd" field; the switch in dispatchLuaCall matches them by
     * value.
     */
    private class VoiceCmd{
    	
    	public static final int  EnterRobTurn = 1;				//进入抢庄回合
    	public static final int  LeaveRobTurn = 2;				//离开抢庄回合
    	public static final int  EnterUserTurn = 3;				//进入出牌回合
    	public static final int  LeaveUserTurn = 4;				//离开出牌回合
    	public static final int  GameFinish = 5;				//游戏结束
    	public static final int  SwitchGame = 6;				//切换游戏
    }
    
    /*
     * 进入抢庄回合
     * */
    private void onEnterRobTurn(int cmd, JSONObject jsonObject){
    	
    	GameVoiceAssistant.onEnterRobTurn();
    }
    
    /*
     * 离开抢庄回合
     * */
    private void onLeaveRobTurn(int cmd, JSONObject jsonObject){
    	
        // Gson needs the TypeToken to keep the VoiceCard element type at runtime. For a List type
        // Gson builds an ArrayList, which the ArrayList assignment below relies on.
        Gson gson = new Gson();
        Type type = new TypeToken<List<VoiceCard>>(){}.getType(); 	//  获取arraylist 类型
        
    	//获取我的剩余牌
    	String myAllCardsStr = jsonObject.optString("myAllCards");

    	//我的所有卡牌
    	ArrayList<VoiceCard> myAllCards = gson.fromJson(myAllCardsStr, type);

    	GameVoiceAssistant.onLeaveRobTurn(myAllCards); 	
    }
    
    /*
     * 进入出牌回合
     * */
    private void onEnterUserTurn(int cmd, JSONObject jsonObject){
    	
    	// The same command carries different payloads per game, so the stored type decides which
    	// overload runs; any other type leaves the turn unhandled.
    	GameType currentGameType = mGameVoiceCtr.getCurrentGameType();
    	
    	if(currentGameType == GameType.Doudizhu){
    		
            Gson gson = new Gson();
            Type type = new TypeToken<List<VoiceCard>>(){}.getType(); 	//  获取arraylist 类型
            
        	//获取剩余牌
        	String myAllCardsStr = jsonObject.optString("myAllCards");
        	
        	//上家出的牌
        	String lastOutCardsStr = jsonObject.optString("lastOutCards");
    	
        	//转成对象
        	ArrayList<VoiceCard> myAllCards = gson.fromJson(myAllCardsStr, type);
        	ArrayList<VoiceCard> lastOutCards = gson.fromJson(lastOutCardsStr, type);
    	
        	//玩家位置
        	int playerPostion = jsonObject.optInt("playerPostion");
        	PlayerPostion postion = PlayerPostion.Load;
        	
            //游戏等待时间
            int playTime = jsonObject.optInt("playTime");

        	//设置位置信息
        	switch (playerPostion) {
        	case 1:
        		postion  = PlayerPostion.Load;
        		break;
        	case 2:
        		postion  = PlayerPostion.BeforeLoad;
        		break;
        	case 3:
        		postion = PlayerPostion.AfterLoad;
        		break;
        	default:
        		break;
        	}
       	
        	// The argument order differs from the order the JSON is read in: seat, previous
        	// player's cards, own cards, then time.
        	GameVoiceAssistant.onEnterUserTurn(postion, lastOutCards, myAllCards, playTime); 	
    	}else if(currentGameType == GameType.Dezhou){
    		
    		GameVoiceAssistant.onEnterUserTurn();
    	}

    }
    
    /*
     * 离开出牌回合
     * */
    private void onLeaveUserTurn(int cmd, JSONObject jsonObject){
    	// Uses the same branching on the stored game type as onEnterUserTurn, with only the
    	// own-card list sent for Doudizhu.
    	GameType currentGameType = mGameVoiceCtr.getCurrentGameType();
    	
    	if(currentGameType == GameType.Doudizhu){
    		
            Gson gson = new Gson();
            Type type = new TypeToken<List<VoiceCard>>(){}.getType(); 	//  获取arraylist 类型
            
        	//获取我的剩余牌
        	String myAllCardsStr = jsonObject.optString("myAllCards");

        	//我的所有卡牌
        	ArrayList<VoiceCard> myAllCards = gson.fromJson(myAllCardsStr, type);
        	GameVoiceAssistant.onLeaveUserTurn(myAllCards); 	
    	}else if(currentGameType == GameType.Dezhou){
    		
    		//onEnterUserTurn与onLeaveUserTurn成对调用
    		GameVoiceAssistant.onEnterUserTurn(); 	
    		GameVoiceAssistant.onLeaveUserTurn();
    	}
 
    }
    
    /*
     * 游戏结束
     * */
    private void onGameFinish(int cmd, JSONObject jsonObject){

    	GameVoiceAssistant.onGameFinish();
    	
    }
    
    /*
     * 切换游戏
     * */
    private void switchGame(int cmd, JSONObject jsonObject){
    	
    	// -1 is the fallback for a missing or non-numeric id and matches neither branch, so
    	// nothing changes.
    	int gameId = jsonObject.optInt("gameId", -1);
    	
    	// The assistant is switched first and the controller's type updated after, so later turn
    	// commands take the branch for the new game; ids other than 203 and 204 change neither.
    	if( gameId == 203 ){
    		GameVoiceAssistant.switchGame(GameType.Doudizhu);
    		mGameVoiceCtr.setCurrentGameType(GameType.Doudizhu);
    	}else if(gameId == 204){
    		GameVoiceAssistant.switchGame(GameType.Dezhou);
    		mGameVoiceCtr.setCurrentGameType(GameType.Dezhou);
    	}
    	
    }
    

}
