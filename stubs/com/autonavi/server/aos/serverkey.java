/*
 * Stand-in for the app's key store (its keys are hidden and not written here): the key getter
 * returns what the setting of the same name holds, a system property that the host sets.
 */
package com.autonavi.server.aos;

public class serverkey {
    public static String getDingTalkIMKey() {
        return System.getProperty("serverkey.imKey", "");
    }
}
