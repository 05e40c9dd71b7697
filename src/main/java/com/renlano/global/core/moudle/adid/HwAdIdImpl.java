/*
 * Reads the advertising id from the Huawei HMS AdvertisingIdClient. When the client returns the
 * value checked below, it substitutes the id stored under the advertising-id preference, or a
 * random UUID if none is stored.
 */
package com.renlano.global.core.moudle.adid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;

import java.util.UUID;

public final class HwAdIdImpl implements AdIdProvider {

  @Override
  public String getAdIdSync(Context context) throws Exception {
    AdvertisingIdClient.Info info = AdvertisingIdClient
        .getAdvertisingIdInfo(context);
    Logger.debug("-HwAdIdImpl-getAdIdSync : " + info.getId());
    String adId = info.getId();
    // an all-zero id means ad tracking is limited; fall back to the stored or a random id
    if (adId.equals("00000000-0000-0000-0000-000000000000")) {
      // This method only reads the preference and never writes it. While the preference stays
      // empty, every such call returns a different UUID.
      adId = PreferenceUtil.getString(context, "preference_param_advertising_id");
      if (TextUtils.isEmpty(adId)) {
        adId = UUID.randomUUID().toString();
      }
    }
    return adId;
  }
}
