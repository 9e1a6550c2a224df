// Stand-in for the CIS framework's plug-in interface: what the framework calls on each plug-in.
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;

public interface ICIScustomSDK {
    void onCreate(Application application);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
