/*
 * Shows a read-only summary of the driver built from the main settings each time the panel opens;
 * nothing refreshes it while it stays open. show() toggles, and a first opening closes other
 * panels through ActivityMain.hideViews. The documents button closes the panel without animation
 * before starting ActivityProfile.
 */
package elletra.taxidriver.viewer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.db.DataSourceMainSettings;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

/**
 * Driver's profile, laid out as HolderDefault: tapping the title closes it. The documents button
 * opens ActivityProfile.
 */
public class HolderProfile {

    private FrameLayout view;
    private TextView profile_info;
    private boolean is_show = false;

    public HolderProfile(View rootView) {
        view = rootView.findViewById(R.id.view_profile);
        profile_info = rootView.findViewById(R.id.profile_info);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        rootView.findViewById(R.id.profile_title).setOnClickListener(v -> hide());
        rootView.findViewById(R.id.btn_documents).setOnClickListener(v -> {
            hide(false);
            ActivityMain.getInstance().startActivity(new Intent(ActivityMain.getInstance(), ActivityProfile.class));
        });
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) {
            // A second call closes the panel without animation.
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;
        DataSourceMainSettings s = VarApplication.ds_main_settings;
        // The car line reads the keys HolderCars saves when a car is chosen. The balance falls
        // back to 0.0 and is formatted with Utils.formatshortmoney.
        profile_info.setText("Имя: " + s.getConf("fio", "") + " " + s.getConf("name", "")
                + "\nТелефон: " + s.getConf("phone", "")
                + "\nПозывной: " + s.getConf("nickname", "")
                + "\nАвтомобиль: " + s.getConf("ch", "") + "-" + s.getConf("poz", "") + " " + s.getConf("mark", "") + " " + s.getConf("model", "") + " (" + s.getConf("carnr", "") + ")"
                + "\nБаланс: " + Utils.formatshortmoney.format(s.getConf("balance", 0.0)) + " " + s.getConf("currency", ""));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up));
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        is_show = false;
        if (isAnim) view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down));
        view.setVisibility(View.GONE);
    }
}
