/*
 * Starts the activity that answers a push's action string in a new task, doing nothing when none
 * does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

// Opens what a push named: the activity that takes the action, when there is one.
public final class ActionLauncher {
    private ActionLauncher() {
    }

    public static void launch(Context context, String action) {
        // The new-task flag is needed because the context may not be an activity.
        Intent intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking first avoids the ActivityNotFoundException startActivity would throw for an
        // unknown action.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
