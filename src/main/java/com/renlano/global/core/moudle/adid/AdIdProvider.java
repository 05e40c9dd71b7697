/*
 * Synchronous advertising-id source; EMPTY is the fallback AdIdManager.create returns.
 */
package com.renlano.global.core.moudle.adid;

import android.content.Context;

public interface AdIdProvider {

  AdIdProvider EMPTY = context -> "";

  String getAdIdSync(Context context) throws Exception;

}
