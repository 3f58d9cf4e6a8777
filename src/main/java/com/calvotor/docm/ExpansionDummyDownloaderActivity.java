/*
 * Runs as a full-screen landscape activity that fetches the expansion file over HTTP with a
 * username and password and shows progress. onCreate builds the file name from the app's version
 * code, sets up the progress views, then starts DownloadOBBTask on the URI from DOCMUtil.getpath.
 * The task streams the response body to the save path and reports each chunk to the bar and
 * labels. Its onPostExecute sets a result code, 2 on failure, and closes the activity.
 */
package com.calvotor.docm;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ExpansionDummyDownloaderActivity extends Activity {

    /**
     * Expansion file name set in onCreate; the task receives it as an argument and keeps its own
     * field of the same name.
     */
    private String filename_;

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        // ウインドウの大きさ設定 : 全画面表示 (ステータスバーも消す)
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Window wnd = getWindow();
        wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // アプリバージョンも取得
        PackageManager packMgr = getPackageManager();
        int version_code;
        // If the own package cannot be looked up, the activity ends at once with result code 2,
        // the same code a failed download gives.
        try {
            version_code = packMgr.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            setResult(2);
            finish();
            return;
        }
        // OBBファイル名の取得
        filename_ = Helpers.getExpansionAPKFileName(this, true, version_code);

        // ExpansionSize.Size is the byte count the progress bar uses as its maximum and the
        // percentage uses as its denominator.
        Log.v("OBB", filename_ + ", Size: " + ExpansionSize.Size);

        // ダウンロードの画面を作成
        initializeDownloadUI();

        // ダウンロード先 URLを取得
        String downloaderURL = DOCMUtil.getpath();
        URI uriAddress = URI.create(downloaderURL);

        // ダウンロードのタスクを動かす
        DownloadOBBTask tasker = new DownloadOBBTask(this, filename_);
        // The UI must exist before execute, since onPreExecute touches the progress views right
        // away on the main thread; the download itself runs on a worker thread.
        tasker.execute(uriAddress);
    }

    private TextView  mProgressFraction;
    private TextView  mProgressPercent;
    private ProgressBar mPB;

    /**
     * Layout and view ids are found by name through Resources, so the download layout must hold
     * views named progressBar, progressAsFraction and progressAsPercentage.
     */
    private void initializeDownloadUI() {
        int layout = Resources.getLayoutResource(this, "download");
        setContentView(layout);

        int pb = Resources.getIdResource(this, "progressBar");
        mPB = findViewById(pb);

        int pf = Resources.getIdResource(this, "progressAsFraction");
        mProgressFraction = findViewById(pf);

        int pp = Resources.getIdResource(this, "progressAsPercentage");
        mProgressPercent = findViewById(pp);
    }

    /**
     * As an inner class, its callbacks reach the activity's views, setResult and finish directly.
     * Progress values are chunk sizes in bytes, and the result is the written file or null.
     */
    class DownloadOBBTask extends AsyncTask<URI, Integer, File> {

        private static final int BUFFER_SIZE = 2048;

        private Activity activity_;
        private String filename_;
        private int totalDownloaded_;

        public DownloadOBBTask(Activity activity, String filename) {
            activity_ = activity;
            filename_ = filename;
        }

        @Override
        protected void onPreExecute() {
            // 表示の更新
            totalDownloaded_ = 0;
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    mPB.setMax((int)ExpansionSize.Size);
                    mPB.setProgress(0);
                    mProgressFraction.setText("0/" + ExpansionSize.Size);
                    mProgressPercent.setText("0%");
                }
            });
        }

        @Override
        protected File doInBackground(URI... arg) {

            // ダウンロードパス作成
            String pathName = Helpers.getSaveFilePath(activity_);
            File dirs = new File(pathName);
            // If the directory cannot be made, createNewFile below throws IOException, which ends
            // the task with null.
            dirs.mkdirs();
            String filePathAll = pathName + File.separator + filename_;

            // ダウンロード用バッファ
            byte[] buffer = new byte[BUFFER_SIZE];
            int numRead = 0;

            // ダウンロード開始
            DefaultHttpClient client = null;
            try {
                // HTTP接続を設定
                HttpHost targetHost = getHost(arg[0]);
                // Only the URI's path goes into the request line, because the target host is
                // passed separately to execute; the file name travels in a custom header.
                HttpGet get = new HttpGet(arg[0].getPath());
                get.setHeader("file", filename_);
                client = setAuthentication(createHttpClient(), targetHost);

                // HTTP経由でダウンロード
                HttpResponse httpRes = client.execute(targetHost, get);
                // Any status other than 200 returns null, a failed download, before a file is touched.
                if (httpRes.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }

                // ダウンロードしたファイルを開く
                File file = new File(filePathAll);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                // ファイルのストリーム設定
                BufferedInputStream inputStream = new BufferedInputStream(
                        httpRes.getEntity().getContent(), BUFFER_SIZE);
                BufferedOutputStream outputStream = new BufferedOutputStream(
                        new FileOutputStream(file), BUFFER_SIZE);

                // 受信データをファイルへ書き込む
                try {
                    // read gives -1 at end of stream, which ends the loop. Each chunk is written
                    // before its size is published, and cancellation is checked after every chunk.
                    while ((numRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, numRead);
                        // 読み込んだサイズを通知
                        this.publishProgress(numRead);
                        // キャンセル
                        if (isCancelled()) {
                            break;
                        }
                    }
                    outputStream.flush();
                } finally {
                    // 終了
                    outputStream.close();
                    inputStream.close();
                }
                return file;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the non-200 return; a null client, left when setup
                // threw before assignment, is skipped.
                destroyHttpClient(client);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 表示の更新
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    mPB.incrementProgressBy(values[0]);
                    totalDownloaded_ += values[0];
                    mProgressFraction.setText(totalDownloaded_ + "/" + ExpansionSize.Size);
                    // Example: after 512 of 2048 bytes, 100 * 512 / 2048 = 25 and the label reads
                    // 25%.
                    mProgressPercent.setText(Integer.toString((int)(100 * (float)totalDownloaded_ / ExpansionSize.Size)) + "%");
                }
            });
        }

        @Override
        protected void onPostExecute(File result) {
            // Null covers a failed download, such as an IOException, and maps to result code 2,
            // matching the package lookup failure in onCreate.
            if (result == null) {
                setResult(2);
            } else if (isCancelled()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

    }

    /**
     * Connect and read timeouts are 10000 ms each. A read stalled past the timeout throws an
     * IOException, which ends the task with null.
     */
    private DefaultHttpClient createHttpClient() {
        // HTTPのパラメータを設定
        HttpParams params = new BasicHttpParams();
        int BUFFER = 4096;
        HttpConnectionParams.setSocketBufferSize(params, BUFFER);
        int TIMEOUT = 10000;
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        return new DefaultHttpClient(params);
    }

    /**
     * uri.getPort() is -1 when the URI gives no port, which HttpHost treats as the scheme's
     * default port.
     */
    private HttpHost getHost(URI uri) {
        return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
    }

    /**
     * The credentials from DOCMUtil.getuser and getpass are bound to this host and port only, and
     * the client sends them when that server asks for authentication.
     */
    private DefaultHttpClient setAuthentication(DefaultHttpClient httpClient, HttpHost host) {
        String username = DOCMUtil.getuser();
        String password = DOCMUtil.getpass();
        httpClient.getCredentialsProvider().setCredentials(new AuthScope(host.getHostName(), host.getPort()),
                new UsernamePasswordCredentials(username, password));
        return httpClient;
    }

    private void destroyHttpClient(HttpClient httpClient) {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

}
