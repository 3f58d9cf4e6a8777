/*
 * Stand-in for Google Cloud Messaging (Play services is not served here, and Google's server is
 * not rebuilt): register issues a new registration id for this app and sender where Google's
 * server would, and getMessageType reads the message_type extra of a received message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context_;

	private GoogleCloudMessaging(Context context) {
		context_ = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		return context_.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
	}

	public void unregister() throws IOException {
	}

	public void close() {
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
