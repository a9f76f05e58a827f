package elletra.taxidriver.flipdigit.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import elletra.taxidriver.main.VarApplication;

/**
 * The taximeter's odometer: shows a value on the FlipmeterSpinner digits placed inside it in the
 * layout, highest place first, so the last one shows the ones.
 */
public class Flipmeter extends LinearLayout {
  private final List<FlipmeterSpinner> digits = new ArrayList<>();
  private int theme;

  public Flipmeter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    collect(this);
  }

  private void collect(ViewGroup group) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View v = group.getChildAt(i);
      if (v instanceof FlipmeterSpinner) digits.add((FlipmeterSpinner) v);
      else if (v instanceof ViewGroup) collect((ViewGroup) v);
    }
  }

  /** The digits switch at once (animate is not used); a changed digit_template is applied first. */
  public void setValue(int value, boolean animate) {
    int t = VarApplication.ds_main_settings.getConf("digit_template", 1);
    for (int i = digits.size() - 1; i >= 0; i--) {
      if (t != theme) digits.get(i).setDigitTheme();
      digits.get(i).setDigit(value % 10);
      value /= 10;
    }
    theme = t;
  }
}
