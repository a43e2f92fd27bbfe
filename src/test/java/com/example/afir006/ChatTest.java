/*
 * End-to-end Robolectric tests of the chat. Each test launches the app through Phone, plays nearby
 * devices with ShadowWifiDirect, and waits on the main looper for the service's discovery loop to
 * deliver results. Messages travel as encrypted text inside UPnP service type names, built here
 * with the same P2pHelper cipher the app uses. State lives in the app's static fields, so the
 * After step must shut the service down and clear the simulated radio before the next test.
 */
package com.example.afir006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.nsd.WifiP2pUpnpServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.chat.P2pHelper;
import online.afir.www.afir.R;
import wifidirect.ShadowWifiDirect;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Upper bound in milliseconds for one pass of the service's discovery loop; the waits return
     * as soon as their condition holds.
     */
    private static final long ONE_PASS = 20_000;

    @After
    public void stopService() throws Exception {
        Phone.shutDown();
    }

    private static void send(MainActivity activity, String text) {
        TextView input = activity.findViewById(R.id.editText);
        // The send control is taken as the second child of the input's parent, so this depends on
        // the layout's order of views. The looper is then idled so that the main-thread work the
        // click posts has run.
        input.setText(text);
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        Phone.waitForLooper();
    }

    /** The bubbles of the list, as their texts; the other side's are marked with "<". */
    private static List<String> bubbles(MainActivity activity) {
        ListView list = activity.findViewById(R.id.messages_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.message_body)).getText().toString();
            // Rows from the other side carry an avatar view, and this phone's own rows have none.
            texts.add(row.findViewById(R.id.avatar) == null ? text : "<" + text);
        }
        return texts;
    }

    private static WifiP2pDevice phone(String name) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        // The address ends with the name's length, so the test phones need names of different
        // lengths to get distinct addresses.
        device.deviceAddress = "02:00:00:00:00:0" + name.length();
        return device;
    }

    private static WifiP2pUpnpServiceInfo announcing(String serviceType) {
        // A random UUID for each call makes every announcement a distinct service, as a separate
        // phone would give.
        return WifiP2pUpnpServiceInfo.newInstance(UUID.randomUUID().toString(),
                "urn:schemas-upnp-org:device:Afir:1", List.of(serviceType));
    }

    private static WifiP2pUpnpServiceInfo message(String text) throws Exception {
        // Wraps the sealed text as a UPnP service type with version 1, the form that
        // Phone.announcedText unpacks.
        return announcing("urn:schemas-upnp-org:service:" + P2pHelper.encrypt(text) + ":1");
    }

    @Test
    public void sendShowsTheMessageClearsTheInputAndAnnouncesItUnderANewUuid() throws Exception {
        MainActivity activity = Phone.launch();

        send(activity, "Кто рядом?");
        String firstUuid = MainActivity.ownServiceUuid;
        assertEquals(List.of("Кто рядом?"), bubbles(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        // Exactly one local service is expected, so a send replaces the earlier announcement
        // rather than adding to it.
        assertEquals(1, ShadowWifiDirect.localServices().size());
        assertEquals("Кто рядом?", Phone.announcedText());

        // An empty text is still shown and announced, and each send takes a fresh UUID.
        send(activity, "");
        assertEquals(List.of("Кто рядом?", ""), bubbles(activity));
        assertEquals("", Phone.announcedText());
        assertNotEquals(firstUuid, MainActivity.ownServiceUuid);
    }

    @Test
    public void receivedMessagesShowOncePerUuidAndForeignServicesNot() throws Exception {
        MainActivity activity = Phone.launch();
        ShadowWifiDirect.putInRange(phone("Anna"), message("Привет от Анны"));
        ShadowWifiDirect.putInRange(phone("Boris"), message("Привет от Бориса"));
        // This service's type is not a sealed text, so it cannot be decrypted and must not become
        // a bubble.
        ShadowWifiDirect.putInRange(phone("Printer"),
                announcing("urn:schemas-upnp-org:service:ContentDirectory:1"));

        assertTrue(Phone.waitFor(ONE_PASS, () -> bubbles(activity).size() == 2));
        List<String> expected = List.of("<Привет от Анны", "<Привет от Бориса");
        assertEquals(expected, bubbles(activity));
        assertEquals(2, MyMessageService.pendingMessages.size());

        // Waiting for the counter to grow lets another pass deliver the same services, which must
        // add no bubbles.
        int answers = P2pHelper.counter;
        assertTrue(Phone.waitFor(ONE_PASS, () -> P2pHelper.counter > answers));
        assertEquals(expected, bubbles(activity));
    }

    @Test
    public void aPassWithNewMessagesPostsOneNotification() throws Exception {
        ShadowWifiDirect.putInRange(phone("Anna"), message("Привет"));
        MainActivity activity = Phone.launch();
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected notification text is the string resource followed by the count of new
        // messages, here 1.
        String expected = activity.getString(R.string.new_message_Notification) + 1;

        assertTrue(Phone.waitFor(ONE_PASS, () -> expected.equals(
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT))));
        // The flag is expected to be reset once the notification is posted.
        assertFalse(MyMessageService.hasNewMessages);
    }

    @Test
    public void aPhoneInRangeLandsInTheDeviceNames() throws Exception {
        // Kept by reference, because the loop is expected to replace the list object rather than
        // clear it.
        List<String> namesBeforeStart = P2pHelper.deviceNames;
        Phone.launch();
        // The loop starts its pass with a new list; the phone comes in range after that.
        assertTrue(Phone.waitFor(ONE_PASS, () -> P2pHelper.deviceNames != namesBeforeStart));
        ShadowWifiDirect.putInRange(phone("Anna"));
        assertTrue(Phone.waitFor(1000, () -> P2pHelper.deviceNames.contains("Anna")));
    }

    @Test
    public void reopeningTheChatShowsTheQueuedMessages() throws Exception {
        send(Phone.launch(), "Я здесь");
        // The second launch builds a new activity while the same service keeps running, so its
        // list must be filled from the service's queue.
        MainActivity reopened = Phone.launch();
        assertEquals(List.of("Я здесь"), bubbles(reopened));
    }

    @Test
    public void exitStopsTheServiceAndItsLoopAndFinishesTheTask() throws Exception {
        MainActivity activity = Phone.launch();
        MyMessageService service = Phone.service();

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        // The exit item is expected to ask for a stop, so the stop command is handed over here and
        // the controller destroys the service.
        Phone.runServiceCommands();

        assertFalse(service.discoveryActive);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver == MyMessageService.p2pReceiver));
        // The loop thread may be in the middle of a pass, so it gets up to one pass to end.
        service.listenerThread.join(ONE_PASS);
        assertFalse(service.listenerThread.isAlive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoopsReannounceKeepsTheUuidAndQueuesNothing() throws Exception {
        Phone.launch();
        String uuid = MainActivity.ownServiceUuid;
        int queued = P2pHelper.pendingMessages.size();

        // With reannouncing set, registerService is expected to keep the current UUID and queue
        // nothing.
        MainActivity.reannouncing = true;
        MyMessageService.registerService(MainActivity.messageText);
        Phone.waitForLooper();

        assertEquals(uuid, MainActivity.ownServiceUuid);
        assertEquals(queued, P2pHelper.pendingMessages.size());
        // The text announced since launch is the first_Message string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.first_Message),
                Phone.announcedText());
    }
}
