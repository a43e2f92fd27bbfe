/*
 * Receives Wi-Fi Direct broadcasts and mostly logs them; its one action is on a peers change,
 * where it asks the service's static WifiP2pManager for the current peer list and has the reply
 * delivered to P2pHelper.peerListener. It depends on MyMessageService having set wifiP2pManager
 * and p2pChannel, and checks only the manager for null.
 */
package com.example.afir006;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import app.chat.P2pHelper;

public class MyP2pReceiver extends BroadcastReceiver {
    public  String logTag="States";

    public  MyP2pReceiver(){
Log.wtf("States", "Receiver включился: ");
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        Log.wtf(logTag,  "Receiver - пришло намерение - "+action+ "   время: ");


        // Actions without a case here are logged above and otherwise ignored.
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // Defaults to -1 when the extra is missing; any value other than enabled,
                // including -1, is only logged.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    Log.wtf(logTag, "Receiver: Wifi включен, state = " + state);
                } else {
                    Log.wtf(logTag, "Receiver: Wifi выключен, state = " + state);
                    Log.wtf(logTag,  "Запускаем включение WiFi, state = " + state);
                }
                break;

            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                Log.wtf(logTag,  "Receiver - изменился Device List");

                    if (MyMessageService.wifiP2pManager != null) {
                        // requestPeers is asynchronous, so the peer list arrives later in the
                        // listener, not here.
                        MyMessageService.wifiP2pManager.requestPeers(MyMessageService.p2pChannel, P2pHelper.peerListener);
                        Log.wtf(logTag,  "OnReceive передает процесс в PeerListener");
                    }
                    else{
                        Log.wtf(logTag,  "OnReceive сообщает, что mManager=null");
                    }

                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                Log.wtf(logTag,  "Ресивер: изменился статус устройства:  " );
                break;
            case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                // Defaults to -1 when missing; only the stopped state gets its own log line.
                int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);

                Log.wtf(logTag, "Receiver - пришло намерение DISCOVERY_CHANGED и статус поиска пиров: " + discoveryState);

                if (discoveryState ==WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
                    Log.wtf(logTag,  "WIFI_P2P_DISCOVERY_STOPPED");
                }
                break;

        }
    }
}
