// Stand-in for the Unity engine's player: UnitySendMessage prints each call and keeps it in order.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each call as {object, method, argument}. */
    public static final List<String[]> Received = new ArrayList<>();

    /**
     * Unity calls the method on the named GameObject; this stub only prints and records each call.
     */
    public static void UnitySendMessage(String object, String method, String arg) {
        System.out.println("Unity <- " + object + "." + method + " " + arg);
        Received.add(new String[] {object, method, arg});
    }
}
