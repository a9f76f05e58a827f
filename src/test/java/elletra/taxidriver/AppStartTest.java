package elletra.taxidriver;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.reset();
	}

	@Test
	public void startShowsLoginAtCodeStep() throws Exception {
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50); }
		assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
	}
}
