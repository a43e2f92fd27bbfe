/*
 * Animator update listener that invalidates one view on every frame, so it redraws as animated
 * values change; the behavior argument is accepted but not kept.
 */
package app.ui.transition;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

/** The {@link ValueAnimator.AnimatorUpdateListener} to invalidate a view. */
public class ViewInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
  public final View view;
  public ViewInvalidateListener(@SuppressWarnings("unused") FabTransformationBehavior behavior,
                           View view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    view.invalidate();
  }
}
