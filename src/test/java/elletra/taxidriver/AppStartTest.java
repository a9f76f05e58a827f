package elletra.taxidriver;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(FreshAppRunner.class)
public class AppStartTest {
	@Before
	public void server() throws Exception {
		StandInServer.reset();
	}

	@After
	public void stop() {
		Host.stop();
	}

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
	}
}
