/*
 * Reads the advertising id from the Google Play services AdvertisingIdClient. That call blocks,
 * and any exception it throws reaches the caller unchanged.
 */
package com.renlano.global.core.moudle.adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renlano.global.base.util.Logger;

public final class GoogleAdIdImpl implements AdIdProvider {

  @Override
  public String getAdIdSync(Context context) throws Exception {
    AdvertisingIdClient.Info info = AdvertisingIdClient
        .getAdvertisingIdInfo(context);
    Logger.debug("-GoogleAdIdImpl-getAdIdSync : " + info.getId());
    return info.getId();
  }
}
