/*
 * Converts dp to pixels by the display density. The cast truncates, so 3 dp at density 1.5 gives 4
 * px.
 */
package elletra.taxidriver.main;

import android.content.Context;
import android.util.TypedValue;

public class LibHelper {
	/** dp to px */
	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
