/*
 * Runs a step-by-step onboarding and login screen whose state is the persisted "login_step"
 * setting. init binds the views, disables the begin button until the agreement box is checked,
 * wires the buttons and the editor action, and ends by storing step 4. show() reads the step, sets
 * which widgets and texts are visible for steps 0 through 5, and animates only when the screen was
 * hidden. beginLogin accepts a code of 8 or more characters, clears the field, stores step 5,
 * redraws and sends the code to NetworkDCU's "detect_server_by_driver_code" call.
 */
package elletra.taxidriver.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NetworkDCU;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HolderLogin {
    private View rootView;
    private FrameLayout view;

    private LinearLayout view_policy;
    private TextView policy;
    private CheckBox agree;
    private EditText editElletraCode;

    private ImageView logo_icon;
    private TextView load_logo_text;
    private TextView welcome_text;
    private TextView login_title;

    public Button btn_begin;
    public Button btn_next;
    public Button btn_login;
    public Button btn_quit;

    /**
     * Set by show() only when it starts the entry animation and cleared by hide, so repeated
     * show() calls only change the layout.
     */
    private boolean is_show = false;

    public HolderLogin(View rootView) {
        this.init(rootView);
    }

    private void init(View rootView)  {

        this.rootView = rootView;
        this.view = this.rootView.findViewById(R.id.login);
        this.view_policy = this.rootView.findViewById(R.id.view_policy);
        this.policy = this.rootView.findViewById(R.id.policy);
        this.agree = this.rootView.findViewById(R.id.agree);
        this.editElletraCode = this.rootView.findViewById(R.id.editElletraCode);
        this.btn_begin = this.rootView.findViewById(R.id.btn_begin);
        this.btn_next = this.rootView.findViewById(R.id.btn_next);
        this.btn_login = this.rootView.findViewById(R.id.btn_login);
        this.btn_quit = this.rootView.findViewById(R.id.btn_quit);

        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x" , 0);
        this.view.setLayoutParams(params);

        this.logo_icon = rootView.findViewById(R.id.logo_icon);
        // The logo and the title text come from VarApplication and the stored "taxi_name", and are
        // filled once at init.
        this.logo_icon.setBackgroundResource(VarApplication.getIcon());
        this.load_logo_text = rootView.findViewById(R.id.load_logo_text);
        this.load_logo_text.setText(VarApplication.ds_main_settings.getConf("taxi_name", ""));

        this.welcome_text = this.rootView.findViewById(R.id.welcome_text);
        this.login_title = this.rootView.findViewById(R.id.login_title);

        view.setVisibility(View.GONE);

        // Begin stays disabled until the agreement checkbox enables it.
        btn_begin.setEnabled(false);

        // checkbox - agree
        agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The choice is saved as 1 or 0 under "agree", and the begin button follows the
            // checkbox in both directions.
            if (isChecked) {
                VarApplication.ds_main_settings.saveStr("agree", 1);
                btn_begin.setEnabled(true);
            } else {
                VarApplication.ds_main_settings.saveStr("agree", 0);
                btn_begin.setEnabled(false);
            }
        });

        // login_title - back
        login_title.setOnClickListener(v -> hide());

        // button - begin
        btn_begin.setOnClickListener(v -> {
            // The button hides itself, moves the flow to step 1 and redraws, so show() takes the
            // background-location branch.
            btn_begin.setVisibility(View.INVISIBLE);
            VarApplication.ds_main_settings.saveStr("login_step", 1);
            show("btn_begin");
        });

        // button - next
        btn_next.setOnClickListener(v -> {
            btn_next.setVisibility(View.INVISIBLE);
            VarApplication.ds_main_settings.getConf("login_step", 0);
        });

        // button - btn_login
        this.btn_login.setOnClickListener(v -> beginLogin());

        // button - btn_quit
        this.btn_quit.setOnClickListener(v -> BaseActivity.sendFinishAction(VarApplication.context));

        // editElletraCode - getAction... to begin login
        editElletraCode.setOnEditorActionListener((v, actionId, event) -> {
            // Login starts with 8 or more characters, as beginLogin accepts. The action is consumed
            // either way.
            if (v.getText().length() > 7) beginLogin();
            return true;
        });

        // policy
        policy.setOnClickListener(v -> ActivityMain.holderWeb.show("НАЗАД", "https://taxi-app.example/index/policy_driver"));


        // Set default login step
        VarApplication.ds_main_settings.saveStr("login_step", 4);
    }


    public boolean isShow() {
        return this.is_show;
    }

    public void show(String _from) {
        // Logs the stored step, with "?" when it is absent, together with the caller tag, which
        // makes it possible to trace which action caused the redraw.
        VarApplication.log("!!! show " + VarApplication.ds_main_settings.getConf("login_step","?") + " from " + _from);
        ActivityMain.hideViews();
        // The taxometer is hidden on its own, in addition to the general hideViews call.
        ActivityMain.holderTaxometer.hide();


        // roll_menu_up stays in use only for step 0 and for any unlisted step; steps 1 to 5 switch
        // to roll_menu_left. An unlisted step also leaves every widget visibility unchanged.
        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        int login_step = VarApplication.ds_main_settings.getConf("login_step", 0);
        switch (login_step) {
            // Step 5 is the waiting state after a code has been submitted: only quit is offered
            // and the text says it is connecting.
            case 5:
                this.logo_icon.setVisibility(View.VISIBLE);
                this.load_logo_text.setVisibility(View.VISIBLE);
                btn_begin.setVisibility(View.GONE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
                view_policy.setVisibility(View.GONE);
                editElletraCode.setVisibility(View.GONE);

                load_logo_text.setText("Водитель");
                login_title.setText("Вход");
                welcome_text.setText("Соединение...");

                animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);

                break;
            // Step 4 is code entry, with the login button and the input field shown, and quit
            // still available.
            case 4:
                this.logo_icon.setVisibility(View.VISIBLE);
                this.load_logo_text.setVisibility(View.VISIBLE);
                btn_begin.setVisibility(View.GONE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
                view_policy.setVisibility(View.GONE);
                editElletraCode.setVisibility(View.VISIBLE);

                load_logo_text.setText("Водитель");
                login_title.setText("Авторизация");
                welcome_text.setText("Код водителя выдает администрация " + VarApplication.ds_main_settings.getConf("taxi_name", "автопарка") +
                        ". Пожалуйста, не ставьте плохую оценку просто потому, что у Вас нет кода!");

                animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);

                // The keyboard is requested only when the field actually takes focus.
                if(this.editElletraCode.requestFocus()) {
                    this.showKeyboard(editElletraCode);
                }

                break;
            // Steps 3, 2 and 1 share one layout with next and quit and differ only in their texts.
            case 3:
                this.logo_icon.setVisibility(View.GONE);
                this.load_logo_text.setVisibility(View.GONE);
                btn_begin.setVisibility(View.GONE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                view_policy.setVisibility(View.GONE);
                editElletraCode.setVisibility(View.GONE);

                login_title.setText("Исходящий звонок");
                welcome_text.setText("Для набора номера, необходимо разрешение!");

                animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);

                break;
            case 2:
                this.logo_icon.setVisibility(View.GONE);
                this.load_logo_text.setVisibility(View.GONE);
                btn_begin.setVisibility(View.GONE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                view_policy.setVisibility(View.GONE);
                editElletraCode.setVisibility(View.GONE);

                login_title.setText("Геоданные");
                welcome_text.setText("Разрешите работу с местоположением GPS и интернетом");

                animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);


                break;
            case 1:
                this.logo_icon.setVisibility(View.GONE);
                this.load_logo_text.setVisibility(View.GONE);
                btn_begin.setVisibility(View.GONE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                view_policy.setVisibility(View.GONE);
                editElletraCode.setVisibility(View.GONE);

                login_title.setText("Определение координат в фоне");
                welcome_text.setText("Для дальнейшей работы с программой, требуется разрешить определение координат в фоновом режиме. Приложение использует определение местоположения по GPS и передаёт Вашу геологацию на сервер. Если Вы не согласны с этими условиями, удалите данное приложение.");

                animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_left);

                break;

            // Step 0 shows the policy and the begin button, which stays disabled until the
            // agreement box is checked.
            case 0:
                this.logo_icon.setVisibility(View.GONE);
                this.load_logo_text.setVisibility(View.GONE);
                btn_begin.setVisibility(View.VISIBLE);
                btn_quit.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
                view_policy.setVisibility(View.VISIBLE);
                editElletraCode.setVisibility(View.GONE);

                login_title.setText("Добро пожаловать!");
                welcome_text.setText("Прочитайте и примите условия конфиденциальности. Обратите внимание, что программа работает в фоновом режиме и передает Ваши координаты на сервер!");

                break;
        }
        this.view.setVisibility(View.VISIBLE);

        // The animation runs only on the change from hidden to shown. For example, beginLogin's
        // redraw while the screen is open just replaces the content.
        if (!this.is_show) {// если только появилось
            this.view.startAnimation(animation);
            this.is_show = true;
        }



    }

    public void hide() {
        this.hide(true);
    }

    public void hide(boolean ani) {
        // The flag is cleared first, so the next show() animates again.
        this.is_show = false;
        if (ani) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            this.view.startAnimation(animation);
        }
        this.view.setVisibility(View.GONE);
    }

    private void beginLogin() {
        // Requires at least 8 characters, the same threshold as the editor action; a 7-character
        // code only shows the "Код не верный!" message.
        if (editElletraCode.getText().length() > 7) {
            // POST for server
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            // The code is read before the field is cleared below, so these two steps must keep
            // this order.
            nameValuePairs.add(new BasicNameValuePair("driver_code", editElletraCode.getText().toString()));
            // Reset EditText
            editElletraCode.setText("");
            this.hideSoftKeyboard(editElletraCode);
            // set login step to begin
            VarApplication.ds_main_settings.saveStr("login_step", 5);
            // update display
            show("beginLogin");
            // запрашиваем данные на сервере
            NetworkDCU.api("detect_server_by_driver_code", nameValuePairs);
        } else {
            BaseActivity.sendInfoMsg(VarApplication.context, "Код не верный!", "");
        }
    }

    public void showKeyboard(EditText editText) {
        VarApplication.log("HolderLogin -> showKeyboard()");
        editText.requestFocus();
        // Небольшая задержка перед показом клавиатуры
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager)
                    ActivityMain.getInstance ().getSystemService (Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }, 100); // Задержка в миллисекундах
    }

    private void hideSoftKeyboard(EditText editText) {
        VarApplication.log("HolderLogin -> hideSoftKeyboard()");
        InputMethodManager imm = (InputMethodManager)
                ActivityMain.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token, which is called after the code has
        // been taken from the field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
