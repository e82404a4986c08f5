package com.gallaria.cisframework;

/**
 * A native proxy that the host may hand to CISActivity.SetNativeProxy.
 */
public interface CISNativeInterface
{
}
