/*
 * Asks for runtime permissions through EasyPermissions. onCreate first shows an InfoDialog that
 * explains the needs, and its button starts the check on all seven listed permissions. If every
 * one is already granted, the activity finishes at once; otherwise a request goes out under
 * REQUEST_PERMISSION_CODE. The system result is handed to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied. These callbacks only log or toast and do not finish
 * the activity.
 */
package cn.lannorex.parking.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.lannorex.parking.R;
import cn.lannorex.parking.view.InfoDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks
{
    /**
     *  动态申请权限
     *
     *   REQUEST_PERMISSION_CODE 作为权限回调
     */

    // 需要申请的权限
    private String[] permissions = new String[]
            {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,             // 写入
                Manifest.permission.READ_EXTERNAL_STORAGE,              // 读取
                Manifest.permission.ACCESS_FINE_LOCATION,               // 精准定位
                Manifest.permission.ACCESS_COARSE_LOCATION,             // 基站定位
                Manifest.permission.RECORD_AUDIO,                       // 录音
                Manifest.permission.CALL_PHONE,                         // 拨打电话

                Manifest.permission.READ_PHONE_STATE                    // 读取手机状态
            };




    private InfoDialog infoDialog;
    /**
     * Tags this activity's request so that EasyPermissions can match the result passed back in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSION_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);
        showDialog();

    }

    private void showDialog()
    {
        // The dialog explains the storage, audio and location needs. Its button closes it and only
        // then starts the permission check, so nothing is requested before the user confirms.
        infoDialog = new InfoDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("1.需要存储权限用于升级；\n" +
                        "2.需要录音权限用于语音输入;\n" +
                        "3.需要定位权限用于获取位置;")
                .setButton("好的", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        infoDialog.dismiss();
                        testEasyPermission();
                    }
                })
                .create();
        infoDialog.show();
    }

    private void testEasyPermission()
    {
        // hasPermissions is true only when every entry of the permissions array is granted. A
        // single missing one leads to a request for the full array.
        if (EasyPermissions.hasPermissions(PermissionActivity.this, permissions))
        {
            // Have permission, do the thing!
            showLog("testEasyPermission() : this permission is granted");
            PermissionActivity.this.finish();
        }
        else
        {
            // Request one permission
            showLog("testEasyPermission() : this premission is denied , ready to request this permission");
            // The text is the rationale EasyPermissions may show before asking again.
            EasyPermissions.requestPermissions(this, "请开启相关权限",
                    REQUEST_PERMISSION_CODE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults)
    {
        // After the superclass call, the result is forwarded to EasyPermissions, which sorts it
        // into granted and denied lists and calls the two callbacks below with this activity as
        // the receiver.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Logs only the first granted permission in perms.
        showLog("EasyPermission CallBack onPermissionsGranted() : " + perms.get(0) + " request granted , to do something...");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // shouldShowRequestPermissionRationale returns false once a permission has been denied
        // with "don't ask again". That branch sends the user to the app settings, while the other
        // branch waits for the next prompt. Only the first denied permission is checked.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, perms.get(0))){
            showLog("EasyPermission CallBack onPermissionsDenied() : this " + perms.get(0) + " is denied and never ask again");
            showToast("拒绝权限，不再弹出询问框，请前往APP应用设置中打开此权限");
        }else{
            showLog("EasyPermission CallBack onPermissionsDenied() : " + perms.get(0)+ "request denied");
            showToast("拒绝权限，等待下次询问哦");
        }
    }



    public void showLog(String str){
        // Every log line goes out at error level under one fixed tag.
        Log.e("Yankee", str);
    }
    private void  showToast(String str){
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
