/*
 * Runs a one-shot check for matching services when started with the START_P2P_SERVICE action. If
 * one is found, it launches the activity registered for the P2P_DISCONNECT_VPN action. In every
 * case it stops itself afterward. Binding returns a LocalBinder with no members.
 */
package com.free.base.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

public class P2PService extends Service {

    public class LocalBinder extends Binder {

    }

    private final IBinder binder = new LocalBinder();

    public P2PService() {
    }

    private void checkP2PRunning() {
        boolean runningP2PService = P2PManager.isP2PServiceRunning();
        Logger.i("开始检测P2P服务...runningP2PService = " + runningP2PService);
        if (runningP2PService) {
            Intent intent = new Intent();
            intent.setAction("free.pro.proxys.vpn.P2P_DISCONNECT_VPN");
            // A Service has no task of its own, so startActivity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("P2P检测服务已销毁...");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            Logger.d("intent = " + intent + " acion = " + intent.getAction());
        }
        int result;
        // A sticky restart redelivers a null intent, which takes the else branch and stops the
        // service again. The check itself runs synchronously on the main thread.
        if (intent != null && TextUtils.equals(intent.getAction(), "free.pro.proxys.vpn.START_P2P_SERVICE")) {
            checkP2PRunning();
            result = START_STICKY;
        } else {
            Logger.i("停止检测P2P服务...");
            stopSelf();
            result = START_NOT_STICKY;
        }
        return result;
    }
}
