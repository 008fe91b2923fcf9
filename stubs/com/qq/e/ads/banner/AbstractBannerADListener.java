// Stand-in for the ad SDK's banner listener: there is no ad network here.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errCode);
    public abstract void onADReceiv();
}
