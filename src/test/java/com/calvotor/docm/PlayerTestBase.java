package com.calvotor.docm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the player activity as the launcher does, and reads what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	protected DOCMPlayerActivity player;

	@Before
	public void startPlayer() {
		player = Robolectric.buildActivity(DOCMPlayerActivity.class).setup().get();
	}

	/** Each UnitySendMessage so far, as object.method(message). */
	protected static List<String> unity() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}
		return sent;
	}

	protected static String lastToUnity() {
		List<String> sent = unity();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** Runs the main looper until work on other threads has brought the condition about. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the activity that the player last started for result, as Android would. */
	protected <T extends Activity> T startedByPlayer(Class<T> type) {
		Intent started = shadowOf(player).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands a finished child activity's result back to the player. */
	protected void returnToPlayer(Activity child) {
		shadowOf(player).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
