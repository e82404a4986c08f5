// Stand-in for the Unity engine's player view (the host program is not rebuilt here).
// It is an empty view, and UnitySendMessage prints each message that the app sends to C#.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public UnityPlayer(Context context)
    {
        super(context);
    }

    public View getView()
    {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
