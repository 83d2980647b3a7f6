/*
 * Installs game packages bundled under the "cyTVGames" asset folder into the app's files directory
 * and keeps one saved state per package. checkInstall loads that state and restarts from the copy
 * step when the extracted folders look incomplete. It then copies the zip asset to a shared
 * temporary file and unzips it, saving the state around each step. State keys combine the app's
 * version code with the package name, so a new version code reads kNone and reinstalls every
 * package.
 */
package com.lanveria.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanveria.engine.Game;
import com.lanveria.engine.made.Dict;
import com.lanveria.util.TVFileUtil;
import com.lanveria.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FirstInstall {
	/**
	 * 未开始安装
	 */
	private static final int kNone = 0;
	/**
	 * 开始拷贝游戏
	 */
	private static final int kStartCopy = 1;
	/**
	 * 拷贝完成
	 */
	private static final int kCopyEnd = 2;
	/**
	 * 开始解压游戏包
	 */
	private static final int kStartUnZip = 3;
	/**
	 * 解压完成
	 */
	private static final int kUnZipEnd = 4;

	private static String TAG = "FirstInstall";
	private static String SAVE_NAME = "cy_tvgames";
	/**
	 * All packages are copied through this one file, so installs run one at a time and
	 * installFinish removes it at the end.
	 */
	private static String COPY_FILE = "temp_copy.zip";
	
	/**
	 * A scripts folder must hold more than this many files; 30 or fewer counts as incomplete.
	 */
	private final int minScriptNums = 30;

	/**
	 * While set, a further checkInstall call returns at once.
	 */
	private boolean isWorking = false;
	static FirstInstall mInstall = null;
	
	public static void copyBigDataBase(Context context,String dst, String src) throws IOException {
		  String outFileName =dst;
		  OutputStream myOutput = null;
		  myOutput = new FileOutputStream(outFileName);
		  InputStream myInput = context.getAssets().open(src);
		  byte[] buffer = new byte[1024];
		  int length;
		  while ((length = myInput.read(buffer)) > 0) {
		   myOutput.write(buffer, 0, length);
		  }
		  myOutput.flush();
		  myInput.close();
		  myOutput.close();
		 }
	/**
	 * On IOException the state stays kStartCopy and is returned, so a later run retries the copy;
	 * success saves and returns kCopyEnd.
	 */
	protected int doCopy(String name) {
		save(name,kStartCopy);
		String files_path = Game.getInstance().getApplication().getFilesDir().toString();
		String path = files_path + "/" + COPY_FILE;
		try {
			String srcFile = "cyTVGames/" + name;
			copyBigDataBase(Game.getInstance(),path, srcFile);
		} catch (IOException e) {
			e.printStackTrace();
			save(name,kStartCopy);
			return kStartCopy;
		}
		save(name,kCopyEnd);
		return kCopyEnd;
	}

	/**
	 * The saved state becomes kUnZipEnd only if Unzip succeeds and otherwise stays kStartUnZip for
	 * a retry; the return value is kUnZipEnd either way.
	 */
	protected int doUnZip(String name) {
		save(name,kStartUnZip);
		String files_path = Game.getInstance().getApplication().getFilesDir().toString();
		String path = files_path + "/" + COPY_FILE;
		if (ZipUtil.Unzip(path, files_path + "/")) {
			save(name,kUnZipEnd);
		}else{
			save(name,kStartUnZip);
		}
		return kUnZipEnd;
	}

	/**
	 * Needs scripts, images and audio folders named after the package, e.g. "poker.zip" needs
	 * files/scripts/games/poker plus the images and audio ones; the loop stops at the first miss.
	 */
	protected boolean checkFiles(String name) {
		String files_path = Game.getInstance().getApplication().getFilesDir().toString();
		String path = null;
		ArrayList<String> list = new ArrayList<String>();
		list.add("/scripts/games/");
		list.add("/images/games/");
		list.add("/audio/ogg/games/");
		String fileNameNoEx = getFileNameNoEx(name);
		boolean ret = true;
		for(int i=0;i<list.size();i++){
			path = files_path + list.get(i) + fileNameNoEx;
			if(TVFileUtil.isDirExists(path) == false){
				ret = false;
				break;
			}else{
				if(list.get(i).contains("scripts")){
					//计算文件数
					if(TVFileUtil.countFiles(new File(path)) <= minScriptNums){//如果没有达到游戏脚本数
						ret = false;
						break;
					}
				}
			}
			
		}
		return ret;
	}

	/**
	 * E.g. "a.zip" gives "zip"; a name without a dot, or ending in one like "a.", comes back
	 * whole.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * E.g. "a.b.zip" gives "a.b" and ".zip" gives ""; a name with no dot comes back whole.
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * 判断是否已经安装完成
	 * 
	 * @param name
	 * @return 安装状态，文件不完整时为 kStartCopy
	 */
	public int checkOverInstall(String name) {
		// A failed checkFiles overrides even a saved kUnZipEnd with kStartCopy.
		int status = load(name);
		if(checkFiles(name) == false){
			status = kStartCopy;
		}
		return status;
	}

	public void checkInstall(String name) {
		if (isWorking) {
			return;
		}
		isWorking = true;
		int status = load(name);
		// A name with no matching asset is marked installed without copying anything.
		if (!GameHelp.getInstance().assetIsExist("cyTVGames/" + name)) {
			status = kUnZipEnd;
			save(name, status);
		} else {
			if(checkFiles(name) == false){
				Log.i(TAG, "status1:no dir " + name + status);
				status = kStartCopy;
			}
			Log.i(TAG, "status1: " + name + status);
			// A successful copy returns kCopyEnd and falls straight into the unzip branch in the
			// same call; a failed copy returns kStartCopy and skips it; a saved kStartUnZip
			// resumes at unzip.
			if (status == kNone || status == kStartCopy) {
				status = doCopy(name);
				Log.i(TAG, "status2: " + status);
			}
			if (status == kCopyEnd || status == kStartUnZip) {
				status = doUnZip(name);
				Log.i(TAG, "status3: " + status);
			}
			Log.i(TAG, name + "status3: " + status);
		}
		isWorking = false;
	}
	
	public void installFinish(){
		String files_path = Game.getInstance().getApplication().getFilesDir().toString();
		String path = files_path + "/" + COPY_FILE;
		File file =new File(path);
		if (file.exists()) {
			TVFileUtil.deleteFolder(path);
		}
	}

	/**
	 * Only resets the state to kStartCopy for incomplete folders; it copies and unzips nothing.
	 */
	public void init(String name) {
		int status = load(name);
		if(checkFiles(name) == false){
			Log.i(TAG, "status1:no dir " + name + status);
			save(name,kStartCopy);
		}
	}
	/**
	 * Recursively copies the asset folder assetDir into dir, replacing existing files. Names
	 * containing a dot are copied as files and the rest are recursed into dir + name + "/", so dir
	 * should end with a separator. Needs initContext first; a per-file IOException is printed and
	 * that entry is skipped.
	 */
	public void CopyAssets(String assetDir, String dir) {
		String[] files;
		try {
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);

		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
		}

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					if (outFile.exists())
						outFile.delete();
					InputStream in = null;
					if (assetDir.length() != 0)
						in = context.getAssets().open(assetDir + "/" + fileName);
					else
						in = context.getAssets().open(fileName);
					OutputStream out = new FileOutputStream(outFile);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} else {
					if (assetDir.length() == 0)
						CopyAssets(fileName, dir + fileName + "/");
					else
						CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	Context context;

	public void initContext(Context context) {
		this.context = context;
	}

	/**
	 * Posted to the Lua thread, so the TVGamesSatus entry appears only once that thread runs it.
	 */
	public void saveStatusToLua(final String name, final int status) {
		Game.getInstance().runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				Dict.setInt("TVGamesSatus", name, status);
			}
		});
	}

	public String getVersionCodeStr() {
		String strPackageName = Game.getInstance().getPackageName();
		PackageInfo packInfo = null;
		PackageManager packageManager = Game.getInstance().getApplication().getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(strPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		int versionCode = packInfo.versionCode;
		return String.valueOf(versionCode);

	}

	/**
	 * commit writes synchronously, so the state is stored before the next install step starts.
	 */
	public void save(String name, int status) {
		// E.g. version code 12 and "a.zip" give the key "12a.zip".
		String key = getVersionCodeStr() + name;
		SharedPreferences sharedPreferences = Game.getInstance().getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 用putInt的方法保存数据
		editor.putInt(key, status);
		// 提交当前数据
		editor.commit();

	}

	/**
	 * Unsaved keys give kNone, as does every package after a version code change.
	 */
	public int load(String name) {
		String key = getVersionCodeStr() + name;
		int value = 0;
		SharedPreferences sharedPreferences = Game.getInstance().getSharedPreferences(SAVE_NAME,
				Context.MODE_PRIVATE);
		// 使用getInt方法获得value
		value = sharedPreferences.getInt(key, kNone);
		return value;
	}

	public static FirstInstall getInstall() {
		if (mInstall == null) {
			mInstall = new FirstInstall();
		}
		return mInstall;
	}

}
