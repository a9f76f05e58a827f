/*
 * Builds one digit view by inflating R.layout.flipdigit into itself and handing it, with its view
 * id, to a FlipDigit. Both public methods pass straight through to that FlipDigit.
 */
package elletra.taxidriver.flipdigit.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import elletra.taxipr.viewer.R;

/** One digit: the ten stacked images of layout flipdigit, driven by a FlipDigit. */
public class FlipmeterSpinner extends FrameLayout {
  private final FlipDigit digit;

  public FlipmeterSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.flipdigit, this);
    digit = new FlipDigit(context, getId(), this);
    digit.setDigitTheme();
    // A new digit starts themed and showing 0.
    digit.setDigit(0);
  }

  public void setDigit(int number) {
    digit.setDigit(number);
  }

  public void setDigitTheme() {
    digit.setDigitTheme();
  }
}
