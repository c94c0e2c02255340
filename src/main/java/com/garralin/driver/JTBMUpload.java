/*
 * Exposes a React Native module that drives the location SDK's LocationOpenApi for shipping notes:
 * it authenticates, then starts, sends, pauses, restarts and stops location reporting for notes
 * passed from JavaScript as arrays of ShippingNoteInfo maps. Each bridge method parses the array,
 * calls the SDK with the first note's vehicle number and driver name, and settles the promise
 * through callBackSuccess or callBackError. A per-note next-send timestamp is kept both in the
 * in-memory cache and in SPUtils storage, so sendLocation can skip sends made before a note's
 * interval has passed. After a successful authentication, openServiceWithIsProd rebuilds the cache
 * from the SDK's note list and the stored timestamps.
 */
package com.garralin.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.Constants;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.garralin.driver.utils.SPUtils;
import com.garralin.driver.utils.SendPositionBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JTBMUpload extends ReactContextBaseJavaModule {

    /**
     * Maps a shipping note number to its SendPositionBean, whose next start time is what
     * sendLocation compares with the clock. It is filled after a successful auth, start, send or
     * restart, cleared on each successful auth, and has entries removed by stopUploadLoc.
     */
    HashMap<String, SendPositionBean> cache = new HashMap<>();

    /**
     * Set to true once auth succeeds; nothing here sets it back to false.
     */
    public boolean isInitSuccess = false;

    /**
     * Prefers the React context's current activity and falls back to the static
     * MainActivity.mainActivity, so SDK calls can still get an activity when none is current; it
     * returns null if both are null.
     */
    public Activity getAct() {
        Activity act = getCurrentActivity();
        if (act == null) {
            act = MainActivity.mainActivity;
        }
        return act;
    }

    /**
     * Resolves with the fixed code "000000" and success true. Every successful path uses it,
     * including sends skipped by the throttle.
     */
    public void callBackSuccess(Promise promise) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("code", "000000");
        resultMap.putString("message", "上传数据成功");
        resultMap.putBoolean("success", true);
        promise.resolve(resultMap);
    }

    /**
     * Failures also resolve rather than reject, so JavaScript callers must check the success field
     * instead of catching. The code and message come straight from the SDK listener.
     */
    public void callBackError(Promise promise, String code, String message) {
        WritableMap errorMap = Arguments.createMap();
        errorMap.putString("code", code);
        errorMap.putString("message", message);
        errorMap.putBoolean("success", false);
        promise.resolve(errorMap);
    }

    /**
     * Chooses debug or release credentials and environment, assigns the environment to the SDK's
     * Constants, and then calls auth with the current activity.
     */
    @ReactMethod
    public void openServiceWithIsProd(boolean isProd,Promise promise) {
        Log.e("JTBMUpload","初始化交管服务1：");
        String appSecurity = "YOUR_DEBUG_APP_SECURITY";
        String environment = "debug";
        String senderCode = "YOUR_DEBUG_SENDER_CODE";
        if (isProd){
            Log.e("JTBMUpload","正式环境交管服务初始化");
            appSecurity = "YOUR_APP_SECURITY";
            environment = "release";
            senderCode = "YOUR_SENDER_CODE";
        }

        // Assigned before auth is called, so it matches the environment argument passed to auth.
        Constants.ENVIRONMENT = environment;

        Activity act = getAct();
        if (act==null){
            Log.e("JTBMUpload","获取的activity为null");
            return;
        }
        LocationOpenApi.auth(act, "YOUR_APP_ID", appSecurity, senderCode, environment, new OnResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("JTBMUpload","初始化交管服务失败："+errorCode+" s1 :"+errorMessage);
                callBackError(promise,errorCode,errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> cells) {
                // Auth success hands back the SDK's list of notes, and the cache is rebuilt from
                // that list alone, dropping entries from earlier auths.
                cache.clear();
                Log.e("JTBMUpload",new Gson().toJson(cells));
                isInitSuccess = true;
                // The promise resolves before the cache is filled. An exception inside the loop is
                // only logged and leaves the cache partly filled.
                callBackSuccess(promise);
                try {
                    for (ShippingNoteInfo cell : cells) {
                        SendPositionBean bean = new SendPositionBean(cell);

                        // Reads the stored next-send time for this note. The default 0 means
                        // nothing was stored, and only a non-zero value overrides the bean's own
                        // next start time.
                        Long lastTime = (Long) SPUtils.get(getAct(), bean.getShippingNoteNumber(), new Long(0));
                        Log.e("JTBMUpload", bean.getShippingNoteNumber() + "   lastTime:" + lastTime);
                        if (lastTime != 0)
                            bean.setNextStartTime(lastTime);

                        cache.put(cell.getShippingNoteNumber(), bean);
                    }
                }catch (Exception e){
                    Log.e("JTBMUpload","yc:"+e.getMessage());
                }
            }
        });
    }

    /**
     * Sends one location for the first note only; any other elements of the array are ignored. An
     * empty array makes get(0) throw.
     */
    @ReactMethod
    public void sendLocation(ReadableArray readableArray, Promise promise) {
        Log.e("JTBMUpload","Location send:"+readableArray);
        // The bridge array is turned into JSON text and parsed into ShippingNoteInfo objects, so
        // the JavaScript map keys must match that class's property names.
        List<ShippingNoteInfo> cellList = JSONObject.parseArray(readableArray.toString(), ShippingNoteInfo.class);
        ShippingNoteInfo[] cells = new ShippingNoteInfo[1];
        cells[0] = cellList.get(0);
        String vehicleNumber = cells[0].getVehicleNumber();
        String driverName = cells[0].getDriverName();

        String shippingNoteNumber = cells[0].getShippingNoteNumber();

        SendPositionBean bean = cache.get(shippingNoteNumber);
        // Throttle: if the cached next start time is still in the future, the send is skipped but
        // still reported as success. A note with no cache entry is always sent.
        if (bean!=null&&bean.getNextStartTime() > new Date().getTime()){//没到时间
            Log.e("JTBMUpload", bean.getShippingNoteNumber() + "  :interval " + bean.getInterval() + "还没到时间   还差" + (bean.getNextStartTime() - new Date().getTime()));
            callBackSuccess(promise);
        }else {
            LocationOpenApi.send(getAct(), vehicleNumber, driverName, "", cells, new OnSendResultListener() {
                @Override
                public void onFailure(String errorCode, String errorMessage, List<ShippingNoteInfo> validNotes) {
                    Log.e("JTBMUpload", "Location send 失败" + errorCode + errorMessage);
                    callBackError(promise, errorCode, errorMessage);
                }

                @Override
                public void onSuccess(List<ShippingNoteInfo> cells) {
                    Log.e("JTBMUpload", "Location send 成功");

                    // Only the returned note whose number matches the requested one refreshes the
                    // cache and storage.
                    for (ShippingNoteInfo cell : cells) {//更新时间索引
                        Log.e("JTBMUpload", "Location send cell:" + new Gson().toJson(cell));
                        if (shippingNoteNumber.equals(cell.getShippingNoteNumber())) {
                            Log.e("JTBMUpload", "保存");
                            cache.put(shippingNoteNumber, new SendPositionBean(cell));
                            // The next allowed time is now plus the interval plus a 2000 ms
                            // margin. For example, an interval of 60000 at now = T stores T +
                            // 62000, so any send before then is skipped.
                            SPUtils.put(getAct(), shippingNoteNumber, new Long(cell.getInterval() + 1000 * 2 + new Date().getTime()));
                        }
                    }
                    callBackSuccess(promise);
                }
            });
        }

    }

    /**
     * 上报到交管部门定位信息
     */
    @ReactMethod
    public void startUploadLoc(ReadableArray readableArray, Promise promise) {
        Log.e("JTBMUpload","上传到交管部门定位信息：！"+readableArray);
        List<ShippingNoteInfo> cellList = JSONObject.parseArray(readableArray.toString(), ShippingNoteInfo.class);
        // All parsed notes go to the SDK, unlike sendLocation, which passes only the first. The
        // remark is always empty here.
        ShippingNoteInfo[] cells = new ShippingNoteInfo[cellList.size()];
        cellList.toArray(cells);
        ShippingNoteInfo shippingNoteInfo = cellList.get(0);
        String vehicleNumber = shippingNoteInfo.getVehicleNumber();
        String driverName = shippingNoteInfo.getDriverName();
        LocationOpenApi.start(getAct(), vehicleNumber, driverName, "", cells, new OnResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("JTBMUpload","上传到交管部门定位失败"+ errorCode + errorMessage);
                callBackError(promise, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> cell_list) {
                Log.e("JTBMUpload","上传到交管部门定位成功");
                callBackSuccess(promise);
                for (ShippingNoteInfo cell : cell_list) {
                    // Only the first requested note gets a cache entry and a stored next-send
                    // time, computed as in sendLocation: now + interval + 2000 ms.
                    if (cell.getShippingNoteNumber().equals(shippingNoteInfo.getShippingNoteNumber())){
                        cache.put(cell.getShippingNoteNumber(),new SendPositionBean(cell));
                        SPUtils.put(getAct(),shippingNoteInfo.getShippingNoteNumber(),new Long(new Date().getTime()+ cell.getInterval()+1000*2));
                    }
                }
            }
        });
    }

    /**
     * 停止上报到交管部门定位信息
     */
    @ReactMethod
    public void stopUploadLoc(ReadableArray readableArray, Promise promise) {
        Log.e("JTBMUpload","停止上传到交管部门定位信息"+ readableArray);
        List<ShippingNoteInfo> cellList = JSONObject.parseArray(readableArray.toString(), ShippingNoteInfo.class);
        ShippingNoteInfo[] cells = new ShippingNoteInfo[cellList.size()];
        cellList.toArray(cells);
        ShippingNoteInfo shippingNoteInfo = cellList.get(0);
        String vehicleNumber = shippingNoteInfo.getVehicleNumber();
        String driverName = shippingNoteInfo.getDriverName();

        // The remark comes from the first map only and defaults to an empty string when the key is
        // absent.
        ReadableMap readableMap = readableArray.getMap(0);
        String remark = "";
        if (readableMap.hasKey("remark"))
            remark = readableMap.getString("remark");
        LocationOpenApi.stop(getAct(), vehicleNumber, driverName, remark, cells, new OnResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("JTBMUpload","停止上传到交管部门定位失败"+ errorCode + errorMessage);
                callBackError(promise, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> cell_list) {
                Log.e("JTBMUpload","停止上传到交管部门定位成功");
                callBackSuccess(promise);
                // Iterates the requested cells, not the SDK's returned list, so every note passed
                // in loses both its cache entry and its stored timing.
                for (ShippingNoteInfo cell : cells) {
                    cache.remove(cell.getShippingNoteNumber());
                    SPUtils.remove(getAct(),cell.getShippingNoteNumber());//删除计时
                }
            }
        });
    }

    /**
     * 暂停运单的交管部门定位上报
     */
    @ReactMethod
    public void pauseOrder(ReadableArray readableArray, Promise promise) {
        Log.e("JTBMUpload","运单暂停：！"+ readableArray);
        List<ShippingNoteInfo> cellList = JSONObject.parseArray(readableArray.toString(), ShippingNoteInfo.class);
        ShippingNoteInfo[] cells = new ShippingNoteInfo[cellList.size()];
        cellList.toArray(cells);
        ShippingNoteInfo shippingNoteInfo = cellList.get(0);
        String vehicleNumber = shippingNoteInfo.getVehicleNumber();
        String driverName = shippingNoteInfo.getDriverName();

        ReadableMap readableMap = readableArray.getMap(0);
        String remark = "";
        if (readableMap.hasKey("remark"))
            remark = readableMap.getString("remark");
        // Pausing leaves the cache and stored timing untouched, so a note's throttle state is kept
        // across a pause.
        LocationOpenApi.pause(getAct(), vehicleNumber, driverName, remark, cells, new OnResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("JTBMUpload","上传到交管部门定位失败"+ errorCode + errorMessage);
                callBackError(promise, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> cell_list) {
                Log.e("JTBMUpload","暂停交管部门定位成功");
                callBackSuccess(promise);
            }
        });
    }

    /**
     * 重启运单的交管部门定位上报
     */
    @ReactMethod
    public void restartOrder(ReadableArray readableArray, Promise promise) {
        Log.e("JTBMUpload","运单重启：！"+ readableArray);
        List<ShippingNoteInfo> cellList = JSONObject.parseArray(readableArray.toString(), ShippingNoteInfo.class);
        ShippingNoteInfo[] cells = new ShippingNoteInfo[cellList.size()];
        cellList.toArray(cells);
        ShippingNoteInfo shippingNoteInfo = cellList.get(0);
        String vehicleNumber = shippingNoteInfo.getVehicleNumber();
        String driverName = shippingNoteInfo.getDriverName();

        // Restart passes an empty remark. On success, the first note's timing is reset in the same
        // way as in startUploadLoc.
        LocationOpenApi.restart(getAct(), vehicleNumber, driverName, "", cells, new OnResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("JTBMUpload","重启订单失败"+ errorCode + errorMessage);
                callBackError(promise, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> cell_list) {
                Log.e("JTBMUpload","重启 订单成功");
                callBackSuccess(promise);

                for (ShippingNoteInfo cell : cell_list) {
                    if (cell.getShippingNoteNumber().equals(shippingNoteInfo.getShippingNoteNumber())){
                        cache.put(cell.getShippingNoteNumber(),new SendPositionBean(cell));
                        SPUtils.put(getAct(),shippingNoteInfo.getShippingNoteNumber(),new Long(new Date().getTime()+ cell.getInterval()+1000*2));
                    }
                }
            }
        });
    }


    /**
     * 判断GPS是否开启，结果通过 promise 返回，true 表示开启
     */
    @ReactMethod
    public void isLocationEnabled(Promise promise) {
        // Checks only the GPS provider, so network-based location being on does not make this
        // true.
        LocationManager lm = (LocationManager) getAct().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        promise.resolve(gps);
    }

    @ReactMethod
    public void openLocationSetting() {
        // Any failure to open the settings screen, including a null activity, is swallowed, and
        // JavaScript gets no result because the method takes no promise.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAct().startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Built with the React context, which getCurrentActivity in getAct depends on.
     */
    public JTBMUpload(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "JTBMUpload";
    }
}
