/*
 * Builds a store details URL from the package name, starts an UpdateCheckLooper on it and listens
 * to that looper's parser. A version that is found is compared with the installed one and, if
 * newer, forwarded to the listeners of the ModuleUpdateManager; failures and other results are
 * only logged. setUpdateCheckPeriod starts, reschedules or stops checking.
 */
package com.galtenex.embmsserver.update;

import android.util.Log;

import com.galtenex.embmsserver.update.event.CheckUpdateEvent;
import com.galtenex.embmsserver.update.event.IMarketParserListener;
import com.galtenex.embmsserver.update.event.SoftwareVersionEvent;
import com.galtenex.tools.StringComparatorNaturalOrder;

import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager implements IMarketParserListener {

	private final String TAG = "UpdateManager";

	private final String packageName;
	private final String currentVersion;

	private final String marketRequestPattern = "https://play.google.com/store/apps/details?id=";
	private URL marketRequest;

	private int periodS;

	private UpdateCheckLooper updateCheckLooper;

	private ModuleUpdateManager module_updateManager = new ModuleUpdateManager();
	
	public UpdateManager(String packageName, String currentVersion, int periodS) {
		this.packageName = packageName;
		this.currentVersion = currentVersion;

		// The package name is appended unescaped to the store details query. The system property
		// com.galtenex.embmsserver.marketRequestPattern points the check at another store page.
		String url = System.getProperty("com.galtenex.embmsserver.marketRequestPattern", marketRequestPattern)
				.concat(packageName);

        try {
            marketRequest = new URL(url);
            this.periodS = periodS;
            updateCheckLooper = new UpdateCheckLooper(marketRequest, this.periodS);
            updateCheckLooper.getUpdateCheckLooperInterface().addMarketParserListener(this);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Update error, malformed URL: " + url);
        }

	}

	public ModuleUpdateManager getUpdateManagerInterface() {
		return module_updateManager;
	}

	public void setUpdateCheckPeriod(int Period) {
		updateCheckLooper.setPeriodS(Period);

		// A period of 0 stops checking. Any other value restarts the schedule and keeps the next
		// due time; a negative value makes the scheduler throw.
		if (Period == 0) {
			Log.v(TAG, "Update check is not needed");
			updateCheckLooper.stop();
		}
		else {
			updateCheckLooper.run();
		}
	}

	@Override
	public void softwareVersion(SoftwareVersionEvent event) {
		Log.i(TAG, "Current software version: " + currentVersion);
		String update_version = event.getVersionInformation().getVersionName();
		// Only the sign of the result is used: a positive value means the store version sorts
		// after the installed one in natural order.
		int res = StringComparatorNaturalOrder.compareStrings(update_version, currentVersion);
		if (res > 0) {
			Log.i(TAG, "New software version: " + update_version);
			// Listeners run on the scheduler thread that finished the download.
			module_updateManager.fireUpdateAvailableEvent(event);
		}
		else if (res == 0) {
			Log.i(TAG, "Same software version: " + update_version + ". No need to update.");
		}
		else if (res < 0) {
			Log.w(TAG, "Earlier software version installed: " + update_version + ". That's weird...");
		}
	}

	@Override
	public void checkUpdateFailed(CheckUpdateEvent event) {
		Log.w(TAG, "Check update failed cause: " + event.getCause());
	}

}
