/*
 * Supplies the expansion downloader base class with its public key, salt and alarm receiver class.
 * The key comes from getPublicKeyStatic, which the instance method just forwards to, so other code
 * can read the same key without a service instance.
 */
package com.calvotor.docm;

import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.unity3d.player.UnityPlayer;

public class ExpansionDownloaderService extends DownloaderService {

  // 設定されていれば DOCMUtil.get で復元した鍵を使う
  public static byte[]  Bytes = null;
  
  private static String Base64PublicKey
      = "YOUR_BASE64_PUBLIC_KEY_TW";

  private static byte[] SALT = new byte[] {
      0, 0, 0, 0, 0, 0, 0, 0, 
      0, 0, 0, 0, 0, 0, 0, 0, 
      0, 0, 0, 0
  };

  @Override
  public String getPublicKey() {
    return getPublicKeyStatic();
  }
  @Override
  public byte[] getSALT() {
    return SALT;
  }
  @Override
  public String getAlarmReceiverClassName() {
    return ExpansionAlarmReceiver.class.getName();
  }

  public static String getPublicKeyStatic() {
    String key;
    // With Bytes unset, the app's package name picks one of three key constants, compared ignoring
    // case, and any unknown package gets the last one. This path needs UnityPlayer.currentActivity
    // to be set.
    if (Bytes == null) {
      String packageName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
      Log.i("DOCHK", packageName);
      if (packageName.equalsIgnoreCase("com.nxtomo.doctw")) {
        key = Base64PublicKey;
      }
      else if (packageName.equalsIgnoreCase("com.nxtomo.docsea")) {
        key = "YOUR_BASE64_PUBLIC_KEY_SEA";
      }
      else {
        key = "YOUR_BASE64_PUBLIC_KEY_DEFAULT";
      }
    }
    else {
      key = new String(DOCMUtil.get(Bytes));
    }
    return key;
  }
}
