// Stands in for the iFlytek voice library's extra recognition parameters (com.iflytek.voicegamelib.model.VoiceExParam) and its card encoding (CardInfo).
package com.iflytek.voicegamelib.model;

import java.util.List;

public class VoiceExParam {
	private final String appid;
	private final String apppkg;
	private final String pushId;
	private final String cardInfo;
	private final String status;
	private final String gameSessionId;
	private final String gameType;
	private final int gameRound;
	private final int lastGameRoundTime;

	public VoiceExParam(String appid, String apppkg, String pushId, String cardInfo, String status,
			String gameSessionId, String gameType, int gameRound, int lastGameRoundTime) {
		this.appid = appid;
		this.apppkg = apppkg;
		this.pushId = pushId;
		this.cardInfo = cardInfo;
		this.status = status;
		this.gameSessionId = gameSessionId;
		this.gameType = gameType;
		this.gameRound = gameRound;
		this.lastGameRoundTime = lastGameRoundTime;
	}

	/**
	 * The cards of a turn as the recognizer reads them: one byte per card, colour in the top 3 bits
	 * and value in the low 5 (colour 2, value 5 -> 0x45), two hex digits each; the last played cards,
	 * then "|", then the player's own cards. No cards give an empty side.
	 */
	public static class CardInfo {
		private final List<VoiceCard> lastOutCards;
		private final List<VoiceCard> myCards;

		public CardInfo(List<VoiceCard> lastOutCards, List<VoiceCard> myCards) {
			this.lastOutCards = lastOutCards;
			this.myCards = myCards;
		}

		public String getHexTxt() {
			return toHex(lastOutCards) + "|" + toHex(myCards);
		}

		private static String toHex(List<VoiceCard> cards) {
			StringBuilder sb = new StringBuilder();
			if (cards != null) {
				for (VoiceCard card : cards) {
					int b = ((card.getColor() << 5) & 0xE0) | (card.getValue() & 0xFF);
					sb.append(String.format("%02X", b & 0xFF));
				}
			}
			return sb.toString();
		}
	}
}
