/*
 * Bridges app utilities to JavaScript under "AppUtilsModule": uploading a file to OSS with
 * temporary STS credentials, returning device and app information, ending the process, and
 * switching on privacy-gated SDKs once the user leaves visitor mode. The OSS client and its token
 * are kept in fields so that later uploads with the same token reuse one client. An
 * activity-result listener, registered in the constructor, answers the pending promise field with
 * a JSON string when a result with RequestCode arrives. Device information is gathered once into a
 * map and served from it afterwards.
 */
package com.garralin.driver.rn_bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.hdgq.locationlib.LocationOpenApi;
import com.tencent.bugly.Bugly;
import com.garralin.driver.MainApplication;
import com.garralin.driver.RNUMConfigure;
import com.yl.lib.sentry.hook.PrivacySentry;

import java.util.HashMap;
import java.util.Map;

public class AppUtilsModule extends ReactContextBaseJavaModule {

    /**
     * The activity-result listener ignores results carrying any other request code.
     */
    public static final int RequestCode = 20;

    /**
     * Pending promise for the activity result; the listener sets it to null after answering, so a
     * second result with the same code gets no reply.
     */
    Promise promise;

    /**
     * Cached client, rebuilt by initOSS only when the security token changes or no client exists
     * yet.
     */
    OSSClient ossClient;
    String securityToken;

    public AppUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered once per module instance, so the listener lives as long as the module.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @ReactMethod
    public void uploadFile(ReadableMap param, Promise promise) {

        String AccessKeyId = "";
        String AccessKeySecret = "";
        String SecurityToken = "";
        String uploadFilePath = "";
        String objectKey = "";

        // Any failure while reading the parameters becomes a rejection before an OSS client is
        // built.
        try{
            AccessKeyId = param.getString("AccessKeyId");
            AccessKeySecret = param.getString("AccessKeySecret");
            SecurityToken = param.getString("SecurityToken");

            uploadFilePath = param.getString("uploadFilePath");
            objectKey = param.getString("fileName");

        }catch (Exception e){
            promise.reject(new Exception("参数错误，没有获取对应的初始化"));
            return;
        }

        Activity currentActivity = getCurrentActivity();

        // Falls back to the application context when no activity is in the foreground; a reused
        // client keeps the context it was first built with.
        OSSClient oss  = initOSS(currentActivity != null ? currentActivity : getReactApplicationContext(), AccessKeyId,AccessKeySecret,SecurityToken);
        // The bucket name is fixed; the object key comes from "fileName" and the local file from
        // "uploadFilePath".
        PutObjectRequest put = new PutObjectRequest("jiangxiwuliu", objectKey, uploadFilePath);

        // The put runs asynchronously, so this method returns first and the promise is settled
        // later from the callback: "success" on success, or a rejection with a generic message on
        // failure.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("test", "UploadSuccess:");
                promise.resolve("success");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                promise.reject(new Exception("上传出错了。请重新尝试"));
                if (clientException != null) {
                    clientException.printStackTrace();
                }
            }
        });

    }

    /**
     * A fresh configuration is built on every call: 15 s connect and socket timeouts, up to 5
     * concurrent requests and 2 retries. It is only used when a new client is created. Example:
     * two uploads with token "A" share one client, and a third with token "B" replaces it.
     */
    public OSSClient initOSS(Context context, String AccessKeyId, String AccessKeySecret, String SecurityToken) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog(); // 开启OSS日志
        // token未变化且已有客户端时复用
        if (TextUtils.isEmpty(securityToken) || !securityToken.equals(SecurityToken) || ossClient == null) {
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
            securityToken = SecurityToken;
            // 系统属性 oss.endpoint 可指向其他OSS服务
            String endpoint = System.getProperty("oss.endpoint", "http://oss-cn-beijing.aliyuncs.com");
            ossClient = new OSSClient(context, endpoint, credentialProvider, conf);
            return ossClient;
        } else {
            Log.e("test", "不需要初始化了。----》");
            return ossClient;
        }

    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(
                Activity activity, int requestCode, int resultCode, Intent intent) {
            // Only results for RequestCode with a pending promise are handled; the answer is
            // always resolved, never rejected.
            if (requestCode == RequestCode) {
                if (promise != null) {
                    if (intent != null) {
                        //拍照成功或拍照关闭 后口径统一返回
                        String result = intent.getStringExtra("OCRResult");
                        // Either a "cancel" string in the result or a canceled result code counts
                        // as canceled, answered with code 1.
                        if ("cancel".equals(result) || resultCode == Activity.RESULT_CANCELED) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("code", 1);
                            map.put("msg", "取消");
                            promise.resolve(new Gson().toJson(map));
                        } else {
                            // Any other non-empty result string is passed through unchanged and
                            // ends handling early.
                            if (!TextUtils.isEmpty(result)) {
                                promise.resolve(result);
                                promise = null;
                                return;
                            }
                        }
                    }

                    // Reached when the intent is null or the result is empty; the answer is code 1
                    // with an error message.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("code", 1);
                    map.put("msg", "异常");
                    promise.resolve(new Gson().toJson(map));
                    promise = null;

                }
            }
        }
    };


    @Override
    public String getName() {
        return "AppUtilsModule";
    }

    @ReactMethod
    public void openScanIdCardAct(int type, Promise promise) {
        // Resolves at once with a JSON string whose code is 0; no activity is started, so the
        // listener's promise is not set here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 0);
        map.put("msg", "Activity不存在");
        promise.resolve(new Gson().toJson(map));
    }


    private PackageInfo getPackageInfo() throws Exception {
        return getReactApplicationContext().getPackageManager().getPackageInfo(getReactApplicationContext().getPackageName(), 0);
    }

    /**
     * Filled on the first getDeviceInfo call and never cleared, so every later call returns the
     * same values.
     */
    final HashMap<String, String> constants = new HashMap<>();

    @ReactMethod
    public void getDeviceInfo(Promise promise) {

        // A non-empty map means an earlier call already gathered the values.
        if (constants.size() != 0) {
            promise.resolve(toMap(constants));
            return;
        }

        String version = "unknown";
        String build = "unknown";
        String appName = "unknown";
        try {
            PackageInfo pInfo = getPackageInfo();
            version = pInfo.versionName;
            build = Integer.toString(pInfo.versionCode);
            ApplicationInfo info = getReactApplicationContext().getApplicationInfo();
            appName = info.loadLabel(getReactApplicationContext().getPackageManager()).toString();
        } catch (Exception e) {
            version = "unknown";
            build = "unknown";
            appName = "unknown";
        }
        constants.put("systemName", "Android");
        // Records the API level number as a string, not the release name.
        constants.put("systemVersion", Build.VERSION.SDK_INT + "");
        constants.put("appVersion", version);
        constants.put("buildNumber", build);
        constants.put("appName", appName);
        constants.put("brand", Build.BRAND);
        constants.put("model", Build.MODEL);

        promise.resolve(toMap(constants));
    }

    /**
     * Copies each entry with putString into a new bridge map, so every resolve sends its own map
     * built from the shared cache.
     */
    public WritableMap toMap(Map<String, String> map) {
        WritableMap resultMap = Arguments.createMap();
        for (String name : map.keySet()) {
            resultMap.putString(name, map.get(name));
        }
        return resultMap;
    }

    @ReactMethod
    public void exitApp() {
        // Kills this process immediately; activities are not finished first and no reply reaches
        // JavaScript.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    @ReactMethod
    public void closeVisitorModel() {

        Activity currentActivity = getCurrentActivity();

        // With no foreground activity nothing happens, and the SDKs below stay uninitialized until
        // a later call.
        if (currentActivity != null) {

            // Runs on the UI thread; the consent flags are set before the SDK init calls that
            // follow them.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrivacySentry.Privacy.INSTANCE.updatePrivacyShow();
                    PrivacySentry.Privacy.INSTANCE.closeVisitorModel();  //游客模式关闭
                    JCollectionAuth.setAuth(currentActivity, true); //极光推送同意隐私
                    AMapLocationClient.updatePrivacyShow(currentActivity, true, true);
                    AMapLocationClient.updatePrivacyAgree(currentActivity, true);
                    RNUMConfigure.init(currentActivity);    //友盟初始化
                    Bugly.init(currentActivity, "YOUR_BUGLY_APP_ID", false); //腾讯BUGLY
                    LocationOpenApi.init(MainApplication.getApp());
                }
            });
        }
    }

}
