/*
 * Shows and hides a profile panel sized to the saved screen width, and tapping its title closes it
 * with the roll-down animation. show() toggles the panel: it calls ActivityMain.hideViews before
 * opening, and a call while the panel is open closes it without animation.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;

public class HolderDefault {
    private View rootView;
    private FrameLayout view;
    private TextView default_title;
    private boolean is_show = false;

    public HolderDefault(View v) {
        init(v);
    }

    /**
     * If "screen_x" was never saved, the panel width is 0.
     */
    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.view_profile);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        default_title = rootView.findViewById(R.id.profile_title);
        view.setVisibility(View.GONE);

        default_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public void hide() { hide(true); }

    /**
     * Both branches clear the flag and set the view GONE. with_anim only decides whether the
     * roll-down animation starts first.
     */
    public void hide(boolean with_anim) {
        is_show = false;
        if (with_anim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }
}
