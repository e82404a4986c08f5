// Small working replacement for the Mob SMS SDK (not served here). It keeps the registered handlers
// and answers each request through afterEvent on the main thread: a plain country list, and
// verification-code requests checked against the zone's number rule. It sends no SMS. Errors carry
// a JSON message with a status: 603 invalid number, 605 unsupported zone, 472 the same number
// again within a minute.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    private static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    private static final long RESEND_MILLIS = 60_000;
    private static final String[][] COUNTRIES = {
            {"86", "^1[3-9]\\d{9}$"},
            {"852", "^[4-9]\\d{7}$"},
            {"853", "^6\\d{7}$"},
            {"886", "^9\\d{8}$"},
            {"1", "^[2-9]\\d{9}$"},
    };

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, Long> lastSent = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("zone", country[0]);
            entry.put("rule", country[1]);
            list.add(entry);
        }
        answer(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    public static void getVerificationCode(String zone, String phone, String template, Object listener) {
        String rule = null;
        for (String[] country : COUNTRIES)
            if (country[0].equals(zone))
                rule = country[1];
        String key = zone + " " + phone;
        Long last = lastSent.get(key);
        long now = SystemClock.elapsedRealtime();
        if (rule == null)
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(605, "unsupported zone " + zone));
        else if (phone == null || !phone.matches(rule))
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "invalid phone number"));
        else if (last != null && now - last < RESEND_MILLIS)
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(472, "requested too often"));
        else {
            lastSent.put(key, now);
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.TRUE);
        }
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void answer(int event, int result, Object data) {
        main.post(() -> {
            for (EventHandler handler : new ArrayList<>(handlers))
                handler.afterEvent(event, result, data);
        });
    }
}
