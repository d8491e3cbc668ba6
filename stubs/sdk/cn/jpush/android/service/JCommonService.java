// Stand-in for the JPush SDK (no registry serves it): the push service base class.
// Here it is a plain service that does nothing; PushService only extends it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
