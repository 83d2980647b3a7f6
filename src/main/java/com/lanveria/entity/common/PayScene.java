/*
 * Carries the details of one payment scene as a plain mutable bean: ids, party values, chip counts
 * and a currency. Every field has its own getter and setter. Nothing is validated, so int fields
 * left unset read 0 and String fields read null.
 */
package com.lanveria.entity.common;

public class PayScene {
	private int sceneId;
	private String sitemid;
	private String order_id;
	private int party_type;
	private int party_level;
	private int basechip;
	private int bankrupt;
	private int pmode;
	private int pcoins;
	private int pchips;

	/**
	 * The currency fields start at 1 and 0 rather than the Java defaults, so a scene that never
	 * sets them reports currency type 1 with amount 0.
	 */
	private int currency_type = 1;
	private int currency_num = 0;
	
	/**
	 * Lists every field, including nulls, in declaration order; it is meant for logging rather
	 * than serialization.
	 */
	@Override
	public String toString() {
		return "PayScene [sceneId=" + sceneId + ", sitemid=" + sitemid
				+ ", order_id=" + order_id + ", party_type=" + party_type
				+ ", party_level=" + party_level + ", basechip=" + basechip
				+ ", bankrupt=" + bankrupt + ", pmode=" + pmode + ", pcoins="
				+ pcoins + ", pchips=" + pchips + ", currency_type="
				+ currency_type + ", currency_num=" + currency_num + "]";
	}
	public int getSceneId() {
		return sceneId;
	}
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public String getSitemid() {
		return sitemid;
	}
	public void setSitemid(String sitemid) {
		this.sitemid = sitemid;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public int getParty_type() {
		return party_type;
	}
	public void setParty_type(int party_type) {
		this.party_type = party_type;
	}
	public int getParty_level() {
		return party_level;
	}
	public void setParty_level(int party_level) {
		this.party_level = party_level;
	}
	public int getBasechip() {
		return basechip;
	}
	public void setBasechip(int basechip) {
		this.basechip = basechip;
	}
	public int getBankrupt() {
		return bankrupt;
	}
	public void setBankrupt(int bankrupt) {
		this.bankrupt = bankrupt;
	}
	public int getPmode() {
		return pmode;
	}
	public void setPmode(int pmode) {
		this.pmode = pmode;
	}
	public int getPcoins() {
		return pcoins;
	}
	public void setPcoins(int pcoins) {
		this.pcoins = pcoins;
	}
	public int getPchips() {
		return pchips;
	}
	public void setPchips(int pchips) {
		this.pchips = pchips;
	}
	public int getCurrency_type() {
		return currency_type;
	}
	public void setCurrency_type(int currency_type) {
		this.currency_type = currency_type;
	}
	public int getCurrency_num() {
		return currency_num;
	}
	public void setCurrency_num(int currency_num) {
		this.currency_num = currency_num;
	}
}
