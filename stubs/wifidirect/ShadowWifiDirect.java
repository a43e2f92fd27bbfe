/*
 * Robolectric shadow of WifiP2pManager that never uses a radio: every action call reports success
 * on the main looper whatever the channel, and peers and services come only from phones the test
 * puts in range.
 */
package wifidirect;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device: the Wi-Fi Direct radio and the phones in its range. A Robolectric
 * shadow of WifiP2pManager with the calls the app makes; each result is posted to the main looper,
 * as the system does for a channel made on it. It keeps the services this phone announces.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {
  private static final Map<WifiP2pDevice, List<WifiP2pServiceInfo>> phonesInRange =
      new LinkedHashMap<>();
  private static final List<WifiP2pServiceInfo> localServices = new ArrayList<>();
  private static volatile WifiP2pManager.UpnpServiceResponseListener upnpListener;

  /** Puts a phone in range, announcing the given services, and tells the app its peers changed. */
  public static void putInRange(WifiP2pDevice phone, WifiP2pServiceInfo... services) {
    synchronized (phonesInRange) {
      phonesInRange.put(phone, List.of(services));
    }
    RuntimeEnvironment.getApplication()
        .sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
  }

  /** The services this phone announces now. */
  public static List<WifiP2pServiceInfo> localServices() {
    synchronized (localServices) {
      return new ArrayList<>(localServices);
    }
  }

  /** Takes every phone out of range and forgets this phone's services, for the next test. */
  public static void reset() {
    phonesInRange.clear();
    localServices.clear();
    upnpListener = null;
  }

  @Implementation
  protected void stopPeerDiscovery(Channel channel, ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void discoverPeers(Channel channel, ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void requestPeers(Channel channel, WifiP2pManager.PeerListListener listener) {
    ArrayList<WifiP2pDevice> phones;
    synchronized (phonesInRange) {
      phones = new ArrayList<>(phonesInRange.keySet());
    }
    post(() -> listener.onPeersAvailable(new WifiP2pDeviceList(phones)));
  }

  @Implementation
  protected void clearServiceRequests(Channel channel, ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void addServiceRequest(
      Channel channel, WifiP2pServiceRequest request, ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void setUpnpServiceResponseListener(
      Channel channel, WifiP2pManager.UpnpServiceResponseListener listener) {
    upnpListener = listener;
  }

  /** Answers the UPnP listener with each unique service name of each phone, one per answer. */
  @Implementation
  protected void discoverServices(Channel channel, ActionListener listener) {
    // Unlike Android, which fails discoverServices with NO_SERVICE_REQUESTS when no service
    // request was added, this stub succeeds and answers anyway, and it ignores the requests given
    // to addServiceRequest.
    succeed(listener);
    WifiP2pManager.UpnpServiceResponseListener answerTo = upnpListener;
    if (answerTo == null) {
      return;
    }
    Map<WifiP2pDevice, List<WifiP2pServiceInfo>> phones;
    synchronized (phonesInRange) {
      phones = new LinkedHashMap<>(phonesInRange);
    }
    for (Map.Entry<WifiP2pDevice, List<WifiP2pServiceInfo>> phone : phones.entrySet()) {
      Set<String> names = new LinkedHashSet<>();
      for (WifiP2pServiceInfo service : phone.getValue()) {
        // Each record reads "upnp <version> <unique service name>".
        for (String record : service.getSupplicantQueryList()) {
          names.add(record.split(" ", 3)[2]);
        }
      }
      for (String name : names) {
        post(() -> answerTo.onUpnpServiceAvailable(
            Collections.singletonList(name), phone.getKey()));
      }
    }
  }

  @Implementation
  protected void clearLocalServices(Channel channel, ActionListener listener) {
    synchronized (localServices) {
      localServices.clear();
    }
    succeed(listener);
  }

  @Implementation
  protected void addLocalService(
      Channel channel, WifiP2pServiceInfo service, ActionListener listener) {
    synchronized (localServices) {
      localServices.add(service);
    }
    succeed(listener);
  }

  private static void succeed(ActionListener listener) {
    if (listener != null) {
      post(listener::onSuccess);
    }
  }

  private static void post(Runnable result) {
    new Handler(Looper.getMainLooper()).post(result);
  }
}
