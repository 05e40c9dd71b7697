/*
 * Reads one integer resource by name to pick the store, logging an error when it is absent.
 */
package com.renlano.gateway.core.util;

import android.content.Context;

/**
 * The store the game is built for: the integer resource gateway_pay_type (a PayType value).
 * Without it the type is -1, for which PayManagerFactory answers with its NonePayManager.
 */
public class PayTypeResolver {

    public static int resolve(Context context) {
        int id = MetaDataReader.getId(context, "gateway_pay_type", "integer");
        // getIdentifier returns 0 for a missing resource and never uses 0 as a valid id.
        if (id == 0) {
            AppLogger.error("--PayTypeResolver--integer gateway_pay_type is not configured!");
            return -1;
        }
        return context.getResources().getInteger(id);
    }
}
