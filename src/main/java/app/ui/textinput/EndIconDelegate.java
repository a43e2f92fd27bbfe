/*
 * Gives each end icon mode a shared base that holds the TextInputLayout, its Context and the
 * layout's end icon button, all fixed at construction; subclasses implement initialize to set up
 * the icon for their mode.
 */
package app.ui.textinput;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import online.afir.www.afir.R;

/**
 * Base of the end icon delegates: the layout, its context and its end icon button.
 */
public abstract class EndIconDelegate {
  public final TextInputLayout textInputLayout;
  public final Context context;
  public final CheckableImageButton endIconView;

  public EndIconDelegate(TextInputLayout textInputLayout) {
    this.textInputLayout = textInputLayout;
    context = textInputLayout.getContext();
    // The button is looked up by id inside the layout, so findViewById gives null unless the
    // layout already holds that view.
    endIconView = textInputLayout.findViewById(R.id.text_input_end_icon);
  }

  /** Sets up the layout's end icon for this delegate's mode. */
  public abstract void initialize();
}
