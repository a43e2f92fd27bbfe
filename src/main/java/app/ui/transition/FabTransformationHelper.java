package app.ui.transition;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

/**
 * The card a FAB transforms into. It declares only the view constructors; all behavior comes from
 * the superclass.
 */
public class FabTransformationHelper extends CircularRevealCardView {

  public FabTransformationHelper(Context context) {
    this(context, null);
  }

  public FabTransformationHelper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
