/*
 * Turns the layout's end icon into a show/hide password toggle. initialize sets an eye drawable,
 * its description and a click handler that switches the edit text between a password
 * transformation and none. It also registers two listeners: one syncs the icon and attaches a text
 * watcher when an edit text is attached, the other restores masking when the layout leaves toggle
 * mode. The icon is checked while the text is shown unmasked.
 */
package app.ui.textinput;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;

import online.afir.www.afir.R;

public class PasswordToggleEndIconDelegate extends EndIconDelegate {

  /**
   * Before every text change it re-reads the transformation, so the checked state follows it even
   * when the transformation was switched elsewhere.
   */
  public final TextWatcher editTextWatcher =
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          endIconView.setChecked(!isPasswordTransformed());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      };

  public final TextInputLayout.OnEditTextAttachedListener editTextAttachedListener = new TextInputLayout.OnEditTextAttachedListener() {
    @Override
    public void onEditTextAttached(TextInputLayout layout) {
      EditText editText = layout.getEditText();
      // The password toggle is always visible.
      layout.setEndIconVisible(true);
      // Reflect the current transformation in the toggle state.
      endIconView.setChecked(!isPasswordTransformed());
      // Remove the watcher first so it is never added twice.
      editText.removeTextChangedListener(editTextWatcher);
      editText.addTextChangedListener(editTextWatcher);
    }
  };

  public final TextInputLayout.OnEndIconChangedListener endIconChangedListener =
      new TextInputLayout.OnEndIconChangedListener() {
        @Override
        public void onEndIconChanged(TextInputLayout layout, int previousIcon) {
          final EditText editText = layout.getEditText();
          // Restore the password transformation when leaving the password toggle mode.
          if (editText != null && previousIcon == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
          }
        }
      };

  public PasswordToggleEndIconDelegate(TextInputLayout textInputLayout) {
    super(textInputLayout);
  }

  @Override
  public void initialize() {
    textInputLayout.setEndIconDrawable(AppCompatResources.getDrawable(context, R.drawable.design_password_eye));
    textInputLayout.setEndIconContentDescription(
        textInputLayout.getResources().getText(R.string.password_toggle_content_description));
    textInputLayout.setEndIconOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EditText editText = textInputLayout.getEditText();
            // Clicking before any edit text is attached does nothing.
            if (editText == null) {
              return;
            }

            // Save selection so it can be restored
            final int selection = editText.getSelectionEnd();
            // The toggle flips whichever mode is current: masked becomes plain (null method), and
            // plain becomes masked.
            if (isPasswordTransformed()) {
                editText.setTransformationMethod(null);
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // getSelectionEnd gives -1 when there is no selection, so the cursor is only restored
            // when one existed.
            if (selection >= 0) {
                editText.setSelection(selection);
            }
          }
        });

    // The attach listener does the per-edit-text setup, and the change listener restores masking
    // when another end-icon mode replaces this one.
    textInputLayout.addOnEditTextAttachedListener(editTextAttachedListener);
    textInputLayout.addOnEndIconChangedListener(endIconChangedListener);
  }

  /**
   * With no edit text this is false, so the toggle reads as checked.
   */
  private boolean isPasswordTransformed() {
    EditText editText = textInputLayout.getEditText();
    return editText != null
        && (editText.getTransformationMethod() instanceof PasswordTransformationMethod);
  }
}
