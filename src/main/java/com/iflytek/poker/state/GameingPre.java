/*
 * Handles the turn where the player must follow a previous play. handle first converts, sorts and
 * types the previous cards, then runs the free-play flow inherited from GameingNoPre. The
 * overrides add checks against the previous play: a hand type that does not match it, a spoken
 * hand that does not beat it, and fuzzy filters that search relative to it. Because pre and
 * pretype are read by those overrides during super.handle, they must be set before delegating.
 */
package com.iflytek.poker.state;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.log.Logger;
import com.iflytek.poker.business.PokerService;
import com.iflytek.poker.business.types.poker.PokerType;
import com.iflytek.poker.helper.ConvertHelper;
import com.iflytek.poker.model.Option;
import com.iflytek.poker.model.Response;

import java.util.Collections;
import java.util.List;

/**
 * 上家出牌，自己跟牌，响应状态
 */
public class GameingPre extends GameingNoPre {
    /**
     * The previous player's cards in server form, sorted ascending.
     */
    private List<Byte> pre;
    /**
     * Hand type of pre as classified by PokerService; compared with the spoken type and used to
     * choose bigger types.
     */
    private String pretype;

    /**
     * 上家出牌情况下的 跟牌的处理
     *
     * @param cmds
     * @param clientPre
     * @param clientLeft
     * @return
     * @throws Exception
     */
    public Response handle(final List<Option> cmds, List<Byte> clientPre, List<Byte> clientLeft) throws Exception {
        //上家
        this.pre = ConvertHelper.PokersCToS(clientPre);
        Collections.sort(pre);
        // The type is derived from the sorted list, so classification sees the cards in ascending
        // order.
        this.pretype = PokerService.getInstance().getPokerType(pre);
        Logger.log2File(this.getClass().getSimpleName()).d(String.format("上家出牌：%s 类型%s", pre, pretype));
        // The previous play must be set before this call, since the overridden checks and filters
        // run inside it.
        return super.handle(cmds, clientLeft);
    }

    @Override
    protected Response checkOtherResponse() {
        Response res = null;
        // The play is allowed to continue when the types are equal, or when the spoken type's
        // priority is strictly higher, for example a type that can beat any other.
        if (orgmatch.getType().equals(pretype) || getPoker(orgmatch.getType()).getPrior() > getPoker(pretype).getPrior()) {
            return null;
        }
        //牌型不一致
        Logger.log2File(this.getClass().getSimpleName()).d("我要出的牌和上家的牌不是一个类型org=" + orgmatch + " pre=" + pretype);
        String currenttype = orgmatch.getType();
        // A suggestion is first sought in the previous play's own type.
        List<Byte> fullMatch = fullMatch(pretype);
        res = typeNotMatchResponse(fullMatch, currenttype, pretype);
        // Only when that yields no cards are bigger types tried, in the order getBigPokerType
        // lists them. The first response with data wins, otherwise the original error is kept.
        if (res.getData() == null) {
            List<String> bigPokerType = PokerService.getInstance().getBigPokerType(pretype);
            for (int i = 0; i < bigPokerType.size(); i++) {
                String type = bigPokerType.get(i);
                fullMatch = fullMatch(type);
                Response bigpreresponse = typeNotMatchResponse(fullMatch, currenttype, type);
                if (bigpreresponse.getData() != null) {
                    return bigpreresponse;
                }
            }
        }
        return res;
    }

    /**
     * 筛选出牌型不同的所有牌型情况。
     * 炸->我
     * 我->误识别为炸
     * 这样可以这样跟牌。
     *
     * @param fullMatch
     * @param currenttype
     * @param type
     * @return
     */
    private Response typeNotMatchResponse(List<Byte> fullMatch, String currenttype, String type) {
        // The type is reset to the spoken one so every error response is labelled with what the
        // player said, whichever type was searched.
        orgmatch.setType(currenttype);
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        res.setSuccess(false);
        res.setTips(getTip("notmatchpre"));
        // A found suggestion is named by the searched type and returned with getCardList mode 1;
        // otherwise tips2 says nothing fits.
        if (fullMatch != null) {
            String name = getHumanName(type, fullMatch);
            res.setTips2(String.format(getTip("notmatchpre2_1"), name));
            res.setData(getCardList(fullMatch, clientLeft,1));
        } else {
            res.setTips2(getTip("notmatchpre2_2"));
        }
        res.setType("error");
        return res;
    }

    @Override
    protected Response exactMatch() {
        //如果类型相同比牌大小
        boolean bigger = PokerService.getInstance().isBigger(orgmatch.getType(), orgmatchCards, pretype, pre);
        Response res = null;

        //todo 当前状态是否属于跟牌 or 先手出牌
        //精确识别
        if (!bigger) {
            // Cards the player holds but which do not beat the previous play lead to a search for
            // a beating alternative of the same type. Part matching is tried first, then full
            // matching.
            Logger.log2File(this.getClass().getSimpleName()).d("精确匹配");//牌小
            Logger.log2File(this.getClass().getSimpleName()).d("牌大不过上家");
            //部分模糊
            List<Byte> result = partMatch();

            if (result == null) {
                //完全，同一牌型
                result = fullMatch(orgmatch.getType());
            }
            res = smallThenPreResponse(result);
            return res;
        } else {
            // Only a spoken hand that beats the previous play reaches the base suit checks.
            return super.exactMatch();
        }
    }

    /**
     * 全牌匹配，按上家
     *
     * @param type
     * @return
     */
    @Override
    protected JSONObject fullMatchFilter(String type) {
        PokerType poker = getPoker(type);
        // Passing pre and pretype lets the fuzzy matcher search for hands that can follow the
        // previous play.
        return fuzzyMatch.getFullMacth(poker, pre, pretype);
    }

    @Override
    protected JSONObject partMatchFilter() {
        PokerType poker = getPoker(orgmatch.getType());
        // Part matching likewise considers the previous play alongside the spoken cards.
        return fuzzyMatch.getPartMacth(poker, pre, pretype, orgmatchCards);
    }

    @Override
    protected Response noCardResponse(List<Byte> fuzzyMatch) {
        Response response = super.noCardResponse(fuzzyMatch);
        // With no suggestion found, tips2 is replaced by the follow-up wording; the rest of the
        // base error is kept.
        if (fuzzyMatch == null) {
            response.setTips2(getTip("noCardResponse2_2"));
        }
        return response;
    }

    /**
     * 牌大不过上家
     *
     * @param fuzzyMatch
     * @return
     */
    protected Response smallThenPreResponse(List<Byte> fuzzyMatch) {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());

        res.setTips(getTip("smallThenPreResponse"));
        res.setSuccess(false);
        // The suggestion found by part or full matching is offered; with none, tips2 states that
        // nothing beats the previous play.
        if (fuzzyMatch != null) {
            String name = getHumanName(orgmatch.getType(), fuzzyMatch);
            res.setTips2(String.format(getTip("smallThenPreResponse2_1"), name));
            res.setData(getCardList(fuzzyMatch, clientLeft,1));
        } else {
            res.setTips2(getTip("smallThenPreResponse2_2"));
        }
        res.setType("error");
        return res;
    }

}
