package com.sdk.common.framework;

import android.content.Context;

/**
 * Static front for EventQueue. Both methods forward without any checks.
 */
public class EventDispatcher
{
  public static void dispatch(Context paramContext, int paramInt, PayloadHandler paramPayloadHandler, Object paramObject)
  {
    EventQueue.add(paramContext, paramInt, paramPayloadHandler, paramObject);
  }

  public static void flush()
  {
    EventQueue.flush();
  }
}
