// Stand-in for the GeTui push SDK's PushManager (not served by any registry): logs each receipt it is asked to send.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Sends the receipt of a message; a receipt without task or message id cannot be sent.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        // Only logs the receipt, where the GeTui SDK sends it to its server.
        Log.i("PushManager", "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
        return true;
    }
}
