package com.sdk.common.framework;

import org.json.JSONObject;

/**
 * Callback registered per channel in ChannelRegistry. Each channel holds one handler.
 */
public abstract interface PayloadHandler
{
  public abstract void onData(Object paramObject);

  public abstract void onDataWithCode(Object paramObject, int paramInt);

  public abstract JSONObject toJson();
}
