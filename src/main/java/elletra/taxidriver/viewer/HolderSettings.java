/*
 * Drives a full-width settings panel inside an already inflated layout. The constructor looks up
 * every control once. Each show() call re-reads the stored configuration from
 * VarApplication.ds_main_settings, pushes it into the controls and attaches listeners that write
 * every change straight back to that store. Calling show() while the panel is open closes it
 * instead. hide() clears the shown flag, hides the panel and calls
 * BaseActivity.sendConfigurationChange. Dependent sections are expanded or collapsed from stored
 * flags or from their parent switches, and seven FlipmeterSpinner digits preview the chosen digit
 * theme and digit size.
 */
package elletra.taxidriver.viewer;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.io.File;

/**
 * Has no Activity field of its own; the context, the configuration store and the other screens are
 * all reached through static members of VarApplication, ActivityMain and BaseActivity.
 */
public class HolderSettings {
    /**
     * Labels for the digit template spinner; list position i is saved under "digit_template" as i
     * + 1, so these seven entries give stored values 1 to 7, and reordering the array changes
     * which stored number each label stands for.
     */
    String[] data = {"По умолчанию", "Ночь", "Океан", "Казино", "Снег", "Игра", "Лёд"};

    /***
     * --- Variable ---
     **/
    private View rootView;
    /**
     * Set true part way through show() and false at the start of hide(); show() checks it first so
     * that a second call closes the panel instead of reloading it.
     */
    private boolean is_show = false;

    /***
     * --- Layout ---
     **/
    private FrameLayout view;
    /**
     * Its text is set again from a string resource on every show(), not in init().
     */
    private TextView settings_title;
    private LinearLayout close_settings;

    /**
     * --- Descryption ---
     **/
    private LinearLayout brigadir_view;
    private Switch switch_poz_on_map;
    private Switch switch_online;
    private Switch switch_chat;
    private LinearLayout lay_chat;
    private Switch switch_say_chat;
    private Switch switch_play_chat_messages;
    private LinearLayout lay_online;
    private Switch switch_show_online;
    private Switch switch_say_online;
    private TextView text_login;
    private TextView text_taxi;
    private TextView text_name;
    private TextView text_poz;
    private TextView text_phone;
    private TextView text_android;
    private TextView text_ver;
    private Switch switch_map;
    private Switch switch_map_rotate;
    private Switch switch_map_move;
    private Switch switch_navigator;
    private RadioGroup map_navigators;
    private RadioButton radio_navigator_yandex;
    private RadioButton radio_navigator_google;
    private RadioButton radio_navigator_waze;
    private LinearLayout widget_options;
    private RadioGroup map_options;
    private RadioButton radio_map_osm;
    private RadioButton radio_map_yandex;
    private RadioButton radio_map_google;
    private RadioButton radio_map_offline;
    private TextView label_offline_maps;
    private Switch switch_widget;
    private Switch tax_show_speed;
    private Switch tax_hide;
    private Switch tax_hide_buttons;
    private Switch tax_hide_counters;
    private Switch tax_show_distance;
    private Switch tax_show_time_wait;
    private Switch tax_show_time_road;
    private Switch tax_show_time_all;
    /**
     * Digit size slider; its progress is stored as "tax_size", and setDigitSize() reads that
     * stored value back to size the seven preview digits.
     */
    private AppCompatSeekBar tax_size;
    private Switch tax_show_float;
    private Switch switch_show_speed;
    private Switch switch_show_distance;
    private Switch switch_show_time_wait;
    private Switch switch_show_time_road;
    private Switch switch_show_time_all;
    private Switch switch_control_connect;
    private Switch switch_control_gps;
    private Switch switch_gps_last_points;
    private Switch switch_gps_last_track;
    /**
     * Only persisted as "widget_size"; this class reads the value back solely to restore the
     * slider position.
     */
    private AppCompatSeekBar widget_size;
    private Switch switch_radius;
    private Switch switch_alerts;
    private LinearLayout radius_view;
    /**
     * Radius slider; its bounds, its position and the label radius_cur are all loaded from the
     * store in show(), and only when "select_driver_radius" is 1.
     */
    private AppCompatSeekBar radius_distance;
    private TextView radius_min;
    private TextView radius_cur;
    private TextView radius_max;
    private Switch switch_alert_connect;
    private Switch switch_alert_online;
    private Switch switch_sound;
    private Switch switch_sound_connect;
    private Switch switch_sound_disconnect;
    private Switch switch_sound_gps;
    private Switch switch_vibrate;
    private Switch switch_sound_start;
    private Switch switch_sound_change_tarif;
    private Switch switch_sound_chat;
    private Switch switch_sound_online;
    private Switch switch_sound_first;
    private Switch switch_sound_second;
    private Switch switch_sound_repeat;
    private LinearLayout lay_first;
    private LinearLayout lay_second;
    private LinearLayout lay_repeat;
    private TextView orders_font_size_text;
    private AppCompatSeekBar orders_font_size;
    private TextView chat_font_size_text;
    private AppCompatSeekBar chat_font_size;
    private Button buttons_size_button;
    private AppCompatSeekBar buttons_size;
    private Switch switch_show_chat_messages;
    private Switch switch_buttons_bottom;
    /**
     * The seven preview digits are public, ordered from the highest place down to units;
     * setDigitSize() gives the first five the large size and widget_10 and widget_1 the small
     * size.
     */
    public FlipmeterSpinner widget_1000k;
    public FlipmeterSpinner widget_100k;
    public FlipmeterSpinner widget_10k;
    public FlipmeterSpinner widget_1k;
    public FlipmeterSpinner widget_100;
    public FlipmeterSpinner widget_10;
    public FlipmeterSpinner widget_1;

    // summary float summ
    private LinearLayout sets_summ_float;
    /**
     * Hidden or shown together with sets_summ_float only when tax_show_float is toggled; the
     * initial sync in show() sets sets_summ_float alone and leaves this one untouched.
     */
    private LinearLayout summ_float;

    //digit template
    private Spinner digit_template;

    /****
     * --- Public Method ---
     */
    public HolderSettings(View rootView) {
        // All view lookups happen once here; values and listeners are applied later in show(), so
        // the controls keep their layout defaults until show() runs.
        init(rootView);
    }

    /**
     * Asks each of the seven preview digits to re-apply its theme; called at the end of init() and
     * again from the template spinner, after the new "digit_template" value has already been
     * saved.
     */
    public void setDigitTheme() {
        widget_1000k.setDigitTheme();
        widget_100k.setDigitTheme();
        widget_10k.setDigitTheme();
        widget_1k.setDigitTheme();
        widget_100.setDigitTheme();
        widget_10.setDigitTheme();
        widget_1.setDigitTheme();
    }

    /**
     * --- Private Method ---
     **/
    private void init(View rootView) {
        // Kept as a field, though every view this class uses is looked up here during init().
        this.rootView = rootView;

        //resize FrameLayout - full width main_screen
        view = rootView.findViewById(R.id.view_settings);
        // The layout params object is changed in place and then set again so the view picks up the
        // new width, taken from the stored "screen_x" value with 0 passed as the default.
        ViewGroup.LayoutParams params_view = view.getLayoutParams();
        params_view.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params_view);

        settings_title = this.rootView.findViewById(R.id.settings_title);
        close_settings = this.rootView.findViewById(R.id.close_settings);
        // The close control always animates the panel out, through hide(true).
        close_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HolderSettings.this.hide();
            }
        });

        // findViewById returns null for an id that is not in rootView's tree, so a missing id
        // leaves its field null and the first use in show() fails.
        brigadir_view = rootView.findViewById(R.id.brigadir_view);
        switch_poz_on_map = rootView.findViewById(R.id.switch_poz_on_map);
        switch_online = rootView.findViewById(R.id.switch_online);//show online
        switch_chat = rootView.findViewById(R.id.switch_chat);//show chat
        lay_chat = rootView.findViewById(R.id.lay_chat);
        switch_say_chat = rootView.findViewById(R.id.switch_say_chat);
        switch_play_chat_messages = rootView.findViewById(R.id.switch_play_chat_messages);
        lay_online = rootView.findViewById(R.id.lay_online);
        switch_show_online = rootView.findViewById(R.id.switch_show_online);
        switch_say_online = rootView.findViewById(R.id.switch_say_online);
        text_login = rootView.findViewById(R.id.text_login);
        text_taxi = rootView.findViewById(R.id.text_taxi);
        text_name = rootView.findViewById(R.id.text_name);
        text_poz = rootView.findViewById(R.id.text_poz);
        text_phone = rootView.findViewById(R.id.text_phone);
        text_android = rootView.findViewById(R.id.text_android);
        text_ver = rootView.findViewById(R.id.text_ver);
        label_offline_maps = rootView.findViewById(R.id.label_offline_maps);
        switch_widget = rootView.findViewById(R.id.switch_widget);//widget
        switch_map = rootView.findViewById(R.id.switch_map);//map
        switch_radius = rootView.findViewById(R.id.switch_radius);//map - select driver
        radius_view = rootView.findViewById(R.id.radius_view);
        radius_distance = rootView.findViewById(R.id.radius_distance);
        radius_min = rootView.findViewById(R.id.radius_min);
        radius_cur = rootView.findViewById(R.id.radius_cur);
        radius_max = rootView.findViewById(R.id.radius_max);
        switch_map_rotate = rootView.findViewById(R.id.switch_map_rotate);//map rotate
        switch_map_move = rootView.findViewById(R.id.switch_map_move);//map move
        switch_navigator = rootView.findViewById(R.id.switch_navigator);//navigator
        map_navigators = rootView.findViewById(R.id.map_navigators);//map
        radio_navigator_yandex = rootView.findViewById(R.id.radio_navigator_yandex);
        radio_navigator_google = rootView.findViewById(R.id.radio_navigator_google);
        radio_navigator_waze = rootView.findViewById(R.id.radio_navigator_waze);
        widget_options = rootView.findViewById(R.id.widget_options);
        map_options = rootView.findViewById(R.id.map_options);//map
        radio_map_osm = rootView.findViewById(R.id.radio_map_osm);
        radio_map_yandex = rootView.findViewById(R.id.radio_map_yandex);
        radio_map_google = rootView.findViewById(R.id.radio_map_google);
        radio_map_offline = rootView.findViewById(R.id.radio_map_offline);
        widget_size = rootView.findViewById(R.id.widget_size);
        tax_size = rootView.findViewById(R.id.tax_size);
        tax_show_speed = rootView.findViewById(R.id.tax_show_speed);
        tax_hide = rootView.findViewById(R.id.tax_hide);
        tax_hide_buttons = rootView.findViewById(R.id.tax_hide_buttons);
        tax_hide_counters = rootView.findViewById(R.id.tax_hide_counters);
        tax_show_distance = rootView.findViewById(R.id.tax_show_distance);
        tax_show_time_wait = rootView.findViewById(R.id.tax_show_time_wait);
        tax_show_time_road = rootView.findViewById(R.id.tax_show_time_road);
        tax_show_time_all = rootView.findViewById(R.id.tax_show_time_all);
        tax_show_float = rootView.findViewById(R.id.tax_show_float);
        switch_show_speed = rootView.findViewById(R.id.switch_show_speed);
        switch_show_distance = rootView.findViewById(R.id.switch_show_distance);
        switch_show_time_wait = rootView.findViewById(R.id.switch_show_time_wait);
        switch_show_time_road = rootView.findViewById(R.id.switch_show_time_road);
        switch_show_time_all = rootView.findViewById(R.id.switch_show_time_all);
        switch_control_connect = rootView.findViewById(R.id.switch_control_connect);
        switch_control_gps = rootView.findViewById(R.id.switch_control_gps);
        switch_gps_last_points = rootView.findViewById(R.id.switch_gps_last_points);
        switch_gps_last_track = rootView.findViewById(R.id.switch_gps_last_track);
        switch_alerts = rootView.findViewById(R.id.switch_alerts);
        switch_alert_connect = rootView.findViewById(R.id.switch_alert_connect);
        switch_alert_online = rootView.findViewById(R.id.switch_alert_online);
        switch_sound = rootView.findViewById(R.id.switch_sound);
        switch_sound_connect = rootView.findViewById(R.id.switch_sound_connect);
        switch_sound_disconnect = rootView.findViewById(R.id.switch_sound_disconnect);
        switch_sound_gps = rootView.findViewById(R.id.switch_sound_gps);
        switch_vibrate = rootView.findViewById(R.id.switch_vibrate);
        switch_sound_start = rootView.findViewById(R.id.switch_sound_start);
        switch_sound_change_tarif = rootView.findViewById(R.id.switch_sound_change_tarif);
        switch_sound_chat = rootView.findViewById(R.id.switch_sound_chat);
        switch_sound_online = rootView.findViewById(R.id.switch_sound_online);
        switch_sound_first = rootView.findViewById(R.id.switch_sound_first);
        switch_sound_second = rootView.findViewById(R.id.switch_sound_second);
        switch_sound_repeat = rootView.findViewById(R.id.switch_sound_repeat);
        lay_first = rootView.findViewById(R.id.lay_first);
        lay_second = rootView.findViewById(R.id.lay_second);
        lay_repeat = rootView.findViewById(R.id.lay_repeat);
        orders_font_size_text = rootView.findViewById(R.id.orders_font_size_text);
        orders_font_size = rootView.findViewById(R.id.orders_font_size);
        chat_font_size_text = rootView.findViewById(R.id.chat_font_size_text);
        chat_font_size = rootView.findViewById(R.id.chat_font_size);
        buttons_size_button = rootView.findViewById(R.id.buttons_size_button);
        buttons_size = rootView.findViewById(R.id.buttons_size);
        switch_show_chat_messages = rootView.findViewById(R.id.switch_show_chat_messages);
        switch_buttons_bottom = rootView.findViewById(R.id.switch_buttons_bottom);
        //digit template
        digit_template = rootView.findViewById(R.id.digit_template);
        // The digits must be found before the setDigitTheme() call at the end of this method,
        // which touches all seven.
        widget_1000k = rootView.findViewById(R.id.widget_1000k);
        widget_100k = rootView.findViewById(R.id.widget_100k);
        widget_10k = rootView.findViewById(R.id.widget_10k);
        widget_1k = rootView.findViewById(R.id.widget_1k);
        widget_100 = rootView.findViewById(R.id.widget_100);
        widget_10 = rootView.findViewById(R.id.widget_10);
        widget_1 = rootView.findViewById(R.id.widget_1);
        sets_summ_float = rootView.findViewById(R.id.sets_summ_float);
        summ_float = rootView.findViewById(R.id.summ_float);
        // Only the theme is applied at construction; digit sizes are set later, when show() calls
        // setDigitSize().
        setDigitTheme();
    }

    /**
     * Reports the flag kept by show() and hide(); the view's actual visibility is not consulted.
     */
    public boolean isShow() {
        return is_show;
    }

    public void hide() {
        hide(true);
    }

    /**
     * The flag is cleared before anything else, so isShow() is already false while the roll-down
     * animation plays; the view is set to GONE right after the animation starts, and
     * sendConfigurationChange is called on every close, animated or not.
     */
    public void hide(boolean anim) {
        is_show = false;
        if (anim) {
            Animation anim_scale_menu = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(anim_scale_menu);
        }
        view.setVisibility(view.GONE);
        BaseActivity.sendConfigurationChange(VarApplication.context);
    }

    /**
     * Works as a toggle: if the panel is already open it closes without animation and returns, so
     * none of the loading below runs; otherwise ActivityMain.hideViews() clears the other panels
     * first and every control is reloaded from the store.
     */
    public void show() {
        if (is_show) {
            //hide menu
            this.hide(false);
            return;
        }
        //hide all other view
        ActivityMain.hideViews();
        //show menu
        is_show = true;
        // Only a stored "park_on" of exactly 1 reveals the lay_first, lay_second and lay_repeat
        // rows; any other value, including the default 0, hides all three, and the check runs
        // again on each open.
        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
            lay_first.setVisibility(View.VISIBLE);
            lay_second.setVisibility(View.VISIBLE);
            lay_repeat.setVisibility(View.VISIBLE);
        } else {
            lay_first.setVisibility(View.GONE);
            lay_second.setVisibility(View.GONE);
            lay_repeat.setVisibility(View.GONE);
        }

        ////////// Radius select driver /////////
        if (VarApplication.ds_main_settings.getConf("select_driver_radius", 0) == 1) {
            // The radius controls are live only when "select_driver_radius" is 1; otherwise the
            // switch is disabled and the section hidden, while the stored "radius_on" is left as
            // it was.
            switch_radius.setEnabled(true);
            // The stored state is applied before the listener is replaced; on the first open no
            // listener exists yet, and on later opens the previous listener is still attached but
            // CompoundButton only notifies it when the state actually changes, and then it writes
            // back the state that was just read.
            switch_radius.setChecked(VarApplication.ds_main_settings.getConf("radius_on", 0) == 1);
            switch_radius.setOnCheckedChangeListener((compoundButton, b) -> {
                // Saved as the integer 1 or 0 rather than as "true"/"false" text, matching the
                // integer reads of "radius_on" in this method.
                VarApplication.ds_main_settings.saveStr("radius_on", b ? 1 : 0);
                // Visibility after a toggle goes through show_hide_radius(), which checks a
                // further stored flag before showing the section.
                HolderSettings.this.show_hide_radius();
            });
            // On opening, visibility comes straight from "radius_on" and not through
            // show_hide_radius(), so the section shows whenever "radius_on" is 1.
            if (VarApplication.ds_main_settings.getConf("radius_on", 0) == 1) {
                radius_view.setVisibility(View.VISIBLE);
            } else {
                radius_view.setVisibility(View.GONE);
            }

            // The labels use the String overload of getConf with text defaults and append the
            // unit; the current value falls back to the stored maximum when "radius_distance" is
            // absent, so with only a maximum of 3000 saved, radius_cur shows 3000.
            radius_min.setText(VarApplication.ds_main_settings.getConf("radius_min_distance", "100") + " м");
            radius_max.setText(VarApplication.ds_main_settings.getConf("radius_max_distance", "3000") + " м");
            radius_cur.setText(VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", "3000")) + " м");

            // ProgressBar.setMin exists only from API 26 (Build.VERSION_CODES.O); on older devices
            // the slider minimum stays 0 while radius_min still shows the configured minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                radius_distance.setMin(VarApplication.ds_main_settings.getConf("radius_min_distance", 100));
            }
            // The maximum is set before the progress because setProgress clamps to the current
            // range; setting progress first would cut a stored distance above the old maximum down
            // to it.
            radius_distance.setMax(VarApplication.ds_main_settings.getConf("radius_max_distance", 3000));
            radius_distance.setProgress(VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", 3000)));
            radius_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser flag is ignored, so programmatic progress changes are saved as
                    // well; the label then re-reads the saved text instead of using progress, e.g.
                    // dragging to 1500 stores "1500" and radius_cur shows 1500.
                    VarApplication.ds_main_settings.saveStr("radius_distance", String.valueOf(progress));
                    radius_cur.setText(VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", "3000")) + " м");
                }
            });
        } else {
            // With the feature off the switch stays visible but cannot be toggled, and the slider
            // section is hidden whatever "radius_on" holds.
            switch_radius.setEnabled(false);
            radius_view.setVisibility(View.GONE);
        }

        //set title
        settings_title.setText(ActivityMain.getInstance().getResources().getText(R.string.settings_small));

        //set login
        text_login.setText("Логин: " + VarApplication.ds_main_settings.getConf("phone", ""));
        // Unlike the other info lines this one has no prefix text and defaults to "-" when the
        // taxi name is absent.
        text_taxi.setText(VarApplication.ds_main_settings.getConf("taxi_name", "-"));

        //set username
        text_name.setText(VarApplication.ds_main_settings.getConf("fio", "") + " " + VarApplication.ds_main_settings.getConf("name", ""));

        //set poz
        text_poz.setText(VarApplication.ds_main_settings.getConf("ch", "") + "-" + VarApplication.ds_main_settings.getConf("poz", ""));

        //set device
        text_phone.setText("Устройство: " + VarApplication.MainMANUFACTURER + " / " + VarApplication.MainMODEL);

        //set android
        String android_ver = "\nРазмер экрана: " + VarApplication.ds_main_settings.getConf("screen_x", "") + "x" + VarApplication.ds_main_settings.getConf("screen_y", "");
        // android_ver begins with a newline so the screen size lands on a second line of
        // text_android; it reads "screen_x" and "screen_y" as text with empty defaults, e.g. 1080
        // and 1920 end the line with 1080x1920.
        text_android.setText("Версия Android: " + Build.VERSION.RELEASE + android_ver);

        //ver
        text_ver.setText("ПО: Taxi Driver v" + VarApplication.MainVer);

        // The brigadir_view block is shown only for a stored "brigadir" of exactly 1.
        if (VarApplication.ds_main_settings.getConf("brigadir", 0) == 1) {
            brigadir_view.setVisibility(View.VISIBLE);
        } else {
            brigadir_view.setVisibility(View.GONE);
        }

        // DIGIT TEMPLATE
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(VarApplication.context, android.R.layout.simple_spinner_item, data);
        // A new adapter is built on every open; the dropdown rows use the app's own
        // spinner_dropdown_item layout while the closed spinner uses the platform
        // simple_spinner_item.
        adapterSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);
        digit_template.setAdapter(adapterSpinner);
        // The stored template number is one-based and the spinner position zero-based, so a stored
        // 3 selects position 2 and the default 1 selects the first label.
        digit_template.setSelection(VarApplication.ds_main_settings.getConf("digit_template", 1) - 1);
        digit_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                // Saves position + 1 (position 2 becomes 3) before setDigitTheme() runs, then
                // fills the seven previews with the sample digits 1 to 7 from the highest place
                // down, so each one shows a distinct figure in the new theme.
                VarApplication.ds_main_settings.saveStr("digit_template", position + 1);
                setDigitTheme();
                widget_1000k.setDigit(1);
                widget_100k.setDigit(2);
                widget_10k.setDigit(3);
                widget_1k.setDigit(4);
                widget_100.setDigit(5);
                widget_10.setDigit(6);
                widget_1.setDigit(7);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //switch_map
        switch_map.setChecked(VarApplication.ds_main_settings.getConf("switch_map", true));
        // Boolean switches are written as "true"/"false" text via Boolean.toString and read back
        // with a boolean default; toggling also expands or collapses map_options at once through
        // show_hide_map().
        switch_map.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_map", Boolean.toString(b));
            show_hide_map();
        });
        //switch_map_move
        switch_map_move.setChecked(VarApplication.ds_main_settings.getConf("switch_map_move", false));
        // Map move and map rotate are only saved and followed by a toast; nothing in this class
        // applies them while running.
        switch_map_move.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VarApplication.ds_main_settings.saveStr("switch_map_move", Boolean.toString(isChecked));
            VarApplication.toast_short("Требуется перезапуск приложения!");
        });
        //switch_map_rotate
        switch_map_rotate.setChecked(VarApplication.ds_main_settings.getConf("switch_map_rotate", false));
        switch_map_rotate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VarApplication.ds_main_settings.saveStr("switch_map_rotate", Boolean.toString(isChecked));
            VarApplication.toast_short("Требуется перезапуск приложения!");
        });

        //navigator
        switch_navigator.setChecked(VarApplication.ds_main_settings.getConf("switch_navigator", true));
        // Toggling the navigator switch saves the choice and expands or collapses the navigator
        // radio group at once.
        switch_navigator.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_navigator", Boolean.toString(b));
            show_hide_navigator();
        });

        // The map radios write codes 0 to 3 as text under "map", and the switch below reads that
        // key back as an integer to pick the checked radio.
        radio_map_osm.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("map", "0"));
        radio_map_yandex.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("map", "1"));
        radio_map_google.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("map", "2"));
        // Choosing offline maps saves code 3 and immediately runs the folder check that fills
        // label_offline_maps.
        radio_map_offline.setOnClickListener(v -> {
            VarApplication.ds_main_settings.saveStr("map", "3");
            show_offline_maps();
        });

        // Map radio settings
        label_offline_maps.setVisibility(View.GONE);
        // The offline label is hidden first so only case 3 brings it back; a stored value outside
        // 0 to 3 matches no case and leaves the radio group's previous checked state as it was.
        switch (VarApplication.ds_main_settings.getConf("map", 0)) {
            case 0:
                radio_map_osm.setChecked(true);
                break;
            case 1:
                radio_map_yandex.setChecked(true);
                break;
            case 2:
                radio_map_google.setChecked(true);
                break;
            case 3:
                radio_map_offline.setChecked(true);
                show_offline_maps();
                break;
        }

        // Navigator radio settings
        radio_navigator_yandex.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("navigator", "0"));
        // Navigator codes 0 to 2 follow the same pattern as the map codes: written as text on
        // click, read as an integer in the switch below.
        radio_navigator_google.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("navigator", "1"));
        radio_navigator_waze.setOnClickListener(v -> VarApplication.ds_main_settings.saveStr("navigator", "2"));
        switch (VarApplication.ds_main_settings.getConf("navigator", 0)) {
            case 0:
                radio_navigator_yandex.setChecked(true);
                break;
            case 1:
                radio_navigator_google.setChecked(true);
                break;
            case 2:
                radio_navigator_waze.setChecked(true);
                break;
        }

        //switch_play_chat_messages
        switch_play_chat_messages.setChecked(VarApplication.ds_main_settings.getConf("switch_play_chat_messages", false));
        // This and the following plain switches share one pattern: load the stored state with the
        // default shown, then attach a listener that saves each toggle as "true"/"false" text.
        switch_play_chat_messages.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_play_chat_messages", Boolean.toString(isChecked)));
        //switch_say_chat
        switch_say_chat.setChecked(VarApplication.ds_main_settings.getConf("switch_say_chat", false));
        switch_say_chat.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_say_chat", Boolean.toString(isChecked)));
        //switch_say_online
        switch_say_online.setChecked(VarApplication.ds_main_settings.getConf("switch_say_online", false));
        switch_say_online.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_say_online", Boolean.toString(isChecked)));
        //switch_show_online
        switch_show_online.setChecked(VarApplication.ds_main_settings.getConf("switch_show_online", true));
        switch_show_online.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_online", Boolean.toString(isChecked)));
        //switch_poz_on_map
        switch_poz_on_map.setChecked(VarApplication.ds_main_settings.getConf("switch_poz_on_map", true));
        switch_poz_on_map.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_poz_on_map", Boolean.toString(isChecked)));
        //tax_hide
        tax_hide.setChecked(VarApplication.ds_main_settings.getConf("tax_hide", false));
        tax_hide.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_hide", Boolean.toString(isChecked)));
        //tax_hide_buttons
        tax_hide_buttons.setChecked(VarApplication.ds_main_settings.getConf("tax_hide_buttons", false));
        tax_hide_buttons.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_hide_buttons", Boolean.toString(isChecked)));
        //tax_hide_counters
        tax_hide_counters.setChecked(VarApplication.ds_main_settings.getConf("tax_hide_counters", true));
        // Unlike tax_hide and tax_hide_buttons, this switch shows as on when the key was never
        // saved.
        tax_hide_counters.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_hide_counters", Boolean.toString(isChecked)));
        //tax_show_speed
        tax_show_speed.setChecked(VarApplication.ds_main_settings.getConf("tax_show_speed", true));
        tax_show_speed.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_show_speed", Boolean.toString(isChecked)));
        //tax_show_distance
        tax_show_distance.setChecked(VarApplication.ds_main_settings.getConf("tax_show_distance", true));
        tax_show_distance.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_show_distance", Boolean.toString(isChecked)));
        //tax_show_time_wait
        tax_show_time_wait.setChecked(VarApplication.ds_main_settings.getConf("tax_show_time_wait", true));
        tax_show_time_wait.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_show_time_wait", Boolean.toString(isChecked)));
        //tax_show_time_road
        tax_show_time_road.setChecked(VarApplication.ds_main_settings.getConf("tax_show_time_road", true));
        tax_show_time_road.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_show_time_road", Boolean.toString(isChecked)));
        //tax_show_time_all
        tax_show_time_all.setChecked(VarApplication.ds_main_settings.getConf("tax_show_time_all", true));
        tax_show_time_all.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("tax_show_time_all", Boolean.toString(isChecked)));
        //tax_size
        tax_size.setProgress(VarApplication.ds_main_settings.getConf("tax_size", 30));
        // setDigitSize() reads "tax_size" from the store rather than from the slider, so here it
        // sizes the preview from the value just loaded.
        setDigitSize();
        tax_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The save must come before setDigitSize(), because that method reads the stored
                // value and not the progress argument; swapped, the preview would lag one step
                // behind the slider.
                VarApplication.ds_main_settings.saveStr("tax_size", String.valueOf(progress));
                setDigitSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //buttons_size
        buttons_size.setProgress(VarApplication.ds_main_settings.getConf("buttons_size", 30));
        // The sample button's text size comes from Utils.map, which receives the progress with
        // source bounds 0 and 100 and target bounds 10 and 30; TextView.setTextSize(float) treats
        // the value as sp.
        buttons_size_button.setTextSize(Utils.map(buttons_size.getProgress(), 0, 100, 10, 30));
        buttons_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.ds_main_settings.saveStr("buttons_size", String.valueOf(progress));
                buttons_size_button.setTextSize(Utils.map(progress, 0, 100, 10, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //show widget
        switch_widget.setChecked(VarApplication.ds_main_settings.getConf("switch_widget", false));
        // Toggling the widget switch saves the choice and expands or collapses widget_options at
        // once through show_hide_widget().
        switch_widget.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_widget", Boolean.toString(b));
            show_hide_widget();
        });
        //set show summary float
        tax_show_float.setChecked(VarApplication.ds_main_settings.getConf("tax_show_float", true));
        // On opening, only sets_summ_float follows the stored flag; summ_float changes only when
        // the user toggles tax_show_float.
        if (VarApplication.ds_main_settings.getConf("tax_show_float", true)) {
            sets_summ_float.setVisibility(View.VISIBLE);
        } else {
            sets_summ_float.setVisibility(View.GONE);
        }
        // A toggle hides or shows both sets_summ_float and summ_float together.
        tax_show_float.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VarApplication.ds_main_settings.saveStr("tax_show_float", Boolean.toString(isChecked));
            if (isChecked) {
                sets_summ_float.setVisibility(View.VISIBLE);
                summ_float.setVisibility(View.VISIBLE);
            } else {
                sets_summ_float.setVisibility(View.GONE);
                summ_float.setVisibility(View.GONE);
            }
        });
        //switch_show_speed
        switch_show_speed.setChecked(VarApplication.ds_main_settings.getConf("switch_show_speed", true));
        switch_show_speed.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_speed", Boolean.toString(isChecked)));
        //switch_show_distance
        switch_show_distance.setChecked(VarApplication.ds_main_settings.getConf("switch_show_distance", true));
        switch_show_distance.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_distance", Boolean.toString(isChecked)));
        //switch_show_time_wait
        switch_show_time_wait.setChecked(VarApplication.ds_main_settings.getConf("switch_show_time_wait", true));
        switch_show_time_wait.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_time_wait", Boolean.toString(isChecked)));
        //switch_show_time_road
        switch_show_time_road.setChecked(VarApplication.ds_main_settings.getConf("switch_show_time_road", true));
        switch_show_time_road.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_time_road", Boolean.toString(isChecked)));
        //switch_show_time_all
        switch_show_time_all.setChecked(VarApplication.ds_main_settings.getConf("switch_show_time_all", false));
        // Unlike the other speed, distance and time switches around it, this one defaults to off
        // when never saved.
        switch_show_time_all.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_time_all", Boolean.toString(isChecked)));

        //switch_control_connect
        switch_control_connect.setChecked(VarApplication.ds_main_settings.getConf("switch_control_connect", true));
        switch_control_connect.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_control_connect", Boolean.toString(isChecked)));
        //switch_control_gps
        switch_control_gps.setChecked(VarApplication.ds_main_settings.getConf("switch_control_gps", true));
        switch_control_gps.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_control_gps", Boolean.toString(isChecked)));

        //switch_gps_last_points
        switch_gps_last_points.setChecked(VarApplication.ds_main_settings.getConf("switch_gps_last_points", true));
        switch_gps_last_points.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_gps_last_points", Boolean.toString(isChecked)));
        //switch_gps_last_track
        switch_gps_last_track.setChecked(VarApplication.ds_main_settings.getConf("switch_gps_last_track", true));
        switch_gps_last_track.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_gps_last_track", Boolean.toString(isChecked)));

        //widget_size
        widget_size.setProgress(VarApplication.ds_main_settings.getConf("widget_size", 2));
        // Progress is only persisted here; the default position is 2 when nothing has been saved.
        widget_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.ds_main_settings.saveStr("widget_size", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //show online and chat
        switch_online.setChecked(VarApplication.ds_main_settings.getConf("switch_online", true));
        // Toggling the online switch saves the choice and expands or collapses lay_online through
        // show_hide_online().
        switch_online.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_online", Boolean.toString(b));
            show_hide_online();
        });
        switch_chat.setChecked(VarApplication.ds_main_settings.getConf("switch_chat", false));
        // The chat section defaults to off; toggling saves the choice and expands or collapses
        // lay_chat through show_hide_chat().
        switch_chat.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_chat", Boolean.toString(b));
            show_hide_chat();
        });
        // alerts
        switch_alerts.setChecked(VarApplication.ds_main_settings.getConf("switch_alerts", false));
        // The three alert switches all default to off and only persist their state.
        switch_alerts.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_alerts", Boolean.toString(b)));
        switch_alert_online.setChecked(VarApplication.ds_main_settings.getConf("switch_alert_online", false));
        switch_alert_online.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_alert_online", Boolean.toString(b)));
        switch_alert_connect.setChecked(VarApplication.ds_main_settings.getConf("switch_alert_connect", false));
        switch_alert_connect.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_alert_connect", Boolean.toString(b)));
        // sound alert
        switch_sound.setChecked(VarApplication.ds_main_settings.getConf("switch_sound", true));
        // Besides saving the choice, each toggle plays a sound through VarApplication.PlaySound:
        // R.raw.g_47 when turned on and R.raw.complete when turned off, both passed the same
        // "Settings.show" tag.
        switch_sound.setOnCheckedChangeListener((compoundButton, b) -> {
            VarApplication.ds_main_settings.saveStr("switch_sound", Boolean.toString(b));
            if (b) {
                VarApplication.PlaySound(R.raw.g_47, false, "Settings.show");
            } else {
                VarApplication.PlaySound(R.raw.complete, false, "Settings.show");
            }
        });
        // Vibration and the sound switches below default to on and only persist their state.
        switch_vibrate.setChecked(VarApplication.ds_main_settings.getConf("switch_vibrate", true));
        switch_vibrate.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_vibrate", Boolean.toString(b)));

        switch_sound_start.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_start", true));
        switch_sound_start.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_start", Boolean.toString(b)));
        switch_sound_connect.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_connect", true));
        switch_sound_connect.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_connect", Boolean.toString(b)));
        switch_sound_disconnect.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_disconnect", true));
        switch_sound_disconnect.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_disconnect", Boolean.toString(b)));
        switch_sound_gps.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_gps", true));
        switch_sound_gps.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_gps", Boolean.toString(b)));
        switch_sound_change_tarif.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_change_tarif", true));
        switch_sound_change_tarif.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_change_tarif", Boolean.toString(b)));

        switch_sound_chat.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_chat", true));
        switch_sound_chat.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_chat", Boolean.toString(b)));
        switch_sound_online.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_online", true));
        switch_sound_online.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_online", Boolean.toString(b)));

        switch_sound_first.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_first", true));
        switch_sound_first.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_first", Boolean.toString(b)));
        switch_sound_second.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_second", true));
        switch_sound_second.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_second", Boolean.toString(b)));
        switch_sound_repeat.setChecked(VarApplication.ds_main_settings.getConf("switch_sound_repeat", true));
        switch_sound_repeat.setOnCheckedChangeListener((compoundButton, b) -> VarApplication.ds_main_settings.saveStr("switch_sound_repeat", Boolean.toString(b)));

        // order font size
        orders_font_size.setProgress(VarApplication.ds_main_settings.getConf("orders_font_size", 30));
        // The orders label resizes live; Utils.map gets the progress with source bounds 0 and 100
        // and target bounds 14 and 30, and the result is applied as sp.
        orders_font_size_text.setTextSize(Utils.map(orders_font_size.getProgress(), 0, 100, 14, 30));
        orders_font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.ds_main_settings.saveStr("orders_font_size", String.valueOf(progress));
                orders_font_size_text.setTextSize(Utils.map(progress, 0, 100, 14, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // chat font size
        chat_font_size.setProgress(VarApplication.ds_main_settings.getConf("chat_font_size", 30));
        // The chat label uses the same bounds as the orders label, 0 to 100 mapped onto 14 to 30.
        chat_font_size_text.setTextSize(Utils.map(chat_font_size.getProgress(), 0, 100, 14, 30));
        chat_font_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.ds_main_settings.saveStr("chat_font_size", String.valueOf(progress));
                chat_font_size_text.setTextSize(Utils.map(progress, 0, 100, 14, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // buttons font size
        buttons_size.setProgress(VarApplication.ds_main_settings.getConf("buttons_size", 30));
        buttons_size_button.setTextSize(Utils.map(buttons_size.getProgress(), 0, 100, 10, 30));
        buttons_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.ds_main_settings.saveStr("buttons_size", String.valueOf(progress));
                buttons_size_button.setTextSize(Utils.map(progress, 0, 100, 10, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // show chat messages
        switch_show_chat_messages.setChecked(VarApplication.ds_main_settings.getConf("switch_show_chat_messages", true));
        switch_show_chat_messages.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_show_chat_messages", Boolean.toString(isChecked)));
        // buttons bottom
        switch_buttons_bottom.setChecked(VarApplication.ds_main_settings.getConf("switch_buttons_bottom", true));
        switch_buttons_bottom.setOnCheckedChangeListener((buttonView, isChecked) -> VarApplication.ds_main_settings.saveStr("switch_buttons_bottom", Boolean.toString(isChecked)));

        // These run after every switch has been loaded, because setChecked alone does not reach
        // show_hide_* on the first open, when no listener is attached yet; each dependent section
        // is brought in line with its switch here.
        show_hide_widget();
        show_hide_map();
        show_hide_navigator();
        show_hide_chat();
        show_hide_online();

        //come up
        Animation anim_scale_menu = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        // The panel is made visible before the roll-up animation starts, so the animation plays on
        // a visible view.
        view.setVisibility(view.VISIBLE);
        view.startAnimation(anim_scale_menu);
    }

    /**
     * Called from the offline map radio and when the stored map code is 3; it works on the calling
     * thread and reports its result through label_offline_maps.
     */
    private void show_offline_maps() {
        label_offline_maps.setText("Проверка карт...");
        label_offline_maps.setVisibility(View.VISIBLE);
        // The folder "my_osm" sits directly under the external storage root and is created
        // together with any missing parents.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_osm/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The result of mkdirs() is not used; a second exists() check decides which message the
        // label shows.
        if (!folder.exists()) {
            label_offline_maps.setText("Не удаётся создать папку для карт. Возможно у Вас нет SD карты");
        } else {
            label_offline_maps.setText("Директория для карт готова");
        }
    }

    /**
     * Each of the four sizes comes from Utils.map with source bounds 0 and 100 and its own target
     * bounds, then Math.round turns it into whole pixels; the large digits get 75 to 300 wide and
     * 125 to 500 high, the small ones 40 to 160 and 60 to 240.
     */
    private void setDigitSize() {
        VarApplication.log("setDigitSize() --->");
        // The stored integer is widened to float for Utils.map; the default 30 applies when
        // "tax_size" was never saved.
        float progress = VarApplication.ds_main_settings.getConf("tax_size", 30);
        int digit_x = Math.round(Utils.map(progress, 0, 100, 75, 300));
        int digit_y = Math.round(Utils.map(progress, 0, 100, 125, 500));
        int digit_small_x = Math.round(Utils.map(progress, 0, 100, 40, 160));
        int digit_small_y = Math.round(Utils.map(progress, 0, 100, 60, 240));
        // Each digit gets a fresh LinearLayout.LayoutParams with only width and height, so any
        // margins or weight from the layout file are dropped on the first call.
        widget_1000k.setLayoutParams(new LinearLayout.LayoutParams(digit_x, digit_y));
        widget_100k.setLayoutParams(new LinearLayout.LayoutParams(digit_x, digit_y));
        widget_10k.setLayoutParams(new LinearLayout.LayoutParams(digit_x, digit_y));
        widget_1k.setLayoutParams(new LinearLayout.LayoutParams(digit_x, digit_y));
        widget_100.setLayoutParams(new LinearLayout.LayoutParams(digit_x, digit_y));
        // The last two places, widget_10 and widget_1, take the small size.
        widget_10.setLayoutParams(new LinearLayout.LayoutParams(digit_small_x, digit_small_y));
        widget_1.setLayoutParams(new LinearLayout.LayoutParams(digit_small_x, digit_small_y));
    }

    /**
     * Reads the switch's current checked state, so callers must set the switch before calling it;
     * the same holds for the other show_hide methods below.
     */
    private void show_hide_widget() {
        if (switch_widget.isChecked()) {
            widget_options.setVisibility(View.VISIBLE);
        } else {
            widget_options.setVisibility(View.GONE);
        }
    }

    private void show_hide_map() {
        if (switch_map.isChecked()) {
            map_options.setVisibility(View.VISIBLE);
        } else {
            map_options.setVisibility(View.GONE);
        }
    }

    private void show_hide_chat() {
        if (switch_chat.isChecked()) {
            lay_chat.setVisibility(View.VISIBLE);
        } else {
            lay_chat.setVisibility(View.GONE);
        }
    }

    private void show_hide_online() {
        if (switch_online.isChecked()) {
            lay_online.setVisibility(View.VISIBLE);
        } else {
            lay_online.setVisibility(View.GONE);
        }
    }

    /**
     * When checked, the section is shown only if "driver_radius_distance" is 1 and otherwise keeps
     * its current visibility; when unchecked it is always hidden.
     */
    private void show_hide_radius() {
        if (switch_radius.isChecked()) {
            if (VarApplication.ds_main_settings.getConf("driver_radius_distance", 0) == 1)
                radius_view.setVisibility(View.VISIBLE);
        } else {
            radius_view.setVisibility(View.GONE);
        }
    }

    private void show_hide_navigator() {
        if (switch_navigator.isChecked()) {
            map_navigators.setVisibility(View.VISIBLE);
        } else {
            map_navigators.setVisibility(View.GONE);
        }
    }
}
