/*
 * Robolectric tests for the in-app update, the settings module and the alarm loop. setUp builds
 * signed test APKs once with JDK and Android tools, gives the installed app the certificate of the
 * "app" key and serves the APK folder from a local HTTP server. Each update download goes through
 * download(), which checks the progress events and returns the final UpdateApk event. Reading a
 * downloaded archive's signer relies on the ArchiveSigners shadow. The alarm test starts the
 * service by hand and fires each scheduled alarm, checking over two starts that each one schedules
 * the next.
 */
package com.garralin.driver.rn_bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.garralin.driver.AppRule;
import com.garralin.driver.GDMap.AlarmReceive;
import com.garralin.driver.GDMap.AlarmService;
import com.garralin.driver.Opensettings.OpenSettingsModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArchiveSigners.class)
public class UpdateAndAlarmTest {

    /**
     * The files stay on disk under target, so later runs reuse them; makeApks returns early once
     * they exist.
     */
    private static final File APKS = new File("target/test-apks");
    private AppRule app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // This must come first, because keys.p12 is read just below.
        makeApks();
        app = new AppRule();
        PackageManager pm = app.activity.getPackageManager();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(APKS, "keys.p12"))) {
            keys.load(in, "secret".toCharArray());
        }
        // The installed app gets the "app" certificate. app.apk and other-package.apk are signed
        // with that key and other-key.apk with "other", so only the first matches both package and
        // signer.
        shadowOf(pm).getInternalMutablePackageInfo(app.activity.getPackageName()).signatures =
                new Signature[] {new Signature(keys.getCertificate("app").getEncoded())};
        // Installs are allowed by default. The update test withdraws this for its second part, and
        // tearDown resets it.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        // Port 0 lets the system pick a free port; download() reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path names a file under APKS, so /app.apk serves
            // target/test-apks/app.apk.
            byte[] body = Files.readAllBytes(new File(APKS, exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        shadowOf(app.activity.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * A nonzero exit fails the test with the command line as the message; inheritIO shows the
     * tool's output.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    /** This app's APK signed by its key and by another, and another package's APK. */
    private static synchronized void makeApks() throws Exception {
        // other-package.apk is written last, so its presence means the whole set exists.
        // synchronized keeps two callers from building at once.
        if (new File(APKS, "other-package.apk").exists()) {
            return;
        }
        APKS.mkdirs();
        // keytool and jarsigner come from the running JDK, while aapt is found on the PATH.
        String bin = System.getProperty("java.home") + "/bin/";
        String keys = new File(APKS, "keys.p12").getPath();
        for (String alias : new String[] {"app", "other"}) {
            run(bin + "keytool", "-genkeypair", "-keystore", keys, "-storepass", "secret", "-alias", alias,
                    "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "3650");
        }
        // aapt packages the app's manifest and resources under the package name com.other.app,
        // giving an unsigned archive whose package differs from this app's.
        run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "--rename-manifest-package", "com.other.app",
                "-F", new File(APKS, "other-package.unsigned").getPath());
        // Each row gives the output name, the archive to sign and the key alias to sign it with.
        String[][] apks = {{"app.apk", "target/resources.ap_", "app"}, {"other-key.apk", "target/resources.ap_", "other"},
                {"other-package.apk", new File(APKS, "other-package.unsigned").getPath(), "app"}};
        for (String[] apk : apks) {
            run(bin + "jarsigner", "-keystore", keys, "-storepass", "secret", "-signedjar",
                    new File(APKS, apk[0]).getPath(), apk[1], apk[2]);
        }
    }

    /** Starts the download and answers the last UpdateApk event, after the progress events. */
    private String download(String apk) throws Exception {
        app.module(UpdateModule.class).startLoadingApk("http://127.0.0.1:" + server.getAddress().getPort() + "/" + apk);
        String event;
        int progress = 0;
        // An event containing "progress" is reduced to its digits, so one whose only digits are 37
        // gives 37. Each number must be larger than the last, and the first other event ends the
        // loop and is returned.
        while ((event = AppRule.take(app.events)).contains("progress")) {
            int next = Integer.parseInt(event.replaceAll("\\D", ""));
            assertTrue(event, next > progress);
            progress = next;
        }
        // The last progress must be exactly 100, so a download that stops early fails here.
        assertEquals(100, progress);
        return event;
    }

    /**
     * Polls up to 100 times, 50 ms apart, for about 5 seconds. It idles the main looper each time
     * so work posted there runs, and gives null if nothing ever appears.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    /**
     * The installer must be opened with a content URI from the app's own provider rather than a
     * file URI.
     */
    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.garralin.driver.provider", intent.getData().getAuthority());
    }

    @Test
    public void updateDownloadsAndInstallsOnlyThisAppSignedByItsKey() throws Exception {
        assertEquals("UpdateApk {\"msg\":\"ok\"}", download("app.apk"));
        ShadowActivity activity = shadowOf(app.activity);
        assertInstaller(waitFor(activity::getNextStartedActivity));
        // Exactly one downloaded file is kept in the external apk folder.
        File[] kept = new File(app.activity.getExternalFilesDir(null), "apk").listFiles();
        assertEquals(1, kept.length);

        // A wrong signer and a wrong package both end in the same failure message.
        assertEquals("UpdateApk {\"msg\":\"下载失败\"}", download("other-key.apk"));
        assertEquals("UpdateApk {\"msg\":\"下载失败\"}", download("other-package.apk"));
        // A file URL is not downloaded: no event arrives within 300 ms and nothing is started.
        app.module(UpdateModule.class).startLoadingApk("file:///sdcard/app.apk");
        Thread.sleep(300);
        assertNull(app.events.poll());
        assertNull(activity.getNextStartedActivity());

        // Without install permission the settings screen comes first, then the installer.
        while (activity.getNextStartedActivityForResult() != null) {
        }
        // The loop above empties the queued for-result starts, so the request read below belongs
        // to this download.
        shadowOf(app.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("UpdateApk {\"msg\":\"ok\"}", download("app.apk"));
        // waitFor is needed because the request is posted after the download finishes, not during
        // the call.
        ShadowActivity.IntentForResult request = waitFor(shadowOf(app.activity)::getNextStartedActivityForResult);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals(AutoUpdate.REQUEST_CODE, request.requestCode);

        // Result code 0 is Activity.RESULT_CANCELED. The installer is still started, and from the
        // application context rather than the activity.
        shadowOf(app.activity).receiveResult(request.intent, 0, null);
        assertInstaller(shadowOf((Application) app.activity.getApplicationContext()).getNextStartedActivity());
    }

    @Test
    public void openSettingsNeedsAnActivity() throws Exception {
        AppRule.Answers answers = new AppRule.Answers();
        // The module from the rule has the activity available, so it opens the location settings
        // screen and answers true.
        app.module(OpenSettingsModule.class).openNetworkSettings(answers);
        assertEquals("true", answers.take());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());

        // A fresh ReactApplicationContext has no current activity set, so the module answers false
        // and starts nothing.
        new OpenSettingsModule(new ReactApplicationContext(app.activity)).openNetworkSettings(answers);
        assertEquals("false", answers.take());
    }

    @Test
    public void alarmLoopRearmsEveryMinute() {
        Application application = (Application) app.activity.getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // The first start comes from the activity. The second comes from the application context,
        // after the fired alarm's receiver has run.
        for (int tick = 0; tick < 2; tick++) {
            Intent start = shadowOf(tick == 0 ? app.activity : application).getNextStartedService();
            assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(AlarmService.class, start).create().startCommand(0, tick);

            // Exactly one alarm is pending after each start.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
            // 60 * 1000 is 60000 ms past the current elapsed time; the clock is not advanced
            // between scheduling and this check.
            assertEquals(SystemClock.elapsedRealtime() + 60 * 1000, alarm.triggerAtTime);
            assertTrue(alarm.allowWhileIdle);
            assertEquals(AlarmReceive.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The looper is idled after firing so that AlarmReceive runs and starts the service
            // that the next tick reads.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
