/*
 * Two shared static ints, width and height, each 0 until assigned.
 */
package elletra.taxidriver.main;

public class ScreenUtils {
	public static int width, height;
}
