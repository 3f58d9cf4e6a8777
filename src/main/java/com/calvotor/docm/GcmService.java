/*
 * Bridges Unity and Google Cloud Messaging. create builds an instance that holds a
 * GoogleCloudMessaging handle only if Play Services were ready at construction.
 * registerInBackground and unregisterInBackground run the network call on an AsyncTask and answer
 * through UnitySendMessage to the given object and method. The answer is empty on success, the
 * exception message on failure, or Error when a precheck fails, and the id itself is then read
 * with getRegistrationId. After close, every call answers Error.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/***
 * Get a GCM registration ID.
 * 
 */
public class GcmService {
  private GoogleCloudMessaging gcm_ = null;
  /**
   * Empty until a registration succeeds; it is written on the AsyncTask worker thread and read by
   * getRegistrationId on the caller's thread.
   */
  private String registrationId_ = "";

  // 失敗時の結果文字列
  private static final String Error = "Error";

  // 送信者
  private static final String SenderId = "YOUR_GCM_SENDER_ID";

  // 結果
  private static final int PlayServices_Available = ConnectionResult.SUCCESS;
  /**
   * Own codes beside ConnectionResult.SUCCESS; every non-success Play Services status is mapped to
   * one of these two.
   */
  private static final int PlayServices_Recoverable = -1;
  private static final int PlayServices_Unavailable = -2;

  // ダイアログ表示リクエスト番号
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * コンストラクタ
   */
  public GcmService() {
    Activity activity = UnityPlayer.currentActivity;
    // Without a current activity, or with Play Services not ready, gcm_ stays null and
    // isGCMAvailable reports false.
    if (activity != null) {

      // プレイサービスを使うことが出来るかテスト
      Context context = activity.getApplicationContext();
      if (this.isPlayServicesAvailable(activity, context) == PlayServices_Available) {

        // プレイサービスを使うインスタンスを作成
        gcm_ = GoogleCloudMessaging.getInstance(context);
      }
    }
  }

  /**
   * インスタンス作成
   */
  public static GcmService create() {
    GcmService result = null;
    // Any exception from the constructor is swallowed and null is returned, so callers must check
    // the result.
    try {
      result = new GcmService();
    }
    catch (Exception e) {
    }
    return result;
  }

  /**
   * クローズ
   */
  public void close() {
    if (gcm_ != null) {
      gcm_.close();
      // Nulling the handle makes a second close harmless and sends later register calls down the
      // Error path.
      gcm_ = null;
    }
  }

  /**
   * Google Cloud Messaging API が使えるかどうか
   * 
   * @return 使えるなら true
   */
  public boolean isGCMAvailable() {
    return gcm_ != null;
  }

  /**
   * GooglePlayServices が使えるかどうかをチェックする
   */
  public int isPlayServicesAvailable() {
    Activity activity = UnityPlayer.currentActivity;
    // No current activity counts as unavailable.
    if (activity == null) {
      return PlayServices_Unavailable;
    }
    Context context = activity.getApplicationContext();
    return isPlayServicesAvailable(activity, context);
  }

  /**
   * GooglePlayServices が使えるかどうかをチェックする
   * 
   * @param activity
   *          ActivityContext
   * @param context
   *          ApplicationContext
   */
  public int isPlayServicesAvailable(Activity activity, Context context) {

    // プレイサービスを使うことが出来るかどうかを判定
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    if (status != ConnectionResult.SUCCESS) {
      // For example, a status the user can fix by updating Play Services gives -1, while one that
      // cannot be fixed gives -2.
      if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
        return PlayServices_Recoverable;
      }
      else {
        return PlayServices_Unavailable;
      }
    }
    return PlayServices_Available;
  }

  /**
   * エラーダイアログを表示
   */
  public int showErrorDialog() {
    // Shows the Play Services error dialog only for a user-recoverable status, with request code
    // 9000 for the activity's result callback; it returns the same codes as
    // isPlayServicesAvailable.
    Activity activity = UnityPlayer.currentActivity;
    if (activity != null) {

      // プレイサービスを使うことが出来るかテスト
      Context context = activity.getApplicationContext();
      int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
      if (status == ConnectionResult.SUCCESS) {
        return PlayServices_Available;
      }
      else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {

        // ユーザーから回復可能なエラー
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity,
            PLAY_SERVICES_RESOLUTION_REQUEST);
        dialog.show();
        return PlayServices_Recoverable;
      }
    }
    return PlayServices_Unavailable;
  }

  /**
   * Registration ID を取得
   */
  public String getRegistrationId() {
    Log.i("DOCHK", "Registration:" + registrationId_);
    return registrationId_;
  }

  private static void sendMessage(final String name, final String method, final String msg) {
    // A null object name skips the reply entirely.
    if (name != null) {
      UnityPlayer.UnitySendMessage(name, method, msg);
    }
  }

  /**
   * Google Cloud Messaging API 登録
   */
  public void registerInBackground(final String name, final String method) {

    // Checks run in order: handle, current activity, Play Services. The first failure answers
    // Error without starting a task.
    if (gcm_ == null) {
      sendMessage(name, method, Error);
      return;
    }

    // Activity を取得
    Activity activity = UnityPlayer.currentActivity;
    if (activity == null) {
      sendMessage(name, method, Error);
      return;
    }
    // プレイサービスを使うことが出来るかテスト
    Context context = activity.getApplicationContext();
    if (isPlayServicesAvailable(activity, context) != PlayServices_Available) {
      sendMessage(name, method, Error);
      return;
    }

    // 登録
    // The task keeps its own handle, so a close while it runs cannot null it under the worker.
    final GoogleCloudMessaging gcm = gcm_;
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        // 結果文字列
        String msg = "";
        // Cleared before each attempt, so a failed registration leaves it empty rather than
        // holding an older id.
        registrationId_ = "";
        try {
          // 登録して、Registration Id を保存
          registrationId_ = gcm.register(SenderId);
        }
        catch (IOException e) {
          msg = e.getMessage();
          e.printStackTrace();
        }
        return msg;
      }

      // 結果を Unity に返す
      @Override
      protected void onPostExecute(String msg) {
        // Runs on the UI thread after the worker finishes, so Unity hears back only once the id is
        // stored.
        GcmService.sendMessage(name, method, msg);
      };
    }.execute(null, null, null);
  }

  /**
   * Google Cloud Messaging API 登録解除
   */
  public void unregisterInBackground(final String name, final String method) {

    if (gcm_ == null) {
      sendMessage(name, method, Error);
      return;
    }

    // Activity を取得
    Activity activity = UnityPlayer.currentActivity;
    if (activity == null) {
      sendMessage(name, method, Error);
      return;
    }
    // プレイサービスを使うことが出来るかテスト
    Context context = activity.getApplicationContext();
    if (isPlayServicesAvailable(activity, context) != PlayServices_Available) {
      sendMessage(name, method, Error);
      return;
    }

    // 登録解除
    final GoogleCloudMessaging gcm = gcm_;
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        // 結果文字列
        String msg = "";
        try {
          gcm.unregister();
          // Cleared only after a successful unregister; on failure, the old id stays readable.
          registrationId_ = "";
        }
        catch (IOException e) {
          e.printStackTrace();
          msg = e.getMessage();
        }
        return msg;
      }

      // 結果を Unity に返す
      @Override
      protected void onPostExecute(String msg) {
        GcmService.sendMessage(name, method, msg);
      };
    }.execute(null, null, null);
  }
}
