/*
 * Shows a slide-up panel with a title and a WebView. show hides other views and loads the given
 * URL, while a second show call closes the panel. Closing an open panel brings up the login panel
 * when the stored authorized flag is 0.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;

public class HolderWeb {

	private View		rootView;
	private FrameLayout	view;
	private WebView 	web;
	private TextView   	web_title;
	private LinearLayout close_web;
	private boolean		is_show				= false;
	
	public HolderWeb(View view) {

		init(view);
		
	}
	
	private void init(View view)
	{
		this.rootView = view;
		this.view = rootView.findViewById(R.id.view_web);

		ViewGroup.LayoutParams lp = this.view.getLayoutParams();
		lp.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
		this.view.setLayoutParams(lp);
		
		close_web = this.rootView.findViewById(R.id.close_web);
		web_title = this.rootView.findViewById(R.id.web_title);
		web = this.rootView.findViewById(R.id.web);
		this.view.setVisibility(View.GONE);
		
		// Close
		close_web.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();			
			}
		});
		
	}
	
	public boolean isShow()
	{
		return this.is_show;
	}
	
	public void show(String title, String url)
	{
		if (this.is_show)
		{
			// When the panel is already open, the new title and url are ignored and the panel
			// closes.
			hide(false);
		}
		else
		{
			ActivityMain.hideViews();
	        this.is_show = true;
	        web_title.setText(title);
	        web.loadUrl(url);
	        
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
		// Login is shown only on the change from open to closed, so repeated hide calls do not
		// show it again.
		if (this.is_show)
		{
			this.is_show = false;
			if (VarApplication.ds_main_settings.getConf("authorized", 0) == 0)
		      ActivityMain.holderLogin.show("HolderWeb hide");
		}

		if (show_anim)
		{
			Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
			this.view.startAnimation(anim);
		}

		this.view.setVisibility(View.GONE);
	}

}
