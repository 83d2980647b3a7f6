/*
 * Base for per-platform behaviour, keyed by an integer platform type. The constructor stores the
 * type and looks up its class name in platformsMap; getInstance then loads that class by
 * reflection through its (int) constructor, so each mapped class needs a public constructor taking
 * the type. Many hooks such as login, logout and exit are empty here for subclasses to fill in.
 * pay takes a screenshot and, after a delay, asks makePayment for a BasePay and forwards the
 * payment data to it.
 */
package com.lanveria.entity.platform;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import com.lanveria.entity.common.utils.DelayTask;
import com.lanveria.entity.common.utils.ScreenShotUtils;
import com.lanveria.entity.payment.BasePay;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**调用底层平台方法的基类，作用主要在于概括所有平台针对与具体平台方法的所有功能
 * 1主干平台2移动平台3海尔平台4当贝平台5小聪平台6海信平台
 *
 */

public class BasePlatform {
	/**
	 * 平台类型与平台类名的映射
	 */
	public static Map<Integer,String> platformsMap;
	/**
	 * 得到当前本地支付对象
	 */
	public BasePay localPayment;
	static{
		// Filled once when the class loads; a type not in the map gives a null class name in init.
		platformsMap=new HashMap<Integer,String>();
		platformsMap.put(1, "com.lanveria.entity.platform.TrunkPlatform");
		platformsMap.put(3, "com.lanveria.entity.platform.HaiErPlatform");
		platformsMap.put(4, "com.lanveria.entity.platform.DangBeiNoPayPlatform");
		platformsMap.put(5, "com.lanveria.entity.platform.XiaoCongPlatform");
		platformsMap.put(6, "com.lanveria.entity.platform.HaiXinPlatform");
		platformsMap.put(2, "com.lanveria.entity.platform.MobilePlatform");
	}
	/**
	 * Starts false and is only read here through isIsinitSuccess; subclasses may set it.
	 */
	protected boolean isinitSuccess=false;
	/**
	 * 构造方法，初始化当前的平台类型
	 * 平台类型对应的类名见static中的platformsMap
	 * @param currentType
	 */
	public BasePlatform(int currentType){
		init(currentType);
	}
	private int currentPlatformtype;
	private String currentPlatformtypeName;
	public boolean isIsinitSuccess() {
		return isinitSuccess;
	}
	/**
	 * Each call builds a new object whose own constructor runs init again with the same type; if
	 * the named class cannot be found, lacks a public (int) constructor or throws, the error is
	 * printed and null is returned.
	 */
	public BasePlatform getInstance(){
		Class[] argtype=new Class[1];
		argtype[0]=int.class;
		try {
			Class<?> classType=Class.forName(currentPlatformtypeName);
			Constructor<?>  constructor=classType.getConstructor(argtype);
			return (BasePlatform) constructor.newInstance(currentPlatformtype);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean unicomIsExtended(){
		return true;
	}
	public void  showSprite(){}
	public void hideSprite(){}
	/**
	 * 用于用户功能模组业务内容层板块初始化操作
	 */
	public void init(){};
	/**
	 * 用于在用户登录的受显示登录界面
	 */
	public void login(){};
	/**
	 * 用于用户注册业务功能模块
	 */
	public void regist(){};
	/**
	 * 用于用户切换账号操作
	 */
	public void switchLogin(){};
	/**
	 * 检查用户登录情况
	 */
	public void checkLogin(){};
	/**
	 * 登录后回调后处理
	 */
	public void loginCallBack(int requestCode, int resultCode, Intent data){};
	/**
	 * 是否支持音乐
	 */
	public boolean isSupportMusic(){
		return false;
	};
	public void moreGame(){};
	/**
	 * 主要用于支付板块逻辑处理调用
	 * @param payData
	 */   
	public void pay(final String payData){
		//截屏
		ConstantValue.isPayOrNot=true;
		ScreenShotUtils.screenShot(AppActivity.mActivity.mGLView);
		
		// The payment object is created in the DelayTask callback after a delay of 300, so pay
		// returns before any payment starts; onStart and onFail do nothing.
		DelayTask delayTask = new DelayTask();
		delayTask.delayToStart(300, new DelayTask.OnTimeListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// localPayment is replaced on each pay call, and its pay is called at once, so a
				// platform using pay must return a non-null BasePay from makePayment.
				localPayment=makePayment();
				localPayment.pay(payData);
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
		
	};
	/**
	 * Base version returns null; platforms that take payments override it.
	 */
	public BasePay makePayment(){
		return null;
	}
	
	/**
	 * 用于activity的destory生命周期调用释放资源调用
	 */
	public void destroy(){};
	/**
	 * 用于用户登出方法调用
	 */
	public void logout(){};
	/**
	 * 用于退出游戏功能
	 */
	public void exit(){};	
	
	public void pause(){};

	/**
	 * Called only from the constructor; currentPlatformtypeName stays null for a type absent from
	 * platformsMap.
	 */
	private void init(int currentType) {
		this.currentPlatformtype = currentType;
		this.currentPlatformtypeName = platformsMap.get(currentType);
	}
	public boolean isAppOnForeground() {

		ActivityManager activityManager = (ActivityManager) AppActivity.mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = AppActivity.mActivity.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	
	}
	/**
	 * Separate from isAppOnForeground: this holds only what setIsAppForeGround last stored, false
	 * by default.
	 */
	protected boolean isAppForeground;
	public boolean getIsAppForeGround() {
		
		return isAppForeground;
	}
	public void setIsAppForeGround(boolean isAppForeGround) {
		isAppForeground=isAppForeGround;
	}

	public boolean isSupportShortCut() {
		return true;
	}
}
