/*
 * Hosts a uni-app page as this activity's content. onCreate reads the route and params that
 * PGPlugintest holds at that moment and hands them to UniAppHost.open, so a later uniRouter call
 * does not change a page already shown. A broadcast receiver lives from onCreate to onDestroy so
 * that another screen can finish this activity.
 */
package cn.lannorex.parking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.dcloud.uniapp.UniAppHost;

/**
 * Shows the web app page that PGPlugintest.uniRouter kept. MapActivity closes it with the
 * "finish_sdk_webapp" broadcast before it finishes itself.
 */
public class SDK_WebApp extends AppCompatActivity {
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UniAppHost.open(this, PGPlugintest.getPath(), PGPlugintest.getParams()));
        registerReceiver(mFinishReceiver, new IntentFilter("finish_sdk_webapp"));
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }
}
