/*
 * Stand-in for Unity's UnityPlayer, the engine that hosts this plug-in; the engine itself is not
 * rebuilt. It holds the activity that the player runs in, and UnitySendMessage writes one log line
 * per message (tag "Unity": object.method(message)) so that a run shows what reached the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
