/*
 * End-icon delegate that, when initialized, clears the layout's end-icon click listener, drawable
 * and content description, so no icon is offered.
 */
package app.ui.textinput;

import com.google.android.material.textfield.TextInputLayout;

public class NoEndIconDelegate extends EndIconDelegate {

  public NoEndIconDelegate(TextInputLayout textInputLayout) {
    super(textInputLayout);
  }

  @Override
  public void initialize() {
    // Act as though the end icon is disabled.
    textInputLayout.setEndIconOnClickListener(null);
    textInputLayout.setEndIconDrawable(null);
    textInputLayout.setEndIconContentDescription(null);
  }
}
