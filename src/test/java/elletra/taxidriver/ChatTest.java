/*
 * Exercises the chat as a signed-in driver: the group list from server data, reading and sending
 * messages, starting a voice recording, dispatcher messages that arrive while the chat is closed
 * or the app is paused, and playback of voice messages. Rows are read by having the list adapter
 * draw them through row and last, which also works for rows that are not laid out on screen. New
 * messages are injected with StandInServer.post and awaited with Host.until, and what the server
 * stored is read through StandInServer.state.
 */
package elletra.taxidriver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import elletra.taxidriver.viewer.ActivityChatDialog;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
	/** The text of row i of a chat list as drawn. */
	static String row(ListView list, int i, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text does not depend on
		// any recycled view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static String last(ListView list) {
		// The newest message is at the last adapter position, count minus one.
		return row(list, list.getAdapter().getCount() - 1, R.id.text);
	}

	@Test
	public void groupsMessagesSendIncomingAndVoice() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		ListView groups = a.findViewById(R.id.chat_groups_list), msgs = a.findViewById(R.id.chat_list);
		// The adapter stays null until the first group data arrives, hence the null check before
		// getCount; three groups are expected.
		assertTrue("groups", Host.until(10000, () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
		a.findViewById(R.id.btn_chat).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_chat).getVisibility());
		assertEquals("Водители", row(groups, 1, R.id.name));
		assertEquals("Диспетчерская", row(groups, 2, R.id.name));

		// Clicking through the shadow fires the list's item listener at position 1, the "Водители"
		// group checked above.
		shadowOf(groups).performItemClick(1);
		assertEquals(View.VISIBLE, msgs.getVisibility());
		assertEquals("На вокзале пробка", last(msgs));
		((EditText) a.findViewById(R.id.chat_text)).setText("Еду на вокзал");
		a.findViewById(R.id.btn_chat_send).performClick();
		assertTrue("echo", Host.until(5000, () -> last(msgs).equals("Еду на вокзал")));
		// The server's chat store must hold the message under client_id 11, the id this driver
		// code signs in as.
		assertTrue(StandInServer.state().getJSONArray("chat").toString().contains("\"client_id\":11,\"message\":\"Еду на вокзал\""));

		a.findViewById(R.id.btn_chat_rec).performClick();
		// Recording has started once the button's text switches to the stop label.
		assertTrue("recording", Host.until(3000, () -> ((TextView) a.findViewById(R.id.btn_chat_rec)).getText().toString().equals(a.getString(R.string.chat_rec_stop))));

		// the dispatcher writes while the chat is closed: a pop-up over the map
		a.findViewById(R.id.close_chat).performClick();
		a.findViewById(R.id.close_chat).performClick();
		StandInServer.post("chat", new JSONObject().put("group_id", 101).put("message", "Зайдите в офис"));
		assertTrue("pop-up", Host.until(5000, () -> a.findViewById(R.id.view_chat_msg).getVisibility() == View.VISIBLE));
		assertEquals("Зайдите в офис", ((TextView) a.findViewById(R.id.chat_msg_text)).getText().toString());
		assertEquals("Диспетчер", ((TextView) a.findViewById(R.id.chat_msg_name)).getText().toString());

		// with alerts on and the app in the background: the dispatcher's message dialog
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.btn_settings).performClick();
		a.findViewById(R.id.switch_alerts).performClick();
		// Pausing the activity models the app going to the background; with alerts switched on, a
		// dispatcher message then starts ActivityChatDialog instead of the pop-up.
		Host.activity.pause();
		StandInServer.post("chat", new JSONObject().put("group_id", 101).put("message", "Срочно перезвоните"));
		Intent[] started = new Intent[1];
		// The intent is caught in a one-element array because a lambda can only write through an
		// effectively final reference. The dialog is then built by hand from it, since Robolectric
		// records started activities without launching them.
		assertTrue("dialog", Host.until(5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		Activity d = Robolectric.buildActivity(ActivityChatDialog.class, started[0]).setup().get();
		assertEquals("Срочно перезвоните", ((TextView) d.findViewById(R.id.dialog_text)).getText().toString());
		Host.activity.resume();
	}

	@Test
	public void voiceMessagesPlayOneAtATime() throws Exception {
		String gone = "https://city.example/chat/101/gone.ogg";
		// Every data source gets an empty MediaInfo, so ShadowMediaPlayer accepts any URL without
		// a real file; only the gone URL is then set to throw IOException when it is given as a
		// data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("unreachable"));
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		ListView groups = a.findViewById(R.id.chat_groups_list), msgs = a.findViewById(R.id.chat_list);
		// Three voice messages are posted to group 101 before the chat opens; the last one is the
		// unreachable one.
		for (String f : new String[]{"1.ogg", "2.ogg", "gone.ogg"})
			StandInServer.post("chat", new JSONObject().put("group_id", 101).put("message", f).put("payload", "https://city.example/chat/101/" + f).put("payload_type", "audio"));
		assertTrue("groups", Host.until(10000, () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
		a.findViewById(R.id.btn_chat).performClick();
		// Position 2 is the group the messages went to, as the wait for gone.ogg below shows.
		shadowOf(groups).performItemClick(2);
		assertTrue("voice", Host.until(5000, () -> last(msgs).equals("gone.ogg")));
		int n = msgs.getAdapter().getCount();
		View[] rows = new View[3];
		// The rows are drawn once and kept, so the same views receive the player's later updates;
		// they are the last three adapter positions, in the order posted.
		for (int i = 0; i < 3; i++) rows[i] = msgs.getAdapter().getView(n - 3 + i, null, msgs);
		rows[0].findViewById(R.id.lay_chat_item).performClick();
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.btn_audio_pause).getVisibility());
		// a second voice message stops the first; an unreachable one gives its play button back
		rows[1].findViewById(R.id.lay_chat_item).performClick();
		// Starting row 1 puts row 0 back to its play button, so only one message plays at a time.
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.btn_audio_play).getVisibility());
		rows[2].findViewById(R.id.lay_chat_item).performClick();
		// The failing source leaves no row playing: row 1 was stopped by the new click, and row 2
		// shows play with its pause button hidden.
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.btn_audio_play).getVisibility());
		assertEquals(View.VISIBLE, rows[2].findViewById(R.id.btn_audio_play).getVisibility());
		assertEquals(View.GONE, rows[2].findViewById(R.id.btn_audio_pause).getVisibility());
	}
}
