/*
 * Launch screen. It first queries updateManager; depending on the result it waits for
 * onActivityResult, shows the snackbar or goes straight into startApp. startApp runs its setup
 * once, starts copyThread and launches network sync tasks. copyThread copies the asset folder to
 * storage when needed and reports progress to the main-thread handler through message codes 1 to
 * 6. Code 6 ends every run by posting IndexCheckNavigator. The thread, handler and copy methods
 * share prefs, context, needCopy, copySuccess, fileCount and progressCount, so startApp must set
 * prefs, context and fileCount before it starts the thread.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.c.a.c.a.a.a;
import c.c.a.c.a.a.d_2;
import c.c.a.c.a.d.c_2;
import c.c.a.c.a.d.e_2;
import c.c.a.c.a.j.q;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import lib.common.io.storage.StorageUtils;

import app.common.AppConfigLoader;
import app.common.BoolResourceIds;
import app.common.ColorRes;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.IndexCheckFailureListener;
import app.common.IndexCheckNavigator;
import app.common.AldaVioDbSync;
import app.common.LayoutRes;
import app.common.LoginHintSaver;
import app.common.StringResources;
import app.request.DataSyncTask;
import app.request.NewsListSyncTask;
import app.aldavio.ui.AldaVioInfoFetchTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IndexCheck extends Activity {
    public Context context;
    /**
     * Created in onCreate and used by the snackbar action, by listener and by the status queries
     * in onCreate and onResume.
     */
    public c.c.a.c.a.a.b_2 updateManager;
    public RelativeLayout rootLayout;

    /**
     * The snackbar stays up until dismissed or until RESTART is tapped. It is shown when
     * onCreate's status query or listener sees the value 11.
     */
    public final void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(rootLayout, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateManager.a();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(ColorRes.custom_navigation_bar_color));
        snackbar.show();
    }

    @Override
    public void finish() {
        AppUtils.checkShowLog("IndexCheck", "finish");

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled, the code passed to updateManager.a in onCreate and
        // onResume. Whatever resultCode returns, startup continues through startApp.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                startApp();
            } else {
                startApp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("IndexCheck", "onCreate");

        setContentView(LayoutRes.index_check);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        rootLayout = (RelativeLayout) findViewById(IdRes.outly);

        // The manager must exist before listener registration and the status query below.
        updateManager = d_2.a(this).f.zza();
        updateManager.a(listener);
        q<a> task = updateManager.b();
        task.a(c.c.a.c.a.j.d_2.a, new IndexCheckFailureListener(this));
        // Three outcomes. When field a is 2 and the lookup with c_2.a(1) is non-null,
        // updateManager.a is called with request code 1001 and startup waits for onActivityResult.
        // When field b is 11, only the snackbar is shown. Otherwise startup proceeds at once.
        c.c.a.c.a.j.b_2<a> successListener = appUpdateInfo -> {
            if (appUpdateInfo.a == 2 && appUpdateInfo.a(c.c.a.c.a.a.c_2.a(1)) != null) {
                try {
                    updateManager.a(appUpdateInfo, 1, this, 1001);
                } catch (IntentSender.SendIntentException e) {
                    // If the call throws, the trace is printed and nothing else in this callback
                    // runs.
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.b == 11) {
                showUpdateSnackbar();
            } else {
                startApp();
            }
        };
        task.a(c.c.a.c.a.j.d_2.a, successListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.checkShowLog("IndexCheck", "onDestroy");
        handler.removeCallbacks(copyThread);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true and is consumed. Only back has an effect, finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.checkShowLog("Page", "onKeyDown");
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

            // Re-queries each time the activity resumes. When field a is 3, it repeats the
            // request-code-1001 call used in onCreate.
            if (updateManager != null) {
                q<a> task = updateManager.b();
                c.c.a.c.a.j.b_2<a> successListener = appUpdateInfo -> {
                    if (appUpdateInfo.a == 3) {
                        try {
                            updateManager.a(appUpdateInfo, 1, this, 1001);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                };
                task.a(c.c.a.c.a.j.d_2.a, successListener);
            }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        handler.removeCallbacks(copyThread);
    }

    public String firstPageId;
    /**
     * Files copied so far in this run, incremented once per message 2.
     */
    public int progressCount = 0;
    /**
     * Taken from AppUtils.assetsFileCount by readScreenMetrics, which startApp calls before the
     * thread starts.
     */
    public int fileCount;
    public AldaVioInfoFetchTask mTask;
    public ProgressBar progressbar;
    public ProgressBar circleProgressbar;
    /**
     * Only copyAsset sets it, and only to false. Once it is false, copyAssetsDir skips every
     * remaining file and COPY_FILE_STATE is written as true so the next launch copies again.
     */
    public boolean copySuccess = true;
    /**
     * Stored APP_VERSION, or 0 when none has been saved yet.
     */
    public int version = 0;
    /**
     * The "USER_SETTING" preferences, opened in startApp before copyThread starts.
     */
    public SharedPreferences prefs;

    /**
     * A value of 11 shows the snackbar. A value of 4 passes this listener itself to
     * updateManager.b.
     */
    public c_2 listener = new c_2() {
        @Override
        public void a(Object state) {
            int result = ((e_2) state).a;

            if (result == 11) {
                showUpdateSnackbar();
            } else if (result == 4) {
                if (updateManager != null) {
                    updateManager.b(listener);
                }
            }
        }
    };
    /**
     * Started once by startApp. It shows the background, optionally subscribes to the all-devices
     * FCM topic and, when external storage is mounted, decides whether to copy assets and records
     * the outcome in prefs. Every path, including an exception, ends by sending message 6.
     */
    public Thread copyThread = new Thread(new Runnable() {
        public void run()
        {
            try {
                final Message chg = new Message();
                chg.what = 1;
                handler.sendMessage(chg);

                if(AppUtils.fcmEnabled) {
                    String topic = getString(StringResources.all_devices_channel);
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    FirebaseInstanceId.getInstance().getId();
                }

                // Waits one second before the storage work begins.
                SystemClock.sleep(1000);
                if (AppUtils.isExternalStorageMounted() == true) {
                    AppUtils.checkShowLog("copyFileOrDir","start");

                    AppUtils.checkShowLog("fileCount", "" + fileCount);

                    String path = StorageUtils.getAppFolderPath(IndexCheck.this);
                    File folder = new File(path);

                    final Message folderChg = new Message();
                    folderChg.what = 4;
                    handler.sendMessage(folderChg);

                    // 先確認 parent folder 是否存在 (是否啟動過 APP ), 若已存在, 再確認是否須要重作檔案複製
                    if (!folder.isDirectory()) {
                        needCopy = true;
                    }
                    // With no stored version, oldVersion is 0, so any versionCode above 0 forces a
                    // copy. For example, stored 12 and installed 13 forces a copy and stores 13.
                    // If the lookup fails, newVersion stays 0 and this check forces nothing.
                    int oldVersion = version;
                    int newVersion = 0;
                    try {
                        newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (oldVersion < newVersion) {
                        needCopy = true;

                        SharedPreferences.Editor editor = prefs.edit();
                        int currentVersion = 0;
                        try {
                            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // commit writes synchronously, on this background thread.
                        editor.putInt("APP_VERSION", currentVersion).commit();
                    }
                    // When the delete_folder resource reads "true", the folder is wiped and assets
                    // are recopied on every launch.
                    if (getString(StringResources.delete_folder).equals("true")) {
                        if (folder.isDirectory()) {
                            boolean result = StorageUtils.deleteDirectory(folder);
                            AppUtils.checkShowLog("deleteDirectory result", "" + result);
                        }
                        needCopy = true;
                    }
                    if (needCopy) { // 執行複製 assets 為灌資料模式
                        // Message 3 is queued before any message 2, so the handler has assigned
                        // progressbar before it is advanced.
                        final Message copyChg = new Message();
                        copyChg.what = 3;
                        handler.sendMessage(copyChg);
                        copyAssetsDir(AppUtils.assetsFolder);
                        // The guide flag is raised only on launches that copied assets.
                        if (context.getResources().getBoolean(BoolResourceIds.should_display_guide) == true) {
                            AppUtils.showGuide = true;
                        }

                    }

                    if (copySuccess == true) { // 剛剛檔案複製成功
                        // False means the copy completed and need not repeat. True requests
                        // another copy on the next launch.
                        prefs.edit().putBoolean(COPY_FILE_STATE, false).commit();
                    } else {
                        prefs.edit().putBoolean(COPY_FILE_STATE, true).commit();
                    }

                    AppUtils.checkShowLog("copyFileOrDir", "end");

                    // Writes a one-byte ".Nomedia" file into the app folder on every run where
                    // storage is mounted, whether or not a copy happened.
                    String nMedia = path + "/" + ".Nomedia";
                    FileOutputStream fos;
                    fos = new FileOutputStream(nMedia);
                    byte[] bytes = " ".getBytes();
                    fos.write(bytes, 0, 1);
                    fos.flush();
                    fos.close();
                }

                final Message lastChg = new Message();
                lastChg.what = 6;
                handler.sendMessage(lastChg);
            } catch (Exception ex) {
                ex.printStackTrace();
                final Message errChg = new Message();
                errChg.what = 6;
                handler.sendMessage(errChg);
            }
        }
    });

    /**
     * Built on the main thread by the no-argument constructor, so messages from copyThread run on
     * the UI thread in the order they were sent.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ImageView bgImageView = (ImageView)findViewById(IdRes.bg);
                    bgImageView.setImageDrawable(AppUtils.loadDrawable(context, "images/bg01.png"));
                    break;
                case 2:
                    // The percentage comes from the running count. With fileCount 40, the 10th
                    // file gives 100*10/40 = 25. Integer division floors, so 1 of 3 gives 33.
                    progressCount += 1;
                    int average = 100 / fileCount;
                    int count = (100 * progressCount) / fileCount;
                    progressbar.setProgress(count);

                    AppUtils.checkShowLog("myProgress", progressCount + "," + count);
                    break;
                case 3:
                    progressbar = (ProgressBar) findViewById(IdRes.progress_bar);
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(progressCount);
                    break;
                case 4:
                    // The circle spinner is hidden once the thread reaches the folder step, which
                    // happens only when storage is mounted.
                    circleProgressbar = (ProgressBar) findViewById(IdRes.progress_circle_bar);
                    circleProgressbar.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    AppUtils.checkShowLog("555555555","!false");
                    prefs.edit().putBoolean(COPY_FILE_STATE, true).commit(); // true 表示下次應該再重試一次
                    // Sent at most once per run, because copyAssetsDir stops calling copyAsset
                    // after the first failure.
                    AppUtils.showMessage(context, getString(StringResources.sdcard_no_space));
                    break;
                case 6:
                    // Metrics are re-read and fileCount refreshed. IndexCheckNavigator is then
                    // posted 500 ms later on a new main-thread Handler.
                    readScreenMetrics();
                    new Handler().postDelayed(new IndexCheckNavigator(IndexCheck.this), 500);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private static final String COPY_FILE_STATE = "COPY_FILE_STATE";
    public boolean needCopy;

    /**
     * Copies one asset in 1 KB chunks to StorageUtils.getRootPath(this) + item, joining the two
     * strings directly. Success posts message 2 to advance the bar. Any exception sets copySuccess
     * to false and posts message 5.
     */
    public final void copyAsset(String item)
    {
        AssetManager assetManager = getAssets();
        int count;
        byte[] buffer;

        try {

            InputStream in = assetManager.open(item);

            String outDir = StorageUtils.getRootPath(this);
            String outFile = outDir + item;
            OutputStream out = new FileOutputStream(outFile);

            buffer = new byte[1024];
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.flush();
            out.close();

            Message chg = new Message();
            chg.what = 2;
            handler.sendMessage(chg);
        } catch (Exception e) {
            copySuccess = false;
            final Message chg = new Message();
            chg.what = 5;
            handler.sendMessage(chg);
            AppUtils.checkShowLog("IndexCheck copyFile", "Exception:" + e.getMessage());
        }

    }

    /**
     * Stores the screen size in AppUtils, re-runs initConfig and refreshes fileCount. The copy's
     * percentage math divides by the count loaded here.
     */
    public final void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppUtils.screenHeight = metrics.heightPixels;
        AppUtils.screenWidth = metrics.widthPixels;

        AppUtils.initConfig(this);

        fileCount = AppUtils.assetsFileCount;
    }

    /**
     * Walks an asset path depth-first. Files are copied through copyAsset, and directories are
     * created under the root path and then filled.
     */
    public final void copyAssetsDir(String item)
    {

        AssetManager assetManager = getAssets();
        String assets[];
        try {
            assets = assetManager.list(item);
            if (assets.length == 0) { // no more directory, is file
                AppUtils.checkShowLog("path", item);
                String filePath = StorageUtils.getRootPath(this) + item;
                File cFile = new File(filePath);

                // Skipped entirely after an earlier failure. Otherwise any existing file is
                // deleted before it is copied again.
                if (copySuccess != false) {
                    if (cFile.isFile()) {
                        cFile.delete(); // will be re-copied
                    }
                    copyAsset(item);
                }
            } else { // not leaf
                String filePath = StorageUtils.getRootPath(this) + item;
                File cFile = new File(filePath);
                // mkdir creates only one level. Parents already exist because each directory is
                // created here before the recursion descends into it.
                if (!cFile.exists()) {
                    cFile.mkdir();
                }
                for (int i = 0; i < assets.length; ++i) {
                    if (copySuccess != false) {
                        copyAssetsDir(item + "/" + assets[i]);
                    }
                }
                try {
                    // Each directory gets a one-byte ".nomedia" file after its children are
                    // copied. A failure to write it is ignored.
                    String nMedia = filePath + "/" + ".nomedia";
                    byte[] buffer = " ".getBytes();
                    FileOutputStream fos = new FileOutputStream(nMedia);
                    fos.write(buffer, 0, 1);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    String m = e.getLocalizedMessage();
                }

                try {
                    // Creates "test.txt" in the app's internal files directory if it is absent. An
                    // I/O error is shown to the user.
                    java.io.File testFile = getFileStreamPath("test.txt");
                    if (!testFile.exists()) {
                        testFile.createNewFile();
                    }
                } catch (IOException e) {
                    AppUtils.showMessage(this, e.getMessage());
                    AppUtils.checkShowLog("tag", "I/O Exception:" + e);
                }
            }
        } catch (IOException e) {
            AppUtils.showMessage(this, e.getMessage());
            AppUtils.checkShowLog("tag", "I/O Exception:" + e);
        }
    }

    public void startApp()
    {
        if (copyThread.getState() != Thread.State.NEW) {
            return;
        }

        prefs = getSharedPreferences("USER_SETTING", MODE_PRIVATE);
        // A default of true makes the very first launch copy assets.
        needCopy = prefs.getBoolean(COPY_FILE_STATE, true);
        AppUtils.checkShowLog("IndexCheck", "recordCopyFileState:" + needCopy);

        needCopy = prefs.getBoolean(COPY_FILE_STATE, true);
        String appVersionName = null;
        try {
            appVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            AppUtils.versionName = appVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (getApplicationContext().getString(StringResources.assets_folder).equalsIgnoreCase("gip_sef")) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Places the bars at a fixed fraction of the screen height. For example, 1920 px gives
            // round(1920 / 2.77) = 693.
            int percentage = (int)Math.round((metrics.heightPixels / 2.77));

            RelativeLayout.LayoutParams params;
            // When copying, the linear bar takes that margin and the spinner is hidden. Otherwise
            // the spinner sits 20 px higher, at 673 in the example, and the text is moved below
            // it.
            if (needCopy) {
                ProgressBar progressBar = (ProgressBar)findViewById(IdRes.progress_bar);
                params = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
                params.setMargins(0, percentage, 0, 0);
                progressBar.setLayoutParams(params);

                progressBar = (ProgressBar)findViewById(IdRes.progress_circle_bar);
                progressBar.setVisibility(View.INVISIBLE);
            }
            else {
                ProgressBar progressBar = (ProgressBar)findViewById(IdRes.progress_circle_bar);
                params = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
                params.setMargins(0, percentage - 20, 0, 0);
                progressBar.setLayoutParams(params);

                TextView textView = (TextView) findViewById(IdRes.progress_bar_text);
                params = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, IdRes.progress_circle_bar);
                textView.setLayoutParams(params);
            }
        }
        version = prefs.getInt("APP_VERSION", 0);
        AppUtils.checkShowLog("IndexCheck", "version:" + version);

        // Must be set before copyThread starts, because the thread and the handler both read
        // context.
        context = this;

        // Loads fileCount before the thread can send progress messages that divide by it.
        readScreenMetrics();

        AppUtils.checkShowLog("ConstantClass.SCREEN_HEIGHT", "" + AppUtils.screenHeight);
        AppUtils.checkShowLog("ConstantClass.SCREEN_WIDTH", "" + AppUtils.screenWidth);

        // A Thread can be started only once, so a second call to startApp returns early above.
        copyThread.start();

        boolean networkExist = AppUtils.isNetworkAvailable(this);


        boolean isOpenLBS = getResources().getString(StringResources.isOpenLBS).equalsIgnoreCase("true");
            // The info fetch runs only with a network connection and when the isOpenLBS resource
            // reads "true". AldaVioDbSync receives its result as a listener.
            if (networkExist && isOpenLBS){
                mTask = new AldaVioInfoFetchTask(this);
                AldaVioDbSync metricsCallback = new AldaVioDbSync(this);
                mTask.listeners.add(metricsCallback);

                mTask.execute();
            }

        // Set by GipApplication.onCreate, which runs before any activity is created.
        GipApplication app = GipApplication.instance;

        // Fetches the login hint messages, which LoginHintSaver stores. Like the task below, it
        // runs on THREAD_POOL_EXECUTOR so the two tasks run in parallel rather than one after
        // another.
        NewsListSyncTask messageTask2 = new NewsListSyncTask(app, "MessageModel:GetMessageByKeyWord&parameter=key:webpac.AppLogin");
        messageTask2.addListener(new LoginHintSaver(app, messageTask2));
        messageTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        DataSyncTask messageTask = new DataSyncTask(app, null,
                "MessageModel:GetMessage&parameter=key:webpac.personal.pickOtherLib.charge");
        // AppConfigLoader receives the result of the charge message request.
        messageTask.addListener(new AppConfigLoader(app, messageTask));
        messageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

}
