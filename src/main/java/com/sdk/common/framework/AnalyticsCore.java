package com.sdk.common.framework;

import android.content.Context;

import com.sdk.common.internal.EnvelopeBuilder;
import com.sdk.common.utils.config.ConfigRepository;
import com.sdk.common.utils.log.Logger2;

import org.json.JSONObject;

public class AnalyticsCore
{
  /**
   * True only for a non-null context in the main process with state 0. In the main process, a
   * positive state triggers a pending flush but still returns false.
   */
  public static boolean checkAvailable(Context paramContext)
  {
    if (paramContext != null)
    {
    	Context localContext = paramContext.getApplicationContext();
      boolean bool1 = ProcessUtils.isMainProcess(localContext);
      int i = ProcessUtils.getProcessState(localContext);
      if ((bool1) && (i == 0))
        return true;
      if ((bool1) && (i > 0))
        PendingFlusher.flushPending();
    }
    return false;
  }

  public static JSONObject buildEnvelope(Context paramContext, JSONObject paramJSONObject1, JSONObject paramJSONObject2)
  {
    Logger2.debug("--->>>buildEnvelopeFile Enter.");
    EnvelopeBuilder localEnvelopeBuilder = new EnvelopeBuilder();
    return localEnvelopeBuilder.build(paramContext, paramJSONObject1, paramJSONObject2);
  }

  /**
   * A null context returns the caller's default. Otherwise the stored value is looked up with that
   * same default.
   */
  public static String getConfig(Context paramContext, String paramString1, String paramString2)
  {
    if (paramContext != null)
    	return ConfigRepository.getInstance(paramContext).getPrefs().getValue(paramString1, paramString2);
    return paramString2;
  }
}
