/*
 * Downloads a new app package from the URL in the launching intent, checks its signature and hands
 * it to the installer, showing progress on an arrow download button. onCreate reads the URL and
 * asks for storage permission. Once permission is already held or later granted, update starts the
 * download through HttpUtil. The listener callbacks only post messages to mHandler, which does the
 * button animation, progress, install and failure toasts. installFile is written by the success
 * callback and read when the handler processes DOWNLOAD_SUCCESS.
 */
package cn.lannorex.parking.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cn.lannorex.parking.R;
import cn.lannorex.parking.utils.HttpUtil;
import cn.lannorex.parking.utils.SignHelper;
import cn.lannorex.parking.utils.UpdateUtil;
import cn.lannorex.parking.view.ArrowDownloadButton;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * VersionActivity: 版本更新页
 */
public class VersionActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {
    /**
     * Button that shows download state; the failure branches reset it so it returns to its
     * starting look.
     */
    private ArrowDownloadButton mAdb;
    /**
     * Taken from the "url" extra and passed unchanged to update; it is null if the intent carries
     * no such extra.
     */
    private String url;

    //消息标记
    private static final int DOWNLOAD_START = 101;
    /**
     * Message codes for mHandler; each code maps to one branch of handleMessage, and any other
     * code is ignored there.
     */
    private static final int DOWNLOAD_PROCESS = 102;
    private static final int DOWNLOAD_SUCCESS = 103;
    private static final int DOWNLOAD_FAILED = 104;
    private static final int CHECK_FAILED = 105;

    /**
     * Request code handed to EasyPermissions; the granted and denied callbacks below do not check
     * it.
     */
    private static final int REQUEST_PERMISSION_STORAGE_CODE = 100;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Stays null until onDownloadSuccess sets it, which happens before DOWNLOAD_SUCCESS is posted,
     * so the handler always sees the downloaded file.
     */
    private File installFile = null;

    /**
     * Built with no looper argument while the activity is constructed, so it runs on the thread
     * that created the activity. Every view or toast change from the download listener is routed
     * through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    mAdb.startAnimating();
                    break;
                case DOWNLOAD_PROCESS:
                    // obj is the Integer boxed in onDownloading; a value of -1 is skipped, so the
                    // button keeps its last progress.
                    int progress = (int) msg.obj;
                    if (progress != -1) {
                        mAdb.setProgress(progress);
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    // Reached only after the signature check in onDownloadSuccess passed.
                    UpdateUtil.installApp(VersionActivity.this, installFile);
                    break;
                case DOWNLOAD_FAILED:
                    mAdb.reset();
                    Toast.makeText(VersionActivity.this, "安装包下载失败,请检查网络", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CHECK_FAILED:
                    mAdb.reset();
                    Toast.makeText(VersionActivity.this, "安装包校验失败,请重试或前往官网下载", Toast.LENGTH_SHORT)
                            .show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);


        mAdb = findViewById(R.id.activity_version_adb);

        url = getIntent().getStringExtra("url");

        // If storage access is already granted the download starts at once; otherwise the outcome
        // arrives later through onPermissionsGranted or onPermissionsDenied.
        getPermission();
    }

    /**
     * 权限获取
     */
    private void getPermission() {
        // True only when every entry in permissions is granted.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            update(url);
        } else {
            EasyPermissions.requestPermissions(this, "请确认开启存储权限，否则无法更新",
                    REQUEST_PERMISSION_STORAGE_CODE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied; without it neither callback runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        //交给第三方框架管理
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Second way into update, used after the user grants the request.
        update(url);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Rationale is true for both permissions only when the user denied but can still be asked
        // again. When either returns false, the user is sent to the app settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale
                (this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            showLog("EasyPermission CallBack onPermissionsDenied() : " + perms.get(0) +
                    "request denied");
            showToast("没有存储权限，您将不能升级到新的版本");
        } else {
            showToast("请前往APP应用设置中打开存储权限");
        }
    }

    private void showLog(String msg) {
        Log.e("Yankee", msg);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新新版本
     *
     * @param download_url 下载地址
     */
    public void update(String download_url) {
        // Directory and file name are final so the listener can rebuild the same path for the
        // signature check.
        final String destDir = HttpUtil.getDiskCacheDir(this);


        final String appName = HttpUtil.getAppName(this) + ".apk";

        HttpUtil
                .getInstance()
                .downloadFile(download_url, destDir, appName, new HttpUtil.OnDownloadFileListener
                        () {
                    @Override
                    public void onDownloadStart(long fileSize) {
                        mHandler.sendEmptyMessage(DOWNLOAD_START);
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        installFile = file;
                        //进行签名校验
                        int signaturesFromApk = SignHelper.getSignaturesFromApk
                                (destDir + "/" + appName);
                        // Only this value or 0 lets the install go ahead; any other result posts
                        // CHECK_FAILED.
                        if (signaturesFromApk == -1041668351 || signaturesFromApk == 0) {
                            //校验通过
                            mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                        } else {
                            //校验失败
                            mHandler.sendEmptyMessage(CHECK_FAILED);
                        }
                    }

                    @Override
                    public void onDownloading(int process) {
                        // obtainMessage takes a Message from the pool; the int is boxed into obj
                        // and unboxed by the cast in handleMessage.
                        Message msg = mHandler.obtainMessage();
                        msg.what = DOWNLOAD_PROCESS;
                        msg.obj = process;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        // The failure text is dropped; the user sees a fixed network message.
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    }
                });
    }
}
