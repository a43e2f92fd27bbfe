/*
 * Restarts UPnP service discovery after ListeningTask stops peer discovery, through nested Wi-Fi
 * P2P callbacks. Each step runs only when the one before succeeds: clear service requests, add a
 * fresh UPnP request, request the current peer list, discover peers, then discover services. A
 * failure at any step logs its error code and ends the chain, so discovery stays off until
 * ListeningTask's next pass. The manager and channel are static fields of MyMessageService.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pUpnpServiceRequest;
import android.util.Log;

import com.example.afir006.MyMessageService;

public final class ServiceDiscoveryStarter implements WifiP2pManager.ActionListener {

    @Override
    public void onFailure(int errorCode) {
        // The stop failed, so nothing in the chain runs and this pass goes on without restarted
        // discovery.
        Log.wtf("MyApp", "stopDiscovery - остановка поиска ПИРОВ НЕ УДАЛАСЬ. код ошибки: " + errorCode);
    }

    @Override
    public void onSuccess() {
        Log.wtf("MyApp", "Запрос на поиск пиров убран успешно");

        // Clearing first removes requests left from earlier passes, so this path leaves exactly
        // one UPnP request in place after addServiceRequest.
        MyMessageService.wifiP2pManager.clearServiceRequests(MyMessageService.p2pChannel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                Log.wtf("MyApp", "Запросы на поиск Сервисов очищены ");

                // newInstance with no arguments asks for every UPnP service type, and
                // ServiceResponseListener filters the replies by their content.
                MyMessageService.wifiP2pManager.addServiceRequest(MyMessageService.p2pChannel, WifiP2pUpnpServiceRequest.newInstance(), new WifiP2pManager.ActionListener() {

                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess() {
                        String b1 = "Запрос на поиск Сервисов включен. Включается поиск пиров. ";
                        Log.wtf("MyApp", b1);

                        if (MyMessageService.wifiP2pManager != null) {

                            // requestPeers hands the currently known peer list to
                            // P2pHelper.peerListener without waiting for the discovery started
                            // below; b1 is reassigned to log which branch ran.
                            MyMessageService.wifiP2pManager.requestPeers(MyMessageService.p2pChannel, P2pHelper.peerListener);
                            b1 = "OnReceive передает процесс в PeerListener";
                        } else {
                            b1 = "OnReceive сообщает, что mManager=null";
                        }
                        Log.wtf("MyApp", b1);

                        // discoverServices is started only from this success callback, so service
                        // discovery never begins unless peer discovery was started first.
                        MyMessageService.wifiP2pManager.discoverPeers(MyMessageService.p2pChannel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {
                                Log.wtf("MyApp", "Включается поиск Пиров. ");

                                MyMessageService.wifiP2pManager.discoverServices(MyMessageService.p2pChannel, new WifiP2pManager.ActionListener() {

                                    @Override
                                    public void onSuccess() {
                                        // Success!
                                        Log.wtf("MyApp", "Включен поиск Сервисов. discoverServices запущен успешно");
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
                                        Log.wtf("MyApp", "НЕ Включен поиск Сервисов. discoverServices не запущен Код: " + code);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code) {
                                // Command failed.  Check for P2P_UNSUPPORTED, ERROR, or BUSY
                                Log.wtf("MyApp", "discoverPeers - поиск Пиров НЕ ВКЛЮЧЕН!  код ошибки: " + code);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Log.wtf("MyApp", "addServiceRequest - НЕ ВКЛЮЧЕН запрос на поиск Сервисов!  код ошибки: " + errorCode);
                    }
                });

            }

            @Override
            public void onFailure(int errorCode) {
                Log.wtf("MyApp", "clearServiceRequests - Запросы на поиск Сервисов НЕ ОЧИЩЕНЫ. код ошибки: " + errorCode);
            }
        });

    }
}
