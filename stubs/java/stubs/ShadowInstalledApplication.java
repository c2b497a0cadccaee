/*
 * Stand-in for what installing the app on a phone does for a target below 23: every permission
 * that the manifest asks for is granted, here when Robolectric creates the application.
 */
package stubs;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ShadowInstalledApplication extends ShadowApplication {

    @Implementation
    protected void onCreate() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null)
            grantPermissions(info.requestedPermissions);
    }
}
