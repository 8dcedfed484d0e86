/*
 * Takes the "referrer" extra from an install broadcast, logs it and passes it with the context to
 * ReferUtils.store. An intent without extras throws, and that exception is caught and printed.
 */
package com.vn.lorradex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vn.lorradex.app.utils.ReferUtils;

public class InstallRefReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //Receive Install Referrer Detail
            String referrer = intent.getExtras().getString("referrer");
            Log.i("NEXTS","Referrer is: "+referrer);
            ReferUtils.store(context,referrer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
