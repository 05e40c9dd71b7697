package com.renlano.activity.widget;

import android.webkit.WebViewClient;

/**
 * The web client of the browser, whose page and error callbacks Brower overrides.
 */
class ActWebViewClient extends WebViewClient {
}
