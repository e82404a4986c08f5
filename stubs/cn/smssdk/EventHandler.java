// Small working replacement for the Mob SMS SDK (not served here): see SMSSDK.
package cn.smssdk;

public class EventHandler {
    /** event 1: supported countries, 2: verification code; result -1: done, 0: error (data is a Throwable). */
    public void afterEvent(int event, int result, Object data) {
    }
}
