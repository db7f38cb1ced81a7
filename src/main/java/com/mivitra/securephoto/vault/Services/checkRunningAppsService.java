/*
 * A started service polls every 10 ms for the foreground app while the screen is on and the
 * "applock" preference is set, and stops itself otherwise. When the foreground package changes to
 * one that DatabaseHelper reports as locked, it launches AppLockActivity with a MessageReceiver.
 * Static pauseService halts detection until that receiver gets a result. isAuthenic makes the tick
 * after a successful unlock skip detection. currentApp, prevApp and pauseService are static, so
 * every instance and any other class share them.
 */
package com.mivitra.securephoto.vault.Services;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.util.Log;

import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.Utils;
import com.mivitra.securephoto.vault.AppLockActivity;
import com.mivitra.securephoto.vault.TinyDB;
import com.mivitra.securephoto.vault.database.DatabaseHelper;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class checkRunningAppsService extends Service {
    Timer timer;
    TinyDB tinyDB;
    public final static String KEY_RECEIVER = "KEY_RECEIVER";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static String currentApp;
    public static String prevApp;
    public static volatile boolean pauseService;
    public static final int RESULT_OK = -1;
    /**
     * Set only by MessageReceiver on a successful unlock, then cleared by the next timer tick.
     */
    volatile boolean isAuthenic = false;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.init(getApplication());
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // A repeated start command replaces the running timer instead of stacking a second polling
        // loop.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        tinyDB = new TinyDB(getApplicationContext());

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isScreenOn() && tinyDB.getBoolean("applock")) {
                    if (!pauseService) {
                        // Trace after unlocking: startMessageActivity left currentApp as this
                        // package. One tick skips detection. The next tick sets prevApp to this
                        // package and currentApp to the locked app, and the prevApp check below
                        // then blocks a second prompt.
                        if (!isAuthenic) {
                            prevApp = currentApp;
                            currentApp = getForegroundApp();
                            // A prompt requires three things: the foreground changed since the
                            // last tick, the new app is locked, and the previous app was not this
                            // vault.
                            if (!currentApp.equals(prevApp) && db.isAppLocked(currentApp) && !getPackageName().equals(prevApp)) {
                                startMessageActivity();
                            }

                        } else {
                            isAuthenic = false;
                        }
                    }

                } else {
                    // Once the screen is off or app lock is disabled, the service ends itself and
                    // the polling loop stops.
                    ServiceUtils.stopService(checkRunningAppsService.class);
                }
            }

        }, 0, 10);
        // START_STICKY asks the system to recreate the service if it kills the process.
        return START_STICKY;
    }

    //Check if screen is on
    boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Below API 20 this returns true unconditionally, so the polling never stops on screen
        // state there.
        boolean screenOn = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powerManager != null) {
                screenOn = powerManager.isInteractive();
            }
        }

        return screenOn;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startMessageActivity() {
        Intent i = new Intent(this, AppLockActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra(KEY_RECEIVER, new MessageReceiver());
        i.putExtra("pkgname",currentApp );
        // Pausing before the activity starts keeps later ticks from launching a second lock
        // screen.
        pauseService=true;
        prevApp=currentApp;
        // Marking this package as current makes it the prevApp on the next detection, which the
        // prompt condition excludes.
        currentApp=getPackageName();

        startActivity(i);
    }

    public String getForegroundApp() {
        String foregroundApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is the last 1,000,000 ms, about 16.7 minutes, ending now.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (stats != null && stats.size() > 0) {
                SortedMap<Long, UsageStats> statsByLastUse = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    // Keyed by last-use time, so entries with identical timestamps overwrite each
                    // other and lastKey yields the most recently used package.
                    statsByLastUse.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!statsByLastUse.isEmpty()) {
                    foregroundApp = statsByLastUse.get(statsByLastUse.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
            // Before Lollipop, the first entry of the running process list is taken as foreground.
            foregroundApp = processes.get(0).processName;
        }

        return foregroundApp;
    }




    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }

        // Calls ServiceUtils.stopService on this same class right after the timer is cancelled.
        ServiceUtils.stopService(checkRunningAppsService.class);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed from recents; tinyDB may still be null if
        // onStartCommand never ran.
        Log.e("ClearFromRecentService", "END");
        if(tinyDB==null){
            tinyDB=new TinyDB(this);
        }
        if(tinyDB.getBoolean("applock")){
            // Restarts only while app lock is enabled; otherwise the timer is torn down.
            Intent restartServiceIntent = new Intent(getBaseContext(), checkRunningAppsService.class);
            startService(restartServiceIntent);
        }else {
            onDestroy();
        }
    }

    class MessageReceiver extends ResultReceiver {

        public MessageReceiver(){
            // With no Handler, onReceiveResult runs on whatever thread delivers the result, which
            // is why the flags it writes are volatile.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results other than -1 return here and leave both flags as they are.
            if(resultCode != RESULT_OK) return;

            String message = resultData.getString(KEY_MESSAGE);
            // "sendIn" marks a successful unlock; any other message resumes polling without the
            // skip.
            if(message!=null&&message.equals("sendIn")){
                isAuthenic=true;
                pauseService=false;
            } else {
                pauseService=false;
                isAuthenic=false;


            }

        }
    }
}
