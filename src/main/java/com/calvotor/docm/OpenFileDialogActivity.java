/*
 * The image picker that openPluginImagePicker starts. It asks the system's picker for one image;
 * a picked image is decoded as ARGB_8888 into DOCMUtil's image slot (pixels as copyPixelsToBuffer
 * gives them, width, height and bytes per row) and its URI goes to Unity through
 * postImagePickResult. When nothing is picked, or the file is no image, the slot stays empty and
 * the payload is "".
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class OpenFileDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(createPickIntent(), 0);
	}

	protected Intent createPickIntent() {
		Intent n = new Intent(Intent.ACTION_GET_CONTENT);
		n.setType("image/*");
		return n;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = "";
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				if (bmp != null) {
					ByteBuffer pixels = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
					bmp.copyPixelsToBuffer(pixels);
					DOCMUtil.imageRawBytes_ = pixels.array();
					DOCMUtil.imageWidth_ = bmp.getWidth();
					DOCMUtil.imageHeight_ = bmp.getHeight();
					DOCMUtil.imageRowBytes_ = bmp.getRowBytes();
					result = data.getData().toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DOCMUtil.postImagePickResult(result);
		finish();
	}
}
