/*
 * Test driver shared by the chat and screen tests. launch finds the launcher activity from the
 * manifest and builds it. runServiceCommands turns the start and stop requests that Robolectric
 * recorded into calls on one MyMessageService instance, and shutDown tears that instance down
 * after each test. The controller is static, so a test must end with shutDown or the next one
 * reuses the old service.
 */
package com.example.afir006;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.P2pHelper;
import wifidirect.ShadowWifiDirect;

/**
 * Starts the app as a phone does, from the manifest's launcher intent, and plays the system's part
 * for the service that the app starts and stops.
 */
final class Phone {
    static ServiceController<MyMessageService> serviceController;
    static int startId;

    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity that answers the launcher intent is taken, and with none get(0)
        // throws.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        // setup takes the activity through create, start, resume and visible, so any service it
        // starts in those steps is recorded before runServiceCommands.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
        runServiceCommands();
        return (MainActivity) activity;
    }

    static MyMessageService service() {
        return serviceController == null ? null : serviceController.get();
    }

    /** Hands the service the start and stop commands that the app gave, as the system does. */
    static void runServiceCommands() throws Exception {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent start; (start = system.getNextStartedService()) != null; ) {
            // Only the first start creates the service; later starts go to the same instance, as
            // the system sends them to a running service.
            if (serviceController == null) {
                serviceController = Robolectric.buildService(MyMessageService.class, start).create();
            }
            // startId is never reset here, so each command in a run gets a new id.
            service().onStartCommand(start, 0, ++startId);
        }
        // Only one stop request is taken per call, and a stop with no service built yet is
        // consumed and ignored.
        if (system.getNextStoppedService() != null && serviceController != null) {
            serviceController.destroy();
        }
    }

    /** Lets the main looper run until the condition holds or the time runs out. */
    static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // The looper runs before each check, so a condition that is already true returns at
            // once. Between checks the thread sleeps 50 ms so the service's own thread can work.
            waitForLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static void waitForLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the message that this phone announces, decrypted. */
    static String announcedText() throws Exception {
        List<WifiP2pServiceInfo> services = ShadowWifiDirect.localServices();
        // Takes the last registered service and its last query record, which holds the UUID and
        // the service type.
        List<String> records = services.get(services.size() - 1).getSupplicantQueryList();
        String name = records.get(records.size() - 1);
        String prefix = "uuid:" + MainActivity.ownServiceUuid + "::urn:schemas-upnp-org:service:";
        // After the prefix for the current UUID comes the sealed text plus ":1". Cutting those 2
        // characters leaves the string that decrypt takes.
        String type = name.substring(name.indexOf(prefix) + prefix.length());
        return P2pHelper.decrypt(type.substring(0, type.length() - ":1".length()));
    }

    /** Stops the service, if it runs, ends its loop's pass early and takes the phones out of range. */
    static void shutDown() throws InterruptedException {
        MyMessageService service = service();
        if (service != null) {
            // A service the test already stopped is not destroyed a second time.
            if (service.discoveryActive) {
                serviceController.destroy();
            }
            // The interrupt ends a sleep in the loop early, and join then waits up to 5 seconds.
            service.listenerThread.interrupt();
            service.listenerThread.join(5000);
        }
        // Cleared so that the next launch builds a new service.
        serviceController = null;
        ShadowWifiDirect.reset();
    }
}
