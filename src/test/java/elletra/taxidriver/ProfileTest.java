/*
 * Exercises the driver profile: the summary in the main activity, the documents screen with photo
 * uploads and adding a car, and the seven-step technical photo report sent for review. shoot()
 * plays the camera's part for both activities: it launches the activity the app asked a result
 * from, presses its shot button, and passes the result back. uploaded() scans the server's upload
 * records by title and description, so tests can poll for an upload to land.
 */
package elletra.taxidriver;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxidriver.viewer.ActivityProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
	/** Takes the camera the app started for a result, shoots, and hands the picture back as Android would. */
	@SuppressWarnings("unchecked")
	private static void shoot(Activity from) throws Exception {
		// Takes the pending start-for-result. The camera activity is built from the class named in
		// that intent, using the same intent.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		Activity camera = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup().get();
		camera.findViewById(R.id.btn_camera_shot).performClick();
		// The shot must finish the camera activity before its result code and data are passed
		// back.
		assertTrue(camera.isFinishing());
		// receiveResult delivers the result to the caller's onActivityResult under the request
		// code used with that intent.
		shadowOf(from).receiveResult(r.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	private static boolean uploaded(String title, String description) {
		try {
			JSONArray u = StandInServer.state().getJSONArray("uploads");
			for (int i = 0; i < u.length(); i++)
				if (u.getJSONObject(i).getString("title").equals(title) && u.getJSONObject(i).getString("description").equals(description)) return true;
		} catch (Exception e) {
			// A JSON error becomes unchecked, so the check can be polled inside a lambda.
			throw new IllegalStateException(e);
		}
		return false;
	}

	@Test
	public void profileAndDocuments() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.lay_profile).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_profile).getVisibility());
		String info = ((TextView) a.findViewById(R.id.profile_info)).getText().toString();
		// The failure message is the profile text, so a mismatch shows what was displayed.
		assertTrue(info, info.contains("Иванов Иван Иванович Иван") && info.contains("А-101 Kia Rio (А101АА77)") && info.contains("Баланс: 1500 руб"));

		a.findViewById(R.id.btn_documents).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.view_profile).getVisibility());
		// The documents button hides the profile view and starts ActivityProfile, which the test
		// builds from the started intent.
		ActivityController<ActivityProfile> pc = Robolectric.buildActivity(ActivityProfile.class, shadowOf(a).getNextStartedActivity()).setup();
		ActivityProfile p = pc.get();
		ListView cars = p.findViewById(R.id.mlv);
		// The driver has two cars listed before one is added.
		assertEquals(2, cars.getAdapter().getCount());

		p.findViewById(R.id.text3).performClick();
		p.findViewById(R.id.photo_driver).performClick();
		shoot(p);
		// The driver photo is uploaded as photo.jpg under drivers/21/, and the car photo as
		// auto.jpg under cars/101/.
		assertTrue(Host.until(5000, () -> uploaded("photo.jpg", "drivers/21/")));
		ImageView car = p.findViewById(R.id.photo_car);
		// Kept to show that the car's drawable is replaced after the shot.
		Drawable none = car.getDrawable();
		car.performClick();
		shoot(p);
		assertTrue(Host.until(5000, () -> uploaded("auto.jpg", "cars/101/")));
		assertNotSame(none, car.getDrawable()); // the car's photo is shown from where it was saved

		p.findViewById(R.id.btn_add_car).performClick();
		// The added car appears as a third list row. The progress dialog must then be closed and
		// step 2 shown.
		assertTrue(Host.until(10000, () -> cars.getAdapter().getCount() == 3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, p.findViewById(R.id.p_step_2).getVisibility());
		// Taken through its lifecycle to the end, so the built activity does not outlive the test.
		pc.pause().stop().destroy();
	}

	@Test
	public void techPhotoReport() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		TextView banner = a.findViewById(R.id.textTech), title = a.findViewById(R.id.step_title);
		// The tech button and banner appear once the driver's data asks for a photo report.
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.btnTech).getVisibility() == View.VISIBLE));
		assertEquals("Требуется фото-отчёт", banner.getText().toString());
		a.findViewById(R.id.btnTech).performClick();
		assertEquals("1. Фото спереди", title.getText().toString());
		// Seven shots, one per step. The short run after each press lets the app start the camera
		// before shoot() takes the pending request.
		for (int n = 1; n <= 7; n++) {
			a.findViewById(R.id.btn_shot).performClick();
			Host.run(100);
			shoot(a);
		}
		assertEquals("Все готово к проверке", title.getText().toString());
		// The shots are kept under elletra/c101/501 in the app's files dir, and all seven must be
		// there before sending.
		File photos = new File(a.getFilesDir(), "elletra/c101/501");
		assertEquals(7, photos.list().length);

		a.findViewById(R.id.btn_send).performClick();
		// Opening the panel twice while the send is pending must not send again, and the send
		// button stays hidden.
		ActivityMain.holderTechView.show(); // closed and opened again while the request is pending: no second send
		ActivityMain.holderTechView.show();
		assertEquals(View.GONE, a.findViewById(R.id.btn_send).getVisibility());
		assertTrue(Host.until(5000, () -> banner.getText().toString().equals("Ожидается проверка фото-отчёта")));
		// Once the report is accepted for review, the photo folder is deleted.
		assertFalse(photos.exists());
		// An "ok" tech state from the server hides the whole tech layout.
		StandInServer.post("tech", new JSONObject().put("client_id", 11).put("state", "ok"));
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.lay_tech).getVisibility() == View.GONE));
	}
}
