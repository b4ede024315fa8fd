package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for MiPush's {@code LoggerInterface} (not served by any registry).
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
