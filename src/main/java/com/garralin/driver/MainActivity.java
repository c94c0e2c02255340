package com.garralin.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.garralin.driver.GDMap.AlarmService;

public class MainActivity extends ReactActivity {

    /** JTBMUpload falls back to this when React has no current activity. */
    public static Activity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before AlarmService starts. AppStartTest expects this very instance here.
        mainActivity = this;
        // 启动保活闹钟循环
        startService(new Intent(this, AlarmService.class));
    }
}
