/*
 * Native Android end of a request bridge: Receive_ methods answer requests from the other side,
 * mostly by reading a platform value (OS and app versions, locale, memory, battery, clipboard,
 * storage paths, device ids, network and VPN state, root and emulator heuristics) and wrapping it
 * with the matching Ret_ builder, while void handlers act without a reply. Results that arrive
 * later, such as permission answers and the permission query, go back through Send_ methods
 * instead. Lifecycle callbacks supply the shared context: onCreate must set m_app and
 * onActivityCreated must set m_activity before most handlers run, since they dereference one of
 * them. Permission flows carry state across calls: request codes started from the rationale dialog
 * are kept in a list to route the system result, and the settings-page path stores a permission
 * and code that the next onActivityResumed reports.
 */
package com.gallaria.cisframework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines.APICommonError;
import com.gallaria.cisframework.Defines.AndroidPermissionStatus;
import com.gallaria.cisframework.Defines.CISNativeDeviceInfo;
import com.gallaria.cisframework.Defines.CISNativeLocaleInfo;
import com.gallaria.cisframework.Defines.CISNativeMemoryInfo;
import com.gallaria.cisframework.Defines.CISNativeRoundedCorner;
import com.gallaria.cisframework.Defines.CISNetworkStatus;
import com.gallaria.cisframework.receiver.BatteryInfoReceiver;
import com.gallaria.cisframework.utility.CISImageCompress;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Inherits the Receive_/Ret_/Send_ protocol from its base and implements the permission-result
 * callback, so results for codes passed to ActivityCompat.requestPermissions can be routed by
 * onRequestPermissionsResult.
 */
public class CISNative extends CISNativeAndroidProtocol
        implements ICIScustomSDK,
        ActivityCompat.OnRequestPermissionsResultCallback
{
    private static String TAG = "CISNative";
    
    /**
     * Static and assigned outside this class; Receive_GetBuildUUID returns it unchanged, which is
     * null if nothing ever set it.
     */
    public static String CIS_BUILD_UUID;
    
    /**
     * Reads a public static field of the app's generated BuildConfig class by reflection, building
     * the class name from the package name; a missing class, a missing field or a non-static field
     * (get(null) then throws) is caught, logged and yields null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        Object value = null;
        try {
            CISApplication.LogD(TAG, "getBuildConfigValue: " + context.getPackageName() + ".BuildConfig");
            Class<?> c = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = c.getField(fieldName);
            value =  field.get(null);
        } catch (Exception __) {
            CISApplication.Log(TAG, String.format("GetBuildConfig Failed:%s", fieldName));
        }
        
        return value;
    }
    
    
    /**
     * Returns true as soon as a checked name contains "tun", "ppp" or "pptp", for example an up
     * interface named "tun0"; no match or a SocketException gives false.
     */
    public boolean GetVPNConnected() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String result = "";
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) {
                    // Only up interfaces refresh the name; while no interface has been up yet the
                    // empty string is tested and never matches.
                    result = intf.getName();
                }
                if (result.contains("tun") || result.contains("ppp") || result.contains("pptp")) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Static cache shared by every instance, filled on the first call to getPackageManager from
     * whichever activity is current then.
     */
    private static PackageManager m_packageManager;
    
    /**
     * Requires m_activity to be set on the first call, since the manager is taken from it and then
     * kept.
     */
    private PackageManager getPackageManager() {
        if (m_packageManager == null)
            m_packageManager = m_activity.getPackageManager();
        return m_packageManager;
    }
    
    /**
     * Static entry point that borrows the cached manager of CISApplication.nativeImpl; only
     * NameNotFoundException turns into false, so any package the lookup can see counts as
     * installed.
     */
    public static boolean IsPackageInstalled(String packageName) {
        try {
            CISApplication.nativeImpl.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Only logs the signing certificates in their text form at debug level; nothing is returned,
     * and a failed lookup of the own package is silently ignored.
     */
    public void GetAppSignature() {
        try {
            Signature[] signatures;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // New signature
                SigningInfo sig = getPackageManager().getPackageInfo(
                        m_activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                // With several signers the current APK signers are used; with a single signer the
                // rotation history is used instead, which can list more than one certificate.
                if (sig.hasMultipleSigners()) {
                    signatures = sig.getApkContentsSigners();
                } else {
                    signatures = sig.getSigningCertificateHistory();
                }
            } else {
                signatures = getPackageManager().getPackageInfo(m_activity.getPackageName(),
                        PackageManager.GET_SIGNATURES).signatures;
            }

            for (Signature signature : signatures) {
                String something = new String(signature.toChars());
                CISApplication.LogD(TAG, "GetAppSignature: " + something);
            }
        } catch (PackageManager.NameNotFoundException __) {

        }
    }
    
    /**
     * Reads the target SDK from the Application set in onCreate, so it fails if called before
     * that.
     */
    public int GetAppTargetSDKVersion() {
        return m_app.getApplicationInfo().targetSdkVersion;
    }
    
    public String GetOSVersionRelease() {
        return Build.VERSION.RELEASE;
    }
    
    public int GetOSVersionSDK() {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * A null or empty URL is answered false without any lookup; otherwise the answer is true only
     * when some activity resolves ACTION_VIEW for the parsed URI.
     */
    public boolean CanOpenURL( String url ) {
        boolean canOpen = false;
    
        if(url != null && !url.isEmpty()) {
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( Uri.parse( url ) );
            ComponentName componentName = intent.resolveActivity(m_app.getApplicationContext().getPackageManager());
            if( componentName != null ) {
                canOpen = true;
            }
        }
        
        CISApplication.LogD(TAG, "canopenurl: " + canOpen + " url:" + url);
        return canOpen;
    }
    
    /**
     * Default scripts for Chinese tags that usually arrive without one; for example a default
     * locale with tag "zh-TW" gains script "Hant".
     */
    private final Map<String, String> LanguageDefaultScript = new HashMap<String, String>() {{
        put("zh-CN", "Hans");
        put("zh-HK", "Hant");
        put("zh-TW", "Hant");
        put("zh-MO", "Hant");
        put("zh-SG", "Hans");
    }};
    
    /**
     * On API 21 and above, a locale with no script is rebuilt with the script from the map; a tag
     * not in the map, for example "en-US", is rebuilt with an empty script and so stays as it was.
     * Keys match the full tag, so a locale carrying a variant will not match.
     */
    private Locale checkLocale(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (locale.getScript().isEmpty()) {
                Locale.Builder builder = new Locale.Builder();
                String script;
                String lanTag = locale.toLanguageTag();
                if(LanguageDefaultScript.containsKey(lanTag)) {
                    script = LanguageDefaultScript.get(lanTag);
                }
                else {
                    script ="";
                }
                locale = builder.setLocale(locale).setScript(script).build();
            }
        }
        
        return locale;
    }
    
    /**
     * Reports the adjusted default locale; for example a default of zh_CN yields Language "zh",
     * Country "CN", Script "Hans" and an empty Variant.
     */
    public CISNativeLocaleInfo GetLocale() {
        Locale locale = checkLocale(Locale.getDefault());
        
        String country = locale.getCountry();
        String displayName = locale.getDisplayName();
        String lan = locale.getLanguage();
        String variant = locale.getVariant();
        String script = locale.getScript();
        
        CISNativeLocaleInfo info = new CISNativeLocaleInfo();
        
        info.Country = country;
        info.DisplayName = displayName;
        info.Language = lan;
        info.Variant = variant;
        info.Script = script;
        
        return info;
    }
    
    /**
     * Set by onCreate; used for permission checks, the package manager lookups in CanOpenURL and
     * OpenURL, and toasts.
     */
    private Application m_app;
    
    /**
     * Set by onActivityCreated and replaced by each newly created activity; most handlers below
     * use it for system services and for starting activities or dialogs.
     */
    private Activity m_activity;
    
    /**
     * Codes of requests started from the rationale dialog's positive button. Each click adds the
     * code once and each matching result removes one occurrence, so the same code can be pending
     * more than once.
     */
    ArrayList<Integer> m_permissionRationalCodes = new ArrayList<>();
    
    @Override
    CISApiMessage Receive_SharedPrefGetBool(String key) {
        // A missing key and a failing store both come back as false.
        return Ret_SharedPrefGetBoolRet(CISNative.SharedPrefGetBool(key));
    }
    
    /**
     * Static, so it outlives activities; when set it replaces only the settings launch from the
     * rationale dialog, not the one behind Receive_OpenAppPreference.
     */
    private static PermissionSettingPageListener settingPageListener;
    
    public static void RegisterSettingPageListener(PermissionSettingPageListener listener) {
        settingPageListener = listener;
    }

    /**
     * apply() writes asynchronously; an exception from the store is logged and swallowed, so the
     * caller is not told the write failed.
     */
    public static void SharedPrefSetBool(String key, boolean value) {
        try {
            CISApplication.getSharedPrefernce().edit().putBoolean(key, value).apply();
        }catch(Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
    }
    
    /**
     * Returns false both for a missing key and when reading fails, so callers cannot tell these
     * apart from a stored false.
     */
    public static boolean SharedPrefGetBool(String key) {
        boolean value = false;
        try {
            value = CISApplication.getSharedPrefernce().getBoolean(key, false);
        }catch(Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
        return value;
    }
    
    @Override
    void Receive_SharedPrefSetBool(String key, boolean value) {
        SharedPrefSetBool(key, value);
    }
    
    @Override
    void Receive_SharedPrefRemoveForKey(String key) {
        CISApplication.LogD("CISNative", "shared pref remove for key: " + key);
        // This path has no try block, so an exception from the preference store reaches the
        // caller, unlike the get and set handlers.
        CISApplication.getSharedPrefernce().edit().remove(key).apply();
    }
    
    @Override
    CISApiMessage Receive_SharedPrefGet(String key) {
        String value = null;
        try {
            // A stored value that is not a string makes getString throw ClassCastException, which
            // is caught here, so the reply is null just as for a missing key.
            value = CISApplication.getSharedPrefernce().getString(key, null);
        }catch(Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
        return Ret_SharedPrefGetRet(value);
    }
    
    @Override
    void Receive_SharedPrefSet(String key, String value) {
        try {
            CISApplication.getSharedPrefernce().edit().putString(key, value).apply();
        }catch(Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
    }
    
    @Override
    void Receive_OpenURL(String url, HashMap<String, String> parameters, boolean newTask) {
        // Parameters are joined as encoded key=value pairs with "&", after a "?", or after an "&"
        // when the URL already has a query. The order follows HashMap iteration, so {a=1, b=2}
        // may come out as "?b=2&a=1".
        if(parameters != null && parameters.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            for(Map.Entry<String, String> entry: parameters.entrySet()) {
                list.add(String.format("%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue())));
            }
            
            url += (url.contains("?") ? "&" : "?") + TextUtils.join("&", list);
        }
        OpenURL(url, newTask);
    }
    
    /**
     * Opens the URL only through an activity that resolves ACTION_VIEW; when nothing resolves, it
     * only logs and the caller gets no signal.
     */
    public void OpenURL( String url, boolean newTask) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( Uri.parse( url ) );
    
        ComponentName comp = intent.resolveActivity(m_app.getApplicationContext().getPackageManager());
        CISApplication.LogD(TAG, "openURL comp:" + comp);
    
        intent.setData( Uri.parse( url ) );
        
        if( comp != null ) {
            // Pinning the component sends the intent to the activity that was resolved above
            // rather than resolving again at start time.
            intent.setComponent( comp );
            if(newTask) {
                // setFlags replaces every flag on the intent with FLAG_ACTIVITY_NEW_TASK rather
                // than adding it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            m_activity.startActivity( intent );
        }
        else {
            CISApplication.LogD(TAG, "can't openURL:" + url);
        }
    }
    
    @Override
    void Receive_RequestPermission(String[] permissions, int code) {
        // The result comes back through onRequestPermissionsResult; because this code is not added
        // to the rationale list it is reported with Send_OnRequestPermission, unless the same code
        // is also pending from a rationale dialog.
        ActivityCompat.requestPermissions(m_activity, permissions, code);
    }
    
    @Override
    @SuppressLint({"NewApi"})
    CISApiMessage Receive_RevokePermissions(String[] permissions) {
        try {
            List<String> permsList = Arrays.asList(permissions);
            m_activity.revokeSelfPermissionsOnKill(permsList);
            return Ret_RevokePermissionsRet(APIResult.Success());
        }catch (Exception e) {
            return Ret_RevokePermissionsRet(APIResult.Error(APICommonError.OperationFailed.getValue(), e.toString()));
        }
    }
    
    /**
     * Checks against the Application context, so it works without an activity.
     */
    public boolean CheckPermissionGranted(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(m_app, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Permission and request code stored when the settings page is opened from the rationale
     * dialog, read back by onActivityResumed while isSettingLaunched is true.
     */
    private String permissionOnCheck;
    private int codeOnRet;
    
    /**
     * Does nothing when the permission is already granted, so no reply is sent in that case. Every
     * report from here carries a final flag that is false on the request route and true on the
     * settings route.
     */
    @Override
    void Receive_RequestPermissionRational(String permission, String title, String message,
                                           String deniedMessage, String positiveLabel,
                                           String settingLabel, String negativeLabel, int code) {
        int permissionCheck = ContextCompat.checkSelfPermission(m_app, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
    
            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(m_activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            
            // A null or empty title leaves the dialog without a title.
            if (title != null && !title.equals("")) {
                alertDialog.setTitle(title);
            }
            
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a denial with "don't ask again", so both cases take the settings branch below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity,
                    permission)) {
                alertDialog.setMessage(message)
                        .setPositiveButton(positiveLabel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                        m_permissionRationalCodes.add(code);
                                        ActivityCompat.requestPermissions(m_activity,
                                                new String[]{permission},
                                                code);
                                    }
                                })
                        .setNegativeButton(negativeLabel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        Send_OnRequestPermissionRational(code, permission, AndroidPermissionStatus.Cancel.getValue(), false);
                                    }
                                });
                // Create the AlertDialog object and show it
                AlertDialog dlg = alertDialog.create();
                dlg.show();
            } else {
                alertDialog.setMessage(deniedMessage)
                        .setPositiveButton(settingLabel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                        // Launch Permission Setting
                                        permissionOnCheck = permission;
                                        codeOnRet = code;
                                        
                                        if (settingPageListener != null) {
                                            settingPageListener.LaunchPermissionSettingPage();
                                        } else {
                                            LaunchPermissionSettingPage();
                                        }
                                        
                                        // Set after the launch call; the next onActivityResumed
                                        // reads the stored values and clears this flag, so the
                                        // result is reported once.
                                        isSettingLaunched = true;
                                        
                                        // Registers and fires the "LaunchPermissionConfigPage"
                                        // action with the test helper so that tests can observe
                                        // the settings launch.
                                        CISUnitTest.InitAndAwakeAction("LaunchPermissionConfigPage",
                                                CISNativeAndroidProtocol.PROTOCOL, "native");
                                        CISUnitTest.TriggerAction("LaunchPermissionConfigPage",
                                                CISNativeAndroidProtocol.PROTOCOL, "native");
                                    }
                                })
                        .setNegativeButton(negativeLabel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        Send_OnRequestPermissionRational(code, permission, AndroidPermissionStatus.Cancel.getValue(), true);
                                    }
                                });
                // Create the AlertDialog object and show it
                AlertDialog dlg = alertDialog.create();
                dlg.show();
            }
        }
    }
    
    @Override
    CISApiMessage Receive_ShouldShowRequestPermissionRationale(String permission) {
        return Ret_ShouldShowRequestPermissionRationaleRet(ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission));
    }
    
    /**
     * Returns 0 when the package is not found, which callers cannot tell apart from a real uid of
     * 0.
     */
    public int GetUIDFromPkgName(String packageName) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Starts from true, so API levels below 19 and any reflection or invocation failure report
     * that background work is allowed.
     */
    public boolean GetAllowBackgroundIntent() {
        boolean allowBackground = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // checkOpNoThrow is looked up by reflection to query app op 10021
            AppOpsManager manager = (AppOpsManager) m_app.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Object val = manager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(manager, 10021, android.os.Process.myUid(), m_app.getPackageName());

                CISApplication.Log(TAG,"GetAllowBackgroundIntent:" + ((((Integer) val).intValue() == 0)));
                // Only a returned mode of 0 (AppOpsManager.MODE_ALLOWED) counts as allowed; any
                // other mode gives false.
                allowBackground = ((Integer) val).intValue() == 0;
            } catch (Exception exception) {
                Log.e(TAG, "GetAllowBackgroundIntent not support:" + exception);
            }
        }
        return allowBackground;
    }
    
    @Override
    CISApiMessage Receive_GetAllowBackgroundIntent() {
        return Ret_GetAllowBackgroundIntentRet(GetAllowBackgroundIntent());
    }
    
    @Override
    CISApiMessage Receive_CheckPermission(String permission) {
        // Sends the raw status rather than a boolean: PackageManager.PERMISSION_GRANTED (0) or
        // PERMISSION_DENIED (-1).
        int permissionCheck = ContextCompat.checkSelfPermission(m_app, permission);
        return Ret_CheckPermissionRet(permissionCheck);
    }
    
    /**
     * Cached for the life of the process after the first request, so the file checks and the
     * spawned process run only once.
     */
    private static Boolean s_isDeviceRooted;
    @Override
    CISApiMessage Receive_GetIsDeviceRooted() {
        if (s_isDeviceRooted == null)
            s_isDeviceRooted = isDeviceRooted();
        
        CISApplication.LogD("DeviceRoot", s_isDeviceRooted.toString());
        
        return Ret_GetIsDeviceRootedRet(s_isDeviceRooted);
    }
    
    /**
     * Short-circuits in order: the build tag test, then file checks, then launching a process,
     * stopping at the first true.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }
    
    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Build.TAGS containing "test-keys" marks a build signed with test keys; a null tag string
        // counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }
    
    private static boolean checkRootMethod2() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        // Any single existing path is enough to return true.
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
    
    /**
     * Runs "which su" and treats any line of output as a found binary; if the command cannot be
     * started or reading fails, the answer is false.
     */
    private static boolean checkRootMethod3() {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed on every path, including the early returns inside the try
            // block.
            if (process != null) process.destroy();
        }
    }
    
    /**
     * True from the moment the settings page is opened by the rationale dialog until the next
     * onActivityResumed reports and clears it.
     */
    private boolean isSettingLaunched = false;
    
    /**
     * Opens this app's details page in system settings, from which the user can change its
     * permissions; the else branch applies only below API 9.
     */
    public void LaunchPermissionSettingPage() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the settings page as its own task on top of the current
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", m_app.getPackageName(), null);
            intent.setData(uri);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", m_app.getPackageName());
        }
        m_activity.startActivity(intent);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (m_permissionRationalCodes.contains(requestCode)) {
            // The cast selects remove(Object), removing the code as a value; remove(int) would
            // treat it as an index.
            m_permissionRationalCodes.remove((Object) requestCode);
            // An interrupted request delivers empty arrays, which Android means as a cancel.
            if (grantResults.length == 0)
                Send_OnRequestPermissionRational(requestCode, null, AndroidPermissionStatus.Cancel.getValue(), false);
            else
                Send_OnRequestPermissionRational(requestCode, permissions[0], grantResults[0], false);
        } else {
            Send_OnRequestPermission(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onCreate(Application m_app) {
        this.m_app = m_app;
        if(this.m_networkManager == null) {
            this.m_networkManager = new CISNetworkManager(m_app);
        }
    }
    
    @Override
    public void onActivityCreated(Activity activity) {
        // Each newly created activity replaces the previous one, and handlers act on whichever was
        // created last.
        this.m_activity = activity;
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        // The battery receiver was registered on this activity; a new one registers again.
        if (mBatInfoReceiver != null && activity == m_activity) {
            activity.unregisterReceiver(mBatInfoReceiver);
            mBatInfoReceiver = null;
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        // Any resume while the flag is set is taken as the return from settings, and the
        // permission is checked again at that point.
        if (this.isSettingLaunched) {
            int permissionCheck = ContextCompat.checkSelfPermission(m_app, permissionOnCheck);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Reports Granted or Denied with the settings flag true, using the code and
                // permission stored when the dialog's settings button was clicked.
                Send_OnRequestPermissionRational(codeOnRet, permissionOnCheck, Defines.AndroidPermissionStatus.Granted.getValue(), true);
            } else {
                Send_OnRequestPermissionRational(codeOnRet, permissionOnCheck, Defines.AndroidPermissionStatus.Denied.getValue(), true);
            }
            this.isSettingLaunched = false;
        }
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
    
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
    
    }
    
    @Override
    CISApiMessage Receive_NativeIsSupport() {
        // Always true, so the other side can probe whether this native end is present.
        return Ret_NativeIsSupportRet(true);
    }
    
    @Override
    CISApiMessage Receive_GetAppTargetSDKVersion() {
        return Ret_GetAppTargetSDKVersionRet(GetAppTargetSDKVersion());
    }
    
    @Override
    CISApiMessage Receive_GetOSVersionRelease() {
        return Ret_GetOSVersionReleaseRet(GetOSVersionRelease());
    }
    
    @Override
    CISApiMessage Receive_GetOSVersionSDK() {
        return Ret_GetOSVersionSDKRet(GetOSVersionSDK());
    }

    @Override
    CISApiMessage Receive_GetURLQueryRecords() {
        // Logs each recorded URL query and then returns them as a String array; the records in
        // CISEntryActivity.urls are read, not cleared.
        Log("[CISURLQuery]Pull up Receive_GetURLQueryRecords: ");
        Iterator<String> it = CISEntryActivity.urls.iterator();
        while(it.hasNext()) {
            String str = it.next();
            Log("[CISURLQuery] " + str);
        }
        Object[] arr = CISEntryActivity.urls.toArray();
        return Ret_GetURLQueryRecordsRet(Arrays.copyOf(arr, arr.length, String[].class));
    }
    
    @Override
    CISApiMessage Receive_GetExternalStorageDirectory() {
        try {
            File file = Environment.getExternalStorageDirectory();
            // A null directory or any exception results in an empty string, never null.
            if(null != file) {
                return Ret_GetExternalStorageDirectoryRet(file.getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Receive_GetExternalStorageDirectory: ", e);
        }
    
        return Ret_GetExternalStorageDirectoryRet("");
    }
    
    @Override
    CISApiMessage Receive_GetPrimaryStorageVolumePath() {
        try {
            StorageManager storageManager =  (StorageManager)this.m_app.getSystemService(Context.STORAGE_SERVICE);
    
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume volume = storageManager.getPrimaryStorageVolume();
                Method method = StorageVolume.class.getMethod("getPath");
                return Ret_GetPrimaryStorageVolumePathRet((String)method.invoke(volume));
            }
        } catch (Exception e) {
            Log.e(TAG, "Receive_GetPrimaryStorageVolumePath: ", e);
        }
        return Ret_GetPrimaryStorageVolumePathRet("");
    }
    
    @Override
    CISApiMessage Receive_CanOpenURL(String url) {
        Log("Receive_CanOpenURL: " + url);
        return Ret_CanOpenURLRet(CanOpenURL(url));
    }
    
    @Override
    void Receive_ShowToast(String title, String message) {
        if (this.m_activity == null)
            return;
        
        if (title != null && message != null) {
            new AlertDialog.Builder(m_activity)
                    .setTitle(title)
                    .setMessage(message)
                    .show();
        }
    }

    /**
     * Static and built on the Application context, so it needs no activity; shortToast chooses
     * LENGTH_SHORT, otherwise LENGTH_LONG.
     */
    public static void ShowAndroidToast(String message, boolean shortToast) {
        int duration = shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(CISApplication.getApplication(), message, duration).show();
    }
    
    /**
     * Exceptions from building or showing the dialog are logged and swallowed, so a failed dialog
     * does not reach the caller.
     */
    public static void ShowAndroidDialog(Activity activity, String title, String message) {
        if (activity == null)
            return;

        if (title != null && message != null) {
            try {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .show();
            } catch (Exception e) {
                CISApplication.LogE("CISNative", e);
            }
        }
    }

    @Override
    void Receive_ShowAndroidToast(String message, boolean shortToast) {
        int duration = shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        // Uses the Application context set in onCreate, so this works when no activity has been
        // created.
        Toast.makeText(m_app, message, duration).show();
    }
    
    @Override
    CISApiMessage Receive_GetRotationLockStatus() {
        int status = -1;
        try {
            status = Settings.System.getInt(m_activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        } catch (Exception e) {
            CISApplication.LogE("CISNative", e);
        }
        return Ret_GetRotationLockStatusRet(status);
    }
    
    @Override
    void Receive_GetPackageSignature() {
        // Produces only debug log output; the other side gets no reply from this request.
        GetAppSignature();
    }
    
    @Override
    CISApiMessage Receive_GetIsVPNConnected() {
        boolean isVpnConnected = GetVPNConnected();
        Log.d(TAG, String.format("Receive_GetIsVPNConnected: %s", isVpnConnected));
        return Ret_GetIsVPNConnectedRet(isVpnConnected);
    }
    
    @Override
    CISApiMessage Receive_GetIsPackageInstalled(String packageName) {
        return Ret_GetIsPackageInstalledRet(IsPackageInstalled(packageName));
    }
    
    @Override
    CISApiMessage Receive_GetMemoryInfo() {
        ActivityManager activityManager = (ActivityManager)m_activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        CISNativeMemoryInfo info = new CISNativeMemoryInfo();
        info.availMem = memoryInfo.availMem;
        info.threshold = memoryInfo.threshold;
        info.totalMem = memoryInfo.totalMem;
        return Ret_GetMemoryInfoRet(APIResult.Success(info));
    }
    
    @Override
    CISApiMessage Receive_GetLocaleInfo() {
        return Ret_GetLocaleInfoRet(GetLocale());
    }
    
    @Override
    CISApiMessage Receive_GetPasteBoardString() {
        ClipboardManager clipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replies with null rather than a Ret_ message when there is no clip, so the caller must
        // handle a missing reply.
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }
        // Only the first item is used, converted to text with coerceToText so that non-text clips
        // still produce a string.
        String data = clipboard.getPrimaryClip().getItemAt(0).coerceToText(m_activity.getApplicationContext()).toString();
        return Ret_GetPasteBoardStringRet(data);
    }
    
    @Override
    CISApiMessage Receive_SetPasteBoardString(String content, boolean isStealth) {
        APIResult result = APIResult.Success();
        ClipboardManager clipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", content);
        // On API 24 and above a stealth copy marks the clip description with the boolean
        // EXTRA_IS_SENSITIVE extra; both inner branches put the same key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isStealth) {
            PersistableBundle persistableBundle = new PersistableBundle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                persistableBundle.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            } else {
                @SuppressLint({"InlinedApi"})
                final String extraIsSensitive = ClipDescription.EXTRA_IS_SENSITIVE;
                persistableBundle.putBoolean(extraIsSensitive, true);
            }
            clipData.getDescription().setExtras(persistableBundle);
        }
        clipboard.setPrimaryClip(clipData);
        return Ret_SetPasteBoardStringRet(result);
    }
    
    @Override
    CISApiMessage Receive_GetDevToolStatus() {
        boolean isDevTool = CISApplication.getIsDevTool();
        return Ret_GetDevToolStatusRet(isDevTool);
    }
    
    @Override
    CISApiMessage Receive_GetBuildUUID() {
        return Ret_GetBuildUUIDRet(CIS_BUILD_UUID);
    }
    
    @Override
    void Receive_StartToCrash() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int result = 10 / 0;
            }
        });
    }
    
    @Override
    void Receive_OpenAppPreference() {
        LaunchPermissionSettingPage();
    }
    
    /**
     * One receiver for ACTION_BATTERY_CHANGED, registered on the current activity and cleared in
     * onActivityDestroyed so that a later request can register again.
     */
    private BatteryInfoReceiver mBatInfoReceiver;
    @Override
    void Receive_RegistBatteryChangedEvent() {
        // Repeated requests are ignored while a receiver exists. Because the broadcast is sticky,
        // registering delivers the current battery state right away.
        if (mBatInfoReceiver == null) {
            mBatInfoReceiver = new BatteryInfoReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            m_activity.registerReceiver(mBatInfoReceiver, filter);
        }
    }
    
    @Override
    void Receive_StartVibration(long ms, float amplitude) {
        Vibrator vibrator = (Vibrator)m_activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            CISApplication.LogD(TAG, "not support vibrator");
            return;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 only the duration in milliseconds is given.
            vibrator.vibrate(ms);
        } else {
            // fixed amplitude; the requested one is not used
            vibrator.vibrate(VibrationEffect.createOneShot(ms, 124));
        }
    }
    
    @Override
    CISApiMessage Receive_IsSimulator() {
        boolean ret = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD.equals("QC_Reference_Phone")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

        if (CISApplication.getSDKDbg()) {
            CISApplication.LogD(TAG, "Build.FINGERPRINT = " + Build.FINGERPRINT);
            CISApplication.LogD(TAG, "Build.MODEL = " + Build.MODEL);
            CISApplication.LogD(TAG, "Build.BOARD = " + Build.BOARD);
            CISApplication.LogD(TAG, "Build.MANUFACTURER = " + Build.MANUFACTURER);
            CISApplication.LogD(TAG, "Build.HOST = " + Build.HOST);
            CISApplication.LogD(TAG, "Build.BRAND = " + Build.BRAND);
            CISApplication.LogD(TAG, "Build.DEVICE = " + Build.DEVICE);
            CISApplication.LogD(TAG, "Build.PRODUCT = " + Build.PRODUCT);
        }
        
        try {
            Intent intent = new Intent();
            // Checks whether any app can handle a dial intent; a device with nothing to handle it
            // is counted as a simulator, while an exception leaves the answer from the build
            // strings.
            intent.setData(Uri.parse("tel:" + "123456"));
            intent.setAction(Intent.ACTION_DIAL);
            if (intent.resolveActivity(getPackageManager()) != null) {
                CISApplication.LogD(TAG, "Resolve intent success");
            }
            else {
                CISApplication.LogD(TAG, "Resolve intent failed");
                ret = true;
            }
        }
        catch(Exception e) {
            CISApplication.LogD(TAG, "Resolve intent error");
        }
        return Ret_IsSimulatorRet(ret);
    }
    
    @Override
    CISApiMessage Receive_GetSDKDebugValue() {
        CISApplication.LogD(TAG, "-> Receive_GetSDKDebugValue");
        return Ret_GetSDKDebugValueRet(CISApplication.getSDKDbg());
    }

    private CISNetworkManager m_networkManager;
    @Override
    CISApiMessage Receive_GetNetworkStatus() {
        return Ret_GetNetworkStatusRet(this.m_networkManager == null
                ? CISNetworkStatus.Unknown : this.m_networkManager.getNetworkStatus());
    }

    /**
     * Cached in memory after the first success; a stored value from the preference file is
     * preferred over deriving it again.
     */
    private String android_id = null;
    @Override
    CISApiMessage Receive_GetAndroidID() {
        if(android_id == null) {
            SharedPreferences preferences = m_activity.getSharedPreferences("cis_device_id.xml", Context.MODE_PRIVATE);
            String cache_id = preferences.getString("cis_android_id", null);
            if(cache_id != null) {
                android_id = cache_id;
            }
            else {
                final String ANDROID_ID = Settings.Secure.getString(m_activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // This particular id value is rejected
                try {
                    if(!"9774d56d682e549c".equals(ANDROID_ID)) {
                        // Stores a name-based UUID (version 3, MD5) of the UTF-8 bytes of the raw
                        // id rather than the raw id itself; commit() writes synchronously so the
                        // value is on disk before replying.
                        UUID uuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8"));
                        android_id = uuid.toString();
                        preferences.edit().putString("cis_android_id", android_id).commit();
                    }
                    else {
                        // Leaves the cache empty, so the next request reads and checks the setting
                        // again.
                        android_id = null;
                    }
                }
                catch (UnsupportedEncodingException e) {
                    CISApplication.LogE(TAG, e.toString());
                }
            }
        }

        return Ret_GetAndroidIDRet(this.android_id);
    }
    
    @Override
    CISApiMessage Receive_GetRawAndroidID() {
        String ANDROID_ID = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Ret_GetAndroidIDRet(ANDROID_ID);
    }
    
    @Override
    CISApiMessage Receive_GetVersionCode() {
        String appVersion = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersion = Long.toString(pInfo.getLongVersionCode());
            }
            else {
                appVersion = Integer.toString(pInfo.versionCode);
            }
            CISApplication.LogD(TAG, "VersionCode: " + appVersion);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return Ret_GetVersionCodeRet(appVersion);
    }
    
    @SuppressLint("HardwareIds")
    @Override
    CISApiMessage Receive_GetIMEI() {
        APIResult result;
        if (CheckPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            try {
                String deviceId;
                TelephonyManager telephonyManager = ((TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = telephonyManager.getImei();
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
                result = APIResult.Success(deviceId);
            } catch (Exception e) {
                result = APIResult.Error(APICommonError.OperationFailed.getValue(), e.getMessage(), 0);
            }
        } else {
            result = APIResult.Error(APICommonError.NoPermission.getValue(), "permission not granted", -1);
        }
        return Ret_GetIMEIRet(result);
    }
    
    private BatteryManager batteryManager = null;
    @Override
    CISApiMessage Receive_GetBatteryInfo() {
        Defines.BatteryInfo info = new Defines.BatteryInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (batteryManager == null) {
                batteryManager = (BatteryManager) m_activity.getSystemService(Context.BATTERY_SERVICE);
            }

            // The manager is kept in batteryManager, so later requests skip the service lookup.
            int currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            info.current_now = currentNow;
        }
        
        return Ret_GetBatteryInfoRet(info);
    }
    
    @Override
    CISApiMessage Receive_ImageCompress(String path, long targetSizeKB) {
        // The output file name is fixed inside the external cache directory, so each compression
        // overwrites the previous result.
        String outputPath = m_activity.getExternalCacheDir().getAbsolutePath() + "/compress_output.jpg";
        boolean success = CISImageCompress.compressImage(path, outputPath, targetSizeKB, m_activity);
        if(success) {
            return Ret_ImageCompressRet(APIResult.Success(outputPath));
        }
        else {
            APIResult result = APIResult.Error(APICommonError.OperationFailed.getValue(), "compress iamge failed", 0);
            return Ret_ImageCompressRet(result);
        }
        
    }
    
    @Override
    CISApiMessage Receive_GetAndroidBuildConst() {
        // Same build strings that Receive_IsSimulator tests, apart from BRAND, so the other side
        // can apply its own checks.
        HashMap<String, String> constValue = new HashMap<>();
        constValue.put("FINGERPRINT", Build.FINGERPRINT);
        constValue.put("MODEL", Build.MODEL);
        constValue.put("BOARD", Build.BOARD);
        constValue.put("MANUFACTURER", Build.MANUFACTURER);
        constValue.put("HOST", Build.HOST);
        constValue.put("PRODUCT", Build.PRODUCT);
        constValue.put("DEVICE", Build.DEVICE);
        
        return Ret_GetAndroidBuildConstRet(constValue);
    }
    
    @Override
    CISApiMessage Receive_GetRoundedCorner() {
        ArrayList<CISNativeRoundedCorner> result = new ArrayList<>();
        // Rounded-corner insets exist from API 31, so R and below reply with an empty list.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return Ret_GetRoundedCornerRet(result);
        }
    
        WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
        
        // Indices 0 to 3 are the four RoundedCorner positions; a corner the display does not
        // report is skipped, so the list can hold fewer than four entries.
        for (int i = 0; i < 4; i++) {
            RoundedCorner corner = insets.getRoundedCorner(i);
            if (corner == null) {
                continue;
            }
            CISNativeRoundedCorner cisCorner = new CISNativeRoundedCorner();
            cisCorner.X = corner.getCenter().x;
            cisCorner.Y = corner.getCenter().y;
            cisCorner.Radius = corner.getRadius();
            cisCorner.Position = corner.getPosition();
            
            result.add(cisCorner);
        }
        
        return Ret_GetRoundedCornerRet(result);
    }
    
    @Override
    void Receive_QueryPermissions() {
        HashMap<String, Boolean> permissions = new HashMap<>();
    
        PackageManager pm = m_activity.getPackageManager();
        try {
            PackageInfo packageinfo = pm.getPackageInfo(
                m_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Only permissions declared by this app are listed; a null array, meaning none are
            // declared, leaves the map empty at this stage.
            String[] requestedPermissions = packageinfo.requestedPermissions;
        
            if (requestedPermissions != null) {
                for (String p : requestedPermissions) {
                    String permission;
                    boolean granted;
                
                    int rc = ContextCompat.checkSelfPermission(m_activity, p);
                    boolean status = (rc == PackageManager.PERMISSION_GRANTED);
                
                    // extract only the name; one this OS does not define is left out
                    PermissionInfo perminfo;
                    try {
                        perminfo = m_activity.getPackageManager().getPermissionInfo(p, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        CISApplication.LogD(TAG, e.toString());
                        continue;
                    }
                    // Keeps the text after the last dot, so "android.permission.CAMERA" becomes
                    // "CAMERA"; two permissions ending in the same name share a key and the later
                    // one wins.
                    permission = perminfo.name.substring(perminfo.name.lastIndexOf(".") + 1);
                
                    granted = status;
                
                    permissions.put(permission, granted);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CISApplication.LogD(TAG, e.toString());
        }

        // These four keys are always present in the reply, checked directly when the app does not
        // declare the permission.
        if (!permissions.containsKey("ACCESS_FINE_LOCATION")) {
            boolean granted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            permissions.put("ACCESS_FINE_LOCATION", granted);
        }
        if (!permissions.containsKey("ACCESS_COARSE_LOCATION")) {
            boolean granted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            permissions.put("ACCESS_COARSE_LOCATION", granted);
        }
        if (!permissions.containsKey("RECORD_AUDIO")) {
            boolean granted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            permissions.put("RECORD_AUDIO", granted);
        }
        if (!permissions.containsKey("ACTIVITY_RECOGNITION")) {
            boolean granted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            permissions.put("ACTIVITY_RECOGNITION", granted);
        }
    
        // Always overwritten with whether notifications are enabled for the app, whatever the
        // manifest loop stored under this key.
        permissions.put("NORMAL_NOTIFICATION", NotificationManagerCompat.from(m_activity).areNotificationsEnabled());
    
        Send_OnQueryPermissions(APIResult.Success(permissions));
    }
    
    @Override
    CISApiMessage Receive_TestTransferClass(CISNativeDeviceInfo info) {
        // Sends the received object straight back, which exercises passing a class through the
        // bridge in both directions.
        return Ret_TestTransferClassRet(info);
    }
    
    /**
     * Lets the host replace how the rationale dialog opens the settings page; it is registered
     * through RegisterSettingPageListener.
     */
    public interface PermissionSettingPageListener {
        public void LaunchPermissionSettingPage();
    }
}
