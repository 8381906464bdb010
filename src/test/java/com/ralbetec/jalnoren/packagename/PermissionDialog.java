package com.ralbetec.jalnoren.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jalnoren.app.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The host's part (not a test): the system's permission dialog, which Robolectric does not show.
 * A run line {@code com.ralbetec.jalnoren.packagename.PermissionDialog allow} (or a test) grants
 * what the activity on screen asked for and hands it the result, as a user tapping Allow;
 * {@code deny} hands it the refusal, as a user tapping Deny.
 */
public class PermissionDialog {

    public static void allow() {
        answer(true);
    }

    public static void deny() {
        answer(false);
    }

    private static void answer(boolean allow) {
        Activity activity = App.get().currentActivity;
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (request == null) {
            System.out.println("[PermissionDialog] nothing asked");
            return;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("[PermissionDialog] " + (allow ? "allowed " : "denied ") + Arrays.toString(names));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
