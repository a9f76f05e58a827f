package elletra.taxidriver;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {
	@Test
	public void startShowsLoginAtCodeStep() {
		ActivityMain a = Host.start();
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.editElletraCode).getVisibility());
	}

	@Test
	public void signInByDriverCode() {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		assertEquals(" Такси Тест - Свободен", ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
		// with the mock location check on, the screen starts again on a phone that has no such setting
		VarApplication.ds_main_settings.setConfValue("gps_is_mock", "1");
		Host.activity.pause().stop().restart().start().resume();
		assertEquals(" Такси Тест - Свободен", ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
	}

	@Test
	public void shortOrUnknownCodeRefused() {
		ActivityMain a = Host.start();
		Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE);
		EditText code = a.findViewById(R.id.editElletraCode);
		TextView error = a.findViewById(R.id.error_msg);
		code.setText("1234567");
		a.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.until(3000, () -> error.getText().toString().contains("Код не верный!")));
		assertEquals(View.VISIBLE, code.getVisibility());
		// an 8-character code sent by the keyboard's action key; its error replaces the banner still shown
		code.setText("99999999");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Host.until(5000, () -> error.getText().toString().startsWith("Ошибка 2")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
	}
}
