/*
 * Shows a slide-up panel with fare details for the trip in progress and for the order summary,
 * read from shared VarApplication state. show closes other views before opening, and calling it on
 * an open panel closes it instead. hide clears the open flag and can animate. update rewrites
 * every text view on each call and writes dashes or OFF when a track is absent, so it works
 * whether or not a trip is running.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

public class HolderTrack {

	private View		rootView;
	private FrameLayout	view;
	private boolean		is_show				= false;
	/**
	 * Public fields; within this class only update writes their text.
	 */
	public TextView		track_current,
						track_current_tarif,
						track_current_order,
						track_current_cost_road,
						track_current_cost_wait,
						track_current_cost,
						track_summary,
						track_summary_order_summ,
						track_summary_podacha,
						track_summary_cost_road,
						track_summary_cost_wait,
						track_summary_cost, 
						track_order,
						track_order_status;
	private TextView	default_title;
	private LinearLayout auto_view;
	
	public HolderTrack(View view) {

		init(view);
		
	}
	
	private void init(View view)
	{
		this.rootView = view;
		this.view = (FrameLayout) rootView.findViewById(R.id.track);
		auto_view = (LinearLayout) rootView.findViewById(R.id.auto_view);
		track_current = (TextView) rootView.findViewById(R.id.track_current);
		track_current_tarif = (TextView) rootView.findViewById(R.id.track_current_tarif);
		track_current_order = (TextView) rootView.findViewById(R.id.track_current_order);
		track_current_cost_road = (TextView) rootView.findViewById(R.id.track_current_cost_road);
		track_current_cost_wait = (TextView) rootView.findViewById(R.id.track_current_cost_wait);
		track_current_cost = (TextView) rootView.findViewById(R.id.track_current_cost);
		track_summary = (TextView) rootView.findViewById(R.id.track_summary);
		track_summary_order_summ = (TextView) rootView.findViewById(R.id.track_summary_order_summ);
		track_summary_podacha = (TextView) rootView.findViewById(R.id.track_summary_podacha);
		track_summary_cost_road = (TextView) rootView.findViewById(R.id.track_summary_cost_road);
		track_summary_cost_wait = (TextView) rootView.findViewById(R.id.track_summary_cost_wait);
		track_summary_cost = (TextView) rootView.findViewById(R.id.track_summary_cost);
		track_order = (TextView) rootView.findViewById(R.id.track_order);
		track_order_status = (TextView) rootView.findViewById(R.id.track_order_status);
		
		// The panel width comes from the stored screen_x value, with 0 as the default when it is
		// absent.
		ViewGroup.LayoutParams lp = this.view.getLayoutParams();
		lp.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
		this.view.setLayoutParams(lp);
		
		// The panel starts hidden until show is called.
		this.view.setVisibility(View.GONE);
	}
	
	public boolean isShow()
	{
		return this.is_show;
	}
	
	public void show()
	{
		// Calling show on an open panel closes it without animation instead of opening it again.
		if (this.is_show)
		{
			hide(false);
		}
		else
		{
			ActivityMain.hideViews();
	        this.is_show = true;
	        Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
		    
		    this.view.setVisibility(View.VISIBLE);
		    this.view.startAnimation(anim);
		}
	}
	
	public void hide()
	{
		hide(true);
	}
	
	/**
	 * is_show is cleared first; the slide-down animation runs only when show_anim is true, and the
	 * view is set to GONE either way.
	 */
	public void hide (boolean show_anim)
	{
		this.is_show = false;
		
		if (show_anim)
		{
			Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
			this.view.startAnimation(anim);
		}

		this.view.setVisibility(View.GONE);
	}
	
	
	/**
	 * Rebuilds both sections from VarApplication.current_track and summary_track; currency
	 * defaults to an empty string, in which case amounts carry no unit.
	 */
	public void update()
	{	
		String currency = VarApplication.ds_main_settings.getConf("currency", "");
		if (VarApplication.current_track != null)
		{
			track_current.setText(VarApplication.current_track.getStatusText());
			// The tariff line needs both the tariff and its cost; if either one is null it shows a
			// dash.
			if (VarApplication.current_tariff_cost != null && VarApplication.current_tariff != null)
			{
				track_current_tarif.setText(VarApplication.current_tariff.getName() +" " + VarApplication.current_tariff_cost.toShortString());
			}
			else
			{
				track_current_tarif.setText("-");
			}
			track_current_order.setText(VarApplication.current_track.getOrder_id() + "");
			// Each line joins a formatted time and amount with " / " and ends with the currency;
			// the road line also starts with the distance in km.
			track_current_cost_road.setText(Utils.formatdist_short.format(VarApplication.current_track.getDistance()) + " км " + Utils.formatSeconds(VarApplication.current_track.getRoad_time()) + " / " + Utils.formatmoney.format(VarApplication.current_track.getRoad_cost()) + " " + currency);
			track_current_cost_wait.setText(Utils.formatSeconds(VarApplication.current_track.getWait_time()) + " / " + Utils.formatmoney.format(VarApplication.current_track.getWait_cost()) + " " + currency);
			// The current total uses getCost_tax, while the summary total below uses getSumTax.
			track_current_cost.setText(Utils.formatSeconds(VarApplication.current_track.getAll_time()) + " / " + Utils.formatmoney.format(VarApplication.current_track.getCost_tax()) + " " + currency);
			track_order.setText(VarApplication.current_track.getOrder_id() + "");
			track_order_status.setText(VarApplication.current_track.getOrder_status() + "");
		}
		else
		{
			// With no current track, every current field, including order and status, is reset so
			// no values remain from an earlier trip.
			track_current.setText("OFF");
			track_current_tarif.setText("-");
			track_order.setText("-");
			track_order_status.setText("-");
			track_current_cost_road.setText("-");
			track_current_cost_wait.setText("-");
			track_current_cost.setText("-");
			track_current_order.setText("-");
		}
				
		if (VarApplication.summary_track != null)
		{
			track_summary.setText(VarApplication.summary_track.getStatusText());
			track_summary_order_summ.setText(Utils.formatmoney.format(VarApplication.summary_track.getCost()) + " " + currency);
			// When the summary has tariff costs, the start-cost line also lists the free
			// kilometres and free waiting time; otherwise it shows the start cost alone.
			if (VarApplication.summary_track.getTarif_cost() != null)
				track_summary_podacha.setText(Utils.formatmoney.format(VarApplication.summary_track.getStart_cost()) + " " + currency + " " + VarApplication.summary_track.getTarif_cost().getFree_km() + " км и " + Utils.formatSeconds(VarApplication.summary_track.getTarif_cost().getFree_wait_time()) + " мин" );
			else
				track_summary_podacha.setText(Utils.formatmoney.format(VarApplication.summary_track.getStart_cost()) + " " + currency);
			track_summary_cost_road.setText(Utils.formatdist_short.format(VarApplication.summary_track.getDistance()) + " км " + Utils.formatSeconds(VarApplication.summary_track.getRoad_time()) + " / " + Utils.formatmoney.format(VarApplication.summary_track.getRoad_cost())+ " " + currency);
			track_summary_cost_wait.setText(Utils.formatSeconds(VarApplication.summary_track.getWait_time()) + " / " + Utils.formatmoney.format(VarApplication.summary_track.getWait_cost()) + " " + currency);
			track_summary_cost.setText(Utils.formatSeconds(VarApplication.summary_track.getAll_time()) + " / " +  Utils.formatmoney.format(VarApplication.summary_track.getSumTax()) + " " + currency);
			
		}
		else
		{
			track_summary.setText("OFF");
			track_summary_order_summ.setText("-");
			track_summary_podacha.setText("-");
			track_summary_cost_road.setText("-");
			track_summary_cost_wait.setText("-");
			track_summary_cost.setText("-");
		}
	}

}
