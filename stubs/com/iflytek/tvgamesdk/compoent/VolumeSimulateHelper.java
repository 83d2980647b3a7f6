// Stands in for the iFlytek TV game SDK's simulated volume meter (com.iflytek.tvgamesdk.compoent.VolumeSimulateHelper):
// plain, it only logs (the overlay UI it feeds is not rebuilt).
package com.iflytek.tvgamesdk.compoent;

import com.iflytek.log.Logger;

public class VolumeSimulateHelper {
	public static void start() {
		Logger.log2File("VolumeSimulateHelper").d("start");
	}

	public static void stop() {
		Logger.log2File("VolumeSimulateHelper").d("stop");
	}
}
