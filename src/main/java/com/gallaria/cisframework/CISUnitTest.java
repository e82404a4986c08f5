/*
 * Reports the steps of dev-tool test actions to C#. Each public call maps to one status (Inited,
 * Pending, Touched or UnTouched) wrapped in an APIResult and sent through Emit. Emit drops the
 * report unless the dev-tool flag is set and the native bridge exists, so calls made outside
 * dev-tool mode do nothing. InitAndAwakeAction sends two reports, Inited first.
 */
package com.gallaria.cisframework;

import com.gallaria.cisframework.Defines.CISNativeUnitTestStatus;

/**
 * The dev tool's unit-test actions. While the dev tool is on, each step of an action is reported
 * to C# with its status through CISNative's Send_UnitTestEmitAction.
 */
public class CISUnitTest
{
    public static void Init()
    {
        // Only logs the current dev-tool flag; it sets up nothing the other methods rely on.
        CISApplication.LogD("CISUnitTest", "devtool:" + CISApplication.getIsDevTool());
    }

    public static void InitAction(String action, String id, String category)
    {
        Emit(action, id, category, APIResult.Success(CISNativeUnitTestStatus.Inited));
    }

    public static void AwakeAction(String action, String id, String category)
    {
        Emit(action, id, category, APIResult.Success(CISNativeUnitTestStatus.Pending));
    }

    public static void InitAndAwakeAction(String action, String id, String category)
    {
        InitAction(action, id, category);
        AwakeAction(action, id, category);
    }

    public static void TriggerAction(String action, String id, String category)
    {
        TriggerAction(action, id, category, null);
    }

    public static void TriggerAction(String action, String id, String category, APIError error)
    {
        // A non-null error turns the report into an error result that still carries Touched, so C#
        // sees which step failed; the three-argument overload passes null and so always reports
        // success.
        Emit(action, id, category, error == null
                ? APIResult.Success(CISNativeUnitTestStatus.Touched)
                : APIResult.Error(error, CISNativeUnitTestStatus.Touched));
    }

    public static void KillAction(String action, String id, String category)
    {
        Emit(action, id, category, APIResult.Success(CISNativeUnitTestStatus.UnTouched));
    }

    private static void Emit(String action, String id, String category, APIResult<CISNativeUnitTestStatus> status)
    {
        if (!CISApplication.getIsDevTool() || CISApplication.nativeImpl == null)
            return;
        // Logged only when the report is actually sent, so the log matches what C# received.
        CISApplication.LogD("CISUnitTest", category + " " + id + " " + action + " " + status.data);
        CISApplication.nativeImpl.Send_UnitTestEmitAction(action, status);
    }
}
