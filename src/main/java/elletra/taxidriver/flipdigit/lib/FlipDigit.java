/*
 * Shows one decimal digit by keeping ten ImageViews, one per digit, and making exactly one of them
 * visible. The constructor finds the views inside the given layout, and setDigit hides all ten and
 * then reveals the one for the number. setDigitTheme separately loads a drawable set chosen by the
 * "digit_template" setting. The constructor does not call setDigitTheme, so the images keep
 * whatever the layout gave them until it is called.
 */
package elletra.taxidriver.flipdigit.lib;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxipr.viewer.R;

class FlipDigit {

  private final int id;
  /**
   * Each imageN shows the glyph for digit N; setDigit depends on this pairing, and setDigitTheme
   * assigns the matching drawable to each one.
   */
  private final ImageView image0;
  private final ImageView image1;
  private final ImageView image2;
  private final ImageView image3;
  private final ImageView image4;
  private final ImageView image5;
  private final ImageView image6;
  private final ImageView image7;
  private final ImageView image8;
  private final ImageView image9;
  private final Context context;

  /**
   * The view must contain image0 through image9, because each lookup result is stored and later
   * used without a null check.
   */
  public FlipDigit(Context context, int id, View view) {
    this.context = context;
    this.id = id;
    image0 = (ImageView) view.findViewById(R.id.image0);
    image1 = (ImageView) view.findViewById(R.id.image1);
    image2 = (ImageView) view.findViewById(R.id.image2);
    image3 = (ImageView) view.findViewById(R.id.image3);
    image4 = (ImageView) view.findViewById(R.id.image4);
    image5 = (ImageView) view.findViewById(R.id.image5);
    image6 = (ImageView) view.findViewById(R.id.image6);
    image7 = (ImageView) view.findViewById(R.id.image7);
    image8 = (ImageView) view.findViewById(R.id.image8);
    image9 = (ImageView) view.findViewById(R.id.image9);
    init();
    
  }
  /**
   * Out-of-range input is clamped rather than rejected: for example, 12 shows 9 and -3 shows 0, so
   * a multi-digit value passed by mistake shows its nearest bound.
   */
  public void setDigit(int number){
    if (number < 0) {
      number = 0;
    }
    if (number > 9) {
      number = 9;
    }

    // Every view is hidden first so the digit shown before does not stay visible next to the new
    // one. GONE also frees their layout space, so only the new glyph takes up room.
    image0.setVisibility(View.GONE);
    image1.setVisibility(View.GONE);
    image2.setVisibility(View.GONE);
    image3.setVisibility(View.GONE);
    image4.setVisibility(View.GONE);
    image5.setVisibility(View.GONE);
    image6.setVisibility(View.GONE);
    image7.setVisibility(View.GONE);
    image8.setVisibility(View.GONE);
    image9.setVisibility(View.GONE);
    
    // After clamping, number is always 0 to 9, so exactly one case runs and exactly one image ends
    // up visible.
    switch (number) {
      case 0:
        image0.setVisibility(View.VISIBLE);
        break;
      case 1:
        image1.setVisibility(View.VISIBLE);
        break;
      case 2:
        image2.setVisibility(View.VISIBLE);
        break;
      case 3:
        image3.setVisibility(View.VISIBLE);
        break;
      case 4:
        image4.setVisibility(View.VISIBLE);
        break;
      case 5:
        image5.setVisibility(View.VISIBLE);
        break;
      case 6:
        image6.setVisibility(View.VISIBLE);
        break;
      case 7:
        image7.setVisibility(View.VISIBLE);
        break;
      case 8:
        image8.setVisibility(View.VISIBLE);
        break;
      case 9:
        image9.setVisibility(View.VISIBLE);
        break;
    }
  }
  
  private void init(){
    // Only image0 receives a tag, holding the Integer 0; the other nine images get none here.
    image0.setTag(Integer.valueOf(0));
  }
  
  /**
   * Reads the stored setting with a default of 1, so the first theme is used when nothing has been
   * saved. A value outside 1 to 7 matches no case and leaves all ten drawables unchanged.
   */
  public void setDigitTheme(){
    
    switch (VarApplication.ds_main_settings.getConf("digit_template",1)) {
      case 1:
        image0.setImageResource(R.drawable.digit_c1_0);
        image1.setImageResource(R.drawable.digit_c1_1);
        image2.setImageResource(R.drawable.digit_c1_2);
        image3.setImageResource(R.drawable.digit_c1_3);
        image4.setImageResource(R.drawable.digit_c1_4);
        image5.setImageResource(R.drawable.digit_c1_5);
        image6.setImageResource(R.drawable.digit_c1_6);
        image7.setImageResource(R.drawable.digit_c1_7);
        image8.setImageResource(R.drawable.digit_c1_8);
        image9.setImageResource(R.drawable.digit_c1_9);
        break;
      case 2:
        image0.setImageResource(R.drawable.digit_c2_0);
        image1.setImageResource(R.drawable.digit_c2_1);
        image2.setImageResource(R.drawable.digit_c2_2);
        image3.setImageResource(R.drawable.digit_c2_3);
        image4.setImageResource(R.drawable.digit_c2_4);
        image5.setImageResource(R.drawable.digit_c2_5);
        image6.setImageResource(R.drawable.digit_c2_6);
        image7.setImageResource(R.drawable.digit_c2_7);
        image8.setImageResource(R.drawable.digit_c2_8);
        image9.setImageResource(R.drawable.digit_c2_9);
        break;
      case 3:
        image0.setImageResource(R.drawable.digit_c3_0);
        image1.setImageResource(R.drawable.digit_c3_1);
        image2.setImageResource(R.drawable.digit_c3_2);
        image3.setImageResource(R.drawable.digit_c3_3);
        image4.setImageResource(R.drawable.digit_c3_4);
        image5.setImageResource(R.drawable.digit_c3_5);
        image6.setImageResource(R.drawable.digit_c3_6);
        image7.setImageResource(R.drawable.digit_c3_7);
        image8.setImageResource(R.drawable.digit_c3_8);
        image9.setImageResource(R.drawable.digit_c3_9);
        break;
      // Settings 4 to 7 do not load the sets of the same number: 4 loads the c7 set, 5 loads c4, 6
      // loads c5 and 7 loads c6. Changing this mapping changes which look a saved setting
      // produces.
      case 4:
        image0.setImageResource(R.drawable.digit_c7_0);
        image1.setImageResource(R.drawable.digit_c7_1);
        image2.setImageResource(R.drawable.digit_c7_2);
        image3.setImageResource(R.drawable.digit_c7_3);
        image4.setImageResource(R.drawable.digit_c7_4);
        image5.setImageResource(R.drawable.digit_c7_5);
        image6.setImageResource(R.drawable.digit_c7_6);
        image7.setImageResource(R.drawable.digit_c7_7);
        image8.setImageResource(R.drawable.digit_c7_8);
        image9.setImageResource(R.drawable.digit_c7_9);
        break;
      case 5:
        image0.setImageResource(R.drawable.digit_c4_0);
        image1.setImageResource(R.drawable.digit_c4_1);
        image2.setImageResource(R.drawable.digit_c4_2);
        image3.setImageResource(R.drawable.digit_c4_3);
        image4.setImageResource(R.drawable.digit_c4_4);
        image5.setImageResource(R.drawable.digit_c4_5);
        image6.setImageResource(R.drawable.digit_c4_6);
        image7.setImageResource(R.drawable.digit_c4_7);
        image8.setImageResource(R.drawable.digit_c4_8);
        image9.setImageResource(R.drawable.digit_c4_9);
        break;
      case 6:
        image0.setImageResource(R.drawable.digit_c5_0);
        image1.setImageResource(R.drawable.digit_c5_1);
        image2.setImageResource(R.drawable.digit_c5_2);
        image3.setImageResource(R.drawable.digit_c5_3);
        image4.setImageResource(R.drawable.digit_c5_4);
        image5.setImageResource(R.drawable.digit_c5_5);
        image6.setImageResource(R.drawable.digit_c5_6);
        image7.setImageResource(R.drawable.digit_c5_7);
        image8.setImageResource(R.drawable.digit_c5_8);
        image9.setImageResource(R.drawable.digit_c5_9);
        break;
      case 7:
        image0.setImageResource(R.drawable.digit_c6_0);
        image1.setImageResource(R.drawable.digit_c6_1);
        image2.setImageResource(R.drawable.digit_c6_2);
        image3.setImageResource(R.drawable.digit_c6_3);
        image4.setImageResource(R.drawable.digit_c6_4);
        image5.setImageResource(R.drawable.digit_c6_5);
        image6.setImageResource(R.drawable.digit_c6_6);
        image7.setImageResource(R.drawable.digit_c6_7);
        image8.setImageResource(R.drawable.digit_c6_8);
        image9.setImageResource(R.drawable.digit_c6_9);
        break;
    }
  }

}
