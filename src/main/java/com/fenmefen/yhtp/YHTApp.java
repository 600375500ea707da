/*
 * Sets up process-wide services when the application starts, in a fixed order: crash handler, the
 * Universal Image Loader singleton, the default shared preferences, the database manager, and the
 * WeChat API registration. The preferences object and the WeChat API are kept in static fields, so
 * other code can reach them without a context. The static text-size helpers read and write the
 * "contentTextSize" preference through that shared field.
 */
package com.fenmefen.yhtp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenmefen.common.ABaseApplication;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class YHTApp extends ABaseApplication
{
    /**
     *  提示时间
     */
    public final static int TOST_TIME = 700;
    /**
     * Assigned in regToWx during onCreate; it is null until the application object has been
     * created.
     */
    public static IWXAPI WXApi;
    /**
     * Assigned in onCreate; the static text-size methods dereference it, so they must not run
     * before onCreate.
     */
    private static SharedPreferences sysPreferences; //系统设置
    private static final String TAG = YHTApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler catchHandler = CrashHandler.getInstance();
        // 注册crashHandler
        catchHandler.init(getApplicationContext());
        // 初始化imageLoad
        initImageLoad();
        // 系统配置
        sysPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initSystemConfig();
        // 数据库
        DataBaseManager.getInstance(this);
        // 微信注册
        regToWx();
    }

    /**
     *  初始化系统配置
     */
    private void initSystemConfig() {

    }

    /**
     *  注册微信
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        String appId = "YOUR_WX_APP_ID";
        WXApi = WXAPIFactory.createWXAPI(this, appId, false);
        // The registration result is only logged; startup goes on whether it succeeded or not.
        boolean isRegOk = WXApi.registerApp(appId);
        Log.d(TAG,"isRegOk=" + isRegOk);
    }

    /**
     * 初始化imageload
     */
    @SuppressWarnings("deprecation")
    private void initImageLoad() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
                .build();
        StorageUtils.getCacheDirectory(getApplicationContext());

        // Loader threads run at priority NORM_PRIORITY - 2, which is 3, and the memory cache holds
        // 2 MB. LIFO processing loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(2 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5
                // 加密
                .defaultDisplayImageOptions(options).tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .build();
        // Must run before any ImageLoader.getInstance().displayImage call, such as the gallery
        // images in CourseDiseaseAdapter.
        ImageLoader.getInstance().init(config); // 全局初始化此配置
    }

    public static int getTextSize() {
        // Falls back to 20 when no size has been saved.
        return sysPreferences.getInt("contentTextSize", 20);
    }

    public static int getTextSizePro() {
        // Maps the stored size onto a scale counted from 15, ten units per step: the default 20
        // gives (20 - 15) * 10 = 50, and a size of 15 gives 0.
        return (sysPreferences.getInt("contentTextSize", 20) - 15) * 10;
    }

    public static void setTextSize(int which) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putInt("contentTextSize", which);
        // commit writes synchronously, so a following getTextSize already sees the new value.
        editor.commit();
    }
}
