// Stand-in for the ad SDK's interstitial listener: there is no ad network here.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(int errCode);
    public abstract void onADReceive();
}
