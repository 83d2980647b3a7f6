/*
 * Routes numbered commands from the Lua script layer to Android-side work, using AppActivity's
 * string dictionary as the exchange channel. A caller stores inputs under a group key and an
 * argument key, calls handle with a command code, and then reads the answer stored under the group
 * key plus "_result". luaCallEvent and luaCallEventFail push results the other way: they record
 * the event name and a status flag, then trigger the script function "event_call". One shared
 * instance is reached through getHandMachine, and the string constants name the dictionary keys
 * that both sides agree on.
 */
package com.lanveria.entity.core;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.lanveria.entity.common.DataCleanManager;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.made.StringUtil;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 
 * Description : 
 * class：Handler，管理引擎与手机系统接口
 * 
 */
public class HandMachine {

	public static final int HANDMACHINE = 100; // 基总handler

	/**
	 * Command codes passed to handle. Codes with no matching case in the switch, such as
	 * UPDATEVERSION or the feedback and image-save codes, are accepted but do nothing there.
	 */
	public static final int BACK_KEY = 4;
	public static final int HOME_KEY = 411;
	public static final int HANDLER_EXIT = 412;
	public static final int VERSION = 510; // 设置版本号
	public static final int UPDATEVERSION = 511; // 更新版本
	public static final int SETMUSIC = 610; // 设置音乐
	public static final int SETSOUND = 611; // 设置音效
	public static final int SUBSTRING = 612; // 截取字符串
	public static final int REPORTFAULT = 613; // 上报故障信息
	public static final int INITVALUE = 614; // 获取初始化所有状态值K
	public static final int URLENCODE = 615; // UTF-8编码
	public static final int CUTSTRINGBYBYTE = 616; // 按字节截断字符串
	public static final int HANDLER_CLEAN_DATA = 617; // 清除数据

	//通用接口
	public static final int HANDLER_SELECT_FEEDBACK = 801;
	public static final int HANDLER_SAVE_IMAGE = 810; // 保存图片
	public static final int HANDLER_DOWNLOAD_IMAGE = 811; // 下载图片
	public static final int HANDLER_GET_NETTYPE = 812; // 获取网络类型
	public static final int HANDLER_GET_PHONEIP = 813; // 获取外网Ip
	public static final int HANDLER_GET_MACHINEID = 814; // 获取设备标识
	public static final int HANDLER_IMAGE_EXIST = 900;//判断图片存不存在
	public static final int HANDLER_TIME_EXCHANGE = 901;//时间转换 将秒级时间戳转换为日期字符串

	/****************************** 平台接口 ****************************/
	public static final int HANDLER_PLAYPLUSLOGIN_INIT  =  1001;  //开运营登录初始化
	public static final int HANDLER_PLATFORM_MUSIC_INIT  =  1002;  //初始化音乐

	/****************************** 易推平台接口  ****************************/
	public static final int HANDLER_FB_GETDATA = 110;
	public static final int HANDLER_SINA_LOGINWEB = 123;
	public static final int HANDLER_SINA_GETDATA = 124;
	public static final int HANDLER_UPLOAD_FEED = 125;

	// Android端回执，参数定义
	public static final String KBackKey = "BackKey";
	public static final String KHomeKey = "HomeKey";
	public static final String KExit = "Exit";

	private static HandMachine handMachine = null;

	/**
	 * Lazily creates the single shared instance on the first call; later calls return the same
	 * object.
	 */
	public static HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/**
	 * Dispatches on what. Only HANDLER_DOWNLOAD_IMAGE reads data, and there it must be the image
	 * URL string; every other case takes its inputs from the dictionary.
	 */
	public void handle(int what, Object data) {
		switch (what) {
		case BACK_KEY:
			KeyDispose backKey = new KeyDispose();
			backKey.back(KBackKey, "");
			break;
		case HOME_KEY:
			KeyDispose homeKey = new KeyDispose();
			homeKey.home(KHomeKey, "");
			break;
		case HANDLER_EXIT:
			KeyDispose keyDispose = new KeyDispose();
			keyDispose.exit(KExit, "");
			break;
		case VERSION:
			SystemInfo systemInfo = new SystemInfo();
			systemInfo.setVersion();
			break;
		case SETMUSIC:
			//设置背影音乐

			float musicVolume = 0.5f;
			// If the stored text does not parse as a float, the volume stays at the 0.5 default
			// instead of aborting the command.
			try {
				musicVolume =  Float.valueOf(AppActivity.dict_get_string(ksetBgMusic, kbgMusic__sync));
			} catch (NumberFormatException e) {
				Log.i("", e.toString());
			}
			AppActivity.setBackgroundMusicVolume(musicVolume);// 设置背影音乐
			break;
		case SETSOUND:
			//设置背景音效
			float soundVolume = 0.5f;
			try {
				soundVolume =  Float.valueOf(AppActivity.dict_get_string(ksetBgSound, kbgSound__sync));
			} catch (NumberFormatException e) {
				Log.i("", e.toString());
			}
			AppActivity.setEffectsVolume(soundVolume); 
			break;
		case SUBSTRING:
			String str = AppActivity.dict_get_string(ksubString, ksub_args1);
			int length = Integer.parseInt(AppActivity.dict_get_string(ksubString,
					ksub_args2));
			//半角只算0.5，全角算一个字符。
			if (str != null && str.length() != str.getBytes().length
					&& str.length() > length) {
				str = str.substring(0, length);
				str = str + "...";
			} else if (str != null && str.length() > 2 * length) {
				str = str.substring(0, 2 * length);
				str = str + "...";
			}

			// The result goes under "subString_result" in the "subString" group, following the
			// suffix convention.
			AppActivity.dict_set_string(ksubString, ksubString + kResultPostfix, str);
			break;
		case REPORTFAULT:
			String faultinfo = AppActivity.dict_get_string(kReportFaultInfo,
					kFaultinfo);
			HashMap<String, String> faultmap = new HashMap<String, String>();
			faultmap.put("faultinfo", faultinfo);// 上报故障
			break;
		case INITVALUE:
			@SuppressWarnings("unchecked")
			TreeMap<String, Object> map_initValue = new TreeMap();
			map_initValue.put("face", ConstantValue.isFaceCanUse);
			map_initValue.put("sound", ConstantValue.isSoundCanUse);
			map_initValue.put("res", ConstantValue.resDownload);
			map_initValue.put("appid", ConstantValue.appid);
			map_initValue.put("appkey", ConstantValue.appkey);
			map_initValue.put("api", ConstantValue.api);
			map_initValue.put("isSdCard", ConstantValue.isSdCard);
			map_initValue.put("model_name", ConstantValue.model_name);
			map_initValue.put("simType", ConstantValue.simType);
			map_initValue.put("imei", ConstantValue.imei);
			map_initValue.put("platform_type", ConstantValue.platform);
			map_initValue.put("loginMethod", ConstantValue.loginMethod);
			map_initValue.put("resVer",ConstantValue.resVer);
			map_initValue.put("mac",ConstantValue.mac); 
			String seralId = UtilTool.getSerialNumber();
			// Replaced with an empty string so that the serialId key is always present in the
			// JSON.
			if (seralId == null) {
				seralId = "";
			}
			map_initValue.put("serialId", seralId);
			//读取版本号
			String versionStr;
			// The version key is added only when the package lookup succeeds. On
			// NameNotFoundException the JSON is still written, without it.
			try {
				versionStr = AppActivity.mActivity
						.getPackageManager()
						.getPackageInfo(AppActivity.mActivity.getPackageName(),
								0).versionName; // 获取版本号

				map_initValue.put("version", versionStr);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The serialized map is stored under "getInitValue_result".
			String valuestr = new JsonUtil(map_initValue).toString();
			AppActivity.dict_set_string(kgetInitValue, kgetInitValue
					+ kResultPostfix, valuestr);
			break;
		case URLENCODE:
			// url转码为utf8
			String urlencodeStr = AppActivity.dict_get_string("urlEncode",
					"urlEncode_str");
			// Spaces become '+' and non-ASCII characters become percent-encoded UTF-8 bytes, so "a
			// b" yields "a+b". If encoding throws, the original text is written back unchanged.
			try {
				urlencodeStr = URLEncoder.encode(urlencodeStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AppActivity.dict_set_string("urlEncode", "urlEncode"
					+ kResultPostfix, urlencodeStr);
			break;
		case CUTSTRINGBYBYTE:
			//截断串，每段按字节切分
			String cutStr = AppActivity.dict_get_string(kcutStringByByte, kcutStringByByte_str);
			// The piece length is parsed from dictionary text, so it must hold a decimal integer.
			int cutLen = Integer.parseInt(AppActivity.dict_get_string(kcutStringByByte,
					kcutStringByByte_len));
			Vector<String> v = StringUtil.cutStringsByByte(cutStr, cutLen);
			
			@SuppressWarnings("unchecked")
			TreeMap<String, Object> cutStrRetMap = new TreeMap();
			cutStrRetMap.put("len", v.size());
			// Pieces are numbered from 1, so three pieces produce len=3 with the keys str1, str2
			// and str3.
			int i = 1;
			for (String s : v) {
				cutStrRetMap.put("str" + i, s);
				i++;
			}

			String strArray = new JsonUtil(cutStrRetMap).toString();
			AppActivity.dict_set_string(kcutStringByByte, kcutStringByByte + kResultPostfix, strArray);
			break;
		// 清除数据，返回信息为清除的数据的大小
		case HANDLER_CLEAN_DATA:
			// When external storage is not writable nothing is written, and CleanData_result keeps
			// whatever it held before.
			if (SDTools.isExternalStorageWriteable()) {
				String SDdir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File file = new File(SDdir + "/." + AppActivity.mActivity.getPackageName() + "/images");
				// Sizes are summed before cleaning, so the report reflects what is about to be
				// removed. Only the directory's direct entries are counted. A missing directory
				// makes listFiles return null, which gives a total of 0.
				long result = 0;
				File[] filelist = file.listFiles();
				if (filelist != null) {
					for (int j = 0; j < filelist.length; j++) {
						result += filelist[j].length();
					}
				}
				// Integer division converts bytes to whole kilobytes, rounding down: 3000 bytes
				// reports 2.
				result = result / 1024;
				DataCleanManager.cleanCustomCache(SDdir + "/." + AppActivity.mActivity.getPackageName()
						+ "/images");
				AppActivity.dict_set_string("CleanData", "CleanData_result",
						result + "");
			} 
			break;
		case HANDLER_DOWNLOAD_IMAGE:
			//通用
			//图片加载处理
			DownLoadImage dlImage=new DownLoadImage();
			// The cast requires data to be a String or null.
			String url=(String) data;			
			dlImage.doDownLoadPic(url);
			break;
		case HANDLER_GET_NETTYPE:
			//获取网络类型
			String netType = APNUtil.checkNetWork(AppActivity.mActivity);
			// The network type text from APNUtil is stored under GetNetType_result. The next two
			// cases follow the same pattern for the external IP and the device identifier.
			AppActivity.dict_set_string(kGetNetType, kGetNetType
					+ kResultPostfix, netType);
			break;
		case HANDLER_GET_PHONEIP:
			//获取外网Ip
			String netIp = APNUtil.getPhoneNetIp();
			AppActivity.dict_set_string(kGetPhoneNetIp, kGetPhoneNetIp
					+ kResultPostfix, netIp);
			break;
		case HANDLER_GET_MACHINEID:
			//设备标识
			String machineId = APNUtil.getMachineId();
			AppActivity.dict_set_string(kGetPhoneMachineId, kGetPhoneMachineId
					+ kResultPostfix, machineId);
			break;
		case HANDLER_IMAGE_EXIST:
			//判断图片存不存在
			String imageName = AppActivity.dict_get_string(kImageIsExsit, kImage_args1);
			String path = ConstantValue.getPath(ConstantValue.LOADFACE)+File.separator+imageName;
			String reslut = "0";
			File imageFile = new File(path);	
			// Reports "1" only when the path exists, is a regular file and is writable. Anything
			// else, including a directory of that name, reports "0".
			if (imageFile.exists()&&imageFile.canWrite()&&imageFile.isFile()) {
				reslut="1";	
			}
			AppActivity.dict_set_string("ImageIsExsit",  "ImageIsExsit_result",reslut);	
			break;
		case  HANDLER_TIME_EXCHANGE:
			//将秒级时间戳转换为可读的日期字符串
			String timeStr = AppActivity.dict_get_string("ExchangeTime", "exchange_time");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// exchange_time must hold a decimal number of seconds. Multiplying by 1000 gives the
			// milliseconds SimpleDateFormat expects, so "86400" becomes 86400000 ms, formatted in
			// the device's default time zone.
			Long lt = new Long(timeStr);
			lt = lt * 1000;
			String d = sdf.format(lt);  
			AppActivity.dict_set_string("ExchangeTime",  "ExchangeTime_result",d);		
			break;
		case HANDLER_PLAYPLUSLOGIN_INIT:
			//开运营登录初始化
			@SuppressWarnings("unchecked")
			TreeMap<String, Object> playplusMap = new TreeMap();
			playplusMap.put("user_id", ConstantValue.user_id);
			playplusMap.put("user_name", ConstantValue.user_name);
			playplusMap.put("game_id", ConstantValue.game_id);
			playplusMap.put("game_md5", ConstantValue.game_md5);
			String playplus = new JsonUtil(playplusMap).toString();
			// Unlike the other cases, this result is pushed through luaCallEvent. The script
			// receives it through event_call instead of reading a _result key after the call.
			HandMachine.getHandMachine().luaCallEvent(kPlayplusLoginInit,playplus);
			break;
		case HANDLER_PLATFORM_MUSIC_INIT:

			// Stores "1" when the base platform reports successful initialization and "0"
			// otherwise.
			AppActivity.dict_set_string(kInitStartPlatform,kInitStartPlatform + kResultPostfix,  
					ConstantValue.basePlatform.isIsinitSuccess()?"1":"0");
			break;
		default:
			break;
		}
	}
	
	//lua回调
	public void luaCallEvent(String what,String result){
		Log.i(what,"获取数据成功： "+what+":" +result);
		AppActivity.dict_set_string(kcallEvent, kcallEvent,what);
		if(result!=null){
			AppActivity.dict_set_int(what, kCallResult,0);
			AppActivity.dict_set_string(what, what+kResultPostfix,result);
		}else{
			AppActivity.dict_set_int(what, kCallResult,1);
		}
		AppActivity.call_lua(kLuacallEvent);
	}
	
	/**
	 * Makes the same announcement as luaCallEvent but always sets CallResult to 1. Here result is
	 * only logged; no _result entry is written, so any earlier value under that key remains.
	 */
	public void luaCallEventFail(String what,String result){
		Log.i(what,"获取数据失败： "+what+":" +result);
		AppActivity.dict_set_string(kcallEvent, kcallEvent,what);
		AppActivity.dict_set_int(what, kCallResult,1);
		AppActivity.call_lua(kLuacallEvent);
	}
	
	/**
	 * Reads an argument the script stored for event what under what plus "_parm"; for example,
	 * what "BuyCoin" reads "BuyCoin_parm".
	 */
	public String getParm(String what){
		String parm = AppActivity.dict_get_string(what, what+kparmPostfix);
		Log.i(what,"获取参数值： "+parm);
		return parm;
	}
	
	
	//调用lua回调函数的命名规范
	public static final String kResultPostfix = "_result";
	public static final String ksubString = "subString";
	public static final String ksub_args1 = "sub_args1";
	public static final String ksub_args2 = "sub_args2";
	public static final String ksetBgMusic = "setBgMusic";
	public static final String ksetBgSound = "setBgSound";
	public static final String kbgMusic__sync = "bgMusic__sync";
	public static final String kbgSound__sync ="bgSound__sync";
	public static final String kFaultinfo = "Faultinfo";
	public static final String kgetInitValue = "getInitValue";
	public static final String kcutStringByByte = "cutStringByByte";
	public static final String kcutStringByByte_len = "cutStringByByte_len";
	public static final String kcutStringByByte_str = "cutStringByByte_str";
	public static final String kversionCode = "versionCode";
	public static final String kversionName = "versionName";
	
	/**
	 * Group and argument keys for image operations. HANDLER_IMAGE_EXIST reads the image name from
	 * the ImageIsExsit group under Image_args1.
	 */
	public static final String kSelectImage = "SelectImage";
	public static final String kSaveImageName = "SaveImageName";
	public static final String kImageIsExsit = "ImageIsExsit";
	public static final String kImage_args1 = "Image_args1";
	//新浪微博用户独立反馈接口
	public static final String kUserServrice = "UserServrice";
	//新浪微博上传反馈图片
	public static final String kUpLoadImage = "UpLoadImage";
	//新浪微博上传反馈文字详情
	public static final String kUpLoadFeed = "UpLoadFeed";
	
	//公用接口
	public static final String kStartActivty = "StartActivty";
	public static final String kDownLoadImages = "DownLoadImages";
	public static final String kDownLoadImage = "DownLoadImage";
	public static final String kCloseDelyBtn = "CloseDelyBtn";
	public static final String kDownloadSrc = "DownloadRes";
	
	
	public static final String kImageUrl = "ImageUrl";
	public static final String kImageName = "ImageName";
	public static final String kDeleteImageByName = "DeleteImageByName";
	public static final String kReportFaultInfo = "ReportFaultInfo";
	public static final String kUpdateVersion = "updateVersion";
	public static final String kUpdatePayScenePHP = "UpdatePayScenePHP";
	
	public static final String kUpdating = "Updating";
	public static final String kBuyCoin = "BuyCoin";
	public static final String kVersion_sync = "Version_sync";
	public static final String kUpdateSuccess = "UpdateSuccess";
	public static final String kUpdateForSilent = "UpdateForSilent";
	public static final String kAlixShopping = "AlixShopping";
	
	//调用lua回调函数的命名规范
	public static final String kcallEvent = "LuaEventCall";
	public static final String kCallResult = "CallResult";
	public static final String kparmPostfix = "_parm";
	public static final String kLuacallEvent = "event_call";
	
	public static final String kCancelHttpRequest = "CancelHttpRequest";
	
	public static final String kLoadSoundRes = "LoadSoundRes";
	
	public static final String kPlayBGMusic = "PlayBGMusic";
	
	public static final String kStopBGMusic = "StopBGMusic";
	
	public static final String kMonitoringVibrator = "MonitoringVibrator";
	
	/**
	 * Group keys whose _result entries receive the network type, the external IP and the device
	 * identifier.
	 */
	public static final String kGetNetType = "GetNetType";
	public static final String kGetPhoneNetIp = "GetPhoneNetIp";//获取外网Ip
	public static final String kGetPhoneMachineId = "GetPhoneMachineId";//获取设备标识
	
	//通讯接口：js-java
	public static final String kTVListener = "TVListener";
	public static final String kOpenTutorialPopup = "OpenTutorialPopup";
	public static final String kShowEditText = "ShowEditText";
	
	public static final String kLoginPlatform = "loginPlatform";
	public static final String kSwitchPlatform = "switchPlatform";
	public static final String kExitPlatform = "exitPlatform";
	public static final String kPayPlatform = "payPlatform";
	public static final String kSubmitPay = "SubmitPay";
	public static final String kWindowFocusChanged = "WindowFocusChanged";
	
	public static final String kUmengStatistics = "UmengStatistics";
	public static final String kUmengError = "UmengError"; 
	public static final String kShowpopupwindow = "Showpopupwindow";
	public static final String kClosepopupwindow = "Closepopupwindow";
	public static final String kDelayBtn = "DelayBtn";
	public static final String kActivityGoFunction = "ActivityGoFunction";
	
	//OPPO刷新金币
	public static final String kOppoRefreshCoin = "OppoRefreshBalance";
	
	public static final String kBindUid = "BindUid";
	
	public static final String kLogoutPlatform = "logoutPlatform";
	
	///////////////////////个推////////////////////
	public static final String kGeTuiClientId = "GetuiClientId";
	public static final String kGeTuiPayLoad = "GetuiPayLoad";
	public static final String kGeTuiCell = "GeTuiCell";
	
	//新需求
	public static final String kUmengUpdate = "umengUpdate";
	public static final String kRegistPlatform = ("registPlatform");
	public static final String kQuickPayPlatform = ("quickPayPlatform");
	public static final String kCheckLoginPlatform = ("checkLoginPlatform");
	public static final String kShowTermsWindow = ("showTermsWindow");
	public static final String kHideTermsWindow = ("hideTermsWindow");
	public static final String kShowSpritePlatform = ("showSpritePlatform");
	public static final String kHideSpritePlatform = ("hideSpritePlatform");
	public static final String kCertainActivity = ("certainActivity");
	public static final String kRefreshUserNick = ("refreshUserNick");
	/**
	 * Group key read by HANDLER_PLATFORM_MUSIC_INIT; its stored text differs from the constant's
	 * name.
	 */
	public static final String kInitStartPlatform = "initStartMusicPlatform";
	/**
	 * Event name that HANDLER_PLAYPLUSLOGIN_INIT passes to luaCallEvent.
	 */
	public static final String kPlayplusLoginInit = "PlayplusLoginInit";

}
