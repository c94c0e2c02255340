/*
 * Receives the alarm that AlarmService schedules and starts AlarmService again, which then
 * schedules the next alarm, so the two repeat roughly once a minute.
 */
package com.garralin.driver.GDMap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver {
    private static final int PENDING_REQUEST = 0;
    private static final int ONE_Miniute = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        // 启动service
        Intent intentService = new Intent(context, AlarmService.class);

        context.startService(intentService);
    }

}
