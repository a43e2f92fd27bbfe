/*
 * Manages the caption row under a TextInputLayout, where error and helper texts appear, and
 * animates switching between them. addCaptionView and removeCaptionView build the row on first
 * use, holding an error frame and a weighted spacer, and count children so empty containers are
 * hidden. Display state is one of none, error or helper: captionDisplayed is what is on screen and
 * captionToShow is the target. setCaptionViewsVisibility moves from one to the other, either
 * through a fade-and-slide AnimatorSet or at once. hideError and shouldAnimateCaptionView pick the
 * target and decide whether to animate, and cancelCaptionAnimator stops a running switch.
 */
package app.ui.textinput;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.animation.AnimatorSetCompat;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import online.afir.www.afir.R;

public final class IndicatorViewController {
  /**
   * Display states. The same numbers decide placement in addCaptionView and removeCaptionView: 0
   * and 1 go into the error frame, and any other value goes into the row at that index.
   */
  private static final int NONE_INDEX = 0;
  private static final int ERROR_INDEX = 1;
  private static final int HELPER_INDEX = 2;
  /**
   * Durations in milliseconds for the alpha fade and for the slide of an incoming caption.
   */
  private static final int CAPTION_FADE_DURATION = 167;
  private static final int CAPTION_TRANSLATE_Y_DURATION = 217;

  public final Context context;
  public final TextInputLayout textInputLayout;
  /**
   * An incoming caption starts this many pixels above its place and slides down to it. The value
   * is read once, in pixels, from a dimension resource.
   */
  public final float captionTranslationYPx;

  public LinearLayout indicatorArea;
  /**
   * Number of caption views added through addCaptionView, across both the frame and the row; at
   * zero the row is set to GONE.
   */
  public int indicatorsAdded;

  public FrameLayout errorFrame;
  /**
   * Number of caption views inside errorFrame; at zero the frame is set to GONE.
   */
  public int errorFrameChildCount;

  /**
   * Set while a switch animation runs and cleared in its end callback, which gives
   * cancelCaptionAnimator something to stop.
   */
  public Animator currentAnimator;

  // For helper text and error text separately.
  public boolean errorEnabled;
  public TextView errorView;
  public CharSequence errorText;
  public int errorTextAppearance;
  public ColorStateList errorTextColor;

  public boolean helperTextEnabled;
  public TextView helperTextView;
  public CharSequence helperText;
  public int helperTextTextAppearance;
  public ColorStateList helperTextTextColor;

  /**
   * captionDisplayed changes only when a switch finishes, while captionToShow holds the requested
   * state and can run ahead of it during an animation.
   */
  public int captionDisplayed;
  public int captionToShow;
  public Typeface captionTypeface;

  public IndicatorViewController(TextInputLayout textInputLayout) {
    context = textInputLayout.getContext();
    this.textInputLayout = textInputLayout;

    captionTranslationYPx =
        context.getResources().getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
  }

  /**
   * Vertical padding is forced to 0. Nothing changes until both the row and an edit text exist.
   */
  public void adjustIndicatorPadding() {
    // Match the indicator area's horizontal padding to the edit text's.
    if (indicatorArea != null && textInputLayout.getEditText() != null) {
      ViewCompat.setPaddingRelative(
          indicatorArea,
          ViewCompat.getPaddingStart(textInputLayout.getEditText()),
          0,
          ViewCompat.getPaddingEnd(textInputLayout.getEditText()),
          0);
    }
  }

  public void addCaptionView(TextView captionView, int index) {
    // Runs on the first call only; both containers are created together, so they are either both
    // null or both built.
    if (indicatorArea == null && errorFrame == null) {
      indicatorArea = new LinearLayout(context);
      indicatorArea.setOrientation(LinearLayout.HORIZONTAL);

      textInputLayout.addView(
          indicatorArea,
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);

      errorFrame = new FrameLayout(context);
      // MATCH_PARENT is -1 and lands in the index parameter of addView(View, int, LayoutParams),
      // so the frame is appended and sized wrap_content by the FrameLayout params.
      indicatorArea.addView(
          errorFrame,
          LinearLayout.LayoutParams.MATCH_PARENT,
          new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      // Spacer takes the remaining width and pushes later views to the end.
      Space spacer = new Space(context);
      LinearLayout.LayoutParams spacerLp =
          new LinearLayout.LayoutParams(0, 0, 1f);
      indicatorArea.addView(spacer, spacerLp);
      // Padding can only be matched once an edit text exists; until adjustIndicatorPadding runs
      // again, the row keeps its default padding.
      if (textInputLayout.getEditText() != null) {
        adjustIndicatorPadding();
      }
    }

    // Indexes 0 and 1 go into the error frame.
    if (index == 1 || index == 0) {
      errorFrame.setVisibility(View.VISIBLE);
      errorFrame.addView(captionView);
      errorFrameChildCount++;
    } else {
      // The frame sits at 0 and the spacer at 1, so index 2 places the view after the spacer, at
      // the end edge of the row.
      indicatorArea.addView(captionView, index);
    }

    indicatorArea.setVisibility(View.VISIBLE);
    indicatorsAdded++;
  }

  public void removeCaptionView(TextView captionView, int index) {
    if (indicatorArea == null) {
      return;
    }

    // Each call must pair with an earlier addCaptionView of the same index group, because both
    // counters are decremented unconditionally.
    if ((index == 1 || index == 0) && errorFrame != null) {
      errorFrameChildCount--;
      if (errorFrameChildCount == 0) {
        errorFrame.setVisibility(View.GONE);
      }
      errorFrame.removeView(captionView);
    } else {
      indicatorArea.removeView(captionView);
    }

    indicatorsAdded--;
    if (indicatorsAdded == 0) {
      indicatorArea.setVisibility(View.GONE);
    }
  }

  /**
   * NONE and unknown states give null, which callers treat as no view to show or hide.
   */
  public final TextView getCaptionViewFromDisplayState(int captionDisplayState) {
    switch (captionDisplayState) {
      case ERROR_INDEX:
        return errorView;
      case HELPER_INDEX:
        return helperTextView;
      default:
        return null;
    }
  }

  public int getErrorViewTextColor() {
    // Returns -1 when no error view exists.
    return errorView != null ? errorView.getCurrentTextColor() : -1;
  }

  public boolean isErrorShown() {
    // Reads the requested state, not the displayed one, so this is true as soon as an error is
    // requested, even while the switch is still animating.
    return captionToShow == ERROR_INDEX && errorView != null && !TextUtils.isEmpty(errorText);
  }

  public void hideError() {
    errorText = null;
    // Cancelling a running set also runs its end callback, which commits captionDisplayed, so the
    // check below sees the settled state.
    cancelCaptionAnimator();
    // The target changes only if the error is what is on screen. Helper text takes over when it is
    // enabled and non-empty; otherwise nothing is shown.
    if (captionDisplayed == ERROR_INDEX) {
      if (helperTextEnabled && !TextUtils.isEmpty(helperText)) {
        captionToShow = HELPER_INDEX;
      } else {
        captionToShow = NONE_INDEX;
      }
    }
    // Comparing against null text means any non-empty error text counts as a change, so the hide
    // animates whenever the layout is laid out and enabled.
    setCaptionViewsVisibility(
        captionDisplayed,
        captionToShow,
        shouldAnimateCaptionView(errorView, null));
  }

  public final void setCaptionViewsVisibility(int oldDisplayState, int newDisplayState, boolean animate) {
    if (animate) {
      AnimatorSet set = new AnimatorSet();
      currentAnimator = set;

      ArrayList<Animator> animatorList = new ArrayList<>();

      // Both captions are offered because either one can be the old or the new view; a view that
      // plays neither role adds no animator.
      addCaptionAnimators(
          animatorList, helperTextEnabled, helperTextView, HELPER_INDEX, oldDisplayState, newDisplayState);
      addCaptionAnimators(
          animatorList, errorEnabled, errorView, ERROR_INDEX, oldDisplayState, newDisplayState);
      AnimatorSetCompat.playTogether(set, animatorList);

      final TextView oldView = getCaptionViewFromDisplayState(oldDisplayState);
      final TextView newView = getCaptionViewFromDisplayState(newDisplayState);
      // The incoming view becomes visible at the start so its fade-in is seen. At the end, if
      // there was an outgoing view, it is hidden, error text is cleared, and the incoming view's
      // slide and alpha are reset in case the set was cancelled midway.
      set.addListener(
          new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              if (newView != null) {
                newView.setVisibility(View.VISIBLE);
              }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
              captionDisplayed = newDisplayState;
              currentAnimator = null;
              if (oldView != null) {
                oldView.setVisibility(View.INVISIBLE);
                if (oldDisplayState == ERROR_INDEX) {
                  if (errorView != null) {
                    errorView.setText(null);
                  }
                }
                if (newView != null) {
                  newView.setTranslationY(0);
                  newView.setAlpha(1f);
                }
              }
            }
          });

      set.start();
    } else {
      // Without animation the switch is immediate, and a call with the same old and new state
      // changes nothing.
      if (oldDisplayState != newDisplayState) {
        if (newDisplayState != NONE_INDEX) {
          TextView newCaption = getCaptionViewFromDisplayState(newDisplayState);
          if (newCaption != null) {
            newCaption.setVisibility(View.VISIBLE);
            newCaption.setAlpha(1f);
          }
        }
        if (oldDisplayState != NONE_INDEX) {
          TextView oldCaption = getCaptionViewFromDisplayState(oldDisplayState);
          if (oldCaption != null) {
            oldCaption.setVisibility(View.INVISIBLE);
            if (oldDisplayState == ERROR_INDEX) {
              oldCaption.setText(null);
            }
          }
        }
        captionDisplayed = newDisplayState;
      }
    }

    // Runs on both paths so the layout recomputes its drawable state for the new caption.
    textInputLayout.refreshDrawableState();
  }

  /**
   * Here captionDisplayState is the old state and captionToShow the new one. Example: from error
   * to helper, the helper view fades to 1 over 167 ms and slides from -captionTranslationYPx to 0
   * over 217 ms, while the error view only fades to 0.
   */
  public final void addCaptionAnimators(
      List<Animator> animators,
      boolean captionEnabled,
      TextView captionView,
      int captionState,
      int captionDisplayState,
      int captionToShow) {
      if (captionView != null) {
        if (captionEnabled) {
          if (captionState == captionToShow || captionState == captionDisplayState) {
            boolean captionVisible = captionToShow == captionState;
            ObjectAnimator animator =
                ObjectAnimator.ofFloat(captionView, View.ALPHA, captionVisible ? 1f : 0f);
            animator.setDuration(CAPTION_FADE_DURATION);
            animator.setInterpolator(AnimationUtils.LINEAR_INTERPOLATOR);
            animators.add(animator);
            if (captionToShow == captionState) {
              ObjectAnimator translator =
                  ObjectAnimator.ofFloat(
                      captionView,
                      View.TRANSLATION_Y,
                      -captionTranslationYPx,0);
              translator.setDuration(CAPTION_TRANSLATE_Y_DURATION);
              translator.setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
              animators.add(translator);
            }
          }
        }
      }
  }

  public final boolean shouldAnimateCaptionView(TextView captionView, CharSequence captionText) {
    // Animates only when the layout is laid out and enabled, and only if the state changes, the
    // view is missing, or its text differs from captionText. With the same state and equal text
    // the result is false.
    return ViewCompat.isLaidOut(textInputLayout)
        && textInputLayout.isEnabled()
        && (captionToShow != captionDisplayed
            || captionView == null
            || !TextUtils.equals(captionView.getText(), captionText));
  }

  public void cancelCaptionAnimator() {
    if (currentAnimator != null) {
      currentAnimator.cancel();
    }
  }


}
