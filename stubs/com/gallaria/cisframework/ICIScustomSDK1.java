// Stand-in for the CIS framework's second plug-in interface: the calls that ICIScustomSDK lacks.
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Intent;

public interface ICIScustomSDK1 {
    void onCreateInAllProcesses(Application application, boolean mainProcess);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
