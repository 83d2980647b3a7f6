/*
 * Platform for type 4 in BasePlatform's map, offering guest logins. login clears the current scene
 * and, after a delay, starts a guest login chosen by ConstantValue.currentLogin. makePayment
 * returns a plain BasePay whose pay returns false.
 */
package com.lanveria.entity.platform;

import com.lanveria.entity.common.utils.DelayTask;
import com.lanveria.entity.login.GuestLogin;
import com.lanveria.entity.login.NewGuestLogin;
import com.lanveria.entity.payment.BasePay;
import com.lanveria.scmj.constant.ConstantValue;

public class DangBeiNoPayPlatform extends BasePlatform{

	public DangBeiNoPayPlatform(int currentType) {
		super(currentType);
	}
	@Override
	public void init() {
	};
	/**
	 * 用于用户登录
	 */
	@Override
	public void login() {
		ConstantValue.scene=null;
		DelayTask delayTask = new DelayTask();
		// The login runs in the DelayTask callback after a delay of 300, so login returns before
		// any request is sent; onStart and onFail do nothing.
		delayTask.delayToStart(300, new DelayTask.OnTimeListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// 35 and -1 start their own login, under the "loginPlatform" event key; any other
				// value prints a message and falls back to the guest login.
				if (ConstantValue.currentLogin == ConstantValue.GUESTLOGIN) {
					new GuestLogin().login("loginPlatform");
				} else if (ConstantValue.currentLogin == -1) {
					new NewGuestLogin().login("loginPlatform");
				} else {
					System.out.println("登录出错，默认游客登录");
					new GuestLogin().login("loginPlatform");
				}
			}
			
			@Override
			public void onFail() {
				
			}
		});
	};
	@Override
	public BasePay makePayment(){
		int currentPay=ConstantValue.currentPay;
		// No methods are overridden, so pay on this object returns false and getPayByPaymentId
		// returns null.
		return new BasePay(){};
	}
}
