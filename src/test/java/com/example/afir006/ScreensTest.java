/*
 * Robolectric tests for the main screen around the chat: the about and FAQ screens reached from
 * the menu, the location settings dialog while GPS is off, the fine location permission request,
 * and binding to the chat service. GPS state and granted permissions are set on the shadows before
 * the activity is built, because the checks run as it starts and resumes. Phone.shutDown after
 * each test clears any service that a launch started.
 */
package com.example.afir006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import online.afir.www.afir.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopService() throws Exception {
        Phone.shutDown();
    }

    private void setGps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void aboutAndFaqOpenFromTheMenuAndShowTheirText() throws Exception {
        MainActivity activity = Phone.launch();
        // Each menu item's started intent is built into its own activity, which is expected to
        // show a non-empty TextView as its first content child.
        for (int item : new int[] {R.id.action_about_programm, R.id.action_faq}) {
            shadowOf(activity).clickMenuItem(item);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(
                    opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            TextView text = (TextView) content.getChildAt(0);
            assertTrue(text.isShown());
            assertTrue(text.getText().length() > 0);
        }
    }

    @Test
    public void withGpsOffStartAndResumeShowAFixedDialogThatOpensLocationSettings() throws Exception {
        setGps(false);
        // The activity is built directly rather than through Phone.launch, so no service commands
        // are run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog is expected not to be cancelable, so back does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.msg_switch_network), shadowOf(dialog).getMessage());

        // The click's work is posted, so the looper is idled before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitForLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Clearing the recorded dialogs shows that resume alone, with GPS still off, opens a new
        // one.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        Phone.waitForLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withGpsOnThereIsNoDialog() throws Exception {
        setGps(true);
        Phone.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startAsksForFineLocationOnlyWhenItIsNotGrantedAndTakesAnyAnswer() throws Exception {
        MainActivity activity = Phone.launch();
        // Request code 1 is the one used for fine location. The handler is then fed a grant, a
        // denial and an empty result, and none of them may throw.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] fineLocation = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(fineLocation[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, fineLocation, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, fineLocation, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, fineLocation, new int[0]);

        // Once the permission is granted, a fresh launch makes no request at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fineLocation);
        assertNull(shadowOf(Phone.launch()).getLastRequestedPermission());
    }

    @Test
    public void aBoundCallerGetsTheServiceAndUnbindingTwiceDoesNothingMore() throws Exception {
        MainActivity activity = Phone.launch();
        // Unbinding before any bind unbinds nothing.
        activity.onClickUnBind(null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());

        Intent bind = new Intent(activity, MyMessageService.class);
        // The binder comes from the running service and is registered with the shadow, so
        // bindService hands it to the activity's connection.
        IBinder binder = Phone.service().onBind(bind);
        assertSame(Phone.service(), ((MyMessageService.ServiceBinder) binder).getService());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MyMessageService.class), binder);
        activity.bindService(bind, activity.serviceConnection, Context.BIND_AUTO_CREATE);
        Phone.waitForLooper();
        assertTrue(activity.serviceBound);

        activity.onClickUnBind(null);
        // The second unbind finds serviceBound false and makes no further unbind call, so exactly
        // one connection is recorded.
        activity.onClickUnBind(null);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(activity.serviceBound);
    }
}
