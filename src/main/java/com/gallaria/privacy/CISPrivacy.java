/*
 * Subclass of CISCustomSDK whose constructor only calls the parent constructor.
 */
package com.gallaria.privacy;

import com.gallaria.cisframework.CISCustomSDK;

public class CISPrivacy extends CISCustomSDK {

    public CISPrivacy() {
        super();
    }

}
