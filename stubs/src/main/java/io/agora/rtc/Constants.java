// Stands in for the constants of the video-call SDK (io.agora.rtc), not served by any registry.
package io.agora.rtc;

/**
 * Client roles: a broadcaster publishes to the channel, an audience member only receives.
 */
public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
