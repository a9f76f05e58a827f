package elletra.taxidriver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the stand-in server and the app as its host runs it (VarApplication, then ActivityMain, and
 * NotificationService when the app asks for it), runs the app for the seconds given on the command
 * line, and writes a screenshot of the window to target/screenshot.png. See the README.
 */
public class StartApp {
	static long seconds = 30;

	public static void main(String[] args) throws Exception {
		if (args.length > 0) seconds = Long.parseLong(args[0]);
		StandInServer.reset();
		Result result = new JUnitCore().run(App.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {
		@Test
		public void run() throws Exception {
			View window = Host.start().getWindow().getDecorView();
			Host.run(seconds * 1000);
			Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Host.stop();
		}
	}
}
