/*
 * Drives a seven-photo vehicle inspection panel: it works out the next photo from which numbered
 * JPEG files exist under the app's files directory, highlights the matching step label and title,
 * and saves that step so the capture button can name the next photo. The capture button stores the
 * photo name and type in settings before asking ActivityMain for camera permissions. Once all
 * seven files exist, a send button emits the state through NotificationService. deletePhoto
 * removes the files, resets the sent flag and closes the panel.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.io.File;

public class HolderTechView
{
	private TextView	step_title, step_1, step_2, step_3, step_4, step_5, step_6, step_7;
	private Button		btn_shot, btn_quit, btn_send;
	private View		rootView;
	private FrameLayout	view;
	/**
	 * True while the panel is open; show reads it to decide between opening and closing.
	 */
	private boolean		is_show	= false;
	private boolean		sent	= false;	// send pressed; cleared when the server's answer deletes the photos

	public HolderTechView(View view)
	{
		init(view);
	}

	private void init(View view)
	{
		this.rootView = view;
		this.view = this.rootView.findViewById(R.id.view_tech);

		btn_quit = this.rootView.findViewById(R.id.btn_tech_quit);
		btn_shot = this.rootView.findViewById(R.id.btn_shot);
		btn_send = this.rootView.findViewById(R.id.btn_send);
		step_title = this.rootView.findViewById(R.id.step_title);
		step_1 = this.rootView.findViewById(R.id.step_1);
		step_2 = this.rootView.findViewById(R.id.step_2);
		step_3 = this.rootView.findViewById(R.id.step_3);
		step_4 = this.rootView.findViewById(R.id.step_4);
		step_5 = this.rootView.findViewById(R.id.step_5);
		step_6 = this.rootView.findViewById(R.id.step_6);
		step_7 = this.rootView.findViewById(R.id.step_7);

		// The width is overridden only when a positive screen_x is stored, so a missing setting
		// keeps the layout's own width.
		if (VarApplication.ds_main_settings.getConf("screen_x", 0) > 0)
		{
			ViewGroup.LayoutParams lp = this.view.getLayoutParams();
			lp.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
			this.view.setLayoutParams(lp);
		}

		// The panel starts closed, with capture shown and send hidden; drawSteps sets the real
		// button state each time the panel opens.
		this.view.setVisibility(View.GONE);
		btn_send.setVisibility(View.GONE);
		btn_shot.setVisibility(View.VISIBLE);

		// Quit
		btn_quit.setOnClickListener(v ->
		{
			// Quitting closes the panel with animation and then reports the tech state through
			// BaseActivity.
			hide();
			BaseActivity.sendTechState(VarApplication.context);
		});

		// Capture
		btn_shot.setOnClickListener(v ->
		{
			// drawSteps runs first so tech_step is recalculated from the files on disk, and the
			// step read next becomes the file name: with 1.jpg and 2.jpg present the step is 3 and
			// the photo name is 3.jpg.
			drawSteps();
			String photo_name = VarApplication.ds_main_settings.getConf("tech_step", "1");

			VarApplication.ds_main_settings.saveStr("photo_name", photo_name + ".jpg");
			VarApplication.ds_main_settings.saveStr("photo_type", "tech");
			// The name and type are left in settings rather than passed to the permission request,
			// so they must be saved before this call.
			startImageCapture();
		});

		// Send
		btn_send.setOnClickListener(v ->
		{
			// Send is hidden right after emitting, and drawSteps keeps it hidden, so the request
			// cannot be fired twice from this button while it is pending.
			NotificationService.emit_tech_state();
			sent = true;
			btn_send.setVisibility(View.GONE);
			step_title.setText("Запрос...");
		});
	}

	/**
	 * Recomputes the current step from the photo files alone and redraws the labels, title and
	 * buttons to match.
	 */
	public void drawSteps()
	{
		// Photos live in <filesDir>/elletra/c<car_id>/<tech_id>/, the same folder deletePhoto
		// clears; car_id and tech_id default to 0 when unset.
		String full_path = VarApplication.context.getFilesDir().getAbsolutePath() + "/elletra/";
		String path = "c" + VarApplication.ds_main_settings.getConf("car_id", "0") + "/" + VarApplication.ds_main_settings.getConf("tech_id", "0") + "/";
		// Each check is independent, so the step is one past the highest-numbered photo present,
		// not the first gap: if only 3.jpg exists the step is 4.
		int step = 1;

		if (new File(full_path + path + "1.jpg").exists())
		{
			step = 2;
		}

		if (new File(full_path + path + "2.jpg").exists())
		{
			step = 3;
		}

		if (new File(full_path + path + "3.jpg").exists())
		{
			step = 4;
		}

		if (new File(full_path + path + "4.jpg").exists())
		{
			step = 5;
		}

		if (new File(full_path + path + "5.jpg").exists())
		{
			step = 6;
		}

		if (new File(full_path + path + "6.jpg").exists())
		{
			step = 7;
		}

		if (new File(full_path + path + "7.jpg").exists())
		{
			step = 8;
		}

		// Saved so the capture handler can read the step as the next photo's name once this
		// returns.
		VarApplication.ds_main_settings.saveStr("tech_step", step);
		String title = "";
		// All labels are reset first, so each switch case only has to enable the steps up to the
		// current one and activate that one.
		step_1.setActivated(false);
		step_2.setActivated(false);
		step_3.setActivated(false);
		step_4.setActivated(false);
		step_5.setActivated(false);
		step_6.setActivated(false);
		step_7.setActivated(false);
		step_1.setEnabled(false);
		step_2.setEnabled(false);
		step_3.setEnabled(false);
		step_4.setEnabled(false);
		step_5.setEnabled(false);
		step_6.setEnabled(false);
		step_7.setEnabled(false);
		btn_shot.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.GONE);

		// Steps 1 to 7 enable every label up to the current one and activate only the current one;
		// step 8 means all seven photos exist, so capture is hidden and send is offered unless a
		// request is already pending.
		switch (step)
		{
			case 1:
				step_1.setEnabled(true);
				step_1.setActivated(true);
				title = "1. Фото спереди";
				break;
			case 2:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_2.setActivated(true);
				title = "2. Фото слева";
				break;
			case 3:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_3.setActivated(true);
				title = "3. Фото сзади";
				break;
			case 4:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_4.setEnabled(true);
				step_4.setActivated(true);
				title = "4. Фото справа";
				break;
			case 5:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_4.setEnabled(true);
				step_5.setEnabled(true);
				step_5.setActivated(true);
				title = "5. Фото багажника";
				break;
			case 6:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_4.setEnabled(true);
				step_5.setEnabled(true);
				step_6.setEnabled(true);
				step_6.setActivated(true);
				title = "6. Фото пассажирского кресла";
				break;
			case 7:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_4.setEnabled(true);
				step_5.setEnabled(true);
				step_6.setEnabled(true);
				step_7.setEnabled(true);
				step_7.setActivated(true);
				title = "7. Фото салона сзади";
				break;
			case 8:
				step_1.setEnabled(true);
				step_2.setEnabled(true);
				step_3.setEnabled(true);
				step_4.setEnabled(true);
				step_5.setEnabled(true);
				step_6.setEnabled(true);
				step_7.setEnabled(true);
				// sent stays true until deletePhoto runs, so reopening the panel after sending
				// does not bring the button back.
				if (!sent) btn_send.setVisibility(View.VISIBLE);
				btn_shot.setVisibility(View.GONE);
				title = "Все готово к проверке";
				break;
			default:
				break;
		}

		step_title.setText(title);
		// The title is stored as photo_title as well as shown on screen.
		VarApplication.ds_main_settings.saveStr("photo_title", title);
	}

	public boolean isShow()
	{
		return this.is_show;
	}

	public void show()
	{
		if (is_show)
		{
			// A second show call closes the panel, without the slide animation.
			hide(false);
		}
		else
		{
			// Other panels are hidden before this one is marked open and redrawn.
			ActivityMain.hideViews();
			this.is_show = true;
			drawSteps();
			Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
			this.view.setVisibility(View.VISIBLE);
			this.view.startAnimation(anim);
		}
	}

	/**
	 * Deletes the seven photos for the current car and inspection, clears sent so the send button
	 * can appear again, and closes the panel.
	 */
	public void deletePhoto()
	{
		String full_path = VarApplication.context.getFilesDir().getAbsolutePath() + "/elletra/";
		String path = "c" + VarApplication.ds_main_settings.getConf("car_id", "0") + "/" + VarApplication.ds_main_settings.getConf("tech_id", "0") + "/";
		File file_1 = new File(full_path + path + "1.jpg");
		File file_2 = new File(full_path + path + "2.jpg");
		File file_3 = new File(full_path + path + "3.jpg");
		File file_4 = new File(full_path + path + "4.jpg");
		File file_5 = new File(full_path + path + "5.jpg");
		File file_6 = new File(full_path + path + "6.jpg");
		File file_7 = new File(full_path + path + "7.jpg");
		File file_dir = new File(full_path + path);
		sent = false;

		if (file_1.exists())
		{
			file_1.delete();
		}

		if (file_2.exists())
		{
			file_2.delete();
		}

		if (file_3.exists())
		{
			file_3.delete();
		}

		if (file_4.exists())
		{
			file_4.delete();
		}

		if (file_5.exists())
		{
			file_5.delete();
		}

		if (file_6.exists())
		{
			file_6.delete();
		}

		if (file_7.exists())
		{
			file_7.delete();
		}

		// The folder is removed last, after its photo files; File.delete removes a directory only
		// when it is empty.
		if (file_dir.exists())
		{
			file_dir.delete();
		}

		hide();
	}

	public void hide()
	{
		hide(true);
	}

	/**
	 * Clears the open flag first; the slide-down animation is started only when show_anim is true,
	 * and the view is set to GONE either way.
	 */
	public void hide(boolean show_anim)
	{
		this.is_show = false;
		if (show_anim)
		{
			Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
			view.startAnimation(anim);
		}

		view.setVisibility(View.GONE);
	}


	/**
	 * Capture goes through ActivityMain's camera permission request rather than starting a camera
	 * here.
	 */
	private void startImageCapture()
	{	
		ActivityMain.getInstance().requestCameraPermissions();
	}
}
