/*
 * Lazily creates one shared HTTP client for the base URL and returns that same instance on every
 * later call.
 */
package com.pelratro.lab.common;

import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.common.net.http.EshineHttpClient;

public class Injection {

  private static final String TAG = "Injection";
  private static final String BASE_APP_URL = AppConstants.URL_INDEX;
  private static volatile EshineHttpClient sClient;

  public static EshineHttpClient provideHttpClient() {
    // The null check and the creation run under one lock.
    synchronized (TAG) {
      if (sClient == null) {
        sClient = new EshineHttpClient(BASE_APP_URL);
      }
    }
    return sClient;
  }
}
