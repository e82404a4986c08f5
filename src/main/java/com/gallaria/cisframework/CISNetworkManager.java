/*
 * Tracks connectivity by registering itself for connectivity-change broadcasts in the constructor
 * and working out the status again from the active network on each broadcast. The last status is
 * kept in m_status, so only real changes are forwarded to the C# bridge. The first reading, taken
 * in the constructor, is never sent.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallaria.cisframework.Defines.CISNetworkStatus;

/**
 * Tells the network status from ConnectivityManager and reports each change to C# through
 * CISNative's Send_NetworkStatusChange.
 */
public class CISNetworkManager extends BroadcastReceiver
{
    private final ConnectivityManager m_connectivity;
    private CISNetworkStatus m_status;

    public CISNetworkManager(Application app)
    {
        m_connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before registering, so a broadcast that repeats the start-up state sends nothing.
        m_status = getNetworkStatus();
        app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public CISNetworkStatus getNetworkStatus()
    {
        // No service, no active network or one not yet connected all count as NotReachable; mobile
        // maps to CarrierNetwork, Wi-Fi and Ethernet to LocalAreaNetwork, and any other type to
        // Unknown.
        NetworkInfo info = m_connectivity == null ? null : m_connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return CISNetworkStatus.NotReachable;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return CISNetworkStatus.CarrierNetwork;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return CISNetworkStatus.LocalAreaNetwork;
            default:
                return CISNetworkStatus.Unknown;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        CISNetworkStatus status = getNetworkStatus();
        // Repeated broadcasts with the same status are dropped. m_status is updated even when
        // nativeImpl is null, so a change seen before the bridge exists is not sent later.
        if (status == m_status)
            return;
        m_status = status;
        if (CISApplication.nativeImpl != null)
            CISApplication.nativeImpl.Send_NetworkStatusChange(status);
    }
}
