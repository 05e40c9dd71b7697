/*
 * Builds an AdIdProvider for an ad-id source type. It returns the shared EMPTY provider when the
 * type is unknown, when the matching vendor SDK class cannot be loaded, or when reflection fails.
 * Two static maps are filled once at class load, and no other code writes them. They pair each
 * type constant with the SDK class to probe and the implementation class to instantiate.
 */
package com.renlano.global.core.moudle.adid;

import com.renlano.global.base.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public final class AdIdManager {

  private static final Map<Integer, String> CLASS_NAMES = new HashMap<>(2);
  private static final Map<Integer, Class<? extends AdIdProvider>> PROVIDER_CLASSES = new HashMap<>(
      2);

  static {

    CLASS_NAMES.put(AdIdType.GOOGLE, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
    CLASS_NAMES
        .put(AdIdType.HW, "com.huawei.hms.ads.identifier.AdvertisingIdClient");

    PROVIDER_CLASSES.put(AdIdType.GOOGLE, GoogleAdIdImpl.class);
    PROVIDER_CLASSES.put(AdIdType.HW, HwAdIdImpl.class);
  }

  public static AdIdProvider create(int adIdType) {
    String className = CLASS_NAMES.get(adIdType);
    Class<? extends AdIdProvider> provideClass = PROVIDER_CLASSES.get(adIdType);

    if (className == null || provideClass == null) {
      return AdIdProvider.EMPTY;
    }

    try {
      // Probes the vendor SDK first, so a missing optional dependency gives EMPTY and a warning.
      // For example, create(AdIdType.HW) without the Huawei SDK returns EMPTY.
      Class.forName(className);
    } catch (ClassNotFoundException e) {
      Logger.warn("-AdIdManager- dependencies not exist : " + e.getMessage());
      return AdIdProvider.EMPTY;
    }

    try {
      // newInstance needs a public no-arg constructor, which both implementations get by default.
      return provideClass.newInstance();
    } catch (Exception e) {
      Logger.warn("-AdIdManager-newInstance error : " + e.getMessage());
      return AdIdProvider.EMPTY;
    }
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface AdIdType {

    int GOOGLE = 0;
    int HW = 1;
  }
}
