package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher and the vault's own lock screen: AppLockActivity's lock, where the right code opens
 * the vault and the user can reach ForgotPin.
 */
public class MainActivity extends AppLockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // first run: AppLockActivity has already sent the user to the intro
            return;
        }
        View forgotPin = findViewById(R.id.forgot_pin);
        forgotPin.setVisibility(View.VISIBLE);
        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ForgotPin.class));
            }
        });
    }

    @Override
    void accessToApp() {
        startActivity(new Intent(this, Navigation.class));
        super.accessToApp();
    }
}
