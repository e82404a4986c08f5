package com.gallaria.host;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: boots the app from its manifest and runs a script, one line each, as the Unity
 * engine's C# side and the device would. Run by name:
 * mvn -q test -Dtest=HostExample -Dscript=examples/start.txt
 *
 * Each line is a message from C#, a host action, or a comment: the README's table lists them.
 * Every message the app sends to C# is printed by the Unity stand-in as "UnitySendMessage ...";
 * what the app shows (toasts, dialogs) and the other apps it opens are printed as they happen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "examples/start.txt");
        Host.start();
        int previousLine = 0, thisLine = 0;
        for (String line : Files.readAllLines(Path.of(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            previousLine = thisLine;
            thisLine = Host.unity.size();
            int space = line.indexOf(' ');
            String verb = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? "" : line.substring(space + 1).trim();
            switch (verb) {
                case "send": Host.send(arg); break;
                case "call": System.out.println("reply " + Host.call(arg)); break;
                case "query": System.out.println("protocols " + Host.query(arg)); break;
                case "dialog": Host.tapDialog(arg); break;
                case "permissions": Host.answerPermissions(arg.equals("grant")); break;
                case "battery": {
                    String[] v = arg.split(" ");
                    Host.battery(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
                    break;
                }
                case "link": System.out.println("top " + Host.openLink(arg).getClass().getName()); break;
                case "pause-resume": Host.pauseAndResume(); break;
                case "turn": Host.turnDevice(); break;
                case "wait": Host.later(Long.parseLong(arg)); break;
                case "install": Host.installPackage(arg); break;
                case "back": Host.back(); break;
                case "relaunch": Host.relaunch(); break;
                case "await": {
                    // Messages to C# since the previous line began, e.g. "CIS.API.APIDispatcher
                    // OnReceiveMsg {...}" or "AlipaySDKMgr BuyItemFailed ".
                    int from = previousLine;
                    BooleanSupplier arrived = () -> {
                        List<String> sent = new ArrayList<>(Host.unity);
                        return sent.subList(Math.min(from, sent.size()), sent.size()).stream()
                                .anyMatch(m -> m.split(" ", 3)[1].equals(arg) || m.contains("\"@MET\":\"" + arg + "\""));
                    };
                    Host.waitFor(arrived);
                    if (!arrived.getAsBoolean())
                        System.out.println("no " + arg + " within 5 s");
                    break;
                }
                case "jni": {
                    String[] v = arg.split("\\s+");
                    System.out.println("returns " + Host.jni(v[0], v[1], Arrays.copyOfRange(v, 2, v.length)));
                    break;
                }
                case "alarms": {
                    Host.fireDueAlarms();
                    NotificationManager nm = (NotificationManager)
                            Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
                    for (StatusBarNotification n : nm.getActiveNotifications())
                        System.out.println("notification " + n.getId() + " " + n.getNotification().extras.get("android.title")
                                + ": " + n.getNotification().extras.get("android.text"));
                    break;
                }
                case "tap": Host.tap(arg); break;
                case "bottom": Host.pageReachesBottom(arg); break;
                case "follow": {
                    String[] v = arg.split(" ");
                    Host.followLink(v[0], v[1]);
                    break;
                }
                case "screenshot": System.out.println("saved " + Host.screenshot(arg).getAbsolutePath()); break;
                case "top": System.out.println("top " + Host.top().getClass().getName()); break;
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
        }
    }
}
