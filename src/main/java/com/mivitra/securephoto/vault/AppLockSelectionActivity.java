/*
 * Lists every launcher app on the device except this one and lets the user mark entries to lock,
 * storing each marked package name through DatabaseHelper. A master switch, saved in TinyDB under
 * "applock", starts or stops checkRunningAppsService, but on API 21+ it does so only once usage
 * access is granted. onCreate sets the theme, binds views, fills list through getOtherApps before
 * the adapter wraps it, and then attaches the switch listener. Taps reach onClick, which may show
 * an interstitial before toggleAppLock. Selection counts from the adapter drive a MaterialCab
 * whose actions collect the selected files into selectedImagePaths and ask for confirmation before
 * moving or deleting them.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.startapp.sdk.adsbase.StartAppAd;
import com.mivitra.securephoto.vault.AppLockUtils.UStats;
import com.mivitra.securephoto.vault.AsyncTasks.FetchingImages;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.Services.checkRunningAppsService;
import com.mivitra.securephoto.vault.adapter.AppLock_CardAdapterTest;
import com.mivitra.securephoto.vault.database.DatabaseHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppLockSelectionActivity extends BaseActivity implements AppLock_CardAdapterTest.Listener, MaterialCab.Callback {
    @BindView(R.id.applock_switch)
    Switch applock_switch;
    PackageManager pm;
    /**
     * Launcher entries shown in the recycler; the same list is handed to the adapter, and
     * toggleAppLock reads it by adapter position, so its order must match what is displayed.
     */
    List<ResolveInfo> list = new ArrayList<>();
    AppLock_CardAdapterTest applock_Adapter;
    DatabaseHelper databaseHelper;
    FetchingImages fetchingImages;
    public static List<File> imagesArrayListPaths = new ArrayList<File>();
    @BindView(R.id.image_recycler)
    DragSelectRecyclerView image_recycler;
    @BindView(R.id.convert)
    Button convert;
    @BindView(R.id.loading_layout)
    View loadingView;
    @BindView(R.id.noPhotosFound)
    View noPhotosFound;
    Toolbar toolbar;
    NightModeUtils nightModeUtils;
    /**
     * Filled by onCabItemClicked with one file per selected item and read by position in
     * moveToGallery and DeletePermanent.
     */
    ArrayList<File> selectedImagePaths = new ArrayList<>();
    /**
     * Read by index alongside selectedImagePaths; while it is empty, moveToGallery writes and
     * deletes nothing.
     */
    ArrayList<byte[]> selectedImageBytes = new ArrayList<byte[]>();
    boolean isSelectionMode = false;
    TinyDB tinyDB;
    /**
     * Null whenever no contextual bar is active: onSelectionChanged builds it on the first
     * selected item and sets it back to null when the count falls to zero.
     */
    private MaterialCab cab;
    /**
     * Tap counter used only by shouldShowAd to space out interstitials.
     */
    int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is picked before setContentView so the layout inflates with the night or light
        // style.
        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }

        setContentView(R.layout.activity_applock_selection);
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields from the inflated layout, so it has to come after
        // setContentView; every use of those fields below depends on it.
        ButterKnife.bind(this);
        // Asks for storage access, which the move and delete actions need for files under external
        // storage.
        AndPermission//
                .with(this)//
                .permission(//
                        Permission.STORAGE)
                .start();


        toolbar = findViewById(R.id.showcase_toolbar);

        setToolbar();
        cab = MaterialCab.restoreState(savedInstanceState, this, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        databaseHelper = new DatabaseHelper(this);
        pm = getPackageManager();
        // Must run before the adapter is created so the adapter starts with the full app list.
        getOtherApps();

        tinyDB = new TinyDB(this);
        // First run only: stores false so the getBoolean read below always finds a saved value.
        if (!tinyDB.isKeyExist("applock")) {
            tinyDB.putBoolean("applock", false);
        }

        // The saved state is restored before the listener is attached, so this setChecked call
        // neither runs switchChanged nor shows an ad; if the lock is off, a still-running check
        // service is stopped.
        applock_switch.setChecked(tinyDB.getBoolean("applock"));
        if (!applock_switch.isChecked()) {
            stopService(new Intent(getBaseContext(), checkRunningAppsService.class));
        }

        image_recycler.setLayoutManager(linearLayoutManager);
        applock_Adapter = new AppLock_CardAdapterTest(this, list, this);
        image_recycler.setAdapter(applock_Adapter);

        // Every user flip of the switch shows an ad first (the loaded interstitial, else the
        // fallback ad) and then applies the new state.
        applock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(AppLockSelectionActivity.this);
                }
                switchChanged(isChecked);
            }
        });


    }


    /**
     * Prompts for usage access: the positive button opens the system Usage Access settings screen,
     * and the negative one unchecks the switch, which fires the switch listener again.
     */
    void showUsageDialog() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");

        new MaterialDialog.Builder(AppLockSelectionActivity.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        applock_switch.setChecked(false);
                    }
                })
                .title("Accept Usage Access Permission")
                .content("We need this permission for App Locker")
                .positiveText("Grant Access")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    /**
     * Applies a switch change; turning it on, on API 21+, returns early with the usage dialog before
     * touching the preference or the service, so the lock is turned on only once usage stats are
     * readable. Turning it off always saves false and stops the service.
     */
    void switchChanged(boolean checked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // No usage stats means usage access has not been granted yet
            boolean noUsageStats = UStats.getUsageStatsList(this).isEmpty();
            if (noUsageStats && checked) {
                showUsageDialog();
                return;
            }
        }
        // On: save true, refresh the rows, start the monitor service. Off: save false, refresh the
        // rows, stop it.
        if (checked) {
            tinyDB.putBoolean("applock", true);
            applock_Adapter.notifyDataSetChanged();
            startService(new Intent(this, checkRunningAppsService.class));

        } else {
            tinyDB.putBoolean("applock", false);
            applock_Adapter.notifyDataSetChanged();
            stopService(new Intent(getBaseContext(), checkRunningAppsService.class));
        }
    }

    /**
     * Collects every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER and skips this app's
     * own package, so an app with two launcher icons yields two entries. It appends without
     * clearing list, and onCreate calls it once.
     */
    public void getOtherApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : pkgAppsList) {
            if (!getPackageName().equals(ri.activityInfo.packageName))
                list.add(ri);
        }
    }

    /**
     * Installs the toolbar as the action bar, picks a back arrow that contrasts with the current
     * theme, and routes its click to onBackPressed.
     */
    void setToolbar() {
        setSupportActionBar(toolbar);
        if (nightModeUtils.isNightModeEnabled())
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        else
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Callable from any thread: the notifications are posted to the UI thread and report a removal
     * starting at the given position, then one insertion there.
     */
    public void notifyChanges(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applock_Adapter.notifyItemRangeRemoved(position, list.size());
                applock_Adapter.notifyItemInserted(position);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adapter tap callback: the lock is toggled on every tap, and shouldShowAd only decides
     * whether an ad is shown first.
     */
    @Override
    public void onClick(int index) {

        if (shouldShowAd()) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                StartAppAd.showAd(AppLockSelectionActivity.this);
            }
            toggleAppLock(index);
        } else {
            toggleAppLock(index);
        }


    }

    // True on the first click and then on every sixth one
    boolean shouldShowAd() {
        // Trace: tap 1 sees 0, returns true and sets 1; taps 2 to 6 raise it to 6 and return
        // false; tap 7 sees 6, resets it to 1 and returns true, so ads come on taps 1, 7, 13 and
        // so on.
        if (clickCount == 0) {
            clickCount++;
            return true;
        }
        if (clickCount == 6) {
            clickCount = 1;
            return true;
        }
        clickCount++;
        return false;
    }

    /**
     * The adapter's toggle result decides the database write: true adds the tapped app's package
     * name through insertLockedApp and false removes it, keeping the stored set in step with
     * the rows.
     */
    void toggleAppLock(int index) {
        if (applock_Adapter.toggleSelected(index)) {
            databaseHelper.insertLockedApp(list.get(index).activityInfo.packageName);
        } else {
            databaseHelper.deleteLockedApp(list.get(index).activityInfo.packageName);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applock_Adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLongClick(int index) {
        isSelectionMode = true;
    }

    /**
     * Driven by the adapter's selection count. Above zero, it creates the contextual bar once and
     * updates its title with the count on every change. At zero, it finishes an active bar and
     * clears cab, so the next selection builds a fresh one.
     */
    @Override
    public void onSelectionChanged(int count) {


        if (count > 0) {
            if (cab == null) {

                if (nightModeUtils.isNightModeEnabled()) {
                    cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab_dark)
                            .setCloseDrawableRes(R.drawable.ic_cross)
                            .start(this);
                    cab.getToolbar().setTitleTextColor(Color.WHITE);
                } else {
                    cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab)
                            .setCloseDrawableRes(R.drawable.ic_cross_dark)
                            .start(this);
                    cab.getToolbar().setTitleTextColor(Color.BLACK);
                }

            }
            cab.setTitleRes(R.string.cab_title_x, count);
        } else {
            if (cab != null && cab.isActive()) {
                cab.reset().finish();
                cab = null;
                isSelectionMode = false;
            }
        }
    }


    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        // The contextual bar takes the action bar's place while it is open; onCabFinished shows
        // the action bar again.
        getSupportActionBar().hide();
        return true;
    }

    /**
     * Both actions add the file of each selected index to selectedImagePaths and then ask for
     * confirmation; returning true marks the click as handled.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        int count = 0;

        if (item.getItemId() == R.id.moveToGallery) {
            StringBuilder sb = new StringBuilder();
            for (Integer i : applock_Adapter.getSelectedIndices()) {
                if (count > 0) sb.append(", ");
                sb.append(i);
                sb.append(applock_Adapter.getItemfile(i).getAbsoluteFile());
                selectedImagePaths.add(applock_Adapter.getItemfile(i));
                selectedImageBytes.add(EncodeUtils.base64Decode(FileIOUtils.readFile2BytesByStream(applock_Adapter.getItemfile(i))));
                count++;
            }

            showDialog();

        } else if (item.getItemId() == R.id.delete) {
            StringBuilder sb = new StringBuilder();
            for (Integer i : applock_Adapter.getSelectedIndices()) {
                if (count > 0) sb.append(", ");
                sb.append(i);
                sb.append(applock_Adapter.getItemfile(i).getAbsoluteFile());
                selectedImagePaths.add(applock_Adapter.getItemfile(i));
                count++;
            }
            showDialogDelete();
        }

        return true;
    }


    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Clears the adapter's selection and brings back the action bar; the confirm dialogs also
        // call it directly.
        applock_Adapter.clearSelected();
        getSupportActionBar().show();
        return true;
    }

    /**
     * Confirms a move: Ok ends the selection, moves the files and then shows an ad. Cancel drops
     * the collected paths and bytes.
     */
    void showDialog() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");

        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        onCabFinished(cab);
                        moveToGallery();
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(AppLockSelectionActivity.this);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmmoving)
                .content(R.string.confirmmovingsubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    void showDialogDelete() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");

        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        onCabFinished(cab);
                        DeletePermanent();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(AppLockSelectionActivity.this);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmdelete)
                .content(R.string.confirmdeletesubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    void moveToGallery() {

        // The target folder is external storage/DCIM/<app_name>/<images string>; createOrExistsDir
        // creates it when absent and leaves an existing one alone.
        String destinationPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name) + "/" + getString(R.string.images);
        FileUtils.createOrExistsDir(destinationPath);

        if (selectedImageBytes.size() != 0) {
            for (int x = 0; x < selectedImageBytes.size(); x++) {
                // Each byte array becomes a new .jpg named by the current time in milliseconds,
                // and the source file at the same index is deleted after the write.
                long currentTimeStamp = System.currentTimeMillis();
                FileIOUtils.writeFileFromBytesByStream(
                        destinationPath + "/" + currentTimeStamp + ".jpg",
                        selectedImageBytes.get(x));
                FileUtils.delete(selectedImagePaths.get(x));
                list.remove(selectedImageBytes.get(x));
            }
            // A new adapter over list is set so the recycler redraws from the updated data.
            applock_Adapter = new AppLock_CardAdapterTest(this, list, this);
            image_recycler.setAdapter(applock_Adapter);


        }
    }

    /**
     * Deletes every collected file from storage, then rebuilds the adapter over list; with no
     * collected paths, nothing happens.
     */
    void DeletePermanent() {

        if (selectedImagePaths.size() != 0) {
            for (int x = 0; x < selectedImagePaths.size(); x++) {
                FileUtils.delete(selectedImagePaths.get(x));
                list.remove(selectedImagePaths.get(x));
            }
            applock_Adapter = new AppLock_CardAdapterTest(this, list, this);
            image_recycler.setAdapter(applock_Adapter);


        }
    }


}
