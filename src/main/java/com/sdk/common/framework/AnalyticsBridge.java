package com.sdk.common.framework;

import android.content.Context;

import org.json.JSONObject;

/**
 * Static pass-through to AnalyticsCore. It adds no checks, so null handling is whatever
 * AnalyticsCore does.
 */
public class AnalyticsBridge
{
  public static boolean isAvailable(Context paramContext)
  {
    return AnalyticsCore.checkAvailable(paramContext);
  }

  public static JSONObject buildEnvelope(Context paramContext, JSONObject paramJSONObject1, JSONObject paramJSONObject2)
  {
    return AnalyticsCore.buildEnvelope(paramContext, paramJSONObject1, paramJSONObject2);
  }

  public static String getConfig(Context paramContext, String paramString1, String paramString2)
  {
    return AnalyticsCore.getConfig(paramContext, paramString1, paramString2);
  }
}
