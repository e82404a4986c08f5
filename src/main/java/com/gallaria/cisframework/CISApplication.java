/*
 * Bootstraps a set of plugin SDKs for an Android app and passes application and main-activity
 * events on to them. attachBaseContext reads a bundled asset into a flat config map and per-SDK
 * JSON entries. It also sets up optional crash support through reflection, and in the main process
 * it creates the SDK classes that declare ICISAttachBaseContext. onCreate then creates the
 * remaining classes, appends the CISNative receiver, calls onCreate on every SDK in mSDKs and
 * registers lifecycle callbacks that forward only the main activity's events. Static hooks reach
 * the same list through the singleton, so attachBaseContext and then onCreate must run, in that
 * order, on the instance getInstance returns. A devtool URL toggles logging and debug flags; these
 * are saved in shared preferences and restored on the next onCreate.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.gallaria.cisframework.protocol.SocialProtocol;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CISApplication 
{
    /**
     * Tag used by most calls here; the Log, LogD and LogE helpers prefix it with "CIS-", so output
     * appears under "CIS-CISFramework".
     */
    public static String LOG_TAG = "CISFramework";

    // key define
    private static final String KEY_DEVENV = "devenv";
    private static final String KEY_LOGVERB = "logverb";
    private static final String KEY_SDK_DBG = "sdkdbg";
    private static final String KEY_AUTODBG = "autodbg";

    /**
     * SharedPreferences key that getPrivacyGranted reads through CISNative.SharedPrefGetBool.
     */
    private static final String KEY_PRIVACY_GRANTED = "privacy.granted";

    public static final String KEY_NATIVE_REFERRAL_ID = "cis.native.data.referral_id";
    public static final String KEY_NATIVE_REFERRAL_CODE = "cis.native.data.referral_code";
 



    // 单件实现
    public static CISApplication mApplication;
    /**
     * Host application, stored at the start of attachBaseContext; until then getApplication
     * returns null and getSharedPrefernce has nothing to open preferences from.
     */
    private static Application app;
    private static Gson gson = new Gson();

    /**
     * Process-wide string map shared through setGlobalData and getGlobalData; putting an existing
     * key replaces its old value.
     */
    public static HashMap<String, String> globalData = new HashMap<String, String>();
    /**
     * Set only when InitXCrash finds the crash class; while it is null RegisterXCrash returns at
     * once.
     */
    private static Class cls_xcrash;

    /**
     * Created in onCreate and appended last to mSDKs; ShowDevInfo shows its toast through it, so a
     * devtool URL has to arrive after onCreate.
     */
    public static CISNative nativeImpl;
    public static SocialProtocol socialImpl;

    /**
     * Set by RegistNativeMothod and returned by GetNativeMethod; a later registration replaces the
     * earlier one.
     */
    private static INativeMethod  nativeMethod;

    /**
     * Creates the single instance on the first call. GetConfigData, getSDKObject and the
     * onMainActivity hooks read mApplication, so the host must send attachBaseContext and onCreate
     * to this same instance.
     */
    public static CISApplication getInstance()
    {
        if(mApplication == null)
        {
            mApplication = new CISApplication();
        }
        return mApplication;
    }

    public static Application getApplication()
    {
        return app;
    }

    private static CISActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Loaded by name in attachBaseContext; if that load fails, the first main activity created
     * fills it in from its own class.
     */
    public static Class<?> mainActivityClass;
    public static String mainActivityName;

    public static String JSONEncode(Object obj) {
        return gson.toJson(obj);
    }
    /**
     * Per-SDK JSON entries from the config asset, keyed by each entry's "package" string; being a
     * HashMap, the SDK classes are visited in hash order, not in file order.
     */
    private HashMap<String, JSONObject> mSDKdata;
    /**
     * Flat string settings from the asset's "config" object, read through GetConfigData, e.g.
     * "autobuild-nativelog", "autobuild-MultiDex" and "android-orientation".
     */
    public HashMap<String, String> mConfig;

    /**
     * Every created SDK in call order: main-process attach SDKs first, then those created in
     * onCreate, then nativeImpl. Each dispatch loop walks this list in that order.
     */
    public List<ICIScustomSDK> mSDKs;

    /**
     * Runs from the host's attachBaseContext, before onCreate. It loads the config, applies early
     * switches, sets up crash support, and in the main process creates and attaches the SDK
     * classes that directly declare ICISAttachBaseContext.
     */
    public void attachBaseContext(Application app, Context base) {
        Log.d(LOG_TAG, "attachBaseContext");

        CISApplication.app = app;
        Log(LOG_TAG, "=====Entry=====");

        // Must come first because GetConfigData below reads the mConfig map that LoadConfigData
        // builds.
        String NativeData = LoadConfigData(app, base);
        // Only the exact string "true" turns verbose logging on, so LogD calls from here on print;
        // "True" or "1" leave it off.
        String value = GetConfigData("autobuild-nativelog");
        if(value != null && value.equals("true"))
        {
            s_logVerb = true;
            Log(LOG_TAG, "logVerb");
        }
        LogD(LOG_TAG, "NativeData:" + NativeData);

        // This switch compares against "True" with a capital T, so a value of "true" does not
        // install MultiDex.
        value = GetConfigData("autobuild-MultiDex");
        if(value != null && value.equals("True"))
        {
            MultiDex.install(app);
            Log(LOG_TAG, "install multidex");
        }

        String packagename = base.getPackageName();
        // Fixed name, independent of the package name; it is used both to load the class here and
        // to match activities in the lifecycle callbacks.
        mainActivityName = "com.gallaria.cisframework.CISActivity";
        Log(LOG_TAG, "packagename :" + packagename);
        Log(LOG_TAG, "main activity classname:" + mainActivityName);



        ClassLoader classloader = app.getClassLoader();
        // Loaded before InitXCrash runs, because InitXCrash hands this class to the crash module.
        if(mainActivityClass == null){
            try{
                mainActivityClass = classloader.loadClass(mainActivityName);
                Log(LOG_TAG, "main activity class:" + mainActivityClass.toString());
            }catch (Exception e){
                LogE(LOG_TAG, "main activity class load fail");
            }

        }

        mSDKs = new ArrayList<ICIScustomSDK>();
        // Crash support is set up in every process; RegisterXCrash needs it in the main one.
        InitXCrash(base);
        // isMainProcess compares the process name with the package name, so a process named like
        // "com.example.app:push" returns here.
        if(!isMainProcess(base)){
            // In a non-main process nothing but crash support is set up here.
            return;
        }



        // If the asset could not be read, mSDKdata stays null and no SDK is created in this
        // method.
        if(this.mSDKdata != null) {

            for(String classname : this.mSDKdata.keySet()){

                JSONObject jsondata = this.mSDKdata.get(classname);
                try{
                    if(jsondata == null){
                        LogE(LOG_TAG, "get sdkerror " + classname);
                    }
                    // A missing or non-boolean "instancing" value throws and is caught below, so
                    // such an entry is skipped just like one with instancing false.
                    boolean instancing = jsondata.getBoolean("instancing");
                    if(!instancing){
                        Log(LOG_TAG, "skip instancing " + classname);
                        continue;
                    }
                }catch (Exception e){
                    LogE(LOG_TAG, "get instancing error " + e);
                    continue;
                }

                try {
                    Class cls = classloader.loadClass(classname);
                    if (cls == null) {
                        LogE(LOG_TAG, "sdk class not found:" + classname);
                        continue;
                    }

                    boolean isAttach = false;
                    // getInterfaces lists only the interfaces the class itself declares, so an
                    // ICISAttachBaseContext inherited from a superclass is not seen here or in
                    // onCreate.
                    Class<?>[] ifaces = cls.getInterfaces();
                    for (Class<?> cc : ifaces) {
                        if(cc == ICISAttachBaseContext.class) {
                            isAttach = true;
                            break;
                        }
                    }

                    if(isAttach){
                        // newInstance needs an accessible no-argument constructor. Any failure,
                        // including the cast to ICIScustomSDK, is logged and only that class is
                        // skipped.
                        Object  sdk = cls.newInstance(); //new instance of class
                        LogD(LOG_TAG, "create sdk success:" + classname);

                        mSDKs.add((ICIScustomSDK)sdk);
                    }

                } catch (Exception e) {
                    LogE(LOG_TAG, "create sdk: " + classname + " error:" + e.getMessage() + " " + e.getStackTrace());
                }
            }

        }
        //====================
        //attach base context
        for(ICIScustomSDK sdk : this.mSDKs) {
            LogD(LOG_TAG, "call attachBaseContext " + sdk.getClass().getName());

            try{

                // A CISCustomSDK is attached through that type, and any other SDK only if it
                // implements ICISAttachBaseContext. Each exception is logged, so one failing SDK
                // does not stop the rest.
                if(sdk instanceof CISCustomSDK){
                    CISCustomSDK obsdk = (CISCustomSDK)sdk;
                    obsdk.attachBaseContext(app, base);
                }else{
                    if (sdk instanceof ICISAttachBaseContext) {
                        ICISAttachBaseContext obsdk = (ICISAttachBaseContext) sdk;
                        obsdk.attachBaseContext(app, base);
                    }
                }
            }catch (Exception e){
                LogE(LOG_TAG, "call attachBaseContext exception:" + e.getMessage());
            }
        }
    }

    /**
     * Runs from the host's onCreate in every process. It restores devtool flags and creates the
     * SDK classes that attachBaseContext did not. It then appends CISNative, calls onCreate on
     * each SDK in mSDKs, calls onCreateInAllProcesses on the multi-process ones, and finally
     * registers the lifecycle callbacks.
     */
    public void onCreate(Application app)
    {
        Log.d(LOG_TAG, "onCraete");

        ParseUUID(app);
        boolean ismainprocess = isMainProcess(app.getApplicationContext());


        // Runs in every process and before any SDK is created, so restored log flags already apply
        // to the creation logs below.
        LoadDevToolSettings();
        if(ismainprocess)
        {
            LogD("ConfigData", new Gson().toJson(mApplication.mConfig));

            CISUnitTest.Init();
        }

        // Collects the ICISMutltiProcessSDK instances, which get the extra onCreateInAllProcesses
        // call after every SDK's onCreate.
        ArrayList<ICISMutltiProcessSDK> allprocesssdks = new ArrayList<ICISMutltiProcessSDK>();
        ClassLoader classloader = app.getClassLoader();


        if (this.mSDKdata != null) {
            for(String classname : this.mSDKdata.keySet()){
                JSONObject jsondata = this.mSDKdata.get(classname);
                try{
                    if(jsondata == null){
                        LogE(LOG_TAG, "get sdkerror " + classname);
                    }
                    boolean instancing = jsondata.getBoolean("instancing");
                    if(!instancing){
                        Log(LOG_TAG, "skip instancing " + classname);
                        continue;
                    }
                }catch (Exception e){
                    LogE(LOG_TAG, "get instancing error " + e);
                    continue;
                }
                try {
                    Class cls = classloader.loadClass(classname);
                    if (cls == null) {
                        LogE(LOG_TAG, "sdk class not found:" + classname);
                        continue;
                    }

                    boolean isAttach = false;
                    boolean isAllprocesses = false;
                    Class<?>[] ifaces = cls.getInterfaces();
                    for (Class<?> cc : ifaces) {
                        if(cc == ICISMutltiProcessSDK.class)
                        {
                            isAllprocesses = true;
                        }
                        else if(cc == ICISAttachBaseContext.class) {
                            isAttach = true;
                        }
                    }

                    // Without ICISMutltiProcessSDK, a class is created only in the main process
                    // and only if it lacks ICISAttachBaseContext, because attachBaseContext
                    // already created those. With it, the class is created in every process.
                    // Example: a class declaring both gets a fresh instance here in a secondary
                    // process, since attachBaseContext returned early there.
                    if(!isAllprocesses) {
                        if(ismainprocess) {
                            if (!isAttach) {
                                Object sdk = cls.newInstance(); //new instance of class
                                LogD(LOG_TAG, "create sdk success:" + classname);

                                mSDKs.add((ICIScustomSDK) sdk);
                            } else {
                                LogE(LOG_TAG, "create sdk success failed(not impl interface):" + classname);
                            }
                        }
                    }else{
                        Object sdk = null;
                        // In the main process one that also declares ICISAttachBaseContext was
                        // created in attachBaseContext; that instance is used, not a second one.
                        if(ismainprocess && isAttach) {
                            for(ICIScustomSDK created : mSDKs)
                                if(created.getClass() == cls) sdk = created;
                        }
                        if(sdk == null) {
                            sdk = cls.newInstance(); //new instance of class
                            mSDKs.add((ICIScustomSDK) sdk);
                        }
                        allprocesssdks.add((ICISMutltiProcessSDK) sdk);
                        Log(LOG_TAG, "create multi process sdk success:" + classname);
                    }

                } catch (Exception e) {
                    LogE(LOG_TAG, "create sdk: " + classname + " error:" + e.getMessage() + " " + e.getStackTrace());
                }
            }
        }else{
            LogE(LOG_TAG, "no sdk data");
        }


        // Created in every process after the configured SDKs, so it sits last in mSDKs and its
        // onCreate runs after theirs.
        nativeImpl = new CISNative();

        mSDKs.add(nativeImpl);
        // Both receivers are registered with CISApiDispatcher under their PROTOCOL names; the
        // CISProtocolVerify instance is not added to mSDKs, so it gets no lifecycle calls.
        CISApiDispatcher.RegistReceiver(CISNative.PROTOCOL, nativeImpl);


        CISProtocolVerify protocolverify = new CISProtocolVerify();
        CISApiDispatcher.RegistReceiver(CISProtocolVerify.PROTOCOL, protocolverify);

        // In a secondary process mSDKs holds only the multi-process SDKs and nativeImpl, so only
        // they receive onCreate.
        for(ICIScustomSDK sdk : mSDKs) {
            LogD(LOG_TAG, "call onCreate " + sdk.getClass().getName());

            try{
                    sdk.onCreate(app);

            }catch (Exception e){
                    LogE(LOG_TAG, "call oncrate exception:" + e.getMessage());
            }
        }

        Log(LOG_TAG, "Call onCreateInAllProcess");
        for(ICISMutltiProcessSDK sdk : allprocesssdks) {

            // Only multi-process SDKs that also implement ICIScustomSDK1 get this call; the flag
            // tells them whether they run in the main process.
            if(sdk != null && sdk instanceof ICIScustomSDK1){
                try{
                    ((ICIScustomSDK1) sdk).onCreateInAllProcesses(app, ismainprocess);
                }catch (Exception e){
                    LogE(LOG_TAG, "call onCreateInAllProcesses exception:" + e.getMessage());
                }

            }
        }

        // The callbacks forward only the events of the activity whose class name equals
        // mainActivityName.
        mActivityLifecycleCallbacks = new CISActivityLifecycleCallbacks(mainActivityName);
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Acts only in the main process and only on CISCustomSDK instances; the null check covers a
     * call before attachBaseContext has built the list.
     */
    public void onTerminate(Application app)
    {
        boolean ismain = isMainProcess(app);
        if(!ismain)
            return;
        if(mSDKs == null)
            return;

        for(ICIScustomSDK sdk : mSDKs) {
            LogD(LOG_TAG, "call onTerminate " + sdk.getClass().getName());

            try{
                if(sdk instanceof CISCustomSDK){
                    CISCustomSDK obsdk = (CISCustomSDK)sdk;
                    obsdk.onTerminate(app);
                }
            }catch (Exception e){
                LogE(LOG_TAG, "call onTerminate exception:" + e.getMessage());
            }
        }
    }

    /**
     * Same rules as onTerminate: main process only, and only CISCustomSDK instances receive the
     * new configuration.
     */
    public void onConfigurationChanged(Application app, Configuration newConfig)
    {
        boolean ismain = isMainProcess(app);
        if(!ismain)
            return;
        if(mSDKs == null)
            return;

        for(ICIScustomSDK sdk : mSDKs) {
            LogD(LOG_TAG, "call onConfigurationChanged " + sdk.getClass().getName());

            try{
                if(sdk instanceof CISCustomSDK){
                    CISCustomSDK obsdk = (CISCustomSDK)sdk;
                    obsdk.onConfigurationChanged(app,newConfig);
                }
            }catch (Exception e){
                LogE(LOG_TAG, "call onConfigurationChanged exception:" + e.getMessage());
            }

        }
    }

    /**
     * First checks whether the new intent asks for crash registration, then hands the intent to
     * every CISCustomSDK in list order.
     */
    public static void onMainActivityNewIntent(Activity activity, Intent intent)
    {

        //goto global xcrash
        RegisterXCrash(activity, intent);

        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onActivityNewIntent(activity,intent);
            }
        }
    }

    /**
     * Passes the permission result unchanged to each CISCustomSDK; other SDK types in mSDKs do not
     * see it.
     */
    public static void onMainActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Each SDK gets at most one call, chosen in this order: the extend interface, then
     * ICIScustomSDK1, then CISCustomSDK. For example, an SDK that is both ICIScustomSDK1 and
     * CISCustomSDK gets only the call without the activity.
     */
    public static void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {

            if(sdk instanceof  ICISCustomSDKExtend_OnActivityResult){
                ((ICISCustomSDKExtend_OnActivityResult) sdk).onActivityResult(requestCode, resultCode, intent);
            }
            else if(sdk instanceof  ICIScustomSDK1){
                ((ICIScustomSDK1) sdk).onActivityResult(requestCode,resultCode,intent);
            }else if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onActivityResult(activity, requestCode, resultCode, intent);
            }
        }
    }

    public static void onMainActivityConfigurationChanged(Activity activity,Configuration newConfig)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onActivityConfigurationChanged(activity,newConfig);
            }
        }
    }
    public static void onMainActivityRestart(Activity activity)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onActivityRestart(activity);
            }
        }
    }
    /**
     * The lifecycle callbacks also call onActivityDestroyed for the main activity, so if the host
     * calls this as well, a CISCustomSDK hears of the destruction through both paths.
     */
    public static void onMainActivityDestroy(Activity activity)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onActivityDestroyed(activity);
            }
        }
    }
    public static void onMainActivityBackPressed(Activity activity)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onBackPressed(activity);
            }
        }
    }
    public static void onMainActivityWindowFocusChanged(Activity activity, boolean hasFocus)
    {
        CISApplication app = CISApplication.getInstance();
        for(ICIScustomSDK sdk : app.mSDKs) {
            if(sdk instanceof CISCustomSDK ){
                ((CISCustomSDK) sdk).onWindowFocusChanged(activity, hasFocus);
            }
        }
    }





    public static int getProcessId() {
        return android.os.Process.myPid();
    }

    /**
     * Finds the current process name by the first source that works: the platform call on API 28
     * and up, then a reflective call into ActivityThread, then the running-process list matched by
     * pid.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            // Loaded without initializing it; any reflective failure is caught below and the pid
            // lookup is tried instead.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, context.getClassLoader());
            Object invoke;
            // From API 18 on, a static currentProcessName call is used; before that, the name
            // comes from the current ActivityThread instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
                currentProcessName.setAccessible(true);
                invoke = currentProcessName.invoke(null);
            } else {
                Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
                getProcessName.setAccessible(true);
                invoke = getProcessName.invoke(currentActivityThread.invoke(null));
            }
            if (invoke instanceof String) {
                return (String)invoke;
            }
        } catch (Throwable e1) {
            Log.d(LOG_TAG, "Unable to check ActivityThread for processName", e1);
        }

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null && !procInfos.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        // Empty when no source knows the name, which makes isMainProcess return false.
        return "";
    }

    /**
     * The main process is the one named after the package: "com.example.app" matches, while
     * "com.example.app:push" does not.
     */
    public boolean  isMainProcess(Context base){
        String packagename = base.getPackageName();
        String classname = getProcessName(base);

        return packagename.equals(classname);
    }

    /**
     * True only when called on the thread that runs the main Looper.
     */
    public boolean isMainThread(){
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * Returns the raw JSON entry for a package name, not an SDK instance; null when the name is
     * unknown or no config was loaded. mApplication must already exist.
     */
    public static Object getSDKObject(String classname)
    {
        CISApplication app = mApplication;
        if(app.mSDKdata == null)
            return null;
        HashMap<String, JSONObject> sdkdata = app.mSDKdata;
        if(sdkdata.containsKey(classname))
        {
            return sdkdata.get(classname);
        }else
            return null;
    }

    public static void setGlobalData(String key, String val)
    {
        LogD(LOG_TAG, "set globalData " + key + " val:" + val);
        globalData.put(key, val);
    }

    /**
     * A key stored with a null value also gives null, the same as a missing key.
     */
    public static String getGlobalData(String key)
    {
        LogD(LOG_TAG, "get globalData " + key);
        if(globalData.containsKey(key))
            return globalData.get(key);
        return null;
    }

    /**
     * Looks the key up in the flat config map; a miss logs an error each time and returns null.
     */
    public static String GetConfigData(String key)
    {
        CISApplication app = mApplication;
        if(app == null) {
            LogE(LOG_TAG, "get config error: app is null");
            return null;
        }

        if(app.mConfig.containsKey(key))
        {
            return app.mConfig.get(key);
        }else{
            LogE(LOG_TAG,"get config error: " +key + " data not found");
            return null;
        }
    }

    /**
     * Reads the key from the "data" object of the SDK entry for packagename. Example: with the
     * entry {"package":"a.b.C","data":{"appId":"42"}}, GetConfigData("a.b.C","appId") returns
     * "42". A missing entry, data object or key gives null.
     */
    public static String GetConfigData(String packagename, String key)
    {
        CISApplication app = mApplication;
        if(app == null) {
            LogE(LOG_TAG, "get config error: app is null");
            return null;
        }

        String data = null;

        if(app.mSDKdata.containsKey(packagename))
        {
            try{
                JSONObject sdkdata = app.mSDKdata.get(packagename);
                sdkdata = sdkdata.getJSONObject("data");
                if(sdkdata.has(key)) {
                    try {
                        data = sdkdata.getString(key);
                        LogD(LOG_TAG, "get config success:" + key);
                    } catch (JSONException e) {
                        LogE(LOG_TAG, "not data:" + key + " p:" + packagename);
                    }
                }else
                {
                    LogE(LOG_TAG,"get config error: data for key " +key + " in "+ packagename + " not found");
                    return  null;
                }
            }catch (Exception e){
                return null;
            }
            return  data;
        }else {
            LogE(LOG_TAG, "get config error: " + packagename + " data not found");
            return null;
        }
    }

    /**
     * Reads the asset, passes it through RC4 and parses the result into mConfig and mSDKdata; it
     * returns the transformed text, or null if the asset could not be read.
     */
    private String LoadConfigData(Application application, Context context){
        String configjsondata = null;
        try {
            InputStream is = application.getAssets().open("CISFrameworkData");

            // The stream's available() count is taken as the whole asset size, and a single read
            // fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            configjsondata = new String(buffer);
            LogD(LOG_TAG, configjsondata);
            // The transform is keyed by the app's package name, and only its result is parsed as
            // JSON.
            configjsondata = RC4.Encrypt(configjsondata, context.getPackageName());

            LogD(LOG_TAG, configjsondata);

            //parse json data

            mSDKdata = new HashMap<String, JSONObject>();
            mConfig = new HashMap<String, String>();

            try{
                JSONObject jobj = new JSONObject(configjsondata);

                JSONObject jconfig = jobj.getJSONObject("config");
                Iterator<String> it = jconfig.keys();
                while(it.hasNext()){
                    String key = it.next();
                    String val = null;
                    try{
                        // If the value cannot be read as a string, the key is still stored, with a
                        // null value.
                        val = jconfig.getString(key);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    mConfig.put(key,val);
                }

                // Each entry needs a "package" string as its key; a later entry with the same
                // package replaces the earlier one. A missing "package" throws and ends parsing,
                // keeping the entries already added.
                JSONArray jsdk =jobj.getJSONArray("sdk");
                for(int i = 0; i < jsdk.length(); i++)
                {
                    JSONObject  job = jsdk.getJSONObject(i);
                    if(job == null)
                        continue;
                    if(!job.isNull("data"))
                    {
                        JSONObject jdata = job.getJSONObject("data");
                        LogD(LOG_TAG,jdata.toString());
                    }
                    String packagename = job.getString("package");

                    mSDKdata.put(packagename,job);
                    LogD(LOG_TAG, "add sdk " + packagename);
                }


            }catch (JSONException e) {
                LogE(LOG_TAG, "json parse exception:" + e.getMessage());
            }

        } catch (IOException ex) {
            LogE(LOG_TAG, "load data exception: " + ex.getMessage());
            configjsondata = null;
        }

        Log.d(LOG_TAG, "Load data done!");

        return configjsondata;
    }
    private void ParseUUID(Application application)
    {
        // The value comes from the build configuration through CISNative and is cast to String
        // when present; when absent, CIS_BUILD_UUID is left unchanged.
        Object uuid = CISNative.getBuildConfigValue(application, "CIS_BUILD_UUID");
        if(uuid != null){
            String str = (String)uuid;
            Log(LOG_TAG, "CIS_BUILD_UUID: " + str);
            CISNative.CIS_BUILD_UUID = str;
        }
    }

    // 全局的log定义 所有的log都用CIS-开头
    public static void  Log(String cat,String info)
    {
        // Always prints at debug level, whatever s_logVerb is.
        Log.d("CIS-" + cat, info);
    }
    /**
     * Verbose switch: set from config in attachBaseContext, restored from preferences in onCreate,
     * or changed by a devtool URL.
     */
    private static boolean s_logVerb = false;
    /**
     * Prints only while s_logVerb is true.
     */
    public static void LogD(String cat, String info)
    {

        if(!s_logVerb)
        {
            return;
        }
        Log.d("CIS-" + cat, info);
    }
    /**
     * With verbose false this always prints; with true it behaves like the two-argument LogD.
     */
    public static void LogD(String cat, String info, boolean verbose){
        if(verbose && !s_logVerb)
            return;
        Log.d("CIS-" + cat, info);
    }
    public static void LogE(String cat, String info)
    {
        Log.e("CIS-" + cat, info);
    }

    public static void LogE(String cat, String info, Throwable tr)
    {
        Log.e("CIS-" + cat, info, tr);
    }

    /**
     * Uses the "[CIS]" prefix instead of "CIS-" and logs only the exception's text, without a
     * stack trace.
     */
    public static void LogE(String tag, Exception e)
    {
        Log.e("[CIS]" + tag, e.toString());
    }

    // xcrash support
    private static  void InitXCrash(Context base)
    {
        Class cls;
        try{
            // Looked up by name so the crash module is optional; when it is absent cls_xcrash
            // stays null and RegisterXCrash does nothing.
            cls = Class.forName("com.gallaria.xcrash.CISXcrash");
        }catch(ClassNotFoundException e){
            Log("CISXCrash","not enabled");
            return;
        }
        if(cls == null)
            return;

        try{
            cls_xcrash = cls;
            // Calls the static method that takes (Context, Class); mainActivityClass can still be
            // null here if its load failed.
            Method method = cls.getMethod("InitAttachBaseContext", Context.class, Class.class);
            if(method != null)
                method.invoke(null, base, mainActivityClass);
        }catch(Exception e){
            LogE("CISXCrash", e);
        }
    }

    private static void RegisterXCrash(Activity activity, Intent intent)
    {
        if(cls_xcrash == null)
            return;
        if(activity == null)
            return;
        // With a null intent, as passed from onActivityCreated, the activity's own intent is
        // checked. Only a "shortcut" extra equal to "xcrash" triggers the static Register call.
        Intent i = intent;
        if(i == null)
            i = activity.getIntent();
        String mode = i.getStringExtra("shortcut");
        if(mode != null) {
            if(mode.equals("xcrash")) {
                try{
                    Method method = cls_xcrash.getMethod("Register");
                    if (method != null)
                        method.invoke(null);
                }catch(Exception e){
                    LogE("CISXCrash", e);
                }
            }
        }
    }

    protected static void HandleURLQuery(String uri)
    {
        if(uri == null || uri.equals(""))
            return;

        Uri u = Uri.parse(uri);
        LogD(LOG_TAG, u.toString());
        if(u == null)
            return;

        String host = u.getHost();
        if(host != null && host.equals("devtoolui")) {
            ProcessDevTool(u);
        }
    }

    /**
     * Set to true by ProcessDevTool, or by LoadDevToolSettings when auto mode was saved; nothing
     * here sets it back to false.
     */
    public static boolean s_devTool = false;
    public static  boolean  getIsDevTool()
    {
        return s_devTool;
    }
    public static boolean getLogVerb()
    {
        return s_logVerb;
    }

    /**
     * Changed only by the "sdkdbg" query parameter or by restored preferences.
     */
    private static boolean s_sdkDbg	=	false;
    public static boolean getSDKDbg()
    {
        return s_sdkDbg;
    }

    /**
     * When true, the saved flags are reapplied at every onCreate and the info toast is shown each
     * time the main activity is created.
     */
    private static boolean s_autoDbg = false;
    private static String s_devenv = null;

    /**
     * Starts as SENSOR, so getIsDefaultPortrait returns false until onActivityCreated has read
     * "android-orientation".
     */
    private static int s_orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static boolean getIsDefaultPortrait()
    {
        Log(LOG_TAG, "get getOrientation:" + s_orientation );
        return (s_orientation ==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean getPrivacyGranted(){
        return CISNative.SharedPrefGetBool(KEY_PRIVACY_GRANTED);
    }

    private static SharedPreferences s_sharedPref;
    /**
     * Opens the private "ciscfg" preferences from app on first use and reuses them; app must
     * already be set by attachBaseContext.
     */
    public static SharedPreferences getSharedPrefernce()
    {
        if(s_sharedPref == null)
        {
            s_sharedPref = app.getSharedPreferences("ciscfg", Context.MODE_PRIVATE);
        }
        return s_sharedPref;
    }

    /**
     * Sets s_devTool every time. sdkdbg, logverb and autodbg change only when present, and are
     * true only for the literal "true"; devenv is cleared when absent. Example:
     * "?logverb=true&sdkdbg=no" sets logVerb true and sdkDbg false, leaves autoDbg as it was and
     * sets devenv to null.
     */
    protected static void ProcessDevTool(Uri uri)
    {
        Set<String> qpkeys = uri.getQueryParameterNames();

        s_devTool = true;
        {
            Boolean autodbg = false;

            autodbg = !s_autoDbg;
        }

        if(qpkeys.contains(KEY_SDK_DBG))
        {
            String temp=uri.getQueryParameter(KEY_SDK_DBG);
            s_sdkDbg	=	(temp!=null && temp.equals("true"))?true:false;
        }

        if(qpkeys.contains(KEY_LOGVERB))
        {
            String temp=uri.getQueryParameter(KEY_LOGVERB);
            s_logVerb	=	(temp!=null && temp.equals("true"))?true:false;
        }

        if(qpkeys.contains(KEY_AUTODBG))
        {
            String temp=uri.getQueryParameter(KEY_AUTODBG);
            s_autoDbg	=	(temp!=null && temp.equals("true"))?true:false;
        }

        if(qpkeys.contains(KEY_DEVENV))
        {
            String temp=uri.getQueryParameter(KEY_DEVENV);
            s_devenv = temp;
        }
        else
        {
            s_devenv = null;
        }



        // All four values are saved, including those the URL left alone, so LoadDevToolSettings
        // can restore this exact state when autodbg is true.
        SharedPreferences sp = getSharedPrefernce();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_AUTODBG, s_autoDbg);
        editor.putBoolean(KEY_LOGVERB, s_logVerb);
        editor.putBoolean(KEY_SDK_DBG, s_sdkDbg);
        editor.putString(KEY_DEVENV, s_devenv);
        editor.apply();

        // Relies on nativeImpl, which exists only after onCreate.
        ShowDevInfo();
    }

    protected static void ShowDevInfo(){
        // String.format renders the booleans as "true" or "false", and a null devenv as "null".
        String format = "%s:%s \n %s:%s \n %s:%s \n devenv:%s";
        String msg = String.format(format,
                KEY_SDK_DBG, s_sdkDbg,
                KEY_LOGVERB, s_logVerb,
                KEY_AUTODBG, s_autoDbg,
                s_devenv);
        LogD(LOG_TAG, msg);

        nativeImpl.Receive_ShowToast("DevTool", msg);
    }

    /**
     * The saved autodbg value is always copied. The other three are restored only when it is true,
     * so with autodbg false a saved logverb of true is ignored and the config value from
     * attachBaseContext stays.
     */
    protected static void LoadDevToolSettings()
    {
        SharedPreferences sp = getSharedPrefernce();
        boolean auto = sp.getBoolean(KEY_AUTODBG, false);

        s_autoDbg = auto;
        if(auto == true)
        {
            s_logVerb =sp.getBoolean(KEY_LOGVERB,false);
            s_sdkDbg =sp.getBoolean(KEY_SDK_DBG,false);
            s_devenv = sp.getString(KEY_DEVENV, null);

            s_devTool = true;
        }
    }

    public static INativeMethod GetNativeMethod(){
        return nativeMethod;
    }
    public static void RegistNativeMothod(INativeMethod nativeMethod){
        CISApplication.nativeMethod = nativeMethod;
    }

    /**
     * Inner class, so mSDKs here is the enclosing instance's list. Except for the orientation
     * step, events are forwarded only for the activity whose class name equals mainActName.
     */
    public class CISActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
        public String mainActName;
        public  CISActivityLifecycleCallbacks(String mainActName){
            this.mainActName = mainActName;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogD(LOG_TAG,activity+"   "+mainActName);
            // Runs for every created activity, before the main-activity check, so the most
            // recently created activity decides s_orientation.
            String sor = CISApplication.GetConfigData("android-orientation");
            if(sor != null ){
                //Portrait, Landscape, otherwise follow the activity's requested orientation
                switch (sor){
                    case "Portrait":
                        s_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case "Landscape":
                        s_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    default:{
                        // Any other value follows the activity: only a requested LANDSCAPE gives
                        // LANDSCAPE. For example, SENSOR or SENSOR_LANDSCAPE both give PORTRAIT.
                        s_orientation = (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    }break;
                }

                CISApplication.Log(LOG_TAG, "orientation:" + sor);
            }

            // compareTo returning 0 means an exact class-name match, so a subclass with another
            // name is not treated as the main activity.
            if(activity.getClass().getName().compareTo(mainActName) == 0){
                RegisterXCrash(activity, null);

                if(mainActivityClass == null)
                    mainActivityClass = activity.getClass();
                //  ActivityLifeCycle
                for (ICIScustomSDK sdk : mSDKs) {
                    try {
                        LogD(LOG_TAG, "on activity create:" + sdk);
                        sdk.onActivityCreated(activity);
                    }catch (Exception e){
                        LogE(LOG_TAG, "call activity oncreate failed:" + e.getMessage());
                    }
                }

                if (s_autoDbg) {
                    ShowDevInfo();
                }
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Unlike onActivityCreated, there is no try here, so an exception from one SDK
            // propagates and the SDKs after it miss this event; the same holds for the callbacks
            // below.
            if(activity.getClass().getName().compareTo(mainActName) == 0) {
                for (ICIScustomSDK sdk : mSDKs)
                    sdk.onActivityStarted(activity);
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogD(LOG_TAG, "onActivityResume");

            if(activity.getClass().getName().compareTo(mainActName) == 0){
                for (ICIScustomSDK sdk : mSDKs)
                    sdk.onActivityResumed(activity);
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(activity.getClass().getName().compareTo(mainActName) == 0){
                for (ICIScustomSDK sdk : mSDKs)
                    sdk.onActivityPaused(activity);
            }

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if(activity.getClass().getName().compareTo(mainActName) == 0){
                for (ICIScustomSDK sdk : mSDKs)
                    sdk.onActivityStopped(activity);
            }

        }

        /**
         * Saving instance state is not passed on to the SDKs.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(activity.getClass().getName().compareTo(mainActName) == 0){
                for (ICIScustomSDK sdk : mSDKs)
                    sdk.onActivityDestroyed(activity);
            }

        }
    }
}
