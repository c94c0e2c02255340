/*
 * Each time it is started, it runs a small logging task on a new thread and then sets a wake-up
 * alarm one minute ahead that fires AlarmReceive, which starts this service again. The alarm call
 * depends on the API level, so the wake-up is exact where the platform allows it.
 */
package com.garralin.driver.GDMap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class AlarmService extends Service {

    private static final int PENDING_REQUEST = 0;
    private static final int ONE_Miniute = 60 * 1000;


    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // 执行任务
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("test","循环执行了");
            }
        });
        mThread.start();

        //该闹钟会唤醒系统，有利于唤醒Service，参数设置
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Elapsed realtime keeps counting during deep sleep, which matches the
        // ELAPSED_REALTIME_WAKEUP type used below; for example, a current value of 100000 ms gives
        // a trigger at 160000 ms.
        long triggerAtTime = SystemClock.elapsedRealtime() + ONE_Miniute;

        //唤醒一个广播并启动服务
        Intent intentReceiver = new Intent(this, AlarmReceive.class);
        // The request code and intent are the same on every start, so the same PendingIntent comes
        // back and each new alarm replaces the one still pending instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PENDING_REQUEST, intentReceiver, 0);

        // Android API 23以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        }
        // Android API 19以上
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        }
        // Android API 19以下
        else {
            // Before API 19 a repeating alarm is used, repeating every minute.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, ONE_Miniute, pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
