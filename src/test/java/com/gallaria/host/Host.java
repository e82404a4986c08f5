package com.gallaria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.CISEntryActivity;
import com.gallaria.cisframework.CISNative;
import com.gallaria.cisframework.protocol.AnalyticsProtocol;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SMSProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.protocol.SupplyProtocol;
import com.gallaria.localnotification.CISLocalNotification;
import com.gallaria.privacy.CISPrivacyActivity;
import com.gallaria.qq.CISQQ;
import com.gallaria.wechat.CISWeChatSDK;
import com.gallaria.weibo.CISWeibo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the host example: Robolectric is the device, and this class
 * is the Unity engine's C# side. It launches the activities the app starts, passes messages in
 * through the CISAPIProtocol_* statics and keeps every message the app sends to C#.
 */
public final class Host {
    private static final String PREFIX = "UnitySendMessage ";
    /** Each line UnitySendMessage printed, without its prefix. */
    public static final List<String> unity = new CopyOnWriteArrayList<>();
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents the app started for other apps (settings, browser, ...), oldest first; each is printed. */
    public static final List<Intent> external = new ArrayList<>();
    private static PrintStream console;
    /** The other app the game opened for a result, while the user is still in it. */
    private static Intent awaitingResult;
    /** The toasts and dialogs already printed. */
    private static final Set<Object> reported = Collections.newSetFromMap(new IdentityHashMap<>());

    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts recording UnitySendMessage lines; they still reach the console, a whole line each. */
    public static void capture() {
        if (console != null)
            return;
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();
            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = line.toString(StandardCharsets.UTF_8);
                line.reset();
                console.println(text);
                if (text.startsWith(PREFIX))
                    unity.add(text.substring(PREFIX.length()));
            }
        }, true, StandardCharsets.UTF_8));
    }

    /** Launches the app as the launcher would, and every activity it starts after that. */
    public static Activity start() {
        capture();
        // Each Robolectric sandbox has its own Host, and all of them see the console: drop what
        // tests in other sandboxes printed since this one last ran.
        if (activities.isEmpty())
            unity.clear();
        // A device has its ANDROID_ID from its first boot: a random 64-bit value in hex.
        ContentResolver resolver = app().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Launches the app and, on the consent screen, reads the page to its end and agrees. */
    public static Activity startGame() {
        Activity activity = start();
        if (activity instanceof CISPrivacyActivity) {
            pageReachesBottom("cis_privacy_view");
            tap("cis_accept");
        }
        return top();
    }

    /** Launches the activity the intent names (or resolves to), then the ones it starts. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            ComponentName component = component(intent);
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (app().getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> running : activities) {
                    if (running.get().getClass() == cls && !running.get().isFinishing() && !running.get().isDestroyed()) {
                        running.newIntent(intent);
                        idle();
                        return top();
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            idle();
            return top();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, as Android would after each step, and launches started activities. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = component(next);
            if (inOtherApp(component)) {
                external.add(next);
                System.out.println("opens " + next.getAction() + (next.getData() == null ? "" : " " + next.getData())
                        + (component == null ? "" : " " + component.flattenToShortString()));
            } else
                launch(next);
        }
        Activity top = top();
        ShadowActivity.IntentForResult started;
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            if (started.requestCode >= 0 && inOtherApp(component(started.intent)))
                awaitingResult = started.intent;
        }
        for (Toast toast : shadowOf(app()).getShownToasts())
            if (reported.add(toast))
                System.out.println("toast " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (reported.add(dialog)) {
                CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + message);
            }
        }
    }

    /** Whether an intent's component (null when none resolves) lies outside this app. */
    private static boolean inOtherApp(ComponentName component) {
        return component == null || !component.getPackageName().equals(app().getPackageName());
    }

    /** The component an intent names, or the activity it resolves to (null when none does). */
    private static ComponentName component(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
    }

    /** The newest activity that is not finishing. */
    public static Activity top() {
        ActivityController<? extends Activity> controller = topController();
        return controller == null ? null : controller.get();
    }

    /** The controller of the newest activity that is not finishing. */
    public static ActivityController<? extends Activity> topController() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed())
                return activities.get(i);
        }
        return null;
    }

    /** Taps a button of the dialog on screen: "positive", "negative" or "neutral". */
    public static void tapDialog(String button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int which = button.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : button.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        dialog.getButton(which).performClick();
        idle();
    }

    /** The user answers the last permission request of the top activity, which ends it as on Android. */
    public static void answerPermissions(boolean grant) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant)
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        awaitingResult = null;
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** The user leaves the app (to another app or the settings page) and comes back. */
    public static void pauseAndResume() {
        topController().pause().stop();
        idle();
        topController().restart().start().resume();
        idle();
    }

    /**
     * The user turns the device: the top activity gets the new orientation and screen size the
     * way Robolectric's ActivityController delivers a configuration change (handled by the
     * activity when its manifest entry says so, else by recreating it).
     */
    public static void turnDevice() {
        ActivityController<? extends Activity> controller = topController();
        Configuration config =
                new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        int width = config.screenWidthDp;
        config.screenWidthDp = config.screenHeightDp;
        config.screenHeightDp = width;
        controller.configurationChange(config);
        idle();
    }

    /** Time let pass by later(): Robolectric moves the looper's clock, not System.currentTimeMillis. */
    private static long passed;

    /** Lets the given time pass on the main looper, running what falls due. */
    public static void later(long millis) {
        passed += millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** A view of the top activity by its id's resource name, e.g. "cis_accept". */
    public static View view(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** The user taps the view with this id name in the top activity; a disabled view ignores it. */
    public static void tap(String idName) {
        View view = view(idName);
        if (view.isEnabled())
            view.performClick();
        idle();
    }

    /**
     * The page script reports reaching the bottom. Robolectric runs no JavaScript, so the page's
     * "CIS" bridge object is called as the script would call it.
     */
    public static void pageReachesBottom(String webViewIdName) {
        Object bridge = shadowOf((WebView) view(webViewIdName)).getJavascriptInterface("CIS");
        try {
            Method method = bridge.getClass().getMethod("SetPageReachBottom");
            method.setAccessible(true);
            method.invoke(bridge);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /**
     * The user taps a link to the URL in the page of that WebView. Robolectric draws no page, so
     * the URL goes to the WebView's client as the WebView would hand it on; a link the client
     * leaves to the WebView loads there.
     */
    public static void followLink(String webViewIdName, String url) {
        WebView webView = (WebView) view(webViewIdName);
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request))
            webView.loadUrl(url);
        idle();
    }

    /**
     * A PNG of random pixels (which compresses poorly, so its size follows its pixel count) in
     * the app's cache folder, as a photo a player picked would be. Needs native graphics mode.
     */
    public static File photo(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(width * 31L + height);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Saves what the top activity shows as a PNG (needs Robolectric's native graphics mode). */
    public static File screenshot(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's alarm service fires every alarm that is due by now. */
    public static void fireDueAlarms() {
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis() + passed)
                alarms.fireAlarm(alarm);
        }
        idle();
    }

    /** The user backs out of the other app that the top activity opened for a result. */
    public static void backFromOtherApp() {
        Intent opened = awaitingResult;
        awaitingResult = null;
        shadowOf(top()).receiveResult(opened, Activity.RESULT_CANCELED, null);
        idle();
    }

    /** The user presses back: out of the other app opened for a result, else in the top activity. */
    public static void back() {
        if (awaitingResult != null)
            backFromOtherApp();
        else {
            top().onBackPressed();
            idle();
        }
    }

    /** Another app (WeChat's com.tencent.mm, say) is installed on the device. */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The system's battery broadcast. */
    public static void battery(int voltage, int temperature) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        idle();
    }

    /** A link opened from outside the app, as the browser would. */
    public static Activity openLink(String url) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * What Unity's JNI bridge does for C#: the class's static getInstance(), then the method of
     * that name with as many arguments, strings ("null" passes null); returns what it returns.
     */
    public static Object jni(String className, String methodName, String... args) throws ReflectiveOperationException {
        Object instance = Class.forName(className).getMethod("getInstance").invoke(null);
        for (Method method : instance.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++)
                    values[i] = args[i].equals("null") ? null : args[i];
                Object result = method.invoke(instance, values);
                idle();
                return method.getReturnType() == void.class ? "void" : result;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    public static void send(String json) {
        CISApiDispatcher.CISAPIProtocol_Receive(json);
        idle();
    }

    public static String call(String json) {
        String reply = CISApiDispatcher.CISAPIProtocol_Receive_Call(json);
        idle();
        return reply;
    }

    public static String query(String category) {
        return CISApiDispatcher.CISAPIProtocol_QueryProtocols(category);
    }

    /** A message as C# writes it: protocol, method, id and the payload's key-value pairs. */
    public static String msg(String protocol, String method, long id, Object... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty(CISApiDispatcher.KEY_PROTOCOL, protocol);
        o.addProperty(CISApiDispatcher.KEY_METHOD, method);
        o.addProperty(CISApiDispatcher.KEY_MID, id);
        for (int i = 0; i < pairs.length; i += 2)
            o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return o.toString();
    }

    /** The messages the app sent to C# with this method, oldest first. */
    public static List<JsonObject> received(String method) {
        List<JsonObject> found = new ArrayList<>();
        for (String line : unity) {
            int json = line.indexOf('{');
            if (json < 0)
                continue;
            JsonObject o = JsonParser.parseString(line.substring(json)).getAsJsonObject();
            if (o.has(CISApiDispatcher.KEY_METHOD) && method.equals(o.get(CISApiDispatcher.KEY_METHOD).getAsString()))
                found.add(o);
        }
        return found;
    }

    /**
     * Waits (up to five seconds, running the main looper) until the app has sent this many
     * messages with this method, for work that runs off the main thread; returns the newest.
     */
    public static JsonObject await(String method, int count) {
        waitFor(() -> received(method).size() >= count);
        return last(method);
    }

    /** Waits (up to five seconds, running the main looper) until work off the main thread is done. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    public static JsonObject last(String method) {
        List<JsonObject> found = received(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's statics outlive the
     * application it builds for each test: clear what a new process would not have.
     */
    public static void reset() {
        for (ActivityController<? extends Activity> controller : activities) {
            try {
                if (!controller.get().isDestroyed())
                    controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        activities.clear();
        external.clear();
        awaitingResult = null;
        passed = 0;
        unity.clear();
        clear(CISApiDispatcher.class, "s_receiverDic", "s_protocolCategories", "s_internalReceiverDic",
                "s_nextSendMsgId", "msgid", "s_msg");
        clear(CISApplication.class, "mApplication", "nativeImpl", "nativeMethod", "s_sharedPref", "s_devTool",
                "s_logVerb", "s_sdkDbg", "s_autoDbg", "s_devenv", "globalData", "mainActivityClass");
        clear(CISNative.class, "m_packageManager", "settingPageListener");
        clear(CISEntryActivity.class, "urls", "lastURL");
        for (Class<?> protocol : new Class<?>[]{AnalyticsProtocol.class,
                IAPProtocol.class, LoginProtocol.class,
                SocialProtocol.class, SupplyProtocol.class,
                SMSProtocol.class})
            clear(protocol, "SDKProtocolDict");
        ShadowAlertDialog.reset();
        clear(SMSSDK.class, "handlers", "lastSent");
        clear(CISWeChatSDK.class, "appId", "socialMsgID", "authMsgID", "iapMsgID", "restartMsgID",
                "pendingRequests", "wxApi");
        clear(CISQQ.class, "LoginRequestMsgID", "SocialRequestMsgID");
        clear(CISLocalNotification.class, "mCisActivity");
        clear(CISWeibo.class, "mWBAPI", "MsgId");
    }

    /** The process ends and starts again: the application boots anew, its stored data kept. */
    public static void restartProcess() {
        try {
            Field f = CISApplication.class.getDeclaredField("mActivityLifecycleCallbacks");
            f.setAccessible(true);
            app().unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        reset();
        CISApplication.getInstance().attachBaseContext(app(), app().getBaseContext());
        CISApplication.getInstance().onCreate(app());
    }

    /** The process ends, and the user launches the app again from the launcher; stored data is kept. */
    public static Activity relaunch() {
        restartProcess();
        return start();
    }

    /** Empties collections and sets other fields to null, false or 0. */
    public static void clear(Class<?> cls, String... names) {
        try {
            for (String name : names) {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (f.getType() == boolean.class) f.setBoolean(null, false);
                else if (f.getType() == long.class) f.setLong(null, 0);
                else if (f.getType() == int.class) f.setInt(null, 0);
                else if (!f.getType().isPrimitive()) f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
