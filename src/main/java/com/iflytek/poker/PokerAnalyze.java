/*
 * Packs the client's card objects into single bytes, passes them with the game state and the
 * recognized command to the inherited handle, and turns the returned Response into a VoiceEvent.
 * The null checks in convertCard mean a missing hand or previous play reaches handle as an empty
 * list.
 */
package com.iflytek.poker;

import com.google.gson.Gson;
import com.iflytek.poker.model.Response;
import com.iflytek.voicegamelib.model.VoiceCard;
import com.iflytek.voicegamelib.model.VoiceEvent;

import java.util.ArrayList;
import java.util.List;

public class PokerAnalyze extends PokerGame {

    /**
     * 解析识别结果
     *
     * @param state
     * @param orgCommand
     * @param clientPre
     * @param clientLeft
     * @return
     */
    public VoiceEvent handleVoice(final int state, final String orgCommand, List<VoiceCard> clientPre, List<VoiceCard> clientLeft) {
        List<Byte> clientPreByte = new ArrayList<Byte>();
        List<Byte> clientLeftByte = new ArrayList<Byte>();

        convertCard(clientPre, clientPreByte);
        convertCard(clientLeft, clientLeftByte);

        // Both lists are in the packed byte form built by convertCard, so handle receives bytes
        // rather than VoiceCard objects.
        Response response = super.handle(state, orgCommand, clientPreByte, clientLeftByte);

        String json = new Gson().toJson(response);
        // Gson serializes the Response and parses it back as a VoiceEvent, which copies fields
        // whose JSON names match.
        VoiceEvent voiceEvent = new Gson().fromJson(json, VoiceEvent.class);
        return voiceEvent;
    }

    /**
     * 将端和语音云对牌的定义做转换（花色占高3位，牌值占低位）
     *
     * @param cardList
     * @param byteList
     */
    private void convertCard(List<VoiceCard> cardList, List<Byte> byteList) {
        if (cardList == null || byteList == null) {
            return;
        }
        VoiceCard card;
        for (int i = 0; i < cardList.size(); i++) {
            card = cardList.get(i);
            // Colour is shifted into the top three bits and the value is ORed into the low five.
            // For colour 2 and value 5: 2<<5 = 0x40, the mask keeps 0x40, and OR 5 gives 0x45. The
            // mask drops colour bits above the third, and a value of 32 or more would overlap the
            // colour bits.
            byte colorBits = (byte) (((byte) card.getColor() << 5) & 0xE0);
            colorBits |= (byte) card.getValue();
            byteList.add(Byte.valueOf(colorBits));
        }
    }
}
