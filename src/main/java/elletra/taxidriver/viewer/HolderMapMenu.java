/*
 * Shows and hides the map menu panel with roll-up and roll-down animations, keeping a flag so that
 * show() acts as a toggle. The panel is hidden as soon as the holder is built.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;

public class HolderMapMenu {

    private View rootView;
    private FrameLayout view;
    private boolean is_show = false;
    private TextView default_title;

    public HolderMapMenu(View view_by) {
        init(view_by);
    }

    private void init(View rootView) {
        this.rootView = rootView;
        this.view = rootView.findViewById(R.id.view_menu_map);
        this.view.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return this.is_show;
    }

    public void show() {

        // Calling show() while the panel is open hides it without animation instead of replaying
        // the roll-up.
        if (is_show) {
            hide(false);
            return;
        }


        this.is_show = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        // The flag is cleared before the animation, so isShow() reports the panel closed at once.
        this.is_show = false;

        if (isAnim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }

}
