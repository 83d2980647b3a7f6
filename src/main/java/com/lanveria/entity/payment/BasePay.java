/*
 * Default payment object: pay reports false and getPayByPaymentId returns null unless a subclass
 * overrides them, and it holds one integer counter, yue_count, starting at 0.
 */
package com.lanveria.entity.payment;

/**
 * 支付对象基类
 */
public abstract class BasePay {	
	
	/** 友乐支付 */
	public static final int YOULE_PAY = 1;
	
	/**
	 * 支付
	 * @param paymentInfo 支付数据
	 * @return 支付结果
	 */
	public boolean pay(String paymentInfo){
		
		return false;
	
	}
	
	public BasePay getPayByPaymentId(int paymentId) {
		
		return null;
		
	}

	private int yue_count = 0;

	public int getYue_count() {
		return yue_count;
	}

	public void setYue_count(int yue_count) {
		this.yue_count = yue_count;
	}
}
