/*
 * Wraps Toast so that only one is on screen: each show posts to the main looper, cancels the
 * previous toast and shows a new one.
 */
package elletra.taxidriver.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toast that cancels the one shown before it; it may be shown from any thread (timers call it too). */
public class Boast {
	/**
	 * Shared by every Boast. It is read and written only inside the main-thread runnable.
	 */
	private static Toast current;
	private final Context context;
	private final CharSequence text;
	private final int duration;
	/**
	 * -1 means no gravity was set, which leaves the toast at its default position.
	 */
	private int gravity = -1, xOffset, yOffset;

	private Boast(Context context, CharSequence text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(context, text, duration);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (current != null) current.cancel();
			current = Toast.makeText(context, text, duration);
			if (gravity != -1) current.setGravity(gravity, xOffset, yOffset);
			current.show();
		});
	}
}
