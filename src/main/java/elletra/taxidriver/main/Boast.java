package elletra.taxidriver.main;

import android.content.Context;
import android.widget.Toast;

/** Toast that cancels the one shown before it. */
public class Boast {
	private static Boast current;
	private final Toast toast;

	private Boast(Toast toast) {
		this.toast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		if (current != null) current.toast.cancel();
		current = this;
		toast.show();
	}
}
