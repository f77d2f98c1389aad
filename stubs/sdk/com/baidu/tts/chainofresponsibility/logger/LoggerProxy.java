// Stand-in for the Baidu TTS SDK (not served by any registry): the SDK's log switch.
package com.baidu.tts.chainofresponsibility.logger;

/**
 * Keeps whether the SDK may print its log.
 */
public class LoggerProxy {
    private static boolean printable;

    public static void printable(boolean enabled) {
        printable = enabled;
    }
}
