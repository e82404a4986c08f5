/*
 * Declares one callback for an activity result: the request code, the result code and the returned
 * intent.
 */
package com.gallaria.cisframework;

import android.content.Intent;

public interface ICISCustomSDKExtend_OnActivityResult
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
