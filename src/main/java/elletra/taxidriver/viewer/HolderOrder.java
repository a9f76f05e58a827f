/*
 * Manages the order panel that rolls in from the side. show() draws the selected order, or else
 * the last order, through HolderOrderItem, and tells the taxometer, map and buttons holders on
 * ActivityMain to update for that order. hide() refreshes the taxometer and removes the order from
 * the map. stopTimer() is the only method here that writes the public timer fields.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

public class HolderOrder {

    private View rootView;
    private FrameLayout view;
    private LinearLayout default_title;
    /**
     * Draws the order details; draw_order and draw_order_changes only forward to it.
     */
    private HolderOrderItem holder;
    /**
     * This starts true while init() hides the view, so the first hide() call passes its guard and
     * runs the taxometer and map updates.
     */
    private boolean is_show = true;

    public int tarif_id = 0;
    public int timer_all = 0;
    public int timer_current = 0;
    public long timer_accept = 0;
    public long timer_arrive = 0;
    public long timer_ride = 0;

    public HolderOrder(View view_by) {
        init(view_by);
    }

    public boolean isShow() {
        return this.is_show;
    }

    public void init(View rootView) {
        this.rootView = rootView;
        this.view = rootView.findViewById(R.id.view_order);


        this.holder = new HolderOrderItem(this.rootView);

        // Layout failures here are printed and ignored, leaving the panel at its layout width.
        // Otherwise the width comes from the "screen_x" setting, 0 if unset.
        try{
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
            view.setLayoutParams(params);
        }catch(Exception e0){ e0.printStackTrace();}


        this.default_title = this.rootView.findViewById(R.id.nextOrderTitle);
        this.view.setVisibility(View.GONE);

        this.default_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
    public void show(String str, boolean isAnim) {

        // This is set before the order lookup, so that the hide() in the no-order branch is not
        // stopped by its own guard.
        this.is_show = true;

        VarApplication.log(str + " --> holderOrder show()");


        try {

            // selectedOrder takes priority over lastOrder. With neither set, the panel hides and
            // show() returns without making the view visible.
            if(VarApplication.selectedOrder!=null){
                draw_order(VarApplication.selectedOrder);

                ActivityMain.holderTaxometer.update_order();
                ActivityMain.holderMap.update_order(VarApplication.selectedOrder);

                ActivityMain.holderButtons.update_order();
            }else if(VarApplication.lastOrder!=null){
                draw_order(VarApplication.lastOrder);

                ActivityMain.holderTaxometer.update_order();
                ActivityMain.holderMap.update_order(VarApplication.lastOrder);
                ActivityMain.holderButtons.update_order();
            }else{
                hide();
                return;
            }

        } catch (Exception e) {
            // An exception while drawing is only printed, and the panel is still made visible
            // below.
            e.printStackTrace();
        }



        this.view.setVisibility(View.VISIBLE);

        if (isAnim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);
            view.startAnimation(animation);
        }
    }


    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        // Repeated hides are ignored, so the taxometer update and the map's hide_order run once
        // per close.
        if(!this.is_show)return;


        this.is_show = false;
        ActivityMain.holderTaxometer.update_order();
        ActivityMain.holderMap.hide_order();

        if (isAnim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }



    public void draw_order_changes(ObjectModel order) {
        holder.draw_order_changes(order);
    }

    public void draw_order(ObjectModel order) {
        holder.draw_order(order);
    }


    /**
     * Sets timer_accept to -1. The method is package-private, so only code in this package can
     * call it.
     */
    void stopTimer() {
        timer_accept = -1;
    }
}
