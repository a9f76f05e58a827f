/*
 * Shows a coloured banner with a title and a message. startError fills in the texts, picks the
 * background by type and opens the banner if it is closed. Unlike the other panels, show() does
 * not call ActivityMain.hideViews, so the banner opens over them without closing them. The
 * no-argument hide() skips the animation.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;

public class HolderError {
    private View rootView;
    private FrameLayout view;
    private TextView default_title;
    private LinearLayout error_color;
    private TextView error_title;
    private TextView error_msg;
    private boolean is_show = false;

    public HolderError(View v) {
        init(v);
    }

    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.error);
        error_color = rootView.findViewById(R.id.error_color);
        error_title = rootView.findViewById(R.id.error_title);
        error_msg = rootView.findViewById(R.id.error_msg);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        is_show = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Defaults to no animation, so a plain hide() makes the banner vanish at once.
     */
    public void hide() { hide(false); }

    public void hide(boolean with_anim) {
        is_show = false;
        if (with_anim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Type 1 selects the danger colour. Type 0 and every other value, negative ones included, fall
     * to the success colour, so type 2, for example, paints the banner as a success.
     */
    public void startError(String title, String message, int type) {
        error_title.setText(title);
        error_msg.setText(message);
        switch (type) {
            case 0: { // поз
                error_color.setBackgroundResource(R.color.success);
                break;
            }
            case 1: { // нег
                error_color.setBackgroundResource(R.color.danger);
                break;
            }
            default: {
                error_color.setBackgroundResource(R.color.success);
                break;
            }
        }
        // If the banner is already visible, it stays so, showing the new title and message.
        if (!is_show) show();
    }
}
