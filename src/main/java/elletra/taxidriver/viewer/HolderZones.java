/*
 * Lists the order zones from VarApplication.order_zones in a slide-up panel. init fills the list
 * with plain name labels, and update replaces them with styled rows that show each zone's name,
 * surcharge and currency. show closes other views before opening, or closes the panel if it is
 * already open.
 */
package elletra.taxidriver.viewer;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectZone;

import java.util.Enumeration;

public class HolderZones {

	private View		rootView;
	private FrameLayout	view;
	private boolean		is_show				= false;
	private LinearLayout zones_list_auto;

	public HolderZones(View view) {

		init(view);
		
	}
	
	private void init(View view)
	{
		this.rootView = view;
		this.view = (FrameLayout) rootView.findViewById(R.id.view_zones);
		zones_list_auto = (LinearLayout) rootView.findViewById(R.id.zones_list_auto);
		
		// The enumeration and the size-based loop must stay in step, taking one nextElement per
		// index.
		Enumeration<?> zones = VarApplication.order_zones.elements();
		for (int i = 0; i<VarApplication.order_zones.size(); i++)
		{
			TextView t = new TextView(VarApplication.context);
			t.setText(((ObjectZone) zones.nextElement()).getName());
			zones_list_auto.addView(t);
		}
				
		
	}
	
	public boolean isShow()
	{
		return this.is_show;
	}
	
	public void show()
	{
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
	
	
	public void update()
	{	
		// Old rows are removed first so repeated calls do not list zones twice.
		this.zones_list_auto.removeAllViews();
		for (int i = 0; i < VarApplication.order_zones.size(); i++)	
			this.zones_list_auto.addView(createZoneLinearLayout(i));
	}
	
	/**
	 * Builds one row: the name at 12sp in white, the surcharge at 16sp in green, and the currency
	 * at 12sp in grey; add_summ 50 shows as " +50 ".
	 */
	LinearLayout createZoneLinearLayout(int id)
	{
		LinearLayout l = new LinearLayout(VarApplication.context);
		l.setBackgroundResource(R.drawable.d_row_zones);
		l.setOrientation(LinearLayout.HORIZONTAL);

		l.addView(createZoneTextView(VarApplication.order_zones.get(id).getName(), 12, "#FFFFFF"));
		l.addView(createZoneTextView(" +" + VarApplication.order_zones.get(id).getAdd_summ() + " ", 16, "#55FF55"));
		l.addView(createZoneTextView(VarApplication.ds_main_settings.getConf("currency", ""), 12, "#999999"));

		return l;
	}

	TextView createZoneTextView(String text, int size, String color)
	{
		TextView textView = new TextView(VarApplication.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixel values, not dp, while the text size is set in sp.
		params.setMargins(2, 2, 2, 2);
		params.addRule(RelativeLayout.BELOW);
		textView.setLayoutParams(params);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		textView.setTextColor(Color.parseColor(color));
		textView.setPadding(2, 2, 2, 2);

		return textView;
	}

}
