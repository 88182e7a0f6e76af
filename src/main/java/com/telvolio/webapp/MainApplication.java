/*
 * Sets up process-wide services when the app starts. onCreate first loads the XML config from
 * assets into the AppConfig singleton, and every later step reads its flags. It then optionally
 * starts ShareInstall, StatServiceMt and OCR, opens the IP database into the static ipDao, and
 * starts CrashReport. It then builds the Retrofit ServerApi kept in a static field, optionally
 * starts the X5 core via QbSdk and AliBCComponent, and fixes GlobalState.cacheDirPath. Other
 * classes reach these results through getServerAPI, ipDao and GlobalState, which hold nothing
 * until onCreate has reached the matching step.
 */
package com.telvolio.webapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.api.ServerApi;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.component.alibc.AliBCComponent;
import com.telvolio.webapp.component.mt.StatServiceMt;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.IpDaoMaster;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.utils.ConfigDecoder;
import com.telvolio.webapp.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MainApplication extends Application {

    /**
     * Assigned once, near the end of onCreate after the OkHttp and Retrofit setup; getServerAPI
     * returns null before that point.
     */
    private static ServerApi serverApi;
    /**
     * Public and static so any class can query the IP database; set by initIpDatabase and null
     * until onCreate has called it.
     */
    public static IpModelDao ipDao;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by everything onCreate touches.
        MultiDex.install(this);
    }

    /**
     * Reads the whole config asset, decodes it unless plainConfig is true, parses it with XStream
     * and swaps the result in as the AppConfig singleton. Each of the three stages catches its own
     * failure and shows a toast. When parsing fails, the AppConfig held before the call stays in
     * place. plainConfig picks _app_config.xml; otherwise app_config.xml is read and passed
     * through ConfigDecoder.
     */
    private void loadAppConfig(boolean plainConfig) {
        StringBuffer configXML = null;
        InputStream inputStream = null;
        //加载配置文件
        try {
            String configPath = plainConfig ? "_app_config.xml" : "app_config.xml";
            inputStream = getAssets().open(configPath);
            configXML = new StringBuffer();
            byte[] buf = new byte[1024];
            int count = -1;
            // Appends each chunk of up to 1024 bytes until read returns -1 at end of stream.
            while ((count = inputStream.read(buf)) != -1) {
                configXML.append(new String(buf, 0, count));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "\ufffd\ufffd\u0534\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
        } finally {
            // The stream is closed whether or not reading failed; an error on close is only
            // printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //解析加密后读xml进行解密处理
        StringBuffer xmlSB = new StringBuffer();
        if (!plainConfig) {
            try {
                String decodeResult = ConfigDecoder.decode(configXML.toString());
                xmlSB.append(decodeResult);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainApplication.this, "\ufffd\ufffd\ufffd\u0734\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            }
        } else {
            xmlSB.append(configXML.toString());
        }

        //将xml文本转为对象
        try {
            XStream xstream = new XStream(new DomDriver());
            // The current instance is fetched before parsing so its preservedData can be moved
            // onto the new object.
            AppConfig config = AppConfig.getInstance(this);
            xstream.processAnnotations(config.getClass());
            xstream.autodetectAnnotations(true);
            // Unknown XML elements are skipped instead of failing the parse. XStream's type
            // permissions only let classes under com.telvolio.webapp be created from the XML.
            xstream.ignoreUnknownElements();
            xstream.allowTypesByWildcard(new String[]{"com.telvolio.webapp.**"});
            AppConfig appConfig = (AppConfig) xstream.fromXML(xmlSB.toString());
            // preservedData comes from the old instance, not from the XML. It is set before init
            // and setInstance so both see it.
            appConfig.preservedData = config.preservedData;
            appConfig.init(this);
            AppConfig.setInstance(appConfig);
        } catch (Exception e) {
            Toast.makeText(MainApplication.this, "\ufffd\ufffd\ufffd\u073a\ufffdxml\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Requests an OCR access token asynchronously using the key and secret from string resources;
     * neither callback changes any state in this class.
     */
    private void initBaiduAi() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
            }
        }, getApplicationContext(), getString(R.string.baid_ai_app_key), getString(R.string.baid_ai_secret_key));
    }

    /**
     * Opens the writable ip.db database, creating it if needed, and publishes its IpModelDao
     * through the static ipDao. getWritableDatabase runs on the calling thread, which is the main
     * thread when called from onCreate.
     */
    private void initIpDatabase() {
        //获取IP库
        IpDaoMaster.UpgradeDropOpenHelper ipDbHelper = new IpDaoMaster.UpgradeDropOpenHelper(this, "ip.db");
        SQLiteDatabase ipDb = ipDbHelper.getWritableDatabase();
        IpDaoMaster ipDaoMaster = new IpDaoMaster(ipDb);
        ipDao = ipDaoMaster.newSession().getIpModelDao();
    }

    /**
     * Starts the X5 core only when AppConfig.browserType is "1"; null or empty counts as "0", and
     * any other value returns at once. It also returns if QbSdk reports the core already
     * initialised, so a second call does not repeat setup. The settings map and the
     * download-without-Wi-Fi flag are applied before initX5Environment so they hold for that init.
     * The callbacks and the listener only log progress.
     */
    private void initX5Core() {
        //创建TBS X5内核
        String useX5 = AppConfig.getInstance(this).browserType;
        if (TextUtils.isEmpty(useX5)) useX5 = "0";
        if (!"1".equals(useX5)) {
            return;
        }
        if (QbSdk.isTbsCoreInited()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtils.log("x5", "onViewInitFinished");
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.log("x5", "onCoreInitFinished");
            }
        });
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onInstallFinish(int stateCode) {
                LogUtils.log("x5", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                LogUtils.log("x5", "onDownloadProgress" + progress);
            }

            @Override
            public void onDownloadFinish(int stateCode) {
                LogUtils.log("x5", "onDownloadFinish");
            }
        });
    }

    public static ServerApi getServerAPI() {
        return serverApi;
    }

    /**
     * Finds this pid among the running processes and compares that process's name with the package
     * name, which is the default process name. A secondary process such as "pkg:remote" gives
     * false, and so does a pid that is not listed.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String mainProcessName = getApplicationInfo().packageName;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == pid) {
                return mainProcessName.equals(info.processName);
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The encoded asset is the one used at startup; passing true would read _app_config.xml as
        // plain text instead.
        loadAppConfig(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        //是否启用ShareInstall
        if (isMainProcess() && AppConfig.getInstance(this).shareInstallEnabled) {
            //初始化安装数据
            com.sh.sdk.shareinstall.ShareInstall.getInstance().init(getApplicationContext());
            //获取安装数据
            if (AppConfig.getInstance(this).shareInstallFetchData) {
                // Install data is fetched only after init and only in the main process, because
                // both calls sit inside the main-process check.
                com.sh.sdk.shareinstall.ShareInstall.getInstance().fetchInstallData();
            }
        }
        //开启MTA
        if (AppConfig.getInstance(this).mtaEnabled) {
            StatServiceMt.statMta(this);
        }
        //加载IP库
        initIpDatabase();
        //初始化bugly
        initCrashReport();
        //是否启用百度AI
        if (AppConfig.getInstance(this).aiRecognitionEnabled) {
            initBaiduAi();
        }
        //开启okhttp日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full request and response bodies of every call made
        // through this client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The verifier only forwards to the default HttpsURLConnection verifier, so hostname
        // checks give the same result as that verifier.
        clientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        });
        clientBuilder.addInterceptor(interceptor);
        OkHttpClient client = clientBuilder.build();

        //支持宽松的解析json
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit throws IllegalArgumentException here if serverUrl is not a valid http or https
        // URL or if its path does not end in '/'.
        retrofitBuilder.baseUrl(AppConfig.getInstance(this).serverUrl);
        // Lenient Gson still converts responses with minor JSON syntax deviations, such as
        // unquoted names or single-quoted strings.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(client);

        Retrofit retrofit = retrofitBuilder.build();

        //创建api服务实例
        serverApi = retrofit.create(ServerApi.class);
        //初始化腾讯X5Core内核
        initX5Core();
        // 设置全局路径
        String dir = getExternalCacheDir() == null ? null : getExternalCacheDir().getAbsolutePath();
        // Falls back to the internal cache dir when external storage gives no directory or an
        // empty path.
        GlobalState.cacheDirPath = TextUtils.isEmpty(dir) ? getCacheDir().getAbsolutePath() : dir;
        //初始化淘宝联盟
        if (AppConfig.getInstance(this).alibcEnabled) {
            AliBCComponent.initAliBC(this);
        }
    }

    /**
     * Builds the strategy from the inside_version_code resource and the package name before
     * CrashReport is initialised with it.
     */
    private void initCrashReport() {
        Context context = getApplicationContext();
        //初始化Bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(getResources().getString(R.string.inside_version_code));
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
