package com.sdk.common.framework;

import android.content.Context;

import java.util.HashMap;

public class ChannelRegistry
{
  public static final String ANALYTICS_CHANNEL = "analytics";
  public static final String PUSH_CHANNEL = "push";
  public static final String SHARE_CHANNEL = "share";
  private static final int PUSH_MIN = 16385;
  private static final int PUSH_MAX = 20480;
  private static final int SHARE_MIN = 24577;
  private static final int SHARE_MAX = 28672;
  private static HashMap<String, PayloadHandler> handlers = null;
  private static Context appContext = null;

  /**
   * Ranges are inclusive: 16385–20480 maps to push and 24577–28672 to share. Everything else,
   * including negatives, maps to analytics. For example, 20481 maps to analytics.
   */
  public static String channelFor(int paramInt)
  {
    if ((paramInt >= 24577) && (paramInt <= 28672))
      return "share";
    if ((paramInt >= 16385) && (paramInt <= 20480))
      return "push";
    return "analytics";
  }

  /**
   * The first registration per channel wins, and later ones for the same channel are ignored. init
   * must run first, because the analytics branch reads getContext().
   */
  public static void register(int paramInt, PayloadHandler paramPayloadHandler)
  {
    if (handlers == null)
      handlers = new HashMap<>();

    String str1 = channelFor(paramInt);
    if (!handlers.containsKey(str1))
      if (!"analytics".equals(str1))
      {
        handlers.put(str1, paramPayloadHandler);
      }
      else
      {
        // The analytics handler is only registered from the main process
        String str2 = ProcessUtils.getProcessName(getContext().getApplicationContext());
        // The main process is recognized by its name matching the package name. Other processes
        // leave analytics without a handler.
        if (getContext().getPackageName().equals(str2))
          handlers.put(str1, paramPayloadHandler);
      }
  }

  public static void init(Context paramContext)
  {
    // Only the first context is kept, stored as its application context.
    if (appContext == null)
      appContext = paramContext.getApplicationContext();
  }

  public static PayloadHandler getHandler(String paramString)
  {
    // Call only after register. handlers stays null until the first registration.
    if (handlers.containsKey(paramString))
      return (PayloadHandler)handlers.get(paramString);
    return null;
  }

  public static Context getContext()
  {
    return appContext;
  }
}
