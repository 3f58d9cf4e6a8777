/*
 * Covers the activities and dialog that DOCMUtil opens for pictures and web pages. Each is started
 * from the player's recorded intent and driven through its picker result, page client or buttons.
 * Its result is then handed back so the message to Unity can be read. webViewOf digs the WebView
 * out of the activity's content: the activity's FrameLayout is the first child, and the WebView is
 * the first child of that.
 */
package com.calvotor.docm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class WebViewTest extends PlayerTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static WebView webViewOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void imagePickerFillsTheImageSlot() throws Exception {
		File png = tmp.newFile("pick.png");
		// A 3 by 2 ARGB PNG gives known sizes to check after decoding.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		DOCMUtil.openPluginImagePicker(0);
		// The player starts the API 11 picker here, whose request adds EXTRA_LOCAL_ONLY.
		OpenFileDialogActivity picker = startedByPlayer(OpenFileDialogActivity11.class);
		Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertTrue(ask.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));

		Uri picked = Uri.fromFile(png);
		// receiveResult feeds the picker's onActivityResult, which decodes the file and posts its
		// URI.
		shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("ImagePicker.handle(" + picked + ")", lastToUnity());
		assertEquals(3, DOCMUtil.getImageWidth());
		assertEquals(2, DOCMUtil.getImageHeight());
		// ARGB_8888 takes 4 bytes a pixel, so 3 pixels make a 12-byte row, and 2 rows make 24
		// bytes.
		assertEquals(12, DOCMUtil.getImageRowBytes());
		assertEquals(24, DOCMUtil.getImageRawBytes().length);
	}

	@Test
	public void imagePickerWithNothingPickedLeavesTheSlotEmpty() {
		DOCMUtil.openPluginImagePicker(0);
		OpenFileDialogActivity picker = startedByPlayer(OpenFileDialogActivity11.class);
		Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("ImagePicker.handle()", lastToUnity());
		// A cancelled pick posts an empty payload and sets no image, so the slot reads null.
		assertNull(DOCMUtil.getImageRawBytes());
	}

	@Test
	public void webViewHandsItsCookieAndCloses() {
		String url = "https://shop.example/page";
		DOCMUtil.openWebView("Shop", url);
		DOCMWebViewActivity web = startedByPlayer(DOCMWebViewActivity.class);
		WebView page = webViewOf(web);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The activity adds the interface only for a true JSINTERFACE extra, so openWebView passes
		// it and the activity itself becomes the page's DOCMWebView object.
		assertSame(web, shadowOf(page).getJavascriptInterface("DOCMWebView"));

		CookieManager.getInstance().setCookie(url, "sid=42");
		web.close();
		assertTrue(web.isFinishing());
		returnToPlayer(web);
		// The cookie set for the page's URL goes back with the result, and the player sends it
		// before onClose.
		assertEquals(Arrays.asList("Shop.handleCookie(sid=42)", "Shop.onClose()"), unity());
	}

	@Test
	public void infoWebViewReopensOnBack() {
		DOCMUtil.openInfoWebViewAsActivity("https://info.example/");
		DOCMWebViewActivity web = startedByPlayer(DOCMWebViewActivity.class);
		// The info page gets no script object. Back still ends it with RESULT_OK, which the player
		// turns into reopenWebView.
		assertNull(shadowOf(webViewOf(web)).getJavascriptInterface("DOCMWebView"));
		web.onBackPressed();
		returnToPlayer(web);
		assertEquals("Boot.reopenWebView()", lastToUnity());
	}

	@Test
	public void twitterPinComesFromTheVerifier() {
		DOCMUtil.openWebViewTwitter("https://api.twitter.example/oauth/authorize");
		DOCMWebViewTwitter twitter = startedByPlayer(DOCMWebViewTwitter.class);
		WebView page = webViewOf(twitter);
		// A URL without oauth_verifier returns false, leaving the WebView to load it.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://twitter.example/login"));
		// With the verifier the client returns true and ends the activity with that value as PIN.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://game.example/callback?oauth_token=t&oauth_verifier=5309"));
		returnToPlayer(twitter);
		assertEquals("ProfTwitterAnd.OnDialog(5309)", lastToUnity());
	}

	@Test
	public void twitterBackGivesNoPin() {
		DOCMUtil.openWebViewTwitter("https://api.twitter.example/oauth/authorize");
		DOCMWebViewTwitter twitter = startedByPlayer(DOCMWebViewTwitter.class);
		// Back sets no result, so the activity ends cancelled and the message carries an empty
		// PIN.
		twitter.onBackPressed();
		returnToPlayer(twitter);
		assertEquals("ProfTwitterAnd.OnDialog()", lastToUnity());
	}

	@Test
	public void webPageDialogReportsEachButton() {
		DOCMUtil.showDialogWebView("Notice", "https://news.example/", "News");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a FrameLayout holding the WebView as its first child.
		WebView page = (WebView) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("https://news.example/", shadowOf(page).getLastLoadedUrl());
		// A link leaves through openUri as a view intent started from the player, and the dialog
		// stays up.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/more");
		assertEquals("https://news.example/more", shadowOf(player).getNextStartedActivity().getDataString());
		assertTrue(dialog.isShowing());

		// The positive button is labelled Back and reports OnDialogReturn; the negative one
		// reports OnDialogOK.
		assertEquals("Back", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		PlayerTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("News.OnDialogReturn()", lastToUnity());
		DOCMUtil.showDialogWebView("Notice", "https://news.example/", "News");
		PlayerTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("News.OnDialogOK()", lastToUnity());
	}
}
