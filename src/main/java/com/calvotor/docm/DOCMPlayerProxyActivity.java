/*
 * The Activity that hosts the Unity player. onCreate makes it UnityPlayer.currentActivity and shows
 * a FrameLayout, where Unity's view goes, that getCurrentLayout returns to DOCMUtil's overlays.
 * Results of the child activities that DOCMUtil starts are handed to DOCMUtil.onActivityResult.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class DOCMPlayerProxyActivity extends Activity {
	private static FrameLayout currentLayout_ = null;

	// プレイヤーのレイアウト
	public static FrameLayout getCurrentLayout() {
		return currentLayout_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		currentLayout_ = new FrameLayout(this);
		setContentView(currentLayout_);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DOCMUtil.onActivityResult(this, requestCode, resultCode, data);
	}
}
