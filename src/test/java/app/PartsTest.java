/*
 * Robolectric tests for the app's UI helpers: the caption controller of a text input layout, the
 * password toggle and no-icon end icon delegates, the listener that redraws the FAB card on
 * animation frames, and the log text helpers. Every view is inflated through a real FAQ activity
 * so that it picks up the app's theme. Animations are played by advancing the paused main looper.
 * Tests build their own layouts and controllers and share only that activity, which JUnit creates
 * anew for each test instance.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.afir006.FAQ;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transformation.FabTransformationSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;

import app.ui.textinput.IndicatorViewController;
import app.ui.textinput.NoEndIconDelegate;
import app.ui.textinput.PasswordToggleEndIconDelegate;
import app.ui.transition.FabTransformationHelper;
import app.ui.transition.ViewInvalidateListener;
import app.util.LogFormatter;
import online.afir.www.afir.R;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final FAQ activity = Robolectric.buildActivity(FAQ.class).setup().get();

    /** A view as the app's themed activity inflates it. */
    private <T extends View> T inflate(Class<T> type) throws Exception {
        // createView with no attributes still uses the activity's themed inflater context, so
        // Material views find the theme attributes they require. A view of the wrong class makes
        // cast throw ClassCastException.
        return type.cast(activity.getLayoutInflater().createView(type.getName(), null, null));
    }

    private TextInputLayout layoutWithEditText() throws Exception {
        TextInputLayout layout = inflate(TextInputLayout.class);
        layout.addView(inflate(TextInputEditText.class));
        return layout;
    }

    private static void runAnimations() {
        // Advancing the main looper by one second runs posted work and lets animations and their
        // end callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void captionsGoIntoTheErrorFrameOrTheRowsEndAndHideWithTheirLast() throws Exception {
        TextInputLayout layout = layoutWithEditText();
        // The start and end paddings, 11 and 22, differ so that the assertions show the indicator
        // area copies start to start and end to end.
        layout.getEditText().setPaddingRelative(11, 0, 22, 0);
        IndicatorViewController controller = new IndicatorViewController(layout);
        TextView error = new TextView(activity);
        TextView counter = new TextView(activity);

        // Index 0 is expected to go into errorFrame inside indicatorArea, and index 2 to go at the
        // end of the row.
        controller.addCaptionView(error, 0);
        assertSame(layout, controller.indicatorArea.getParent());
        assertSame(controller.errorFrame, error.getParent());
        assertEquals(11, ViewCompat.getPaddingStart(controller.indicatorArea));
        assertEquals(22, ViewCompat.getPaddingEnd(controller.indicatorArea));
        controller.addCaptionView(counter, 2);
        assertSame(counter, controller.indicatorArea.getChildAt(controller.indicatorArea.getChildCount() - 1));

        // Removing the only framed caption hides the frame but leaves the row visible while the
        // counter remains. Removing the last caption hides the row as well.
        controller.removeCaptionView(error, 0);
        assertEquals(View.GONE, controller.errorFrame.getVisibility());
        assertEquals(View.VISIBLE, controller.indicatorArea.getVisibility());
        controller.removeCaptionView(counter, 2);
        assertEquals(View.GONE, controller.indicatorArea.getVisibility());
    }

    /**
     * Sets the controller's fields directly to the state where the error caption (1) is on screen
     * and the helper caption (2) is enabled but hidden, so hideError is tested without first
     * running a show animation.
     */
    private IndicatorViewController showingError(TextInputLayout layout, CharSequence helperText) {
        IndicatorViewController controller = new IndicatorViewController(layout);
        controller.errorEnabled = true;
        controller.errorView = new TextView(activity);
        controller.errorView.setText("Ошибка");
        controller.errorText = "Ошибка";
        controller.helperTextEnabled = true;
        controller.helperTextView = new TextView(activity);
        controller.helperTextView.setVisibility(View.INVISIBLE);
        controller.helperText = helperText;
        controller.captionDisplayed = controller.captionToShow = 1;
        return controller;
    }

    @Test
    public void hidingAnErrorFallsBackToNonEmptyHelperTextElseToNone() throws Exception {
        IndicatorViewController controller = showingError(layoutWithEditText(), "Подсказка");
        // With non-empty helper text the fallback is caption 2: the helper becomes visible, and
        // the error view is made invisible and emptied.
        controller.hideError();
        assertEquals(2, controller.captionDisplayed);
        assertEquals(View.VISIBLE, controller.helperTextView.getVisibility());
        assertEquals(View.INVISIBLE, controller.errorView.getVisibility());
        assertEquals("", controller.errorView.getText().toString());

        // An empty helper text counts as none, so the fallback is caption 0 and the helper view
        // stays invisible.
        controller = showingError(layoutWithEditText(), "");
        controller.hideError();
        assertEquals(0, controller.captionDisplayed);
        assertEquals(View.INVISIBLE, controller.helperTextView.getVisibility());
    }

    @Test
    public void anAnimatedSwitchCommitsItsStateWhenTheAnimationEnds() throws Exception {
        IndicatorViewController controller = new IndicatorViewController(layoutWithEditText());
        assertEquals(-1, controller.getErrorViewTextColor());
        controller.errorEnabled = true;
        controller.errorView = new TextView(activity);
        controller.errorView.setTextColor(0xFFB00020);
        controller.errorText = "Ошибка";
        controller.captionToShow = 1;

        // With animation on, captionDisplayed stays 0 until the animator ends, yet isErrorShown
        // and the text color already report the incoming error view.
        controller.setCaptionViewsVisibility(0, 1, true);
        assertEquals(0, controller.captionDisplayed);
        assertTrue(controller.isErrorShown());
        assertEquals(0xFFB00020, controller.getErrorViewTextColor());
        // Once the animation ends, the new caption is committed and currentAnimator is cleared to
        // null.
        runAnimations();
        assertEquals(1, controller.captionDisplayed);
        assertNull(controller.currentAnimator);

        controller.captionToShow = 0;
        // Switching back from 1 to 0 makes isErrorShown false at once, while the view is hidden
        // and its text cleared only after the animation.
        controller.setCaptionViewsVisibility(1, 0, true);
        assertFalse(controller.isErrorShown());
        runAnimations();
        assertEquals(View.INVISIBLE, controller.errorView.getVisibility());
        assertEquals("", controller.errorView.getText().toString());
    }

    @Test
    public void thePasswordToggleMasksAndUnmasksKeepingTheSelection() throws Exception {
        TextInputLayout layout = inflate(TextInputLayout.class);
        PasswordToggleEndIconDelegate delegate = new PasswordToggleEndIconDelegate(layout);
        // initialize sets the drawable and the content description before any edit text exists.
        delegate.initialize();
        assertNotNull(layout.getEndIconDrawable());
        assertEquals(activity.getText(R.string.password_toggle_content_description),
                layout.getEndIconContentDescription());

        EditText editText = inflate(TextInputEditText.class);
        // The text starts masked, so the toggle is expected to be unchecked, and visible once the
        // edit text joins the layout.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setText("секрет");
        layout.addView(editText);
        assertTrue(layout.isEndIconVisible());
        assertFalse(delegate.endIconView.isChecked());

        // Putting the cursor at 3 of the 6 characters checks that changing the transformation
        // method keeps the selection where it was.
        editText.setSelection(3);
        delegate.endIconView.performClick();
        assertNull(editText.getTransformationMethod());
        assertEquals(3, editText.getSelectionEnd());
        editText.append("!");
        assertTrue(delegate.endIconView.isChecked());
        delegate.endIconView.performClick();
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);

        editText.setTransformationMethod(null);
        // With the masking removed, switching to another mode leaves the text unmasked, and
        // switching back to the password toggle masks it again.
        delegate.endIconChangedListener.onEndIconChanged(layout, TextInputLayout.END_ICON_CLEAR_TEXT);
        assertNull(editText.getTransformationMethod());
        delegate.endIconChangedListener.onEndIconChanged(layout, TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Installing the no-icon delegate on the same layout clears the drawable, the description
        // and the click listener that the toggle set on the shared end icon button.
        new NoEndIconDelegate(layout).initialize();
        assertNull(layout.getEndIconDrawable());
        assertNull(layout.getEndIconContentDescription());
        assertFalse(delegate.endIconView.hasOnClickListeners());
    }

    @Test
    public void theFabsCardIsRedrawnOnEachFrameOfARunningAnimation() throws Exception {
        FabTransformationHelper card = inflate(FabTransformationHelper.class);
        activity.setContentView(card);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(100);
        // The listener gets the behavior and the card, and each frame update must make the card
        // invalidate.
        animator.addUpdateListener(new ViewInvalidateListener(new FabTransformationSheetBehavior(), card));
        // Clears the flag left by inflation and setContentView, so only the frame updates can set
        // it again.
        shadowOf(card).clearWasInvalidated();

        animator.start();
        runAnimations();
        assertTrue(shadowOf(card).wasInvalidated());
    }

    @Test
    public void logFormatterHelpersGiveTheirText() throws Exception {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StringBuilder builder = LogFormatter.startBuilder("Сбой:");
        // The expected text is the label and a space, then the RecyclerView, its adapter (null
        // here), its layout manager and its context, separated by commas.
        assertEquals("Сбой: " + list + ", adapter:null, layout:" + list.getLayoutManager()
                + ", context:" + activity, LogFormatter.appendExceptionLabel(list, builder));

        Fragment fragment = new Fragment();
        assertEquals("a" + fragment + "b", LogFormatter.concatWithFragment("a", fragment, "b"));
        assertEquals("ab", LogFormatter.concat("a", "b"));
        assertEquals("a://b", LogFormatter.concat3("a", "://", "b"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a/>"));
        parser.next();
        // appendPositionDescription is expected to append the parser's position text and then the
        // suffix to the builder it is given.
        assertEquals("x" + parser.getPositionDescription() + "!",
                LogFormatter.appendPositionDescription(parser, new StringBuilder("x"), "!"));

        // logFragment writes the prefix plus the fragment under the tag given, which ShadowLog
        // reads back.
        LogFormatter.logFragment(new StringBuilder("Фрагмент "), fragment, "Parts");
        assertEquals("Фрагмент " + fragment, ShadowLog.getLogsForTag("Parts").get(0).msg);
    }
}
