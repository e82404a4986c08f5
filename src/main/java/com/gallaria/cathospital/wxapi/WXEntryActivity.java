/*
 * Empty subclass that exposes CISWXEntryActivity under this app's wxapi package.
 */
package com.gallaria.cathospital.wxapi;

import com.gallaria.wechat.wxapi.CISWXEntryActivity;

public class WXEntryActivity extends CISWXEntryActivity {

}
