/*
 * Declares one method sending three strings and two accessors returning a view.
 */
package com.gallaria.cisframework;

import android.view.View;
import android.view.ViewGroup;

public interface INativeMethod
{
    public void SendMessage(String strObjName, String strAPI, String strMessage);
    public ViewGroup GetViewGroup();
    public View GetView();
}
