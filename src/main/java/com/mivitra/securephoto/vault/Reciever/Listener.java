/*
 * Runs whenever one of the broadcasts this receiver is registered for arrives, and reads its
 * switches from TinyDB each time. When the STEALTH flag is set, it re-enables the MainActivity
 * component. It then opens MainActivity on the secret-code broadcast, or Navigation when an
 * outgoing call's number matches the stored PIN pattern. Independently of stealth, screen-off
 * clears the temporary folder. endCall reaches the telephony service's internal endCall method
 * through reflection.
 */
package com.mivitra.securephoto.vault.Reciever;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.FileUtils;
import com.mivitra.securephoto.vault.BaseActivity;
import com.mivitra.securephoto.vault.MainActivity;
import com.mivitra.securephoto.vault.Navigation;
import com.mivitra.securephoto.vault.TinyDB;

import java.lang.reflect.Method;

public class Listener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TinyDB tinyDB = new TinyDB(context);

        if(tinyDB.getBoolean("STEALTH")){
            // Enabling the MainActivity component on every stealth broadcast lets the
            // startActivity calls below resolve it; DONT_KILL_APP keeps the process running
            // through the state change.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), MainActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // Both conditions must hold: DEFAULTCODE enables this entry route, and the action must
            // be the secret-code broadcast.
            if (tinyDB.getBoolean("DEFAULTCODE") && intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {

                Intent i = new Intent(context, MainActivity.class);
                // A receiver has no activity task of its own, so NEW_TASK is required to start an
                // activity from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            if (tinyDB.getBoolean("PINCODE") && intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String phNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
                // With a stored PIN of "1234", only the dialed string "*1234##" matches below.
                String code = tinyDB.getString("PIN");
                if (code != null) {
                    // Dialing *PIN## opens the hidden vault
                    if (phNumber.equals("*" + code + "##")) {
                        Intent i = new Intent(context, Navigation.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            }



        }

        // Checked for every broadcast, whether or not stealth is on.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            BaseActivity.initPaths(context); // the folder paths are unset when no screen has run in this process
            FileUtils.deleteAllInDir(BaseActivity.TEMP_PATH);
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

        }
    }

    public void endCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any reflection or invocation failure is caught and only printed, so callers get no error
        // signal.
        try {
            Class clazz = Class.forName(tm.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            Object telephonyService = method.invoke(tm); // Get the internal ITelephony object
            clazz = Class.forName(telephonyService.getClass().getName()); // Get its class
            method = clazz.getDeclaredMethod("endCall"); // Get the "endCall()" method
            method.setAccessible(true); // Make it accessible
            method.invoke(telephonyService); // invoke endCall()
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






}
