/*
 * Empty subclass that exposes CISWXPayEntryActivity under this app's wxapi package.
 */
package com.gallaria.cathospital.wxapi;

import com.gallaria.wechat.wxapi.CISWXPayEntryActivity;

public class WXPayEntryActivity extends CISWXPayEntryActivity {

}
