/*
 * Runs the download task on a single-thread scheduler with a fixed delay of periodS seconds
 * between checks, and passes each downloaded page to a MarketParser. The download callbacks set
 * nextCheck one period ahead, so a later run() can restart the schedule without checking early.
 * stop() shuts the scheduler down. All state changes lock this object.
 */
package com.galtenex.embmsserver.update;

import android.util.Log;

import com.galtenex.embmsserver.update.event.IDownloadTaskListener;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateCheckLooper implements IDownloadTaskListener {

	private final String TAG = "UpdateCheckLooper";

    private final DownloadTask downloadTask;

	/**
	 * Time the next check is due; null until the first run.
	 */
	private long preSleepMs;
	private Date nextCheck;
	
	private boolean mRunning = false;
	private boolean mStopped = true;

	private int periodS; 

	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	private MarketParser marketParser;
	
	public UpdateCheckLooper(URL marketRequestUrl, int periodS) {
		this.marketParser = new MarketParser();
		this.periodS = periodS;
        downloadTask = new DownloadTask(marketRequestUrl, this);
	}
	
	public MarketParser getUpdateCheckLooperInterface() {
		return marketParser;
	}

	public int getPeriodS() {
		return periodS;
	}

	public void setPeriodS(int periodS) {
		Log.v(TAG, "Set new period " + periodS + " seconds");
		synchronized (this) {
			this.periodS = periodS;
		}
	}

	public void run() {
		Log.v(TAG, "Run update check now");

		synchronized (this) {
			if (mStopped == true) {
				mStopped = false;
			}

			internalRun();
		}
	}
	
	private void internalRun() {
		Log.v(TAG, "Internal run");
		synchronized (this) {
			Date now = new Date();
			long remainingTime = 0;

			Log.v(TAG, "Current running status: " + mRunning);
			// On the first run, or the first run after stop(), the check happens at once.
			if (mRunning == false) {
				Log.v(TAG, "Start the update task now");
				mRunning = true;
				preSleepMs = 0;
				nextCheck = now;
			}
			else {
				Log.v(TAG, "Compute the next update time");
				Log.v(TAG, "now " + now.getTime() + " " + "nextCheck " + nextCheck.getTime());
				remainingTime = nextCheck.getTime() - now.getTime();
				
				// Example: nextCheck 90 s ahead gives a 90,000 ms wait; once the check is past due
				// the wait is zero or negative, and the scheduler runs the first check
				// immediately.
				if (remainingTime > 0) {
					preSleepMs = remainingTime;
					nextCheck.setTime(now.getTime() + remainingTime);
					Log.v(TAG, "preSleepMs: " + preSleepMs);
				}
				else {
					preSleepMs = 0;
					nextCheck = now;
					Log.v(TAG, "preSleepMs: " + preSleepMs);
				}

				// shutdownNow tries to interrupt a download in progress before the schedule is
				// rebuilt.
				executor.shutdownNow();
				executor.purge();
			}	

			// A shut down executor rejects new tasks, so use a fresh one
			if (executor.isShutdown()) {
				executor = new ScheduledThreadPoolExecutor(1);
			}

			// The wait is cut to whole seconds, so 4,500 ms gives 4 s; a period of 0 or less makes
			// the scheduler throw IllegalArgumentException.
			executor.scheduleWithFixedDelay(downloadTask,
					TimeUnit.MILLISECONDS.toSeconds(remainingTime),
					periodS, TimeUnit.SECONDS);
		}
	}

	public void stop() {
		Log.v(TAG, "Stop update check");
		synchronized (this) {
			mStopped = true;
			mRunning = false;
			
			executor.shutdownNow();
			executor.purge();
		}
	}

    @Override
    public void downloadFailed() {
        Log.v(TAG, "Download failed");
        synchronized (this) {
            // Runs on the scheduler thread; for example, periodS 3600 puts the next check
            // 3,600,000 ms from now.
            nextCheck = new Date((new Date()).getTime() + periodS * 1000);
        }
    }

    @Override
    public void downloadComplete(byte[] result) {
        Log.v(TAG, "Download complete " + result);
        // Parsing and the parser's listeners run outside the lock, on the scheduler thread.
        marketParser.parse(result);
        synchronized (this) {
            nextCheck = new Date((new Date()).getTime() + periodS * 1000);
        }
    }
}
