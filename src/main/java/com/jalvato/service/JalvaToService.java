/*
 * On every start command, this service rebuilds CenterVariable.localPackage from the package names
 * the PackageManager reports as installed. It clears the list first instead of appending to it.
 * onBind returns null, so binding yields no interface.
 */
package com.jalvato.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.jalvato.cache.CenterVariable;

/**
 * Fills CenterVariable.localPackage with the packages installed on the device.
 */
public class JalvaToService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CenterVariable.localPackage.clear();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			CenterVariable.localPackage.add(info.packageName);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
