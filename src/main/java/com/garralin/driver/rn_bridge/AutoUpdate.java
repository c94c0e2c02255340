/*
 * Downloads an APK on a background thread into the app's external files directory, reports
 * progress and outcome through a DownloadingApkListener, then opens the package installer. The
 * download loop updates downSize against fileSize, and sendMsg turns these into whole-percent
 * progress events, sent only when the percentage changes. A file counts as a success only if it
 * has the installed app's package name and signatures; otherwise the listener receives a failure.
 * On Android 8.0 and later, if the app may not install packages, the user is sent to the
 * unknown-sources settings screen with REQUEST_CODE instead, and the install is left to whoever
 * handles that result.
 */
package com.garralin.driver.rn_bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.garralin.driver.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AutoUpdate {
    /**
     * Bytes written so far; reset to 0 at the start of each download.
     */
    private long downSize;
    /**
     * Taken from Content-Length, which is -1 when unknown; progress is then never computed and
     * stays at 0.
     */
    private long fileSize;
    private File myTempFile = null;
    private String fileExtension = "";
    private String fileName = "";
    /**
     * Path of the most recent temp file, read by delFile.
     */
    private String currentTempFilePath = "";//定义要保存文件的路径
    /**
     * Checked after each chunk; when false the loop stops and the download is reported as failed.
     */
    private Boolean IsDownFlag = true;
    /**
     * startInstallPermissionSettingActivity casts this to Activity, so the settings redirect needs
     * an activity here.
     */
    private Context context;
    /**
     * Last percentage sent, used to drop repeated progress events.
     */
    int tempProgress = 0;
    /**
     * UpdateModule matches this code to open the installer after the settings screen closes.
     */
    public static final int REQUEST_CODE = 1001;

    String UpdateUrl = "";
    DownloadingApkListener downloadingApkListener;

    /**
     * appUrl only supplies the file name and extension; the address actually fetched is the one
     * passed to downloadTheFile.
     */
    public AutoUpdate(Context context,String appUrl) {
        this.context = context;
        this.UpdateUrl = appUrl;
    }

    public void downloadTheFile(final String strPath, DownloadingApkListener downloadingApkListener) {
        // Example: ".../app-release.apk" gives extension "apk" and name "app-release". If the last
        // "/" comes after the last ".", the name substring throws here on the caller's thread.
        fileExtension = UpdateUrl.substring(UpdateUrl.lastIndexOf(".") + 1, UpdateUrl.length()).toLowerCase();
        fileName = UpdateUrl.substring(UpdateUrl.lastIndexOf("/") + 1, UpdateUrl.lastIndexOf("."));
        this.downloadingApkListener = downloadingApkListener;
        Runnable downThread = new Runnable() {
            @Override
            public void run() {
                doDownloadTheFile(strPath);
            }
        };
        // Returns at once; every result reaches the listener on this new thread.
        new Thread(downThread).start();
    }

    private void doDownloadTheFile(String strPath) {
        FileOutputStream fos = null;
        InputStream mInputStream = null;
        try {
            // 非网络地址不下载
            if (!URLUtil.isNetworkUrl(strPath)) {
                return;
            }
            URL url = new URL(strPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            mInputStream = conn.getInputStream();
            fileSize = conn.getContentLength();//根据响应获取文件大小
            if (mInputStream == null) {
                throw new RuntimeException("stream is null");
            }
            String filePath = createDir("apk");
            File fileDir = new File(filePath);
            //判断文件目录是否存在
            if (!fileDir.exists()) {
                if (fileDir.mkdirs()) {
                    Log.e("test","创建目录。。。");
                }
            }
            // createTempFile inserts a random number between prefix and suffix, e.g.
            // "app-release123456.apk"; a prefix shorter than three characters makes it throw,
            // which is reported as a failure.
            myTempFile = File.createTempFile(fileName, '.' + fileExtension, fileDir);

            currentTempFilePath = myTempFile.getAbsolutePath();
            fos = new FileOutputStream(myTempFile);

            byte[] buffer = new byte[1024];
            int templength = 0;
            downSize = 0;
            // Flag 0 produces no listener call.
            sendMsg(0);

            // read returns -1 at end of stream; each chunk writes exactly the bytes read.
            while ((templength = mInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, templength);
                downSize = downSize + templength;
                sendMsg(1);
                if (IsDownFlag == false) {
                    break;
                }
            }
            // Success needs an uncancelled loop and a passing signature check; otherwise flag 4 is
            // sent and the file stays on disk.
            if (IsDownFlag == true && isSignedLikeInstalledApp(myTempFile)) {
                sendMsg(2);//下载成功
            } else {
                sendMsg(4);//下载失败
            }
            mInputStream.close();
        } catch (Exception e) {
            Log.e("test","下载异常!");
            // Any network or file error ends in one "download failed" event.
            sendMsg(4);//下载失败
        } finally {
            try {
                if (fos != null) fos.close();
                if (mInputStream != null) mInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 安装包须与当前应用包名一致且签名相同
    private boolean isSignedLikeInstalledApp(File apk) {
        // Any exception, including an unparsable archive, counts as a mismatch.
        try {
            Context appContext = MainApplication.getAppContext();
            PackageManager pm = appContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            // Arrays.equals compares the signatures element by element, so their count and order
            // must match the installed app's.
            return appContext.getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps flags to listener calls: 1 progress, 2 success followed by install, 3 a no-permission
     * failure, 4 a download failure, and 0 nothing. With no listener every flag is dropped.
     */
    private void sendMsg(int flag) {
        int downProgress = 0;
        if (flag == 1) {
            if (fileSize > 0) {
                // Example: 512000 of 1024000 bytes gives 50; multiplying before dividing in long
                // arithmetic keeps whole-percent precision without overflow.
                downProgress = (int) (downSize * 100 / fileSize);
                // tempProgress starts at 0, so no progress event is sent until the first full
                // percent is reached.
                if(tempProgress == downProgress){
                    return;
                }else{
                    tempProgress = downProgress;
                }
            }
        }
        if(downloadingApkListener != null){
            switch (flag) {
                case 0:
                    break;
                case 1:
                    downloadingApkListener.downProgress(downProgress);
                    break;
                case 2:
                    // Called on the download thread before the installer or settings screen opens.
                    downloadingApkListener.success(myTempFile);
                    //打开文件进行安装
                    openFile(myTempFile);
                    break;
                case 3:
                    downloadingApkListener.fail("没有权限");
                    break;
                case 4:
                    downloadingApkListener.fail("下载失败");
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Any exception from the permission check or install launch is only printed; the listener has
     * already been told of success.
     */
    private void openFile(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = isHasInstallPermissionWithO(context);
                if(b){
                    openFile(context,file);
                }else{
                    startInstallPermissionSettingActivity(context,file);
                }
            }else{
                openFile(context,file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context does nothing; a non-Activity context throws ClassCastException, which the
     * caller catches.
     */
    private void startInstallPermissionSettingActivity(Context context, File file) {
        if (context == null) {
            return;
        }
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        Activity activity = (Activity) context;
        // The result arrives through React activity listeners, where UpdateModule handles
        // REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    //删除以前的文件
    public void delFile() {
        // Only the most recent temp file is deleted; files from earlier downloads remain.
        File file = new File(currentTempFilePath);
        if (file.exists()) {
            boolean isDelete = file.delete();
            if (isDelete) {
                Log.d("Delete", "delete_" + currentTempFilePath);
            }
        }
    }

    /*
* 读取URL返回内容的第一行
* */
    public static String readFirstLine(String urlpath) {
        // Decodes the body as GB2312 with 3 s timeouts; returns an empty string on any error or an
        // empty body.
        String result = "";
        try {
            URL url = new URL(urlpath);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(3000);
            httpConn.setReadTimeout(3000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "GB2312"));
            String line = reader.readLine();
            reader.close();
            httpConn.disconnect();
            if (line != null) {
                result = line;
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Static, so UpdateModule can launch the install with only a context and the file.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context, such as the React context used by UpdateModule,
        // start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(file);
        // 设置intent的data和Type属性。
        Uri fileUri=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI given to another app throws FileUriExposedException, so
            // a FileProvider content URI with authority packageName + ".provider" is used and read
            // access is granted; getUriForFile throws if that provider is not configured.
            fileUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName+".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, type);
        // 开启新的activity
        context.startActivity(intent);
    }

    //Android 8.0 以上才做检测 其他版本直接安装
    public boolean isHasInstallPermissionWithO(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reflects whether the user has allowed this app to install unknown apps.
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    private static String getMimeType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        switch (end) {
            /* 依扩展名的类型决定MimeType */
            case "apk":
                type = "application/vnd.android.package-archive";
                break;
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                type = "audio";
                break;
            case "3gp":
            case "mp4":
                type = "video";
                break;
            default:
                /* 如果无法直接打开，就跳出软件清单给用户选择 */
                type = "*";
                break;
        }
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * Returns an "apk"-style subfolder of the app's external files directory, creating it; the
     * fallback path is not created here, which is why the caller checks and creates it.
     */
    public String createDir(String dirNewName) {
        String fileDriver = "";
        File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            externalFilesDir = new File(externalFilesDir, dirNewName);
            externalFilesDir.mkdirs();
            return externalFilesDir.getAbsolutePath();
        } else {//获取不到应用外部目录时使用外部存储根目录
            fileDriver = Environment.getExternalStorageDirectory().getPath() + File.separator + dirNewName;
        }
        return fileDriver;
    }


}
