/*
 * Mutable data holder for one player's account, currency balances, win/draw/loss record, profile,
 * challenge and tournament data, and table seat. Every field is private and has a plain getter and
 * setter that store or return the value as given, with no checks, conversion or derived state.
 * Nothing ties fields together, so a caller that changes related data, such as a seat pair or the
 * record counters, must set each field itself. In a new instance the int and long fields are 0,
 * which the 0/1 flags treat as their first state (not ready, normal, not first login). The String
 * fields are null until set.
 */
package com.lanveria.entity.player;

public class Player {
	/**mid 账号*/
	private long mid;
	/**players中的id*/
	private int sid;
	/**隐身状态，0-正常状态，1-隐身状态*/
	private int isIngame;
	/**等级*/
	private int level;
	/**欢乐币数量*/
	private long money;
	/**博雅币数量*/
	private long boyaacoin;
	/**累计经验值*/
	private long exp;
	/**昵称*/
	private String nickName;
	/**输的次数*/
	private int losetimes;
	/**赢的次数*/
	private int wintimes;
	/**平的次数*/
	private int drawtimes;
	/**小头像地址*/
	private String small_image;
	/**大头像地址*/
	private String large_image;
	/**平台类型：1-android，2-ios*/
	private String type;
	/**是否已经注册*/
	private int isRegister;
	/**现居城市*/
	private String city;
	/**现居省份*/
	private String province;
	/**购买vip状态，0表示未购买，1表示已购买*/
	private String vip;
	/**loginreward_available*/
	private String loginreward_available;
	/**vip开通时间*/
	private String viptime;
	/**备注*/
	private String description;
	/**玩家最新活动时间*/
	private String activetime;
	/**闯关class类型*/
	private int mtstatus;
	/**闯关截止时间*/
	private String tasktime;
	/**闯关赛结束时间*/
	private String mttime;
	/**闯关赛人数*/
	private int mtaskcount;
	/**MTT结束时间*/
	private String mtime;
	/**玩家的key*/
	private String mtkey;
	/**
	 * Stored as a String and only read or replaced through getTid and setTid.
	 */
	private String tid;
	/**服务器ID*/
	private String svid;
	/**
	 * Held as a String like the other time fields; no parsing or date handling happens in this
	 * class.
	 */
	private String mactivetime;
	private String sitemid;
	/**参赛次数*/
	private int mentercount;
	/**玩家是否是今日首次登录：0-不是，1-是*/
	private int isTodayFirst;
	/**玩家的乐币*/
	private long chips;
	/**座位上指定玩家徽章等级*/
	private String levelName;
	/**玩家座位级别*/
	private int seatCircleType;
	/**准备状态：0-未准备，1-已准备*/
	private int isReady;
	/**座位号*/
	private int seatId;
	/**本地座位号*/
	private int localSeatId;
	/**是否已成年*/
	private int isAdult;
	/**
	 * The isAdult accessors sit above the sex field, but field and method order has no effect on
	 * behaviour.
	 */
	public int getIsAdult() {
		return isAdult;
	}
	public void setIsAdult(int isAdult) {
		this.isAdult = isAdult;
	}
	/**性别*/
	private int sex;	
	public long getMid() {
		return mid;
	}
	public void setMid(long mid) {
		this.mid = mid;
	}
	public int getIsIngame() {
		return isIngame;
	}
	public void setIsIngame(int isIngame) {
		this.isIngame = isIngame;
	}
	public int getIsReady() {
		return isReady;
	}
	public void setIsReady(int isReady) {
		this.isReady = isReady;
	}
	public int getSeatId() {
		return seatId;
	}
	public void setSeatId(int seatId) {
		this.seatId = seatId;
	}
	public int getLocalSeatId() {
		return localSeatId;
	}
	public void setLocalSeatId(int localSeatId) {
		this.localSeatId = localSeatId;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public long getMoney() {
		return money;
	}
	public void setMoney(long money) {
		this.money = money;
	}
	public long getBoyaacoin() {
		return boyaacoin;
	}
	public void setBoyaacoin(long boyaacoin) {
		this.boyaacoin = boyaacoin;
	}
	public long getExp() {
		return exp;
	}
	public void setExp(long exp) {
		this.exp = exp;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getLosetimes() {
		return losetimes;
	}
	public void setLosetimes(int losetimes) {
		this.losetimes = losetimes;
	}
	public int getWintimes() {
		return wintimes;
	}
	public void setWintimes(int wintimes) {
		this.wintimes = wintimes;
	}
	public int getDrawtimes() {
		return drawtimes;
	}
	public void setDrawtimes(int drawtimes) {
		this.drawtimes = drawtimes;
	}
	public String getSmall_image() {
		return small_image;
	}
	public void setSmall_image(String small_image) {
		this.small_image = small_image;
	}
	public String getLarge_image() {
		return large_image;
	}
	public void setLarge_image(String large_image) {
		this.large_image = large_image;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIsRegister() {
		return isRegister;
	}
	public void setIsRegister(int isRegister) {
		this.isRegister = isRegister;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getLoginreward_available() {
		return loginreward_available;
	}
	public void setLoginreward_available(String loginreward_available) {
		this.loginreward_available = loginreward_available;
	}
	public String getViptime() {
		return viptime;
	}
	public void setViptime(String viptime) {
		this.viptime = viptime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getActivetime() {
		return activetime;
	}
	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}
	public int getMtstatus() {
		return mtstatus;
	}
	public void setMtstatus(int mtstatus) {
		this.mtstatus = mtstatus;
	}
	public String getTasktime() {
		return tasktime;
	}
	public void setTasktime(String tasktime) {
		this.tasktime = tasktime;
	}
	public String getMttime() {
		return mttime;
	}
	public void setMttime(String mttime) {
		this.mttime = mttime;
	}
	public String getSvid() {
		return svid;
	}
	public void setSvid(String svid) {
		this.svid = svid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public int getIsTodayFirst() {
		return isTodayFirst;
	}
	public void setIsTodayFirst(int isTodayFirst) {
		this.isTodayFirst = isTodayFirst;
	}
	public long getChips() {
		return chips;
	}
	public void setChips(long chips) {
		this.chips = chips;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getMtime() {
		return mtime;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public String getMtkey() {
		return mtkey;
	}
	public void setMtkey(String mtkey) {
		this.mtkey = mtkey;
	}
	public int getMtaskcount() {
		return mtaskcount;
	}
	public void setMtaskcount(int mtaskcount) {
		this.mtaskcount = mtaskcount;
	}
	public int getMentercount() {
		return mentercount;
	}
	public void setMentercount(int mentercount) {
		this.mentercount = mentercount;
	}
	public String getSitemid() {
		return sitemid;
	}
	public void setSitemid(String sitemid) {
		this.sitemid = sitemid;
	}
	public String getMactivetime() {
		return mactivetime;
	}
	public void setMactivetime(String mactivetime) {
		this.mactivetime = mactivetime;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getSeatCircleType() {
		return seatCircleType;
	}
	public void setSeatCircleType(int seatCircleType) {
		this.seatCircleType = seatCircleType;
	};
}
