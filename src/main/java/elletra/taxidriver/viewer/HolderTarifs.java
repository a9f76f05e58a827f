/*
 * Drives a slide-in tariff panel inside a given root view. The constructor finds the widgets,
 * sizes the panel to the stored screen width and hides it. show fills the list from
 * VarApplication.my_tariffs and animates the panel in, and hide closes it. Every choice writes
 * straight into shared static state in VarApplication (either the chosen tariff or the
 * ignore_gorod flag) and then calls setTariffCost. update keeps exactly one of the two
 * gorod/zagorod labels visible.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.array_adapters.ArrayAdapterTarif;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectTarif;

public class HolderTarifs {
    private TextView tarif_title;
    private FrameLayout view;
    private ListView tariff_list;
    private LinearLayout close_tarifs;
    private TextView tarif_gorod;
    private TextView tarif_zagorod;
    private View rootView;
    /**
     * Built anew on every show over VarApplication.my_tariffs; it stays null until the first show,
     * which update checks for.
     */
    ArrayAdapter<ObjectTarif> adapter;
    /**
     * Tracks whether the panel is open, so that show can act as a toggle.
     */
    private boolean is_show=false;

    public HolderTarifs(View rootView) {
        init(rootView);
    }
    private void init(View rootView) {
        this.rootView = rootView;
        view=(FrameLayout) this.rootView.findViewById(R.id.view_tarifs);

        close_tarifs=(LinearLayout) this.rootView.findViewById(R.id.close_tarifs);
        tarif_gorod=(TextView) this.rootView.findViewById(R.id.tarif_gorod);
        tarif_zagorod=(TextView) this.rootView.findViewById(R.id.tarif_zagorod);

        ViewGroup.LayoutParams params=view.getLayoutParams();
        // Panel width comes from the stored screen_x setting, falling back to 0 when that setting
        // is absent.
        params.width=VarApplication.ds_main_settings.getConf("screen_x",0);
        view.setLayoutParams(params);

        tariff_list=(ListView) this.rootView.findViewById(R.id.tariff_list);
        tarif_title=(TextView) this.rootView.findViewById(R.id.tarif_title);

        view.setVisibility(View.GONE);

        // Both labels start hidden; update later makes exactly one of them visible.
        tarif_gorod.setVisibility(View.GONE);
        tarif_zagorod.setVisibility(View.GONE);
        close_tarifs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        tarif_gorod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set only when a setting allows it for the current order state:
                // ignore_gorod or allow_change_tarif_no_ord with no order, or allow_change_tarif
                // with an order. Otherwise the flag is left as it was, and update shows the same
                // label again.
                if(VarApplication.ds_main_settings.getConf("ignore_gorod",0)==1 && VarApplication.lastOrder==null)
                    VarApplication.ignore_gorod=true;
                if(VarApplication.ds_main_settings.getConf("allow_change_tarif_no_ord",0)==1 && VarApplication.lastOrder==null)
                    VarApplication.ignore_gorod=true;
                if(VarApplication.ds_main_settings.getConf("allow_change_tarif",0)==1 && VarApplication.lastOrder!=null)
                    VarApplication.ignore_gorod=true;
                // With ignore_gorod now true, update hides this label and shows zagorod, so the
                // two labels work as one toggle.
                update();
                VarApplication.setTariffCost("setOnItemClickListener");
            }
        });

        tarif_zagorod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the handler above: it clears ignore_gorod under the same three
                // conditions, so update shows the gorod label again when gps_park_id is positive.
                if(VarApplication.ds_main_settings.getConf("ignore_gorod",0)==1 && VarApplication.lastOrder==null)
                    VarApplication.ignore_gorod=false;
                if(VarApplication.ds_main_settings.getConf("allow_change_tarif_no_ord",0)==1 && VarApplication.lastOrder==null)
                    VarApplication.ignore_gorod=false;
                if(VarApplication.ds_main_settings.getConf("allow_change_tarif",0)==1 && VarApplication.lastOrder!=null)
                    VarApplication.ignore_gorod=false;
                update();
                VarApplication.setTariffCost("setOnItemClickListener");
            }
        });

    }
    public boolean isShow(){
        return is_show;
    }

    public void show(){
        // Calling show while the panel is already open closes it without animation.
        if(is_show){
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show=true;
        Animation animSlideUp = AnimationUtils.loadAnimation(VarApplication.context,
                R.anim.roll_menu);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animSlideUp);
        adapter =new ArrayAdapterTarif(VarApplication.context, R.layout.list_item_tarif, VarApplication.my_tariffs);
        tariff_list.setAdapter(adapter);
        tariff_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // A tariff change is refused while an order exists or the service state is
                // non-zero, and also when allow_change_tarif_no_ord is not 1. Each refusal shows a
                // toast and leaves the current tariff unchanged.
                if(VarApplication.lastOrder!=null || NotificationService.TAXO_STATE!=0){
                    VarApplication.toast_long("Для смены тарифа нужно завершить заказ");
                    return;
                }
                if(VarApplication.ds_main_settings.getConf("allow_change_tarif_no_ord",0)!=1){
                    VarApplication.toast_long("Запрещено менять тариф");
                    return;
                }
                VarApplication.current_tariff=VarApplication.my_tariffs.get(position);
                // The chosen tariff's id is saved as a string under current_tariff before
                // checkAddTariff and the cost recomputation run.
                VarApplication.ds_main_settings.saveStr("current_tariff",VarApplication.current_tariff.getId()+"");

                VarApplication.checkAddTariff();
                VarApplication.setTariffCost("setOnItemClickListener");
            }

        });

        update();
    }
    public void hide(){
        hide(true);
    }

    public void hide(boolean isAnim){
        // The flag is cleared first. The panel is set GONE straight after the slide-down animation
        // starts, whether or not it animates.
        is_show=false;
        if(isAnim) {
            Animation animSlideDown = AnimationUtils.loadAnimation(VarApplication.context,
                R.anim.roll_menu_down);
            view.startAnimation(animSlideDown);
        }
        view.setVisibility(View.GONE);
    }

    public void update(){

        tarif_gorod.setVisibility(View.GONE);
        tarif_zagorod.setVisibility(View.GONE);

        // Gorod shows only when gps_park_id is positive and ignore_gorod is false; for example, a
        // park id of 0 always shows zagorod.
        if(VarApplication.gps_park_id>0 && !VarApplication.ignore_gorod)
            tarif_gorod.setVisibility(View.VISIBLE);
        else
            tarif_zagorod.setVisibility(View.VISIBLE);
        // Before the first show there is no adapter, so only the labels change.
        if(adapter!=null)
            adapter.notifyDataSetChanged();

    }
}
