/*
 * Tests the app-utils module on a booted app. It covers file upload to a local object-storage
 * server, device info, process exit, the ID-card scan answer, and the visitor-mode switch that
 * grants consent to the bundled SDKs. Each test starts with AMap consent withdrawn and the
 * location platform SDK given no context. Consent and SDK readiness are therefore seen only after
 * the module sets them.
 */
package com.garralin.driver.rn_bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.JavaOnlyMap;
import com.garralin.driver.AppRule;
import com.garralin.driver.JTBMUpload;
import com.garralin.driver.GDMap.LocationManager;
import com.hdgq.locationlib.LocationOpenApi;
import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;
import com.yl.lib.sentry.hook.PrivacySentry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ossserver.OssServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsModuleTest {

    /**
     * The JVM-wide default uncaught-exception handler is captured here and restored in tearDown,
     * so a handler installed during a test does not outlive it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private AppRule app;
    private AppUtilsModule module;

    @Before
    public void setUp() {
        AMapLocationClient.updatePrivacyAgree(null, false);
        LocationOpenApi.init(null);
        app = new AppRule();
        module = app.module(AppUtilsModule.class);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private String upload(String token, String path, String name) throws Exception {
        AppRule.Answers promise = new AppRule.Answers();
        // Credentials come as one map; only SecurityToken varies between calls, and that decides
        // whether the client is rebuilt.
        module.uploadFile(JavaOnlyMap.of("AccessKeyId", "id", "AccessKeySecret", "secret", "SecurityToken", token,
                "uploadFilePath", path, "fileName", name), promise);
        return promise.take();
    }

    @Test
    public void uploadFilePutsTheFileIntoTheBucket() throws Exception {
        File folder = Files.createTempDirectory("oss").toFile();
        // Port 0 lets the server pick a free port; the endpoint property is cleared and the server
        // stopped in finally, so later tests see neither.
        OssServer server = new OssServer(0, folder.toPath());
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + server.getPort());
        try {
            File photo = new File(app.activity.getCacheDir(), "photo.jpg");
            Files.write(photo.toPath(), "回单照片".getBytes(StandardCharsets.UTF_8));

            assertEquals("success", upload("token1", photo.getPath(), "receipts/photo.jpg"));
            // The object lands under the bucket folder jiangxiwuliu, with the given fileName as
            // its key.
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(folder, "jiangxiwuliu/receipts/photo.jpg").toPath()));
            Object client = module.ossClient;
            // A missing local file is rejected with the generic upload error, while the client
            // built for token1 is kept.
            assertEquals("reject: 上传出错了。请重新尝试", upload("token1", photo.getPath() + ".missing", "x.jpg"));
            assertSame(client, module.ossClient);
            upload("token2", photo.getPath(), "y.jpg");
            // A new security token makes the module build a new client.
            assertNotSame(client, module.ossClient);
            app.controller.pause().stop().destroy();
            // Upload still succeeds with no current activity.
            assertEquals("success", upload("token3", photo.getPath(), "z.jpg"));

            AppRule.Answers promise = new AppRule.Answers();
            // Leaving out the token and file fields gives the parameter-error rejection.
            module.uploadFile(JavaOnlyMap.of("AccessKeyId", "id", "AccessKeySecret", "secret"), promise);
            assertEquals("reject: 参数错误，没有获取对应的初始化", promise.take());
        } finally {
            System.clearProperty("oss.endpoint");
            server.stop();
        }
    }

    @Test
    public void deviceInfoExitAndIdCardScan() throws Exception {
        AppRule.Answers answers = new AppRule.Answers();
        module.getDeviceInfo(answers);
        JSONObject info = new JSONObject(answers.take());
        assertEquals("Android", info.getString("systemName"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getString("systemVersion"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals("1", info.getString("buildNumber"));
        assertEquals("约货", info.getString("appName"));
        assertEquals(Build.MODEL, info.getString("model"));
        module.getDeviceInfo(answers);
        // A second call must produce identical JSON.
        assertEquals(info.toString(), new JSONObject(answers.take()).toString());

        // In this test environment the ID-card scan answers code 0 with the message that the
        // activity does not exist.
        module.openScanIdCardAct(1, answers);
        JSONObject scan = new JSONObject(answers.take());
        assertEquals(0, scan.getInt("code"));
        assertEquals("Activity不存在", scan.getString("msg"));

        module.exitApp();
        // exitApp must kill the current process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void closeVisitorModelGivesConsentToEverySdk() throws Exception {
        LocationManager location = app.module(LocationManager.class);
        AppRule.Answers answers = new AppRule.Answers();
        // Before consent there is no push id, and the AMap client constructor throws.
        location.getJPUSH_RID(answers);
        assertEquals("", answers.take());
        try {
            new AMapLocationClient(app.activity);
            fail("client built before consent");
        } catch (Exception expected) {
        }

        module.closeVisitorModel();

        // After closeVisitorModel, the privacy prompt counts as shown and visitor mode is off.
        assertTrue(PrivacySentry.Privacy.INSTANCE.hasShowPrivacy());
        assertFalse(PrivacySentry.Privacy.INSTANCE.inVisitorModel());
        // The push id, AMap client, Umeng and Bugly all become available, and the location
        // platform SDK can authorise even though setUp gave it no context.
        location.getJPUSH_RID(answers);
        assertFalse(answers.take().isEmpty());
        assertNotNull(new AMapLocationClient(app.activity));
        assertTrue(UMConfigure.getInitStatus());
        assertNotNull(Bugly.applicationContext);
        app.module(JTBMUpload.class).openServiceWithIsProd(false, answers);
        assertTrue(new JSONObject(answers.take()).getBoolean("success"));
    }
}
