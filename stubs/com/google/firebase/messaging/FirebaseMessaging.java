// Stand-in for FirebaseMessaging of firebase-messaging (Google's servers and credentials can't be had here):
// the token fetch always fails with "no push service".
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return new Task<>(null, new IllegalStateException("No push service available"));
	}
}
