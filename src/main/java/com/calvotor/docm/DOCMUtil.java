/*
 * Static bridge that Unity-side code calls for Android features: a native library, device
 * information, on-screen overlays (indicator, status bar, dialogs, WebViews), the clipboard, mail,
 * and launching child activities. Most methods act on UnityPlayer.currentActivity and post view or
 * window changes through runOnUiThread, so that work runs on the UI thread whatever thread the
 * caller uses. Results go back to Unity in two ways: UnitySendMessage with a game object name, a
 * method name and a string, or static image fields that Unity reads once through getters that
 * clear them. Child activities are started with request codes 0, 1, 2 and 5. The static
 * onActivityResult takes the host activity as a parameter and handles codes 0, 2, 3 and 5.
 */
package com.calvotor.docm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.Helpers;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;

public class DOCMUtil
{
	// C++ native API
	public native static String getuser();
	public native static String getpath();
	public native static String getpass();
	public native static byte[] get(byte[] seed);

	static {
		// Runs once when the class is initialized. If the library cannot be loaded,
		// UnsatisfiedLinkError fails class initialization, so no method of this class can be used.
		System.loadLibrary("docm");
	}


	// Unity関連定数
	static public final String NativeMsgReceiverName = "NativeMsgReceiver";
	/**
	 * Dialog buttons call this object and method. The payload is "0" for the first button and "1"
	 * for the second.
	 */
	static public final String NativeMsgReceiverMethod = "OnClick";
	/**
	 * Used as the target object name when request code 2 returns.
	 */
	static private final String BootSceneName = "Boot";

	/**
	 * Reads versionCode from this app's own package info. Any failure, such as
	 * NameNotFoundException, returns the caller's default instead.
	 */
	public static int getAppVersion(Context context,int defaultVersionCode) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			return pi.versionCode;
		} catch (Exception e) {
			return defaultVersionCode;
		}
	}
	
	/**
	 * Returns null when there is no current activity, when that activity is not a
	 * DOCMPlayerActivity (the ClassCastException is swallowed), or when getBilling throws.
	 */
	public static Billing getBilling() {
		Billing b = null;
		if( UnityPlayer.currentActivity != null ) {
			try {
				final DOCMPlayerActivity activity = (DOCMPlayerActivity) UnityPlayer.currentActivity;
				b = activity.getBilling();
			}
			catch(Exception e) {
			}
		}
		return b;
	}

	// MACアドレスを取得
	static public String getMacAdress(Activity a) {
		// Starts as an empty string, so any failure along the chain (no wifi service, null
		// connection info, null address) returns "" rather than null.
		String str = "";
		try {
			WifiManager wifi = (WifiManager)a.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			str = info.getMacAddress().replaceAll(":", "");
		}
		catch(Exception e) {}
		return str;
	}
	static public String getMacAdress() {
		return getMacAdress(UnityPlayer.currentActivity);
	}

	
	// GC実行
	static public void gc() {
		// Only asks the VM to collect; System.gc does not guarantee that a collection happens.
		System.gc();
	}
	
	// Vibration関連
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean isSupportVibrationImpl11(Vibrator v) {
		// Kept in its own @TargetApi method so hasVibrator, which exists from API 11, is only
		// reached on such devices.
		return v.hasVibrator();
	}
	static public boolean isSupportVibration() {
		boolean ret = false;
		final Activity u = UnityPlayer.currentActivity;
		final Vibrator v = (Vibrator)u.getSystemService(Context.VIBRATOR_SERVICE);
		// Below API 11, hasVibrator cannot be queried, so getting a non-null service counts as
		// support.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			if( v != null ) {
				ret = isSupportVibrationImpl11(v);
			}
		}
		else {
			if( v != null ) {
				ret = true;
			}
		}
		return ret;
	}

	// UnityのクライアントDPI取得
	static public float getDensity() {
		final Activity u = UnityPlayer.currentActivity;
		DisplayMetrics metrics = new DisplayMetrics();
		// density is the logical scale factor relative to 160 dpi, for example 2.0 on a 320 dpi
		// screen.
		u.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	// Indicator表示制御
	static public void showIndicator() {
		// 既に表示している場合は無視する
		final FrameLayout ll = DOCMPlayerProxyActivity.getCurrentLayout();
		// The same fixed id is used by showIndicator and stopIndicator, so both find the one
		// ProgressBar. The lookup runs on the caller's thread, before the add is posted.
		View v = ll.findViewById(1879441429);
		if( v == null ) {
			final Activity u = UnityPlayer.currentActivity;
			u.runOnUiThread(new Runnable() {
				public void run() {
					ProgressBar pb = new ProgressBar(u.getApplicationContext());
					pb.setId(1879441429);
					pb.setIndeterminate(true);
					// Added centered at wrap size. Indeterminate, so it spins without needing
					// progress values.
					ll.addView(pb, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER));
				}
			});
		}
	}

	// Indicator非表示制御
	static public void stopIndicator() {
		// 非表示実行
		final FrameLayout ll = DOCMPlayerProxyActivity.getCurrentLayout();
		// Only a bar already attached is found. A showIndicator whose UI-thread post has not yet
		// run is not cancelled by this call.
		final View v = ll.findViewById(1879441429);
		if( v != null ) {
			final Activity u = UnityPlayer.currentActivity;
			u.runOnUiThread(new Runnable() {
				public void run() {
					ll.removeView(v);
				}
			});
		}
	}

	// ステータスバー表示制御
	static public void showStatusBar() {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				Window win = a.getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				// Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
				// setAttributes is what applies the change.
				winParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				win.setAttributes(winParams);
			}
		});
	}
	static public void hideStatusBar() {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				Window win = a.getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				// Sets the fullscreen bit, which hides the status bar, and keeps the other flags.
				winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				win.setAttributes(winParams);
			}
			
		});
	}

	
	// クリップボードに文字列を設定
	static public void pasteString(final String str) {
		// The API level chooses the implementation: android.content.ClipboardManager with ClipData
		// from API 11, and the older android.text.ClipboardManager.setText before that.
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			pasteStringImpl11(str);
		}
		else {
			pasteStringImpl1(str);
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static private void pasteStringImpl11(final String str) {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData.Item item = new ClipData.Item(str);
				String[] mimeType = new String[1];
				mimeType[0] = "text/plain";
				// Builds a clip labelled "data" with one plain-text item. It replaces whatever
				// primary clip was there.
				ClipData cd = new ClipData("data", mimeType, item);
				clipboard.setPrimaryClip(cd);
			}
		});
	}
	static private void pasteStringImpl1(final String str) {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(str);
			}
		});
	}

	// メールを送付
	static public void openMail(String address, String subject, String text) {
		// startActivity is not guarded, so it throws ActivityNotFoundException when no app handles
		// this send intent.
		final Intent n = new Intent(Intent.ACTION_SEND);
		n.setType("plain/text");
		n.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		n.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		n.putExtra(android.content.Intent.EXTRA_TEXT, text);
		Activity a = UnityPlayer.currentActivity;
		a.startActivity(n);
	}

	
	// プラグインのImagePicker表示
	static public void openPluginImagePicker(int type) {
		final Activity a = UnityPlayer.currentActivity;
		final Intent n;
		
		// The API level chooses the picker activity class. Request code 1 is not handled by
		// onActivityResult below; picked results reach Unity through postImagePickResult.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			n = new Intent(a, OpenFileDialogActivity11.class);
		}
		else {
			n = new Intent(a, OpenFileDialogActivity.class);
		}
		n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		a.startActivityForResult(n, 1);
	}

	
	// WebView表示
	static public void openWebView(String name, String url) {
			final Activity a = UnityPlayer.currentActivity;
			final Intent n = new Intent(a,  DOCMWebViewActivity.class);
			n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 0. When it returns, onActivityResult reads NAME and COOKIE from the
			// result extras to decide which Unity object gets handleCookie and onClose.
			n.putExtra("NAME", name);
			n.putExtra("URL", url);
			n.putExtra("JSINTERFACE", true);
			a.startActivityForResult(n, 0);
	}
	/**
	 * Request code 2, with the JS interface flag off. When it returns, whatever the result, Boot
	 * receives reopenWebView.
	 */
	static public void openInfoWebViewAsActivity(String url) {
			final Activity a = UnityPlayer.currentActivity;
			final Intent n = new Intent(a,  DOCMWebViewActivity.class);
			n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			n.putExtra("URL", url);
			n.putExtra("JSINTERFACE", false);
			a.startActivityForResult(n, 2);
	}
	
	// WebView表示
	static public void openWebViewTwitter(String url) {
			final Activity a = UnityPlayer.currentActivity;
			final Intent n = new Intent(a,  DOCMWebViewTwitter.class);
			n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			n.putExtra("URL", url);
			// Request code 5. When it returns, the PIN result extra is forwarded to
			// ProfTwitterAnd.OnDialog.
			a.startActivityForResult(n, 5);
	}
	
	// Bitmapバイナリコピー用エリア
	static public byte[] imageRawBytes_ = null;
	/**
	 * The four image fields form one shared slot. Code outside this class fills them, and Unity
	 * takes them out through the getters below.
	 */
	static public int imageWidth_ = 0;
	static public int imageHeight_ = 0;
	static public int imageRowBytes_ = 0;

	// Bitmapバイナリコピー
	static public byte[] getImageRawBytes() {
		// Each getter returns the value and resets it, so a read consumes it. For example, if
		// width is 640, the first getImageWidth returns 640 and the next returns 0.
		byte[] ret = imageRawBytes_;
		imageRawBytes_ = null;
		return ret;
	}
	static public int getImageWidth() {
		int ret = imageWidth_;
		imageWidth_ = 0;
		return ret;
	}
	static public int getImageHeight() {
		int ret = imageHeight_;
		imageHeight_ = 0;
		return ret;
	}
	static public int getImageRowBytes() {
		int ret = imageRowBytes_;
		imageRowBytes_ = 0;
		return ret;
	}

	// ステート変数
	static public final int AppState_None = 0;
	static public final int AppState_Proxy = 1;
	static public final int AppState_Main = 2;
	/**
	 * Mutable app state shared through this class. It starts at AppState_None and holds one of the
	 * three constants 0 to 2.
	 */
	static public int AppState_ = AppState_None;
	
	
	// ActivityのOnActivityResultのハンドリング
	static public void onActivityResult(final Activity a, final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 0: // WebView
			// This default name is used when the result is not OK, when data is null or when there
			// are no extras.
			String objectName = "WebView";
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Cookie取得
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					objectName = bundle.getString("NAME");
					String cookie = bundle.getString("COOKIE");
					if (cookie != null) {
						UnityPlayer.UnitySendMessage(objectName, "handleCookie", cookie);
					}
				}
			}
			// onClose is always sent for code 0. When a cookie was present, it comes after
			// handleCookie.
			UnityPlayer.UnitySendMessage(objectName, "onClose", "");
			break;
		case 2: // InfoWebViewAsActivity
			UnityPlayer.UnitySendMessage(BootSceneName, "reopenWebView", "");
			break;
		case 3: // BootLoader
			// Code 3: cancelling finishes the host activity. Any other result reports "OK" for
			// RESULT_OK and "NG" for everything else, such as a custom result code.
			if (resultCode == Activity.RESULT_CANCELED) {
				a.finish();
			} else {
				UnityPlayer.UnitySendMessage("BootLoad", "OnFinish", (resultCode == Activity.RESULT_OK) ? "OK" : "NG");
			}
			break;
		case 5: // WebView(twitter)
			// Starts empty, so Unity always receives OnDialog, with "" when the result was
			// cancelled or carried no PIN.
			String twitterpin = "";
			if (resultCode == Activity.RESULT_OK && data != null) {
				// PIN取得
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String key = "PIN";
					if (bundle.containsKey(key)) {
						twitterpin = bundle.getString(key);
					}
				}
			}
			UnityPlayer.UnitySendMessage("ProfTwitterAnd", "OnDialog", twitterpin);
			break;
		}
	}


	// Unity側へのコールバック
	static public void postImagePickResult(String e) {
		// Forwards the string unchanged to ImagePicker.handle.
		UnityPlayer.UnitySendMessage("ImagePicker", "handle", e);
	}

	
	// 外部obbファイルを削除(FilenameFilterの実装用)
	static class OBBFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Case-sensitive suffix match: "main.obb" is accepted and "MAIN.OBB" is not.
			return name.endsWith(".obb");
		}
	}
	
	// 外部ストレージからobbファイルを消す
	static public void clearOBBFiles(Context context) {
		final String saveFilePath = Helpers.getSaveFilePath(context);
		File file = new File(saveFilePath);
		// Three cases. A missing path does nothing. A plain file at the path is itself deleted.
		// For a directory, only its top-level .obb entries are deleted, with no recursion.
		if (!file.exists()) {
		} else if (!file.isDirectory()) {
			file.delete();
		} else {
			FilenameFilter filter = new OBBFilenameFilter();
			File[] files = file.listFiles(filter);
			// listFiles returns null on an I/O error, and null is treated like an empty directory.
			if ((files == null) || (files.length == 0)) {
			} else {
				for (int cnt = 0; cnt < files.length; cnt++) {
					files[cnt].delete();
				}
			}
		}
	}

	// ダイアログ表示
	static public void showDialog(final String title, final String message, final String button0, final String button1) {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so back or an outside tap cannot dismiss it. Each button is
				// added only when its label is non-null and non-empty.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false);
				if( button0 != null && button0.length() > 0 ) {
					alertDialogBuilder.setNegativeButton(button0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The first label goes on the negative button and sends "0". The
							// second goes on the positive button and sends "1".
							UnityPlayer.UnitySendMessage(NativeMsgReceiverName, NativeMsgReceiverMethod, "0");
						}
					});
				}
				if( button1 != null && button1.length() > 0 ) {
					alertDialogBuilder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(NativeMsgReceiverName, NativeMsgReceiverMethod, "1");
						}
					});
				}
				alertDialogBuilder.show();
			}
		});
	}
	// ダイアログ表示(ストアを開く)
	static public void showDialogAndOpenAppStore(final String title, final String message, final String button0, final String button1) {
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false);
				if( button0 != null && button0.length() > 0 ) {
					alertDialogBuilder.setNegativeButton(button0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(NativeMsgReceiverName, NativeMsgReceiverMethod, "0");
							// Unity is notified with "0" first, then the store page opens through
							// DOCMWebView.openUri. The positive button only notifies.
							DOCMWebView.openUri(UnityPlayer.currentActivity, "market://details?id=com.calvotor.DerbyOC");
						}
					});
				}
				if( button1 != null && button1.length() > 0 ) {
					alertDialogBuilder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(NativeMsgReceiverName, NativeMsgReceiverMethod, "1");
						}
					});
				}
				alertDialogBuilder.show();
			}
		});
	}

	
	// WebViewのセット
	static public WebView addWebView(Context context, FrameLayout ll) {
		// The WebView fills the layout. A centered progress bar is layered above it and stays GONE
		// until a page load reports progress.
		WebView wv = DOCMWebView.createWebView(context, WebSettings.LOAD_NO_CACHE);
		ll.addView(wv, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		ProgressBar bar = DOCMWebView.createProgress(context);
		// Kept in a final local so the chrome client below can find the same bar by id.
		final int idPB = -2147090411;
		bar.setId(idPB);
		bar.setVisibility(View.GONE);
		ll.addView(bar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Finds the bar through the WebView's parent rather than through ll. This only
				// works while the WebView sits directly in a FrameLayout that also holds the bar.
				FrameLayout wl = (FrameLayout) view.getParent();
				ProgressBar pb = wl.findViewById(idPB);
				if (pb != null) {
					// Progress 100 hides the bar. A value such as 40 shows it and sets it to 40.
					if (progress >= 100) {
						pb.setVisibility(View.GONE);
					} else {
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(progress);
					}
				}
			}
		});

		return wv;
	}
	
	// WebViewダイアログ表示
	static public void showDialogWebView(final String title, final String url, final String objectName) {
		// A null title or URL returns quietly, and Unity receives no callback.
		if( title == null || url == null ) {
			return;
		}
		
		final Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				final Activity a = UnityPlayer.currentActivity;
				DisplayMetrics metrics = a.getResources().getDisplayMetrics();
				// The minimum size is 70% of the screen in each direction, so a 1080x1920 screen
				// gives 756x1344.
				final int w = (int)(metrics.widthPixels * 0.7f);
				final int h = (int)(metrics.heightPixels * 0.7f);
				final Context context = a.getApplicationContext();
				final FrameLayout ll = new FrameLayout(context);
				ll.setMinimumWidth(w);
				ll.setMinimumHeight(h);

				// メインWebView生成
				final WebView webView = DOCMUtil.addWebView(context, ll);

				// ローカル化文字
				final int okText = Resources.getStringResource(a, "button_ok");
				final int returnText = Resources.getStringResource(a, "album_return");

				// ダイアログ生成
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a)
						.setTitle(title)
						.setView(ll)
						.setCancelable(false)
						.setPositiveButton(returnText,
								new DialogInterface.OnClickListener() {
									// The positive slot shows album_return and sends
									// OnDialogReturn; the negative slot shows button_ok and sends
									// OnDialogOK.
									public void onClick(DialogInterface dialog, int which) {
										if (webView != null) {
											ll.removeView(webView);
											// The WebView is removed from the layout before
											// cleanWebView runs on it, in both buttons.
											DOCMWebView.cleanWebView(webView);
										}
										UnityPlayer.UnitySendMessage(objectName, "OnDialogReturn", "");
									}
								})
						.setNegativeButton(okText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (webView != null) {
											ll.removeView(webView);
											DOCMWebView.cleanWebView(webView);
										}
										UnityPlayer.UnitySendMessage(objectName, "OnDialogOK", "");
									}
								});
				// create is used instead of show so the dialog object exists and can be passed to
				// DOCMDialogWebViewClient before the URL loads and the dialog is shown.
				final AlertDialog dialog = alertDialogBuilder.create();

				// WebViewClient設定
				webView.setWebViewClient(new DOCMDialogWebViewClient(dialog));

				// WebView表示実行
				webView.loadUrl(url);

				// ダイアログ表示実行
				dialog.show();
			}
		});
	}

}
