/*
 * Empty WebViewClient subclass; every callback keeps the platform's default behaviour.
 */
package com.jalnoren.common.wiget;

import android.webkit.WebViewClient;

public class BBWebViewClient extends WebViewClient {
}
