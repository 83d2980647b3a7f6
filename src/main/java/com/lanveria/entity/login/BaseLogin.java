package com.lanveria.entity.login;

/**
 * 登录对象基类
 */
public abstract class BaseLogin {

	/**
	 * 登录方法
	 * 
	 * @return 登录结果
	 */
	public abstract boolean login(String key);

	/**
	 * 登出方法
	 * 
	 * @return 登出结果
	 */
	public abstract boolean logout();

}
