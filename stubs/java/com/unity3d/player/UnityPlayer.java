// Stand-in for the Unity player (com.unity3d.player.UnityPlayer): only what PolyProxy finds by
// reflection. It records the messages sent to Unity so the example and tests can print them.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Each message as "gameObject.method: json", in the order received. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only recorded, unlike Unity, which calls that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + ": " + message);
    }
}
