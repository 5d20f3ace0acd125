// Stand-in for the Naver Adpost SDK (com.nbpcorp.mobilead.sdk.MobileAdListener), not the real SDK.
// onReceive(int) receives a result code.
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
    void onReceive(int code);
}
