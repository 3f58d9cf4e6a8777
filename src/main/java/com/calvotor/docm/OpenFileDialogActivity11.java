/*
 * The image picker from API 11 on: as OpenFileDialogActivity, asking the system's picker for local
 * images only.
 */
package com.calvotor.docm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OpenFileDialogActivity11 extends OpenFileDialogActivity {
	@Override
	protected Intent createPickIntent() {
		return super.createPickIntent().putExtra(Intent.EXTRA_LOCAL_ONLY, true);
	}
}
