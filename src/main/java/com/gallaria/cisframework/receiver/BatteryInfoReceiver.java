/*
 * Reads battery voltage and temperature from each broadcast it receives, packs them into a
 * Defines.BatteryInfoOnBatteryChange and forwards that to the native layer through
 * CISApplication.nativeImpl.
 */
package com.gallaria.cisframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;

public class BatteryInfoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0 rather than an error, so the native side gets 0 for an absent
		// value.
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		Defines.BatteryInfoOnBatteryChange batteryChangeInfo = new Defines.BatteryInfoOnBatteryChange();
		batteryChangeInfo.votage = voltage;
		batteryChangeInfo.temperature = temperature;

		CISApplication.nativeImpl.Send_OnBatteryChanged(batteryChangeInfo);
	}

}
