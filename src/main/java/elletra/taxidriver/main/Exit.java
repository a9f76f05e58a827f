package elletra.taxidriver.main;

public class Exit {
	/** Ends the app's process: safely through System.exit (runs shutdown hooks), else killProcess at once. */
	public static void killApp(boolean killSafely) {
		if (killSafely) System.exit(0);
		else android.os.Process.killProcess(android.os.Process.myPid());
	}
}
