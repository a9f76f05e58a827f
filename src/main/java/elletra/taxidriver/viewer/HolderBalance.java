/*
 * Controls a full-width panel inside the main layout: the constructor finds its views, sizes the
 * panel from the screen_x setting and hides it. show hides other views through
 * ActivityMain.hideViews, refreshes the content and rolls the panel up; calling show while the
 * panel is visible hides it instead. hide clears the flag and can roll the panel down. update
 * rebuilds the balance text and the history list from scratch on each call.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectBalance;

/**
 * Balance panel: S:balance with the currency and the history stored in ds_balance.
 */
public class HolderBalance {

    private FrameLayout view;
    private LinearLayout close_balance;
    private TextView balance_value;
    private ListView balance_list;
    /**
     * Mirrors the panel's visibility; show and hide are the only methods that change it.
     */
    private boolean is_show = false;

    public HolderBalance(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        view = rootView.findViewById(R.id.view_balance);
        close_balance = rootView.findViewById(R.id.close_balance);
        balance_value = rootView.findViewById(R.id.balance_value);
        balance_list = rootView.findViewById(R.id.balance_list);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width comes from the stored screen_x value with 0 as the default, so without that
        // setting the panel gets zero width.
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        close_balance.setOnClickListener(v -> hide());
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        // A second show acts as a toggle and closes the panel at once, without the roll-down
        // animation.
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;
        // Content is rebuilt on every show, so balance changes made while the panel was hidden
        // appear when it opens.
        update();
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

    public void update() {
        String currency = VarApplication.ds_main_settings.getConf("currency", "");
        // Balance is read as a double with 0.0 as the default, formatted through Utils.formatmoney
        // and followed by the currency.
        balance_value.setText(Utils.formatmoney.format(VarApplication.ds_main_settings.getConf("balance", 0.0)) + " " + currency);
        ArrayList<String> rows = new ArrayList<>();
        // Each row holds the datetime, "+plus / -minus" and "before → after currency", with the
        // comment on a second line; plus 50, minus 0, before 100 and after 150 give "+50 / -0  100
        // → 150 X".
        for (ObjectBalance b : VarApplication.ds_balance.getAllbalance())
            rows.add(b.getDatetime() + "  +" + b.getPlus() + " / -" + b.getMinus() + "  " + b.getBefore() + " → " + b.getAfter() + " " + currency + "\n" + b.getComment());
        // A new adapter replaces the old one each time, so the list shows the whole current
        // history rather than appending rows.
        balance_list.setAdapter(new ArrayAdapter<>(VarApplication.context, R.layout.row_balance, rows));
    }
}
