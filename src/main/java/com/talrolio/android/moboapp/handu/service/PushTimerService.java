/*
 * Long-running service whose background thread starts PushService over and over. Runs are spaced
 * by two hours, and any run that would fall outside the hours 8 to 21 is pushed to the next 8
 * o'clock. The first delay adds a random offset so that checks are spread out.
 */
package com.talrolio.android.moboapp.handu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Random;

public class PushTimerService extends Service {
	public static final int START_PUSH_TIME = 8;
	public static final int END_PUSH_TIME = 21;
	public static final int PUSH_CHECK_INTERVAL = 2 * 60 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						Thread.sleep(getFirstSleepTime());
						startPushCheckService();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				while (true) {
					try {
						Thread.sleep(getSleepTime());
						startPushCheckService();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startPushCheckService();
				}
			}
		});
		thread.start();
		super.onCreate();
	}

	public void startPushCheckService() {
		Intent intent = new Intent(PushTimerService.this, PushService.class);
		startService(intent);
	}

	/**
	 * Adds a random offset in [0, 2 h), plus the hours until 8 when the current hour is before 8
	 * or after 21. At 23:xx the shift is 24 + 8 - 23 = 9 hours, at 3:xx it is 8 - 3 = 5 hours, and
	 * at 21:xx there is no shift. Only the whole hour is used, so minutes already past the hour
	 * are not subtracted.
	 */
	public long getFirstSleepTime() {
		long firstSleepTime = 0;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Random rand = new Random();
		int randomMin = rand.nextInt(PUSH_CHECK_INTERVAL);
		firstSleepTime += randomMin;
		if (hour > END_PUSH_TIME || hour < START_PUSH_TIME) {
			if (hour >= 0 && hour < START_PUSH_TIME) {
				firstSleepTime += (START_PUSH_TIME - hour) * 60 * 60 * 1000;
			} else {
				firstSleepTime += (24 + START_PUSH_TIME - hour) * 60 * 60
						* 1000;
			}
		}
		return firstSleepTime;
	}

	/**
	 * Uses the same hour shift as the first delay, added to a fixed two-hour base with no random
	 * part; at 6:xx the sleep is 2 + 2 = 4 hours.
	 */
	public long getSleepTime() {
		long sleepTime = PUSH_CHECK_INTERVAL;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour > END_PUSH_TIME || hour < START_PUSH_TIME) {
			if (hour >= 0 && hour < START_PUSH_TIME) {
				sleepTime += (START_PUSH_TIME - hour) * 60 * 60 * 1000;
			} else {
				sleepTime += (24 + START_PUSH_TIME - hour) * 60 * 60
						* 1000;
			}
		}
		return sleepTime;
	}
}
