/*
 * Takes commands as JSON strings, packs each into a Message tagged with a COMMAND_ constant, and
 * posts it to one Handler. That Handler's handleMessage does the real work later, on the Handler's
 * own thread. The goto and refresh cases build a new map and pass it to the Lua side as a
 * "StartActivty" event through runOnLuaThread. The get case pushes a snapshot of
 * ConstantValue.player into the web page through its userInfo JavaScript function. The popup case
 * opens a WebDialog, and the log case writes a text field to the Android log.
 */
package WebController;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.HuodongPopuWindow;
import com.lanveria.scmj.page.PopupwindowManager;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	/**
	 * Values for Message.what: each sender sets one and handleMessage switches on it, so a new
	 * command needs both a constant here and a matching case below.
	 */
	public static final int COMMAND_GOTO = 1;
	public static final int COMMAND_REFRESH = 2;
	public static final int COMMAND_GET = 3;
	public static final int COMMAND_INPUT = 4;
	public static final int COMMAND_POPUP = 5;
	public static final int COMMAND_LOG = 6;

	/**
	 * The no-argument Handler constructor binds this Handler to the Looper of the thread that
	 * builds the Client, so every case below runs on that thread whichever thread called the
	 * sender.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Filled from the Bundle key "jsonObject" in the cases that read it; the get case
			// leaves it empty.
			String jsonObject = "";
			switch (msg.what) {
			case COMMAND_GOTO:
				// Looked up before parsing because both branches need it, one to step back in its
				// web view and one to close it.
				HuodongPopuWindow popup0 = (HuodongPopuWindow) PopupwindowManager
						.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG);

				Bundle gotoMessage = msg.getData();
				jsonObject = gotoMessage.getString("jsonObject");
				try {
					JSONObject gotoObject = new JSONObject(jsonObject);
					String target = gotoObject.getString("target");
					System.out.println(target);

					// "back" only moves the popup's web view back in its history, and only when
					// there is a previous page; the popup stays open and Lua hears nothing.
					if ("back".equals(target)) {
						if (popup0.getHelpWebView().canGoBack()) {
							popup0.getHelpWebView().goBack();
						}
					} else {
						popup0.close();
						// Example: {"target":"recharge","desc":"d"} gives the entries
						// command=goto, target=recharge, desc=d; any other target gives only
						// command and target.
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("command", "goto");
						map.put("target", target);
						if (target.equals("recharge")) {
							// If desc is absent, getString throws and the catch below prints it;
							// by then the popup is already closed but no event reaches Lua.
							String desc = gotoObject.getString("desc");
							map.put("desc", desc);
							System.out.println(desc);
						}

						// Serialized here and held in a final local so the Runnable can capture
						// the finished string.
						final String activitystr = new JsonUtil(map).toString();
						// luaCallEvent is not called directly but wrapped in a Runnable for
						// runOnLuaThread, so it runs on the thread that method chooses rather than
						// on this Handler's thread.
						AppActivity.mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine
										.getHandMachine()
										.luaCallEvent("StartActivty",
												activitystr);

							}
						});
					}

				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				break;

			case COMMAND_REFRESH:
				Bundle refeshMessage = msg.getData();
				jsonObject = refeshMessage.getString("jsonObject");
				try {
					JSONObject refreshObject = new JSONObject(jsonObject);
					String refreshtype = refreshObject.getString("type");
					// Only type "coin" produces an event; any other type is parsed and silently
					// dropped. A missing type or coin field throws into the catch.
					if ("coin".equals(refreshtype)) {
						final String refreshCoin = refreshObject
								.getString("coin");
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						// The coin value is forwarded as the string it arrived as, with no number
						// parsing.
						map.put("refresh_coin", refreshCoin);
						map.put("command", "refresh");
						final String activitystr = new JsonUtil(map).toString();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine
										.getHandMachine()
										.luaCallEvent("StartActivty",
												activitystr);

							}
						});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case COMMAND_GET:

				Bundle getMessage = msg.getData();
				try {
					// Every value is read from the shared ConstantValue.player when this message
					// is handled, not when getUser was called, so it shows the state at delivery
					// time.
					JSONObject userJsonObject = new JSONObject();
					userJsonObject.put("mid", ConstantValue.player.getMid());
					userJsonObject.put("isIngame",
							ConstantValue.player.getIsIngame());
					userJsonObject
							.put("isReady", ConstantValue.player.getIsReady());
					userJsonObject.put("seatId",
							ConstantValue.player.getSeatId());
					userJsonObject.put("localSeatId",
							ConstantValue.player.getLocalSeatId());
					userJsonObject.put("sex", ConstantValue.player.getSex());
					userJsonObject
							.put("level", ConstantValue.player.getLevel());
					userJsonObject.put("money", ConstantValue.player.getMoney());
					userJsonObject.put("boyaacoin",
							ConstantValue.player.getBoyaacoin());
					userJsonObject.put("exp", ConstantValue.player.getExp());
					userJsonObject.put("nickName",
							ConstantValue.player.getNickName());
					userJsonObject.put("losetimes",
							ConstantValue.player.getLosetimes());
					userJsonObject.put("wintimes",
							ConstantValue.player.getWintimes());
					userJsonObject.put("drawtimes",
							ConstantValue.player.getDrawtimes());
					userJsonObject.put("small_image",
							ConstantValue.player.getSmall_image());
					userJsonObject.put("large_image",
							ConstantValue.player.getLarge_image());
					userJsonObject.put("type", ConstantValue.player.getType());
					userJsonObject.put("isRegister",
							ConstantValue.player.getIsRegister());
					userJsonObject.put("city", ConstantValue.player.getCity());
					userJsonObject.put("province",
							ConstantValue.player.getProvince());
					userJsonObject.put("vip", ConstantValue.player.getVip());
					userJsonObject.put("loginreward_available",
							ConstantValue.player.getLoginreward_available());
					userJsonObject.put("viptime",
							ConstantValue.player.getViptime());
					userJsonObject.put("description",
							ConstantValue.player.getDescription());
					userJsonObject.put("activetime",
							ConstantValue.player.getActivetime());
					userJsonObject.put("mtstatus",
							ConstantValue.player.getMtstatus());
					userJsonObject.put("isTodayFirst",
							ConstantValue.player.getIsTodayFirst());
					userJsonObject.put("tasktime",
							ConstantValue.player.getTasktime());
					userJsonObject.put("mttime",
							ConstantValue.player.getMttime());
					userJsonObject.put("svid", ConstantValue.player.getSvid());
					userJsonObject.put("tid", ConstantValue.player.getTid());
					userJsonObject.put("chips",
							ConstantValue.player.getChips());
					userJsonObject.put("sid", ConstantValue.player.getSid());
					userJsonObject.put("mtkey", ConstantValue.player.getMtkey());
					userJsonObject.put("mtaskcount",
							ConstantValue.player.getMtaskcount());
					userJsonObject.put("mentercount",
							ConstantValue.player.getMentercount());
					userJsonObject.put("sitemid",
							ConstantValue.player.getSitemid());
					userJsonObject.put("mactivetime",
							ConstantValue.player.getMactivetime());
					userJsonObject.put("levelName",
							ConstantValue.player.getLevelName());
					userJsonObject.put("seatCircleType",
							ConstantValue.player.getSeatCircleType());
					userJsonObject.put("isAdult",
							ConstantValue.player.getIsAdult());
					// The compact JSON text is a valid JavaScript object literal, so it is passed
					// to userInfo below without extra quoting.
					final String userJsonResult = userJsonObject.toString();
					HuodongPopuWindow popup2 = (HuodongPopuWindow) PopupwindowManager
							.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG);
					// the payload carries session keys (sid, mtkey), so it is not logged
					Log.i("WebView", "发送的值:userInfo:");
					// Loading a javascript: URL in the popup's web view runs userInfo with the
					// snapshot as its argument.
					popup2.getHelpWebView().loadUrl(
							"javascript:userInfo(" + userJsonResult + ")");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			case COMMAND_INPUT:
				Bundle inputMessage = msg.getData();
				jsonObject = inputMessage.getString("jsonObject");

				break;
			case COMMAND_POPUP:

				Bundle popupMessage = msg.getData();
				jsonObject = popupMessage.getString("jsonObject");
				System.out.println(jsonObject);
				try {
					// All five fields are required, text2 included even when count is below 2; any
					// missing field throws before a dialog exists.
					JSONObject popupObject = new JSONObject(jsonObject);
					String count = popupObject.getString("count");
					String text1 = popupObject.getString("text1");
					String text2 = popupObject.getString("text2");
					String title = popupObject.getString("title");
					String content = popupObject.getString("content");
					System.out.println("count:" + count + ";text1:" + text1
							+ ";text2:" + text2 + "title:" + title
							+ ";content:" + content);

					// Integer.parseInt throws NumberFormatException, not JSONException, on a
					// non-numeric count, so this catch does not handle it. The WebDialog
					// constructor already shows the dialog, and count must match the buttons added
					// below because its key handling relies on it.
					final WebDialog webDialog = new WebDialog(AppActivity.mActivity,
							Integer.parseInt(count));
					webDialog.setTitle(title);
					webDialog.setMessage(content);
					// A count of 0 leaves only the close button; 1 adds confirm; 2 adds confirm
					// and then cancel, so cancel lands after confirm.
					if (Integer.parseInt(count) >= 1) {
						webDialog.setPositiveButton(text1,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										((HuodongPopuWindow) PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG))
												.getHelpWebView().loadUrl("javascript:popup_asconfirm()");
										webDialog.dismiss();

									}

								});
					}

					// Cancel only closes the dialog; the page is not told.
					if (Integer.parseInt(count) == 2) {

						webDialog.setNegativeButton(text2,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										webDialog.dismiss();
									}

								});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case COMMAND_LOG:

				Bundle logMessage = msg.getData();
				jsonObject = logMessage.getString("jsonObject");
				try {
					JSONObject logJsonOt = new JSONObject(jsonObject);
					// The "text" field is written at info level under the tag WebView; a missing
					// field throws into the catch.
					String log = logJsonOt.getString("text");
					Log.i("WebView", log);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	/*
	 * 发送前台调用的 goTo 命令
	 */
	public void goTo(String jsonObject) {
		// Every sender follows the same pattern: store the argument under "jsonObject", tag the
		// Message, and queue it. sendMessage returns at once and the work happens later in
		// handleMessage.
		Message gotoMessage = new Message();
		gotoMessage.what = COMMAND_GOTO;
		Bundle messageBundle = new Bundle();
		messageBundle.putString("jsonObject", jsonObject);
		gotoMessage.setData(messageBundle);
		handler.sendMessage(gotoMessage);

	}

	/*
	 * 发送前台调用的 refresh 命令
	 */
	public void refresh(String jsonObject) {
		Message refreshMessage = new Message();
		refreshMessage.what = COMMAND_REFRESH;
		Bundle messageBundle = new Bundle();
		System.out.println(jsonObject);
		messageBundle.putString("jsonObject", jsonObject);
		refreshMessage.setData(messageBundle);
		handler.sendMessage(refreshMessage);
	}

	/*
	 * 发送前台调用的 getUser 命令
	 */
	public void getUser(String jsonObject) {
		Message getMessage = new Message();
		getMessage.what = COMMAND_GET;
		Bundle messageBundle = new Bundle();
		messageBundle.putString("jsonObject", jsonObject);
		getMessage.setData(messageBundle);
		handler.sendMessage(getMessage);

	}

	/*
	 * 发送前台调用的 getUser 命令
	 */
	public void getUser() {
		// Sends an empty Bundle; the get case reads nothing from it, so this works the same as the
		// String overload.
		Message getMessage = new Message();
		getMessage.what = COMMAND_GET;
		Bundle messageBundle = new Bundle();

		getMessage.setData(messageBundle);
		handler.sendMessage(getMessage);

	}

	/*
	 * 发送前台调用的 input命令
	 */
	public void input(String jsonObject) {
		Message inputMessage = new Message();
		inputMessage.what = COMMAND_INPUT;
		Bundle messageBundle = new Bundle();
		messageBundle.putString("jsonObject", jsonObject);
		inputMessage.setData(messageBundle);
		handler.sendMessage(inputMessage);
	}

	/*
	 * 发送前台调用的 popup 命令
	 */
	public void popup(String jsonObject) {
		Message popupMessage = new Message();
		popupMessage.what = COMMAND_POPUP;
		Bundle messageBundle = new Bundle();
		messageBundle.putString("jsonObject", jsonObject);
		popupMessage.setData(messageBundle);
		handler.sendMessage(popupMessage);

	}

	/*
	 * 发送前台调用的 log 命令
	 */
	public void log(String jsonObject) {
		Message logMessage = new Message();
		logMessage.what = COMMAND_LOG;
		Bundle messageBundle = new Bundle();
		messageBundle.putString("jsonObject", jsonObject);
		logMessage.setData(messageBundle);
		handler.sendMessage(logMessage);

	}

}
