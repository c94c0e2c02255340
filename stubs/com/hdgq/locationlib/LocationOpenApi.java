// Stand-in for the transport platform SDK (a government sign-in service that cannot be reached
// here): keeps each waybill's reporting state as the platform would. Calls need a context, init,
// then auth; each waybill is started, sent for, paused, restarted and stopped in turn. The
// reporting interval is the system property locationlib.interval (milliseconds, default 60000).
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.Constants;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationOpenApi {

    private enum State { STARTED, PAUSED }

    private static final Map<String, State> states = new ConcurrentHashMap<>();
    private static final Map<String, ShippingNoteInfo> notes = new ConcurrentHashMap<>();
    private static Application application;
    private static boolean authorised;

    public static void init(Application app) {
        application = app;
    }

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (application == null) {
            listener.onFailure("100001", "SDK未初始化");
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            listener.onFailure("100002", "认证参数不能为空");
        } else if (!TextUtils.equals(environment, Constants.ENVIRONMENT)) {
            listener.onFailure("100003", "环境参数不一致");
        } else {
            authorised = true;
            listener.onSuccess(new ArrayList<>(notes.values()));
        }
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        change(context, shippingNoteInfos, null, State.STARTED, listener);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        change(context, shippingNoteInfos, State.STARTED, State.PAUSED, listener);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        change(context, shippingNoteInfos, State.PAUSED, State.STARTED, listener);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        String[] error = check(context, shippingNoteInfos, null, true);
        if (error != null) {
            listener.onFailure(error[0], error[1]);
            return;
        }
        List<ShippingNoteInfo> stopped = new ArrayList<>();
        for (ShippingNoteInfo info : shippingNoteInfos) {
            states.remove(info.getShippingNoteNumber());
            stopped.add(notes.remove(info.getShippingNoteNumber()));
        }
        listener.onSuccess(stopped);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] shippingNoteInfos, OnSendResultListener listener) {
        String[] error = check(context, shippingNoteInfos, State.STARTED, false);
        if (error != null) {
            listener.onFailure(error[0], error[1], new ArrayList<>());
            return;
        }
        List<ShippingNoteInfo> sent = new ArrayList<>();
        for (ShippingNoteInfo info : shippingNoteInfos) {
            sent.add(notes.get(info.getShippingNoteNumber()));
        }
        listener.onSuccess(sent);
    }

    /** Moves each note from one state (null: not started) to another. */
    private static void change(Context context, ShippingNoteInfo[] shippingNoteInfos, State from, State to, OnResultListener listener) {
        String[] error = check(context, shippingNoteInfos, from, false);
        if (error != null) {
            listener.onFailure(error[0], error[1]);
            return;
        }
        List<ShippingNoteInfo> changed = new ArrayList<>();
        for (ShippingNoteInfo info : shippingNoteInfos) {
            ShippingNoteInfo note = notes.get(info.getShippingNoteNumber());
            if (note == null) {
                note = new ShippingNoteInfo();
                note.setShippingNoteNumber(info.getShippingNoteNumber());
                note.setVehicleNumber(info.getVehicleNumber());
                note.setDriverName(info.getDriverName());
                note.setInterval(Long.getLong("locationlib.interval", 60000L));
                notes.put(note.getShippingNoteNumber(), note);
            }
            states.put(note.getShippingNoteNumber(), to);
            changed.add(note);
        }
        listener.onSuccess(changed);
    }

    /** The code and message of the first fault, or null when every note is in the state asked. */
    private static String[] check(Context context, ShippingNoteInfo[] shippingNoteInfos, State state, boolean anyStarted) {
        if (context == null) {
            return new String[] {"100004", "context不能为空"};
        }
        if (!authorised) {
            return new String[] {"200001", "未认证，请先调用auth"};
        }
        for (ShippingNoteInfo info : shippingNoteInfos) {
            if (TextUtils.isEmpty(info.getShippingNoteNumber())) {
                return new String[] {"200002", "运单号不能为空"};
            }
            State current = states.get(info.getShippingNoteNumber());
            if (anyStarted ? current == null : current != state) {
                return new String[] {"200003", "运单" + info.getShippingNoteNumber() + "状态不符"};
            }
        }
        return null;
    }
}
