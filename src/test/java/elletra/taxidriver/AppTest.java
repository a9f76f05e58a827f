package elletra.taxidriver;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** The app's tests: each in a fresh sandbox, against the stand-in server reset to its data. */
@RunWith(FreshAppRunner.class)
public abstract class AppTest {
	@Before
	public void resetServer() throws Exception {
		StandInServer.reset();
	}

	@After
	public void stopApp() {
		Host.stop();
	}

	/** The text of a TextView in the given view, or in the app's main window. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(int id) {
		return text(Host.activity.get().getWindow().getDecorView(), id);
	}
}
