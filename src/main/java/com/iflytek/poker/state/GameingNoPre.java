/*
 * Handles a turn where the player leads freely. handle converts the hand, filters the recognized
 * options and takes the first match with its cards. It then tries a chain of early-exit checks: an
 * unheard command, a control command, and the checkOtherResponse hook. Otherwise it classifies the
 * command as an exact, partly fuzzy or fully fuzzy request. Fuzzy lookups run against the
 * converted sorted hand in left. Responses hand cards back through getCardList using the
 * client-format hand in clientLeft. The match state is shared through fields set at the start of
 * handle, so the helper methods are only valid during a handle call.
 */
package com.iflytek.poker.state;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.log.Logger;
import com.iflytek.poker.business.PokerService;
import com.iflytek.poker.business.types.poker.PokerType;
import com.iflytek.poker.helper.CmdHelper;
import com.iflytek.poker.helper.ConvertHelper;
import com.iflytek.poker.helper.FuzzyAnalysis;
import com.iflytek.poker.model.Option;
import com.iflytek.poker.model.Response;
import com.iflytek.poker.model.poker.CardList;
import com.iflytek.poker.utils.PokerConfigUtils;

import java.util.Collections;
import java.util.List;

/**
 * 自己出牌的状态
 */
public class GameingNoPre extends Game {
    /**
     * One instance is reused across calls; getResult(left) is run on it before each part or full
     * filter query.
     */
    protected FuzzyAnalysis fuzzyMatch = new FuzzyAnalysis();
    /**
     * The hand converted from client format and sorted ascending; used for find and fuzzy
     * matching.
     */
    protected List<Byte> left;
    /**
     * The hand as received from the client, kept for colour comparison and for getCardList when
     * building response data.
     */
    protected List<Byte> clientLeft;
    /**
     * Cards named by the first matched option; an empty list means only a hand type was heard.
     */
    protected List<Byte> orgmatchCards;

    /**
     * 把端的对牌的定义转化为 语音云的定义，并排序
     *
     * @param clientLeft
     * @throws Exception
     */
    protected void convert(List<Byte> clientLeft) throws Exception {
        // PokersCToS maps the client bytes to the server's definition, and the sort puts left in
        // ascending order for the later find and fuzzy matching calls.
        this.left = ConvertHelper.PokersCToS(clientLeft);
        Collections.sort(left);
        //todo left  判断是否合理 6 7 10 C5
    }

    /**
     * 过滤控制命令
     */
    protected void filterCmds(List<Option> inputcmds) {
        // Only the control commands listed in the configuration for the in-game state are kept
        // among the control options.
        this.cmds = CmdHelper.filterControl(inputcmds, PokerConfigUtils.INSTANCE.getGameingControlCmds());
    }

    /**
     * 自己出牌时的处理
     *
     * @param orgCommand
     * @param clientLeft
     * @return
     */
    public Response handle(final List<Option> orgCommand, List<Byte> clientLeft) throws Exception {
        // Fields are assigned before any check because every later helper and response builder
        // reads them instead of taking parameters.
        this.cmds = orgCommand;
        this.clientLeft = clientLeft;
        convert(clientLeft);
        filterCmds(this.cmds);

        // Only the first remaining option is analysed; the other recognition candidates are
        // ignored from here on.
        orgmatch = CmdHelper.getFirstMatch(cmds);
        orgmatchCards = PokerService.getInstance().getCards(orgmatch);
        //没听清楚
        Response res = checknoResponse();
        if (res != null) {
            return res;
        }

        //control命令处理
        res = checkcontrolResponse();
        if (res != null) {
            return res;
        }

        Logger.log2File(this.getClass().getSimpleName()).d(String.format("我要出牌：类型%s，牌值%s，手牌%s", orgmatch.getType(), orgmatchCards, left));

        // Subclasses use this hook to reject a play before matching. The base version returns
        // null, so free play goes straight on to classification.
        res = checkOtherResponse();
        if (res != null) {
            return res;
        }

        //从上向下依次执行  牌是否合理 精确匹配 部分模糊匹配 完全模糊匹配
        //牌型是否合理
        boolean isclear = PokerService.getInstance().isPokerTypeMatch(orgmatchCards, orgmatch.getType());

        //牌是否自己有
        boolean contains = PokerService.getInstance().contains(left, orgmatchCards);
        //如果听清楚的是类型
        boolean isfull = orgmatchCards.size() == 0 ? true : false;
        List<Byte> fullMatch = null;

        // The branch is chosen from isclear (cards fit the spoken type), contains (the hand holds
        // them) and isfull (no cards, type only). Clear and held cards give an exact match. Clear
        // but missing cards give an error carrying a part or full suggestion. Unclear cards that
        // were named try part first, then full. The final branch is reached only when nothing
        // clear was heard and no cards were named.
        if (isclear && contains) {//精确匹配
            Logger.log2File(this.getClass().getSimpleName()).d("精确匹配");
            res = exactMatch();
            return res;
        } else if (isclear && !contains) { //精确匹配  没有此手牌
            Logger.log2File(this.getClass().getSimpleName()).d("您没有此手牌");
            List<Byte> result = partMatch();
            // A full match on the spoken type is the fallback when the part match yields nothing.
            if (result == null) {
                result = fullMatch(orgmatch.getType());
            }
            res = noCardResponse(result);
            return res;
        } else if (!isclear && !isfull) { //部分模糊匹配
            Logger.log2File(this.getClass().getSimpleName()).d("部分模糊命令");
            List<Byte> partresult = partMatch();
            if (partresult == null) {
                fullMatch = fullMatch(orgmatch.getType());
            }
            // fullMatch stays null whenever partresult is found, so the response builder can tell
            // which search produced the cards.
            res = partFuzzyResponse(fullMatch, partresult);
            return res;
        } else { //完全模糊匹配
            Logger.log2File(this.getClass().getSimpleName()).d("完全模糊命令");
            fullMatch = fullMatch(orgmatch.getType());
            res = fullFuzzyResponse(fullMatch);
            return res;
        }
    }

    /**
     * 不同玩法的tips
     *
     * @return
     */
    protected Response checkOtherResponse() {
        return null;
    }


    /**
     * 控制命令
     */
    protected Response checkcontrolResponse() {
        Response response=null;
        if (orgmatch.getService().equals("control")) {
            //todo 控制命令
            Logger.log2File(this.getClass().getSimpleName()).d("控制命令");
            response = controlResponse(orgmatch);
        }
        return response;
    }

    /**
     * 精确匹配
     */
    protected Response exactMatch() {
        // A spoken play without suits cannot be taken literally, so cards of that rank are picked
        // from the hand instead.
        boolean hasColor = PokerService.getInstance().containsColor((CardList) orgmatch.getData());
        if (!hasColor) {
            return noColorResponse(orgmatchCards);
        }
        // When the spoken suits agree with the hand, the recognized card data is returned as
        // spoken; otherwise the cards are re-picked from the hand.
        boolean colorsame = PokerService.getInstance().colorSame((CardList) orgmatch.getData(), clientLeft);
        Response response = null;
        if (colorsame) {
            response = colorSameResponse();
        } else {
            response = colorNoSameResponse(orgmatchCards);
        }
        return response;
    }


    /**
     * 部分模糊匹配
     *
     * @return
     */
    protected List<Byte> partMatch() {
        // The search runs only if the type allows part matching. It also needs either that the
        // type does not support find or that find locates at least one candidate in left;
        // otherwise null is returned.
        PokerType poker = getPoker(orgmatch.getType());
        if (poker.canPartMatch()) {
            if (poker.canFind() == false || poker.find(left).size() > 0) {
                Logger.log2File(GameingNoPre.this.getClass().getSimpleName()).d("部分模糊匹配");
                fuzzyMatch.getResult(left);
                JSONObject matchFilter = partMatchFilter();
                if (matchFilter != null) {
                    // The filter result carries the chosen cards under the "match" key; a null
                    // filter result falls through to null.
                    return (List<Byte>) matchFilter.get("match");
                }
            }
        }
        return null;
    }

    /**
     * 典型化部分模糊
     *
     * @return
     */
    protected JSONObject partMatchFilter() {
        PokerType poker = getPoker(orgmatch.getType());
        // Free play passes only the type and the spoken cards; the follow-up subclass overrides
        // this to add the previous play.
        return fuzzyMatch.getPartMacth(poker, orgmatchCards);
    }


    /**
     * 完全模糊匹配
     */
    protected List<Byte> fullMatch(String type) {
        PokerType poker = getPoker(type);
        // Same gate as partMatch but for full matching. It takes the type explicitly so callers
        // can search a type other than the spoken one.
        if (poker.canFullMatch()) {
            if (poker.canFind() == false || poker.find(left).size() > 0) {
                Logger.log2File(GameingNoPre.this.getClass().getSimpleName()).d("完全模糊匹配");
                fuzzyMatch.getResult(left);
                JSONObject matchFilter = fullMatchFilter(type);
                if (matchFilter != null) {
                    return (List<Byte>) matchFilter.get("match");
                }
            }
        }
        return null;
    }


    /**
     * 典型化完全模糊
     *
     * @param type
     * @return
     */
    protected JSONObject fullMatchFilter(String type) {
        PokerType poker = getPoker(type);
        // Free-play full matching uses only the hand type, with no previous play to beat.
        return fuzzyMatch.getFullMacth(poker);
    }


    /************************************response**************************************/

    /**
     * 精确匹配且有此手排，但自己手中牌黑红梅方随机功能
     *
     * @param match
     * @return
     */
    protected Response noColorResponse(List<Byte> match) {
        // Reports success with cards chosen from clientLeft by getCardList with mode 0, since the
        // spoken cards had no suit.
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        res.setTips(getTip("match"));
        res.setTips2(getTip("match2"));
        //随机
        res.setData(getCardList(match, clientLeft, 0));
        res.setSuccess(true);
        res.setService(orgmatch.getService());
        return res;
    }

    /**
     * 花色不相同的回复
     * @param match
     * @return
     */
    protected Response colorNoSameResponse(List<Byte> match) {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        //随机
        res.setData(getCardList(match, clientLeft,0));
        res.setTips(getTip("match"));
        res.setTips2(getTip("colorNoSameResponse"));
        res.setSuccess(true);
        res.setService(orgmatch.getService());
        return res;
    }

    /**
     * 花色有相同的回复
     *
     * @return
     */
    protected Response colorSameResponse() {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        res.setTips(getTip("match"));
        res.setTips2(getTip("match2"));
        // The recognized data is passed through unchanged, unlike the other success paths that
        // rebuild cards via getCardList.
        res.setData(orgmatch.getData());
        res.setSuccess(true);
        res.setService(orgmatch.getService());
        return res;
    }


    /**
     * 模糊匹配回复
     *
     * @return
     */
    protected Response fullFuzzyResponse(List<Byte> match) {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        // A null match means no candidate exists, so an error is returned. Its tip names the
        // spoken hand, or uses a fallback tip when no name can be built.
        if (match != null) {
            res.setTips(getTip("match"));
            res.setTips2(getTip("match2"));
            res.setData(getCardList(match, clientLeft,0));
            res.setSuccess(true);
            res.setService(orgmatch.getService());
        } else {
            String name = getHumanName(orgmatch.getType(), orgmatchCards);
            res.setTips(name == null ? getTip("nomatch_humannamenull") : String.format(getTip("noCardResponse"), name));
            res.setSuccess(false);
            res.setType("error");
        }
        return res;
    }

    /**
     * Success uses the part match with getCardList mode 0. On failure the full match, if any, is
     * offered as a suggestion with mode 1.
     */
    private Response partFuzzyResponse(List<Byte> match, List<Byte> partmatch) {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        if (partmatch != null) {
            res.setTips(getTip("match"));
            res.setTips2(getTip("match2"));
            res.setData(getCardList(partmatch, clientLeft,0));
            res.setSuccess(true);
            res.setService(orgmatch.getService());
        } else {
            String name = getHumanName(orgmatch.getType(), orgmatchCards);
            res.setTips(name == null ? getTip("nomatch_humannamenull") : String.format(getTip("noCardResponse"), name));
            res.setSuccess(false);
            // The suggestion's name is built from the suggested cards, not the spoken ones, so
            // tips2 describes what is offered.
            if (match != null) {
                name = getHumanName(orgmatch.getType(), match);
                res.setTips2(String.format(getTip("noCardResponse2_1"), name));
                res.setData(getCardList(match, clientLeft,1));
            }
            res.setType("error");
        }
        return res;
    }

    /**
     * This response is always an error; the spoken hand is named in tips, and data is filled only
     * when a fuzzy alternative exists.
     */
    protected Response noCardResponse(List<Byte> fuzzyMatch) {
        Response res = new Response(orgmatch.getText(), orgmatch.getType());
        String name = getHumanName(orgmatch.getType(), orgmatchCards);
        res.setTips(name == null ? getTip("nomatch_humannamenull") : String.format(getTip("noCardResponse"), name));
        if (fuzzyMatch != null) {
            name = getHumanName(orgmatch.getType(), fuzzyMatch);
            res.setTips2(String.format(getTip("noCardResponse2_1"), name));
            res.setData(getCardList(fuzzyMatch, clientLeft,1));
        }
        res.setType("error");
        res.setSuccess(false);
        return res;
    }
}
