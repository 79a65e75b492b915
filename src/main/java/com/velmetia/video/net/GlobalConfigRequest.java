/*
 * Fetches the global configuration with a GET through Muskmelon and reports the result through a
 * single callback. A failed request calls the same method with null, so callers must treat null as
 * an error. A null callback is allowed, and the request still runs.
 */
package com.velmetia.video.net;

import com.velmetia.video.net.response.GlobalResult;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;

public class GlobalConfigRequest {

  public interface ConfigCallback {
    void onGlobalConfig (GlobalResult config);
  }


  public static void getConfig (final ConfigCallback callback) {
    Muskmelon.get("/config/get_global_config")
        .execute(new SimpleCallBack<GlobalResult>() {
      @Override
      public void onError(ApiException e) {

        if (callback != null) {
          // The ApiException is dropped here, and only the null result tells the caller the
          // request failed.
          callback.onGlobalConfig(null);
        }
      }

      @Override
      public void onSuccess(GlobalResult globalResult) {
        if (callback != null) {
          callback.onGlobalConfig(globalResult);
        }

      }
    });
  }

}
