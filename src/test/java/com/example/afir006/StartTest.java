/*
 * Launches the main activity under Robolectric and, once the main looper has run, checks four
 * things: the messages view is shown, the message service runs in the foreground with its listener
 * thread alive, the own service UUID has changed, and the first message was announced.
 */
package com.example.afir006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import online.afir.www.afir.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopService() throws Exception {
        // Runs after every test, pass or fail, so that the next test does not start with this
        // test's service.
        Phone.shutDown();
    }

    @Test
    public void startShowsTheChatRunsTheServiceAndAnnouncesTheFirstMessage() throws Exception {
        // This is read before launch so that the inequality below shows that launching set a new
        // value.
        String uuidBefore = MainActivity.ownServiceUuid;
        MainActivity activity = Phone.launch();
        Phone.waitForLooper();

        assertTrue(activity.findViewById(R.id.messages_view).isShown());
        MyMessageService service = Phone.service();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.content_Title),
                foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(service.listenerThread.isAlive());
        assertNotEquals(uuidBefore, MainActivity.ownServiceUuid);
        assertEquals(activity.getString(R.string.first_Message), Phone.announcedText());
    }
}
