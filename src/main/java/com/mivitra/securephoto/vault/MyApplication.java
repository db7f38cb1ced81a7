package com.mivitra.securephoto.vault;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivitra.securephoto.vault.Reciever.Listener;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // Android hands screen off and on only to receivers registered at run time
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new Listener(), screen);
    }
}
