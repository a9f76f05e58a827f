/*
 * Applies a stored interface language, draws a shared status title from global application state,
 * and links screens to a set of in-app broadcasts. Static send methods build an intent for one
 * action constant, address it to this package and broadcast it. Each instance registers one
 * receiver in onCreate that matches the action and calls the matching protected ABR_ handler; most
 * handlers only log, and subclasses can override them. The GPS, connect and disconnect handlers
 * change shared status held in VarApplication and NotificationService and redraw the title from
 * it. A static application context, set on every onCreate, backs the static toast, SMS and upload
 * helpers, so at least one instance must have been created before they are used.
 */
package elletra.taxidriver.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import elletra.taxidriver.api.AsyncUpload;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectPark;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screens that extend this class get the receiver wiring, the title refresh in onResume and the
 * widget hide and show around resume and pause. The receiver lives from onCreate to onDestroy, so
 * a stopped instance still in the back stack keeps receiving broadcasts and running its handlers.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Created and registered by startReciver during onCreate, and unregistered by stopReciver in
	 * onDestroy; each instance has its own receiver.
	 */
	private BroadcastReceiver receiver;
	boolean inBackPress = false;

	/**
	 * Application context, reassigned by every instance's onCreate to the same application object.
	 * The static helpers showMessage, sendSMS and uploadFile, and the Bundle variants of
	 * runActivity, read it, so they depend on some instance having run onCreate first.
	 */
	protected static Context context;
	/**
	 * Bottom offset for toasts, passed through LibHelper.dpToPx before use.
	 */
	public static final int TOAST_MARGIN = 70;
	/**
	 * Log tag for the SMS helper's debug lines.
	 */
	protected static final String TAG = "BASE";
	public static final String LOG_TAG = "Elletra";
	/**
	 * Language code that is actually applied: the stored "lang" preference, or the configuration
	 * locale's language when that preference is "default". onConfigurationChanged applies it
	 * again.
	 */
	private String lang;
	private Locale locale;
	/**
	 * Set to this in onCreate; showMessageEx uses it as the owner of its dialogs, so dialogs can
	 * be shown only after onCreate has run.
	 */
	protected BaseActivity activity;

	/**
	 * Each action string is the shared application prefix followed by the constant's own name, so
	 * no two actions here are equal. The static send methods broadcast them, and startReciver
	 * subscribes to every one of them. Adding an action needs a constant, a filter entry, a
	 * dispatch branch in onReceive and a handler.
	 */
	public static final String CONNECT_TRY_ACTION = VarApplication.action_prefix + "CONNECT_TRY_ACTION";
	public static final String GEO_POSITION_ACTION = VarApplication.action_prefix + "GEO_POSITION_ACTION";
	public static final String CONNECT_ACTION = VarApplication.action_prefix + "CONNECT_ACTION";
	public static final String HIDE_ALL = VarApplication.action_prefix + "HIDE_ALL";
	public static final String CONNECT_ERROR_ACTION = VarApplication.action_prefix + "CONNECT_ERROR_ACTION";
	public static final String DETECT_ACTION = VarApplication.action_prefix + "DETECT_ACTION";
	public static final String PING_ACTION = VarApplication.action_prefix + "PING_ACTION";
	public static final String DRIVER_CODE_ACTION = VarApplication.action_prefix + "DRIVER_CODE_ACTION";
	public static final String PHONE_ACTION = VarApplication.action_prefix + "PHONE_ACTION";
	public static final String AUTHORIZED_ACTION = VarApplication.action_prefix + "AUTHORIZED_ACTION";
	public static final String REGISTER_ACTION = VarApplication.action_prefix + "REGISTER_ACTION";
	public static final String GPS_ENABLE_ACTION = VarApplication.action_prefix + "GPS_ENABLE_ACTION";
	public static final String GPS_DISABLE_ACTION = VarApplication.action_prefix + "GPS_DISABLE_ACTION";
	public static final String GPS_LOCATION_ACTION = VarApplication.action_prefix + "GPS_LOCATION_ACTION";
	public static final String FINISH_ACTION = VarApplication.action_prefix + "FINISH_ACTION";
	public static final String CONFIG_CHANGE_ACTION = VarApplication.action_prefix + "CONFIG_CHANGE_ACTION";
	public static final String WIDGET_ACTION = VarApplication.action_prefix + "WIDGET_ACTION";
	public static final String FIFO_ACTION = VarApplication.action_prefix + "FIFO_ACTION";
	public static final String CLOSE_SELECTED_ORDER_ACTION = VarApplication.action_prefix + "CLOSE_SELECTED_ORDER_ACTION";
	public static final String MESSAGE_ACTION = VarApplication.action_prefix + "MESSAGE_ACTION";
	public static final String DISCONNECT_ACTION = VarApplication.action_prefix + "DISCONNECT_ACTION";
	public static final String JORDER_ACTION = VarApplication.action_prefix + "JORDER_ACTION";
	public static final String PARK_ACTION = VarApplication.action_prefix + "PARK_ACTION";
	public static final String UPDATE_ORDERS_QUEUE_ACTION = VarApplication.action_prefix + "UPDATE_ORDERS_QUEUE_ACTION";
	public static final String ONLINE_ACTION = VarApplication.action_prefix + "ONLINE_ACTION";
	public static final String ORDER_STATUS_ACTION = VarApplication.action_prefix + "ORDER_STATUS_ACTION";
	public static final String DRIVER_GET = VarApplication.action_prefix + "DRIVER_GET";
	public static final String ADD_CAR = VarApplication.action_prefix + "ADD_CAR";
	public static final String UPDATE_ZONES = VarApplication.action_prefix + "UPDATE_ZONES";
	public static final String TECH_STATE = VarApplication.action_prefix + "TECH_STATE";
	public static final String NEED_LOGIN = VarApplication.action_prefix + "NEED_LOGIN";
	public static final String NEED_CAR_SELECT = VarApplication.action_prefix + "NEED_CAR_SELECT";
	public static final String NEED_REGISTRATION = VarApplication.action_prefix + "NEED_REGISTRATION";
	public static final String HISTORY_CHANGE = VarApplication.action_prefix + "HISTORY_CHANGE";
	public static final String START_VIEW_PARK = VarApplication.action_prefix + "START_VIEW_PARK";
	public static final String SERVICE_STARTED = VarApplication.action_prefix + "SERVICE_STARTED";
	public static final String HISTORY_STATISTICS_CHANGE = VarApplication.action_prefix + "HISTORY_STATISTICS_CHANGE";
	public static final String BALANCE_CHANGE = VarApplication.action_prefix + "BALANCE_CHANGE";
	public static final String TARIF_CHANGE = VarApplication.action_prefix + "TARIF_CHANGE";
	public static final String TARIF_LOAD = VarApplication.action_prefix + "TARIF_LOAD";
	public static final String WAIT_ACTIVATION = VarApplication.action_prefix + "WAIT_ACTIVATION";
	public static final String ACTIVATION_COMPLITE = VarApplication.action_prefix + "ACTIVATION_COMPLITE";
	public static final String PASSWORD_CHANGE = VarApplication.action_prefix + "PASSWORD_CHANGE";
	public static final String INFO_TAXOMETER = VarApplication.action_prefix + "INFO_TAXOMETER";
	public static final String UPDATE = VarApplication.action_prefix + "UPDATE";
	public static final String INFO_MSG = VarApplication.action_prefix + "INFO_MSG";
	public static final String UPDATE_ORDERS_ONLINE_ACTION = VarApplication.action_prefix + "UPDATE_ORDERS_ONLINE_ACTION";
	public static final String INFO_MYTARIFF = VarApplication.action_prefix + "INFO_MYTARIFF";
	public static final String INFO_CHAT_DISPETCHER = VarApplication.action_prefix + "INFO_CHAT_DISPETCHER";
	public static final String UPDATE_CHAT = VarApplication.action_prefix + "UPDATE_CHAT";
	public static final String UPDATE_LOGS = VarApplication.action_prefix + "UPDATE_LOGS";
	public static final String INFO_DEBUG = VarApplication.action_prefix + "INFO_DEBUG";

	/**
	 * МЕТОД СОЗДАНИЯ АКТИВИТИ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set. Subclasses set their
		// content after super.onCreate returns; the AppCompat delegate has its window only from
		// super.onCreate on, so this call comes right after it.
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		VarApplication.log("BaseActivity onCreate");
		// Every new instance overwrites the shared static field, but the value is always this
		// application's context.
		context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored "default" is replaced by the language code of the current configuration locale.
		lang = prefs.getString("lang", "default");
		if (lang.equals("default")) {
			Resources res = getResources();
			lang = res.getConfiguration().locale.getLanguage();
		}
		// The language code becomes both the JVM default locale and the locale of this activity's
		// base resources. As a result, getString calls and layouts inflated after super.onCreate,
		// including the content a subclass sets next, use the chosen language.
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
		activity = this;
		// The receiver is registered once per created instance and removed only in onDestroy, so
		// it keeps running through pause and stop.
		startReciver();
	}

	/**
	 * Builds the window title from global state in three stages. First comes a text based on
	 * authorization and queue. Next, that text is replaced when the socket is not authorized.
	 * Last, and only when the layout has a textTitle view, it sets colors, the status icon and the
	 * online count; the server icon, GPS text and mail icon follow. onResume and the GPS handlers
	 * call it, and any code that changes VarApplication state can call it to refresh the screen.
	 */
	public void updateTitle() {

		// Authorization is a string flag; only "1" counts, and any other value falls through to
		// the plain account title branch.
		if (VarApplication.ds_main_settings.getConf("authorized", "0").equals("1")) {
			// A negative inQueueID marks the driver as blocked. Zero means the driver is not in a
			// park queue, so inStatus picks the suffix. A positive value is a park id that is
			// looked up in ds_parks.
			if (VarApplication.inQueueID < 0) {
				this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Заблокирован");
			}
			else if (VarApplication.inQueueID == 0) {
				// Statuses 1 to 10 each have a fixed suffix. Any other value, for example 12, is
				// shown as the raw number, giving " <account title> - 12".
				switch (VarApplication.inStatus) {
					case 1:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Свободен");
						break;

					case 2:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Кофе");
						break;

					case 3:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Дома");
						break;

					case 4:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Оштрафован");
						break;

					case 5:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Занят");
						break;

					case 6:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - В работе");
						break;

					case 7:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Пополните счёт");
						break;

					case 8:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Фото отчёт");
						break;

					//снят по графику
					case 9:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Снят по графику");
						break;

					//Билет
					case 10:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - Билет");
						break;

					default:
						this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "") + " - " + VarApplication.inStatus);
						break;
				}
			}
			else if (VarApplication.inQueueID > 0) {
				// The park is looked up by the id's decimal string; for example, inQueueID 17
				// looks up "17".
				ObjectPark park = VarApplication.ds_parks.getPark(String.valueOf(VarApplication.inQueueID));
				if (park != null) {
					// When park_on is 0 the queue position is hidden: a show_parkings value of 1
					// gives a fixed free-status title, and any other value gives the park name
					// alone. Otherwise the title carries name, position and waiting time. For
					// example, park "North" with inQueue 3 gives " North 3-й - " followed by
					// Utils.minToStr of inQueueT.
					if (VarApplication.ds_main_settings.getConf("park_on", 1) == 0) {
						if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
							this.setTitle("Свободен");
						}
						else {
							this.setTitle(" " + park.getName());
						}
					}
					else {
						this.setTitle(" " + park.getName() + " " + VarApplication.inQueue + "-й - " + Utils.minToStr(VarApplication.inQueueT));
					}
				}
				else {
					// An unknown park id is shown in the title as a number, and the stored f_park
					// setting is reset to "0".
					this.setTitle(" Стоянки не загружены! " + VarApplication.inQueueID);
					VarApplication.ds_main_settings.saveStr("f_park", "0");
				}
			}
		}
		else {
			// Without authorization, the title is just the account title with a leading space.
			this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", ""));
		}

		// This rule runs after the branches above, so when sock_authorized is "0" its title
		// replaces any queue or status title they set.
		if (VarApplication.ds_main_settings.getConf("sock_authorized", "0").equals("0")) {
			this.setTitle(" " + VarApplication.ds_main_settings.getConf("account_title", "Подключитесь к системе!"));
		}

		// The custom title view is present only in layouts that include it. Without it, setTitle
		// is the only effect of the part above and the color and count section is skipped, but the
		// server and GPS section below still runs.
		TextView tTextTitle = this.findViewById(R.id.textTitle);

		if (tTextTitle != null) {
			// imageInStatus is used without a null check, so any layout that has textTitle must
			// also contain imageInStatus.
			ImageView imageInStatus = this.findViewById(R.id.imageInStatus);

			tTextTitle.setText(getTitle());

			//Красный
			if (VarApplication.inQueueID < 0) {
				tTextTitle.setTextColor(Color.RED);
			}
			else {
				//Серый
				if (VarApplication.inQueueID == 0) {
					tTextTitle.setTextColor(Color.GRAY);
					imageInStatus.setImageResource(R.drawable.park_busy);
				}
				//Желтый
				else if (VarApplication.inQueueID == 1) {
					// setLastOrder fills lastOrder, so after it a queue id of 1 turns the title
					// light red and keeps the previous status icon.
					if (VarApplication.lastOrder == null) {
						tTextTitle.setTextColor(Color.rgb(255, 200, 55));
						imageInStatus.setImageResource(R.drawable.park_coffee);
					}
					else {
						tTextTitle.setTextColor(Color.rgb(255, 55, 55));
					}
				}
				//Зеленый
				else if (VarApplication.inQueueID > 1) {
					//Желтый, если кофе
					if (VarApplication.inStatus == 2) {
						tTextTitle.setTextColor(Color.YELLOW);
						imageInStatus.setImageResource(R.drawable.park_coffee);
					}
					else {
						tTextTitle.setTextColor(Color.rgb(100, 255, 100));
						imageInStatus.setImageResource(R.drawable.park_ready);
					}
				}
			}

			// A count of exactly "0" leaves the view untouched, so the last nonzero count stays
			// visible. textOnlineCount must exist whenever textTitle does.
			if (!"0".equals(VarApplication.whoonline_count)) {
				TextView tCount = this.findViewById(R.id.textOnlineCount);
				tCount.setText(VarApplication.whoonline_count);
			}
		}


		// The server icon, GPS text and mail icon are set inside one try block. Any exception, for
		// example an absent imageMail view while imageTitle exists, is printed and stops the
		// remaining updates in this block.
		try {
			TextView tTextGps = this.findViewById(R.id.textGPS);
			ImageView imageGPS = this.findViewById(R.id.imageGPS);
			ImageView noty_mail = this.findViewById(R.id.imageMail);

			ImageView imageTitle = this.findViewById(R.id.imageTitle);
			// Layouts without imageTitle end the method here, so the GPS and mail indicators are
			// not updated for them either.
			if (imageTitle == null)
				return;

			// A SERVER value other than the two constants leaves the icon as it was.
			switch (VarApplication.SERVER) {
				case VarApplication.SERVER_OFFLINE:
					imageTitle.setImageResource(R.drawable.offline);
					break;

				case VarApplication.SERVER_ONLINE:
					imageTitle.setImageResource(R.drawable.online);
					break;
			}

			if ((tTextGps != null) && (imageGPS != null)) {
				// The GPS state is a static field of NotificationService that the GPS handlers
				// below write. FIX shows the accuracy with a meter suffix, for example 8 as "8м".
				// NOFIX shows the two satellite counts, for example "sat 9/4".
				switch (NotificationService.GPS) { //0-off, 1-on, 2-fix, 3-worst accuracy
					case NotificationService.GPS_OFF:
						tTextGps.setText(R.string.t_gps_off);
						imageGPS.setImageResource(R.drawable.gps_off);
						break;

					case NotificationService.GPS_ON:
						tTextGps.setText(R.string.t_gps_on);
						imageGPS.setImageResource(R.drawable.gps_on);
						break;

					case NotificationService.GPS_FIX:
						tTextGps.setText(NotificationService.gpsAccuracy + "м");
						imageGPS.setImageResource(R.drawable.gps_fix);
						break;

					case NotificationService.GPS_NOFIX:
						tTextGps.setText("sat " + NotificationService.gpsSatellites + "/" + NotificationService.gpsSatellitesFix);
						imageGPS.setImageResource(R.drawable.gps_on);
						break;
				}
			}

			// The mail icon is visible for any positive new_message_count and removed from the
			// layout at zero or below.
			if (VarApplication.new_message_count > 0) {
				noty_mail.setVisibility(View.VISIBLE);
			}
			else {
				noty_mail.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Starts an upload of today's debug file, named by month and day, for example "03-07.txt", in
	 * files/taxidriver/debug. If the directory does not exist, nothing is sent. The file's own
	 * existence is not checked here. The method always returns 0.
	 */
	public int uploadFile() {

		// The debug directory lies under the app's internal files directory; if it was never
		// created, no upload starts.
		File dir = new File(context.getFilesDir().getAbsolutePath() + "/taxidriver/debug/");
		if (!dir.exists()) {
			return 0;
		}

		Calendar cal = Calendar.getInstance();
		// SimpleDateFormat without an explicit locale uses the default locale, which onCreate set
		// to the chosen language.
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		String fileName = sdf1.format(cal.getTime()) + ".txt";
		sdf2.format(cal.getTime());

		// The path is built even when today's file does not exist; what happens next depends on
		// AsyncUpload.
		File file = new File(dir.getAbsolutePath() + "/" + fileName);
		new AsyncUpload(file).execute();

		return 0;
	}

	/**
	 * МЕТОД ВОЗОБНОВЛЕНИЯ АКТИВИТИ
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The widget is hidden whenever a screen comes to the front, and onPause shows it again.
		// Android pauses the leaving activity before it resumes the next one, so moving between
		// two screens ends with the widget hidden.
		if (VarApplication.context != null) {
			NotificationService.sendHideWidget(VarApplication.context);
		}
		// The data sources are opened on every resume before updateTitle, because updateTitle
		// reads ds_main_settings and ds_parks.
		VarApplication.ds_main_settings.open();
		VarApplication.ds_list.open();
		VarApplication.ds_parks.open();
		VarApplication.ds_track.open();
		VarApplication.ds_tracker.open();
		VarApplication.ds_tarif_cost.open();
		updateTitle();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * МЕТОД ПРИОСТАНОВКИ АКТИВИТИ
	 */
	@Override
	protected void onPause() {
		if (VarApplication.context != null) {
			// Sent before super.onPause; it pairs with the hide call in onResume.
			NotificationService.sendShowWidget(VarApplication.context);
		}
		super.onPause();
	}

	/**
	 * ЗАПУСК АКТИВИТИ
	 */
	public void runActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// setFlags replaces any other flags on the intent with NO_ANIMATION, so the new screen
		// appears without a transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * ЗАПУСК АКТИВИТИ С ОЖИДАНИЕМ РЕЗУЛЬТАТА
	 */
	public void runActivityForResult(Class<?> cls, int id) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The result comes back to this activity's onActivityResult with id as the request code.
		startActivityForResult(intent, id);
	}

	/**
	 * ЗАПУСК АКТИВИТИ С ПЕРЕДАЧЕЙ ПАРАМЕТРОВ ЧЕРЕЗ BUNDLE
	 */
	public void runActivity(Class<?> cls, Bundle b) {
		// This variant and the next build the intent from the static application context instead
		// of this. The component resolves the same way, and startActivity is still called on this
		// activity, so the new screen opens in the current task.
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The Bundle's entries are copied into the intent's extras, where the started screen reads
		// them.
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * ЗАПУСК АКТИВИТИ С ПЕРЕДАЧЕЙ ПАРАМЕТРОВ ЧЕРЕЗ BUNDLE С ОЖИДАНИЕМ
	 * РЕЗУЛЬТАТА
	 */
	public void runActivity(Class<?> cls, Bundle b, int id) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(b);
		startActivityForResult(intent, id);
	}

	/**
	 * ВЫВОД КОРОТКОГО СООБЩЕНИЯ НА ЭКРАН
	 */
	public static void showMessage(String s) { //$NON-NLS-1$
		// Being static, this can be called from any code once an instance has set context; every
		// message shown is also written to the application log.
		VarApplication.log("showMessage: " + s);
		Boast t = Boast.makeText(context, s, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM, 0, LibHelper.dpToPx(context, TOAST_MARGIN));
		t.show();
	}

	/**
	 * ВЫВОД КОРОТКОГО СООБЩЕНИЯ НА ЭКРАН
	 */
	public void showMessage(int i) { //$NON-NLS-1$
		// The resource is resolved with this activity's resources, so the text follows the
		// language applied in onCreate.
		showMessage(getString(i));
	}

	/**
	 * ЗАДЕРЖКА В ВЫПОЛНЕНИИ НА VALUE МИЛЛИСЕКУНД
	 */
	public void delay(long ms) {
		// Blocks the calling thread for ms milliseconds; on the main thread the screen freezes for
		// that long. An interrupt ends the wait early and is swallowed, and the thread's interrupt
		// flag stays cleared.
		Log.d("delay", ms + " ms");
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	/**
	 * ВЫВОД ДЛИННОГО СООБШЕНИЯ ПО id локального ресурсе на экран В ДИАЛОГОВОМ
	 * ОКНЕ
	 */
	public void showMessageEx(int titleId, int msgId) {
		showMessageEx(getString(titleId), getString(msgId));
	}

	/**
	 * ВЫВОД ДЛИННОГО СООБШЕНИЯ НА ЭКРАН В ДИАЛОГОВОМ ОКНЕ
	 */
	public void showMessageEx(String title, String msg) {
		// The dialog needs a created activity as its owner. A null title leaves the title bar out,
		// and the OK button only closes the dialog.
		AlertDialog.Builder ad_dialog = new AlertDialog.Builder(activity);
		if (title != null) {
			ad_dialog.setTitle(title);
		}
		ad_dialog.setMessage(msg).setPositiveButton("OK", null).show(); //$NON-NLS-1$
	}

	private void startReciver() {
		// All action constants go into one filter handled by one receiver. Because the receiver is
		// registered as not exported, only broadcasts from this app reach it, and each send method
		// addresses its intent to this package.
		IntentFilter filter;

		filter = new IntentFilter();
		// this.X reads a static constant through the instance and gives the same string as
		// BaseActivity.X.
		filter.addAction(this.GEO_POSITION_ACTION);
		filter.addAction(this.CONNECT_TRY_ACTION);
		filter.addAction(this.CONNECT_ACTION);
		filter.addAction(this.HIDE_ALL);
		filter.addAction(this.CONNECT_ERROR_ACTION);
		filter.addAction(this.DETECT_ACTION);
		filter.addAction(this.PING_ACTION);
		filter.addAction(this.DRIVER_CODE_ACTION);
		filter.addAction(this.PHONE_ACTION);
		filter.addAction(this.REGISTER_ACTION);
		filter.addAction(this.AUTHORIZED_ACTION);
		filter.addAction(this.GPS_ENABLE_ACTION);
		filter.addAction(this.GPS_DISABLE_ACTION);
		filter.addAction(this.GPS_LOCATION_ACTION);
		filter.addAction(this.FINISH_ACTION);
		filter.addAction(this.CONFIG_CHANGE_ACTION);
		filter.addAction(this.WIDGET_ACTION);
		filter.addAction(this.FIFO_ACTION);
		filter.addAction(this.CLOSE_SELECTED_ORDER_ACTION);
		filter.addAction(this.MESSAGE_ACTION);
		filter.addAction(this.DISCONNECT_ACTION);
		filter.addAction(this.JORDER_ACTION);
		filter.addAction(this.PARK_ACTION);
		filter.addAction(this.UPDATE_ORDERS_QUEUE_ACTION);
		filter.addAction(this.ONLINE_ACTION);
		filter.addAction(this.ORDER_STATUS_ACTION);
		filter.addAction(this.DRIVER_GET);
		filter.addAction(this.ADD_CAR);
		filter.addAction(this.UPDATE_ZONES);
		filter.addAction(this.UPDATE);
		filter.addAction(this.NEED_LOGIN);
		filter.addAction(this.TECH_STATE);
		filter.addAction(this.NEED_CAR_SELECT);
		filter.addAction(this.NEED_REGISTRATION);
		filter.addAction(this.WAIT_ACTIVATION);
		filter.addAction(this.PASSWORD_CHANGE);
		filter.addAction(this.ACTIVATION_COMPLITE);
		filter.addAction(this.START_VIEW_PARK);
		filter.addAction(this.SERVICE_STARTED);
		filter.addAction(this.HISTORY_CHANGE);
		filter.addAction(this.HISTORY_STATISTICS_CHANGE);
		filter.addAction(this.BALANCE_CHANGE);
		filter.addAction(this.TARIF_CHANGE);
		filter.addAction(this.TARIF_LOAD);
		filter.addAction(this.INFO_TAXOMETER);
		filter.addAction(this.INFO_MSG);
		filter.addAction(this.UPDATE_ORDERS_ONLINE_ACTION);
		filter.addAction(this.INFO_MYTARIFF);
		filter.addAction(this.INFO_CHAT_DISPETCHER);
		filter.addAction(this.UPDATE_CHAT);
		filter.addAction(this.UPDATE_LOGS);
		filter.addAction(this.INFO_DEBUG);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Every send method sets an action, so getAction is never null for the broadcasts
				// built in this class.
				if (intent.getAction().equals(BaseActivity.CONNECT_ERROR_ACTION))
					ABR_ConnectionError(context, intent);

				if (intent.getAction().equals(BaseActivity.CONNECT_TRY_ACTION))
					ABR_TryConnect(context, intent);

				if (intent.getAction().equals(BaseActivity.GEO_POSITION_ACTION))
					ABR_GeoPosition(context, intent);

				if (intent.getAction().equals(BaseActivity.CONNECT_ACTION))
					ABR_Connect(context, intent);

				if (intent.getAction().equals(BaseActivity.HIDE_ALL))
					ABR_HideAll(context, intent);

				if (intent.getAction().equals(BaseActivity.DISCONNECT_ACTION))
					ABR_Disconnect(context, intent);

				if (intent.getAction().equals(BaseActivity.DETECT_ACTION))
					ABR_Detect(context, intent);

				if (intent.getAction().equals(BaseActivity.DRIVER_CODE_ACTION))
					ABR_DriverCode(context, intent);

				if (intent.getAction().equals(BaseActivity.PING_ACTION))
					ABR_Ping(context, intent);

				if (intent.getAction().equals(BaseActivity.PHONE_ACTION))
					ABR_Phone(context, intent);

				if (intent.getAction().equals(BaseActivity.AUTHORIZED_ACTION))
					ABR_Authorized(context, intent);

				if (intent.getAction().equals(BaseActivity.NEED_LOGIN))
					ABR_NeedLogin(context, intent);

				if (intent.getAction().equals(BaseActivity.TECH_STATE))
					ABR_TechState(context, intent);

				if (intent.getAction().equals(BaseActivity.NEED_CAR_SELECT))
					ABR_NeedCarSelect(context, intent);

				if (intent.getAction().equals(BaseActivity.DRIVER_GET))
					ABR_DriverGet(context, intent);

				if (intent.getAction().equals(BaseActivity.ADD_CAR))
					ABR_AddCar(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE_ZONES))
					ABR_UpdateZones(context, intent);

				if (intent.getAction().equals(BaseActivity.NEED_REGISTRATION))
					ABR_NeedRegistration(context, intent);

				if (intent.getAction().equals(BaseActivity.WAIT_ACTIVATION))
					ABR_WaitActivation(context, intent);


				if (intent.getAction().equals(BaseActivity.ACTIVATION_COMPLITE))
					ABR_ActivationComplite(context, intent);

				if (intent.getAction().equals(BaseActivity.PASSWORD_CHANGE))
					ABR_PasswordChanged(context, intent);

				if (intent.getAction().equals(BaseActivity.REGISTER_ACTION))
					ABR_Register(context, intent);

				if (intent.getAction().equals(BaseActivity.GPS_ENABLE_ACTION))
					ABR_GpsEnable(context, intent);

				if (intent.getAction().equals(BaseActivity.GPS_DISABLE_ACTION))
					ABR_GpsDisable(context, intent);

				if (intent.getAction().equals(BaseActivity.GPS_LOCATION_ACTION))
					ABR_GpsLocation(context, intent);

				// FINISH_ACTION reaches every instance whose receiver is still registered, so one
				// broadcast closes all such screens.
				if (intent.getAction().equals(BaseActivity.FINISH_ACTION))
					ABR_Finish(context, intent);

				if (intent.getAction().equals(BaseActivity.CONFIG_CHANGE_ACTION))
					ABR_Config_Change(context, intent);

				// Each instance with a registered receiver runs ABR_Widget when this arrives.
				if (intent.getAction().equals(BaseActivity.WIDGET_ACTION))
					ABR_Widget(context, intent);

				if (intent.getAction().equals(BaseActivity.FIFO_ACTION))
					ABR_Fifo(context, intent);

				if (intent.getAction().equals(BaseActivity.CLOSE_SELECTED_ORDER_ACTION))
					ABR_CloseSelectedOrder(context, intent);

				if (intent.getAction().equals(BaseActivity.MESSAGE_ACTION))
					ABR_Message(context, intent);

				if (intent.getAction().equals(BaseActivity.PARK_ACTION))
					ABR_Park(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE_ORDERS_ONLINE_ACTION))
					ABR_Update_Orders_Online(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE_ORDERS_QUEUE_ACTION))
					ABR_Update_Orders_Queue(context, intent);

				if (intent.getAction().equals(BaseActivity.JORDER_ACTION))
					ABR_JOrder(context, intent);

				if (intent.getAction().equals(BaseActivity.ONLINE_ACTION))
					ABR_Online(context, intent);

				if (intent.getAction().equals(BaseActivity.ORDER_STATUS_ACTION))
					ABR_OrderStatus(context, intent);

				if (intent.getAction().equals(BaseActivity.INFO_TAXOMETER))
					ABR_InfoTaxometer(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE))
					ABR_Update(context, intent);

				if (intent.getAction().equals(BaseActivity.INFO_MSG))
					ABR_InfoMsg(context, intent);

				if (intent.getAction().equals(BaseActivity.INFO_MYTARIFF))
					ABR_InfoMytarif(context, intent);

				if (intent.getAction().equals(BaseActivity.INFO_CHAT_DISPETCHER))
					ABR_InfoChatDispetcher(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE_CHAT))
					ABR_UpdateChat(context, intent);

				if (intent.getAction().equals(BaseActivity.UPDATE_LOGS))
					ABR_UpdateLogs(context, intent);

				if (intent.getAction().equals(BaseActivity.INFO_DEBUG))
					ABR_Debug(context, intent);

				if (intent.getAction().equals(BaseActivity.HISTORY_CHANGE))
					ABR_HistoryChange(context, intent);

				if (intent.getAction().equals(BaseActivity.SERVICE_STARTED))
					ABR_ServiceStarted(context, intent);

				if (intent.getAction().equals(BaseActivity.START_VIEW_PARK))
					ABR_StartViewPark(context, intent);

				if (intent.getAction().equals(BaseActivity.HISTORY_STATISTICS_CHANGE))
					ABR_HistoryStatisticsChange(context, intent);

				if (intent.getAction().equals(BaseActivity.BALANCE_CHANGE))
					ABR_BalanceChange(context, intent);

				if (intent.getAction().equals(BaseActivity.TARIF_CHANGE))
					ABR_TarifChange(context, intent);

				if (intent.getAction().equals(BaseActivity.TARIF_LOAD))
					ABR_TarifLoad(context, intent);
			}
		};
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void stopReciver() {
		unregisterReceiver(receiver);
	}

	// СОБЫТИЯ СЕРВИСА
	protected void ABR_WaitActivation(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_WaitActivation");
	}

	protected void ABR_ActivationComplite(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_ActivationComplite");
	}

	protected void ABR_PasswordChanged(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_PasswordChanged");
	}

	protected void ABR_NeedLogin(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_NeedLogin");
	}

	protected void ABR_TechState(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_WaitPhoto");
	}

	protected void ABR_NeedCarSelect(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_NeedCarSelect");
	}

	protected void ABR_DriverGet(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_DriverGet");
	}

	protected void ABR_AddCar(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_AddCar");
	}

	protected void ABR_NeedRegistration(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_NeedRegistration");
	}

	protected void ABR_UpdateZones(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_UpdateZones");
	}

	protected void ABR_Detect(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Detect");
	}

	protected void ABR_Ping(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Ping");
	}

	protected void ABR_DriverCode(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_DriverCode");
	}

	protected void ABR_Phone(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Phone");
	}

	protected void ABR_Register(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Register");
	}

	protected void ABR_Authorized(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Authorized");
	}

	protected void getCountriesActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity getCountriesActionBroadcastReceiver");
	}

	protected void getRegionsActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity getRegionsActionBroadcastReceiver");
	}

	protected void getCitiesActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity getCitiesActionBroadcastReceiver");
	}

	protected void getServersActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity getServersActionBroadcastReceiver");
	}

	protected void addAccountActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity addAccountActionBroadcastReceiver");
	}

	protected void ABR_ConnectionError(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_ConnectionError");
	}

	protected void stateActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity stateActionBroadcastReceiver");
	}

	/**
	 * The title is redrawn only when the state really changes, so repeated broadcasts of the same
	 * state do no work. The GPS field is shared with NotificationService and with every other
	 * instance.
	 */
	protected void ABR_GpsEnable(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_GpsEnable");
		if (NotificationService.GPS != NotificationService.GPS_ON) {
			NotificationService.GPS = NotificationService.GPS_ON;// 0-off, 1-on, 2-fix, 3-worst accuracy
			updateTitle();
		}
	}

	protected void ABR_GpsDisable(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_GpsDisable");
		// Mirror of ABR_GpsEnable for the off state.
		if (NotificationService.GPS != NotificationService.GPS_OFF) {
			NotificationService.GPS = NotificationService.GPS_OFF;// 0-off, 1-on, 2-fix, 3-worst accuracy
			updateTitle();
		}
	}

	/**
	 * Sorts each location update by accuracy: a gpsAccuracy at or below gpsMaxAcceptableAccuracy
	 * counts as a fix, and anything above counts as no usable fix. For example, with a limit of
	 * 20, accuracy 12 sets GPS_FIX and 35 sets GPS_NOFIX. A later update in the same class does
	 * not redraw, and this handler writes no log line for location broadcasts.
	 */
	protected void ABR_GpsLocation(Context context, Intent intent) {
		if (NotificationService.gpsAccuracy <= NotificationService.gpsMaxAcceptableAccuracy) {
			if (NotificationService.GPS != NotificationService.GPS_FIX) {
				NotificationService.GPS = NotificationService.GPS_FIX;// 0-off, 1-on, 2-fix, 3-worst accuracy
				updateTitle();
			}
		}
		else if (NotificationService.GPS != NotificationService.GPS_NOFIX) {
			NotificationService.GPS = NotificationService.GPS_NOFIX;// 0-off, 1-on, 2-fix, 3-worst accuracy
			updateTitle();
		}
	}

	protected void ABR_Finish(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Finish");
		// This calls the overridden finish below, which logs before closing.
		finish();
	}

	protected void ABR_Update(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Update");
	}

	protected void ABR_Config_Change(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Config_Change");
	}

	protected void ABR_Widget(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Widget");
		// The screen is started from this activity with NO_ANIMATION as its only flag.
		runActivity(ActivityMain.class);
	}

	protected void ABR_Fifo(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Fifo");
	}

	protected void ABR_CloseSelectedOrder(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_CloseSelectedOrder");
	}

	protected void ABR_Message(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Message");
	}


	/**
	 * Shows the online icon at the start of a connection attempt without changing
	 * VarApplication.SERVER. The next updateTitle redraws the icon from SERVER and can switch it
	 * back to offline.
	 */
	protected void ABR_TryConnect(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_TryConnect");
		ImageView imageTitle = this.findViewById(R.id.imageTitle);
		if (imageTitle != null) {
			imageTitle.setImageResource(R.drawable.online);
		}
	}

	protected void ABR_GeoPosition(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_GeoPosition");
	}

	protected void ABR_Connect(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Connect");
		// Every registered instance writes the same shared SERVER value, and each updates its own
		// icon at once when the view exists.
		VarApplication.SERVER = VarApplication.SERVER_ONLINE;
		ImageView imageTitle = this.findViewById(R.id.imageTitle);
		if (imageTitle != null) {
			imageTitle.setImageResource(R.drawable.online);
		}
	}

	protected void ABR_Park(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Park");
	}

	protected void ABR_Update_Orders_Online(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Update_Orders_Online");
	}

	protected void ABR_Update_Orders_Queue(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Update_Orders_Queue");
	}

	protected void ABR_Update_Orders_Wait(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Update_Orders_Wait");
	}

	protected void ABR_JOrder(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_JOrder");
	}

	protected void jOrderOnlineActionBroadcastReceiver(Context context, Intent intent) {
		VarApplication.log("BaseActivity jOrderOnlineActionBroadcastReceiver");
	}

	protected void ABR_Disconnect(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Disconnect");
		// Mirror of ABR_Connect: SERVER becomes offline and the icon, when present, switches at
		// once.
		VarApplication.SERVER = VarApplication.SERVER_OFFLINE;
		ImageView imageTitle = this.findViewById(R.id.imageTitle);
		if (imageTitle != null) {
			imageTitle.setImageResource(R.drawable.offline);
		}
	}

	protected void ABR_InfoTaxometer(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_InfoTaxometer");
	}

	protected void ABR_HideAll(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_HideAll");
	}

	protected void ABR_Online(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_Online");
	}

	protected void ABR_OrderStatus(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_OrderStatus");
	}

	protected void ABR_InfoOnlineOrders(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_InfoOnlineOrders");
	}

	protected void ABR_InfoMytarif(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_InfoMytarif");
	}

	protected void ABR_InfoMsg(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_InfoMsg");
	}

	protected void ABR_InfoChatDispetcher(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_InfoChatDispetcher");
	}

	// события сервиса
	protected void ABR_HistoryChange(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_HistoryChange");
	}

	protected void ABR_ServiceStarted(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_ServiceStarted");
	}

	protected void ABR_StartViewPark(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_StartViewPark");
	}

	protected void ABR_HistoryStatisticsChange(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_HistoryStatisticsChange");
	}

	protected void ABR_BalanceChange(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_BalanceChange");
	}

	protected void ABR_TarifChange(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_TarifChange");
	}

	protected void ABR_TarifLoad(Context context, Intent intent) {
		VarApplication.log("BaseActivity ABR_TarifLoad");
	}

	/**
	 * ОТПРАВКА СОСТОЯНИЕ - СЕРВИС ЗАПУЩЕН
	 */
	public static void sendServiceStarted(Context context) {
		// Every send method follows the same pattern. It builds a fresh intent with one action and
		// optional extras, then calls setPackage with the caller's package so the broadcast stays
		// inside this app and reaches the not-exported receivers. The context must be non-null,
		// except in sendDisconnectAction, sendUpdateChat and sendUpdateLogs, which check it.
		Intent broadcast1 = new Intent();
		broadcast1.setAction(SERVICE_STARTED);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - НАЗНАЧЕН СТАРТ ПАРКИНГА
	 */
	public static void sendStartViewPark(Context context) {
		VarApplication.log("BaseActivity sendStartViewPark");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(START_VIEW_PARK);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	// события сервиса
	/**
	 * ОТПРАВКА СОБЫТИЯ - ИЗМЕНЕНО СОСТОЯНИЕ ИСТОРИИ ПОЕЗДОК
	 */
	public static void sendHistoryChange(Context context) {
		VarApplication.log("BaseActivity sendHistoryChange");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(HISTORY_CHANGE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);


	}

	public static void sendHistoryStatisticsChange(Context context) {
		VarApplication.log("BaseActivity sendHistoryStatisticsChange");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(HISTORY_STATISTICS_CHANGE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);


	}

	public static void sendBalanceChange(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(BALANCE_CHANGE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	public static void sendTarifChangeAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(TARIF_CHANGE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	public static void sendTarifLoadAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(TARIF_LOAD);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ОЖИДАЕТСЯ АКТИВАЦИЯ АККАУНТА
	 */
	public static void sendWaitActivation(Context context) {
		VarApplication.log("BaseActivity sendWaitActivation");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(WAIT_ACTIVATION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - АКТИВАЦИЯ АККАУНТА ЗАВЕРШЕНА
	 */
	public static void sendActivationComplite(Context context) {
		VarApplication.log("BaseActivity sendActivationComplite");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(ACTIVATION_COMPLITE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ТРЕБУЕТСЯ РЕГИСТРАЦИЯ
	 */
	public static void sendNeedRegistration(Context context) {
		VarApplication.log("BaseActivity sendWaitActivation");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(NEED_REGISTRATION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ТРЕБУЕТСЯ АВТОРИЗАЦИЯ
	 */
	public static void sendNeedLogin(Context context) {
		VarApplication.log("BaseActivity sendNeedLogin");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(NEED_LOGIN);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ТЕХНИЧЕСКОЕ СОСТОЯНИЕ
	 */
	public static void sendTechState(Context context) {
		VarApplication.log("BaseActivity sendTechState");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(TECH_STATE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ТРЕБУЕТСЯ ВЫБОР АВТОМОБИЛЯ
	 */
	public static void sendNeedCarSelectAction(Context context) {
		VarApplication.log("BaseActivity sendNeedCarSelectAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(NEED_CAR_SELECT);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	public static void sendDriverGetAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(DRIVER_GET);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	public static void sendAddCarAction(Context context, String jcar) {
		VarApplication.log("BaseActivity addCarAction");
		Intent broadcast1 = new Intent();
		// Receivers read the car data as a string from the "json" extra.
		broadcast1.putExtra("json", jcar);
		broadcast1.setAction(ADD_CAR);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПРОИЗОШЛО ОБНОВЛЕНИЕ ЗОН
	 */
	public static void sendUpdateZones(Context context) {
		VarApplication.log("BaseActivity sendUpdateZones");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(UPDATE_ZONES);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН РЕЗУЛЬТАТ ДЕТЕКТ
	 */
	public static void sendDetectAction(Context context, String json) {
		VarApplication.log("BaseActivity sendDetectAction");
		Intent broadcast1 = new Intent();
		// The payload travels as a string extra under "json", the key shared by the detect, ping,
		// driver code, phone, register and authorized senders.
		broadcast1.putExtra("json", json);
		broadcast1.setAction(DETECT_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН РЕЗУЛЬТАТ ПИНГ
	 */
	public static void sendPingAction(Context context, String json) {
		VarApplication.log("BaseActivity sendPingAction");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("json", json);
		broadcast1.setAction(PING_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН КОД ВОДИТЕЛЯ
	 */
	public static void sendDriverCodeAction(Context context, String json) {
		VarApplication.log("BaseActivity sendDriverCodeAction");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("json", json);
		broadcast1.setAction(DRIVER_CODE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН РЕЗУЛЬТАТ ПРОВЕРКИ ТЕЛЕФОНА
	 */
	public static void sendPhoneAction(Context context, String json) {
		VarApplication.log("BaseActivity sendPhoneAction");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("json", json);
		broadcast1.setAction(PHONE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН РЕЗУЛЬТАТ РЕГИСТРАЦИИ
	 */
	public static void sendRegisterAction(Context context, String json) {
		VarApplication.log("BaseActivity sendRegisterAction");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("json", json);
		broadcast1.setAction(REGISTER_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ОТПРАВКА СОБЫТИЯ - ПОЛУЧЕН РЕЗУЛЬТАТ АВТОРИЗАЦИИ
	 */
	public static void sendAutorizedAction(Context context, String json) {
		VarApplication.log("BaseActivity sendAutorizedAction");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("json", json);
		broadcast1.setAction(AUTHORIZED_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * ПОСЫЛКА В ОТВЕТ НА СМЕНУ ПАРОЛЯ
	 */
	public static void sendPasswordChangedAction(Context context) {
		VarApplication.log("BaseActivity sendPasswordChangedAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(PASSWORD_CHANGE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	/**
	 * СОБЫТИЕ - ОШИБКА СОЕДИНЕНИЕ
	 */
	public static void sendConnectionErrorAction(Context context, String msg) {
		VarApplication.log("BaseActivity sendConnectionErrorAction");
		Intent broadcast1 = new Intent();
		// The error text travels under "msg".
		broadcast1.putExtra("msg", msg);
		broadcast1.setAction(CONNECT_ERROR_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);

	}

	// СОБЫТИЯ GPS
	/**
	 * СОБЫТИЕ - GPS ВКЛЮЧЕН
	 */
	public static void sendGpsEnableAction(Context context) {
		VarApplication.log("BaseActivity sendGpsEnableAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(GPS_ENABLE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - GPS ОТКЛЮЧЕН
	 */
	public static void sendGpsDisableAction(Context context) {
		VarApplication.log("BaseActivity sendGpsDisableAction " + context.toString());
		Intent broadcast1 = new Intent();
		broadcast1.setAction(GPS_DISABLE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ КООРДИНАТ
	 */
	public static void sendGpsLocationAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(GPS_LOCATION_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ПОКАЗАТЬ ВИДЖЕТ
	 */
	public static void sendWidgetAction(Context context) {
		VarApplication.log("BaseActivity sendWidgetAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(WIDGET_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ЗАКРЫТЬ ПРИЛОЖЕНИЕ
	 */
	public static void sendFinishAction(Context context) {
		VarApplication.log("BaseActivity sendFinishAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(FINISH_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ИЗМЕНЕНА НАСТРОЙКА В НАСТРОЙКАХ
	 */
	public static void sendConfigurationChange(Context context) {
		VarApplication.log("BaseActivity sendFinishAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(CONFIG_CHANGE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	public static void sendFifoAction(Context context) {
		VarApplication.log("BaseActivity sendFifoAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(FIFO_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ЗАКРЫТЬ ВЫДЕЛЕННЫЙ ЗАКАЗ
	 */
	public static void sendCloseSelectedOrderAction(Context context) {
		VarApplication.log("BaseActivity sendCloseSelectedOrderAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(CLOSE_SELECTED_ORDER_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ЗАНОВО ОСОЗДАТЬ СПИСОК СООБЩЕНИЙ
	 */
	public static void sendMessageAction(Context context) {
		VarApplication.log("BaseActivity sendMessageAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(MESSAGE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ПОПЫТКА ПОДКЛЮЧИТЬСЯ К СЕРВЕРУ
	 */
	public static void sendTryConnectAction(Context context, String msg) {
		VarApplication.log("BaseActivity sendTryConnectAction");
		Intent broadcast1 = new Intent();
		// The key here is "info", not the "msg" used for connection errors.
		broadcast1.putExtra("info", msg);
		broadcast1.setAction(CONNECT_TRY_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ -ПОСЫЛКА ЧЕРЕЗ BROADCAST COORDS
	 */
	public static void sendGeoPosition(Context context, String coords) {
		VarApplication.log("BaseActivity sendGeoPosition");
		Intent broadcast1 = new Intent();
		// The coordinates travel as one preformatted string under "position".
		broadcast1.putExtra("position", coords);
		broadcast1.setAction(GEO_POSITION_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ПОДКЛЮЧЕНИЕ К СРЕВРУ ИМЕЕТ УСПЕШНЫЙ РЕЗУЛЬТАТ
	 */
	public static void sendConnectAction(Context context) {
		VarApplication.log("BaseActivity sendConnectAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(CONNECT_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - СКРЫТЬ ВСЁ
	 */
	public static void sendHideAll(Context context) {
		VarApplication.log("BaseActivity sendConnectAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(HIDE_ALL);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОТКЛЮЧИТЬСЯ ОТ СРЕВРА
	 */
	public static void sendDisconnectAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(DISCONNECT_ACTION);
		// A null context sends nothing and throws nothing; the intent built above is simply
		// dropped.
		if (context != null) {
			broadcast1.setPackage(context.getPackageName());
			context.sendBroadcast(broadcast1);
		}
	}

	/**
	 * СОБЫТИЕ - ПОЛУЧЕНЫ ДАННЫЕ O ПАРКИНГЕ
	 */
	public static void sendParkAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(PARK_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ ОЧЕРЕДИ ЗАКАЗОВ
	 */
	public static void sendUpdateOrdersQueueAction(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(UPDATE_ORDERS_QUEUE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ПОЛУЧЕНЫ ИНФОРМАЦИЯ О ЗАКАЗЕ
	 */
	public static void sendJorderAction(Context context, String jorder) {
		Intent broadcast1 = new Intent();
		// The order travels as text under "order".
		broadcast1.putExtra("order", jorder);
		broadcast1.setAction(JORDER_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ООЩЕНЫ ИЗМЕНЕНИЙ В ЗАКАЗАХ
	 */
	public static void sendOnlineAction(Context context, ObjectModel jOrder) {
		VarApplication.log("BaseActivity sendOnlineAction");

		Intent broadcast1 = new Intent();
		broadcast1.setAction(ONLINE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		// The order's id goes under "order_id" and the whole order's toString under "order_text";
		// jOrder must not be null.
		broadcast1.putExtra("order_id", jOrder.get_data("id", 0));
		broadcast1.putExtra("order_text", jOrder.toString());

		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - СТАТУС ЗАКАЗА
	 */
	public static void sendOrderStatusAction(Context context) {
		VarApplication.log("BaseActivity sendOrderStatusAction");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(ORDER_STATUS_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ТАКСОМЕТР
	 */
	public static void sendInfoTaxometer(Context context) {
		Intent broadcast1 = new Intent();
		broadcast1.setAction(INFO_TAXOMETER);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ ДАННЫХ
	 */
	public static void sendUpdate(Context context) {
		VarApplication.log("BaseActivity sendUpdate");
		Intent broadcast1 = new Intent();
		broadcast1.setAction(UPDATE);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - СООБЩЕНИЕ
	 */
	public static void sendInfoMsg(Context context, String msg, String from) {
		VarApplication.log("BaseActivity sendInfoMsg " + msg);
		Intent broadcast1 = new Intent();
		// The message text goes under "message" and the caller's name under "method"; the message
		// is also written to the log.
		broadcast1.putExtra("message", msg);
		broadcast1.putExtra("method", from);
		broadcast1.setAction(INFO_MSG);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ ОНЛАЙН ЗАКАЗОВ
	 */
	public static void sendUpdateOnlineOrders(Context context, String count) {
		VarApplication.log("BaseActivity sendInfoOnlineOrders");
		Intent broadcast1 = new Intent();
		// The count stays a string under "count".
		broadcast1.putExtra("count", count);
		broadcast1.setAction(UPDATE_ORDERS_ONLINE_ACTION);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - НОВЫЙ ТАРИФ
	 */
	public static void sendMytarif(Context context, String jtarif, String mytarif) {
		VarApplication.log("BaseActivity sendMytarif");
		Intent broadcast1 = new Intent();
		// The tariff data travels in two string extras, "jtarif" and "tariff".
		broadcast1.putExtra("jtarif", jtarif);
		broadcast1.putExtra("tariff", mytarif);
		broadcast1.setAction(INFO_MYTARIFF);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ЧАТ С ДИСПЕТЧЕРОМ
	 */
	public static void sendInfoChatDispetcher(Context context, String msg) {
		VarApplication.log("BaseActivity sendInfoChatDispetcher");
		Intent broadcast1 = new Intent();
		broadcast1.putExtra("text", msg);
		broadcast1.setAction(INFO_CHAT_DISPETCHER);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ ЧАТА
	 */
	public static void sendUpdateChat(Context context, boolean show_last_msg) {
		VarApplication.log("BaseActivity sendUpdateChat");
		// The log line is written before the null check, so a call with a null context is still
		// logged but sends nothing.
		if (context == null) return;
		Intent broadcast1 = new Intent();
		// show_last_msg is sent as a boolean extra under the same name.
		broadcast1.putExtra("show_last_msg", show_last_msg);
		broadcast1.setAction(UPDATE_CHAT);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	/**
	 * СОБЫТИЕ - ОБНОВЛЕНИЕ ЛОГОВ
	 */
	public static void sendUpdateLogs(Context context) {
		if (context == null) return;
		Intent broadcast1 = new Intent();
		broadcast1.setAction(UPDATE_LOGS);
		broadcast1.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast1);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		VarApplication.log("BaseActivity onConfigurationChanged");
		// Applies the language in lang again to the JVM default and the base resources after the
		// change. lang is not reread from preferences, so a changed "lang" setting takes effect
		// only on a new onCreate.
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);

	}

	// Set current processed order by id_server
	public boolean setSelectedOrderById(int id_server) {
		// orders_online is looked up by the server id. On a miss, selectedOrder keeps its previous
		// value and false is returned.
		if (VarApplication.orders_online.containsKey(id_server)) {
			VarApplication.selectedOrder = VarApplication.orders_online.get(id_server);
			return true;
		}
		else {
			return false;
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public void setLastOrder(ObjectModel order) {
		// order must not be null, because its adres field is printed first.
		System.out.println("****** setLastOrder: " + order.get_data("adres"));
		// selectedOrder is cleared, lastOrder is set and the shared menu state switches to the
		// order menu. All three are global, so every screen sees the change, and updateTitle
		// colors queue id 1 differently from then on.
		VarApplication.selectedOrder = null;
		VarApplication.lastOrder = order;
		VarApplication.MENU = VarApplication.MENU_ORDER;
	}

	/**
	 * Sends the message in as many parts as divideMessage gives and reports the sent and delivered
	 * results as toasts through the static application context. Each receiver unregisters itself
	 * on its first result.
	 */
	public static void sendSMS(String PhoneNumber, String Message) {
		SmsManager sms = SmsManager.getDefault();
		Log.d(TAG, "SEND TO: " + PhoneNumber + " SMS: " + Message);
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// divideMessage is called here to size the intent lists and again in
		// sendMultipartTextMessage on the same text, so the lists match the part count. For
		// example, 3 parts give 3 sent entries and 3 delivery entries.
		int msgCount = SmsManager.getDefault().divideMessage(Message).size();
		Log.d(TAG, "Message Count: " + msgCount);

		ArrayList<PendingIntent> sentPendingIntent = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryPendingIntent = new ArrayList<PendingIntent>();

		// Both PendingIntents use request code 0 and an implicit action intent, and every list
		// entry is the same object, so all parts report through the same SMS_SENT and
		// SMS_DELIVERED actions.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

		for (int i = 0; i < msgCount; i++) {

			sentPendingIntent.add(sentPI);
			deliveryPendingIntent.add(deliveredPI);

		}
		BroadcastReceiver sendreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The receiver removes itself through the static context it was registered on,
				// before it reacts to the result.
				context.unregisterReceiver(this);
				// Result codes not listed here show no toast.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(context, "SMS отправлено",
								Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(context, "Generic failure",
								Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(context, "No service",
								Toast.LENGTH_SHORT).show();
						break;

					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT)
								.show();
						break;

					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT)
								.show();
						break;
				}
			}
		};
		// Both receivers are registered before sending, so results that arrive at once still find
		// them.
		ContextCompat.registerReceiver(context, sendreceiver, new IntentFilter(SENT), ContextCompat.RECEIVER_NOT_EXPORTED);
		//When the SMS has been delivered
		BroadcastReceiver delivery = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				context.unregisterReceiver(this);
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(context, "SMS доставлено",
								Toast.LENGTH_SHORT).show();
						break;

					// RESULT_CANCELED is the only delivery failure that shows a message.
					case Activity.RESULT_CANCELED:
						Toast.makeText(context, "SMS не доставлено",
								Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		ContextCompat.registerReceiver(context, delivery, new IntentFilter(DELIVERED), ContextCompat.RECEIVER_NOT_EXPORTED);

		sms.sendMultipartTextMessage(PhoneNumber, null, sms.divideMessage(Message), sentPendingIntent, deliveryPendingIntent);

	}


	@Override
	public void finish() {
		// The instance's identity string lets each closing screen be told apart in the log.
		VarApplication.log("BaseActivity finish() " + toString());
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here after super.onDestroy, so handlers
		// can run until destruction, including while the screen is stopped.
		super.onDestroy();
		stopReciver();
	}

	public void getPrefs(String status) {

		try {
			// Reads three settings stored as strings and saves them into VarApplication as ints;
			// the defaults are 7000, 5000 and 1.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

			// A non-numeric stored value throws NumberFormatException, which the catch prints.
			// Settings parsed before it keep their new values, the rest keep their previous ones,
			// and setScreenTimeout is skipped.
			VarApplication.perf_online_dialog_time = Integer.parseInt(prefs.getString("perf_online_dialog_time", "7000"));
			VarApplication.perf_chat_dialog_time = Integer.parseInt(prefs.getString("perf_chat_dialog_time", "5000"));
			VarApplication.perf_sound_taxo_gps_off = Integer.parseInt(prefs.getString("perf_sound_taxo_gps_off", "1"));

			setScreenTimeout();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setScreenTimeout() {

	}

	/**
	 * Unlike the handlers above, these three defaults do nothing at all, not even write a log
	 * line; only a subclass override gives them an effect.
	 */
	protected void ABR_Debug(Context context, Intent intent) {
	}

	protected void ABR_UpdateChat(Context context, Intent intent) {
	}

	protected void ABR_UpdateLogs(Context context, Intent intent) {
	}

}
