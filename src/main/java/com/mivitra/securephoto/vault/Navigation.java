/*
 * Drives the vault's home screen: a drawer and tile buttons that lead to the vault sections, plus
 * a rotating in-house promo tile and third-party ads. Tile clicks arrive through the binding's
 * listeners. Drawer picks arrive through onNavigationItemSelected, which reuses the same handlers,
 * so both paths request camera and storage access before opening the photo, video, app-lock,
 * audio, document or intruder screens. onCreate applies the stored day or night theme, inflates
 * and binds the views, fills the promo list and picks one entry, then wires the toolbar and drawer
 * toggle; onResume picks a new entry each time. getForegroundApp reports a package name taken from
 * usage statistics or, on older platforms, from the running process list.
 */
package com.mivitra.securephoto.vault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.model.EvolvoAdModel;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class Navigation extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Shared by onCreate, onPostCreate and onOptionsItemSelected; it turns the toolbar home button
     * into the drawer open/close control.
     */
    public ActionBarDrawerToggle mActionBarDrawerToggle;
    NightModeUtils nightModeUtils;
    /**
     * Filled in setEvolvoads; setCurrentAd indexes into it, so it must be filled and non-empty
     * before that call.
     */
    ArrayList<EvolvoAdModel> evolvoads;
    Toolbar toolbar;
    /**
     * Link of the promo entry last chosen by setCurrentAd; nav_evolvo_ad appends it to the market
     * link prefix.
     */
    String ad_link;
    /**
     * Kept so onNavigationItemSelected can close the drawer after a menu pick.
     */
    DrawerLayout drawerLayout;
    @BindView(R.id.photo)
    ImageView photo;
    @BindView(R.id.video)
    ImageView video;
    @BindView(R.id.moreapps)
    ImageView moreapps;
    @BindView(R.id.rateus)
    ImageView rateus;
    @BindView(R.id.ad)
    ViewGroup ad;
    @BindView(R.id.ad_title)
    TextView ad_title;
    @BindView(R.id.ad_icon)
    ImageView ad_icon;


    /**
     * Asks for camera and storage together; when the library reports them granted it opens
     * ShowCase, otherwise it shows a long toast and nothing opens. The other section handlers
     * below follow the same pattern with a different target screen.
     */
    @OnClick(R.id.nav_photos)
    void nav_photos() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        startActivity(new Intent(Navigation.this, ShowCase.class));
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");
                    }
                })
                .start();


    }


    /**
     * Same camera and storage request as nav_photos, opening the video showcase on grant.
     */
    @OnClick(R.id.nav_videos)
    void nav_videos() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

                        startActivity(new Intent(Navigation.this, VideoShowCase.class));
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");
                    }
                })
                .start();


    }


    /**
     * Bound to the nav_moreApps view but opens the app-lock selection screen, behind the same
     * camera and storage request.
     */
    @OnClick(R.id.nav_moreApps)
    void nav_lockApps() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        startActivity(new Intent(Navigation.this, AppLockSelectionActivity.class));

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");


                    }
                })
                .start();


    }

    /**
     * The store URI is the rateus_market_link prefix followed by this app's own package name,
     * opened with ACTION_VIEW.
     */
    @OnClick(R.id.nav_rateus)
    void nav_rateus() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateus_market_link) + getApplicationContext().getPackageName())));
    }


    /**
     * Starts the audio screen through ActivityUtils, which needs no explicit context, once both
     * permissions are granted.
     */
    @OnClick(R.id.nav_audio)
    void nav_audio() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

                        ActivityUtils.startActivity(AudioShowCase.class);

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");
                    }
                })
                .start();


    }


    @OnClick(R.id.nav_documents)
    void nav_document() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

                        ActivityUtils.startActivity(DocumentsShowCase.class);


                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");
                    }
                })
                .start();


    }


    /**
     * Intruder photos sit behind the same permission request as the media sections.
     */
    @OnClick(R.id.nav_intruders)
    void nav_intruder() {

        AndPermission.with(this)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

                        ActivityUtils.startActivity(IntruderPhotos.class);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                        ToastUtils.showLong("Please grant permission to proceed");
                    }
                })
                .start();


    }


    /**
     * Shows the interstitial held by the base activity if it has finished loading; otherwise it
     * falls back to the ad library's static showAd.
     */
    @OnClick(R.id.ad)
    void nav_ad() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else
            StartAppAd.showAd(this);
    }

    /**
     * Opens the store page for whichever promo entry setCurrentAd picked last, so the page matches
     * the tile the user currently sees.
     */
    @OnClick(R.id.nav_ad)
    void nav_evolvo_ad() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateus_market_link) + ad_link)));

    }

    @OnClick(R.id.nav_settings)
    void nav_settings() {
        startActivity(new Intent(Navigation.this, Settings.class));

    }

    /**
     * Theme selection must come before setContentView so the inflated layout uses the day or night
     * styles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }


        setContentView(R.layout.activity_navigation);
        super.onCreate(savedInstanceState);

        // Views must already be inflated here, because binding looks them up by ID and fails on
        // any missing required view.
        ButterKnife.bind(this);

        // setCurrentAd reads evolvoads and writes into the bound title and icon views, so it needs
        // both the bind above and setEvolvoads first.
        setEvolvoads();
        setCurrentAd();

        toolbar = findViewById(R.id.nav_toolbar);
        setSupportActionBar(toolbar);

        // Plays the scale animation once on the promo tile.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
        ad.startAnimation(anim);


        Mrec startAppMrec = findViewById(R.id.startAppMrec);

        startAppMrec.setVisibility(View.VISIBLE);
        drawerLayout = findViewById(R.id.drawerLayout);

        // The toggle links the drawer to the action bar; the open and close strings are its
        // accessibility descriptions.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(Navigation.this, drawerLayout, R.string.open, R.string.close);

        drawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // Aligns the hamburger/arrow icon with the drawer's current state; onPostCreate repeats
        // this after any restored state is applied.
        mActionBarDrawerToggle.syncState();

        // Shows the home button, which the toggle then handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Tints the toggle icon with a different colour for the night and day themes.
        if (nightModeUtils.isNightModeEnabled()) {

            mActionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorPrimary));

        } else {
            mActionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorPrimaryNight));

        }


    }


    /**
     * Rebuilds the list from scratch with four promo entries, each with a display title, a link
     * read from a string resource and an icon drawable.
     */
    void setEvolvoads() {

        evolvoads = new ArrayList<EvolvoAdModel>();


        evolvoads.add(new EvolvoAdModel("Ultimate VPN", getString(R.string.inhouse_ad_4), R.drawable.ad_vpn));
        evolvoads.add(new EvolvoAdModel("Ultimate Drift", getString(R.string.inhouse_ad_1), R.drawable.ad_car));
        evolvoads.add(new EvolvoAdModel("Zombie Madness", getString(R.string.inhouse_ad_2), R.drawable.ad_zombie));
        evolvoads.add(new EvolvoAdModel("Vid Pro HD", getString(R.string.inhouse_ad_3), R.drawable.ad_vid));


    }


    void setCurrentAd() {

        // nextInt(High - Low) + Low yields 0 to size-1; with four entries Result is 0, 1, 2 or 3,
        // always a valid index. An empty list would make nextInt(0) throw
        // IllegalArgumentException.
        int size = evolvoads.size();
        Random r = new Random();
        int Low = 0;
        int High = size;
        int Result = r.nextInt(High - Low) + Low;

        EvolvoAdModel currentAd = evolvoads.get(Result);
        ad_title.setText(currentAd.getAd_title());
        ad_icon.setImageResource(currentAd.getAd_icon());
        // Remembered so a tap on the tile opens the entry now shown.
        ad_link = currentAd.getAd_link();


    }


    /**
     * Picks again on every resume; on first launch onCreate and then onResume both pick, so the
     * entry shown is the second draw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setCurrentAd();
    }

    /**
     * Lets the drawer toggle consume the home-button tap first; returning true stops further menu
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns the package with the latest last-used time in the recent usage window on API 21 and
     * above, or the first running process name below that.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("WrongConstant")
    public String getForegroundApp() {
        String CurrentApp = "NULL";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The string "usagestats" is the value of Context.USAGE_STATS_SERVICE; without usage
            // access granted to the app the query returns no entries and the method returns
            // "NULL".
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService("usagestats");
            long time = System.currentTimeMillis();
            // Interval type 0 is INTERVAL_DAILY; the window is the last 1000 * 1000 ms, which is
            // 1,000,000 ms or about 16.7 minutes.
            List appList = usm.queryUsageStats(0, time - 1000 * 1000, time);

            if (appList != null && appList.size() > 0) {
                // most recently used package ends up under the last key
                SortedMap mySortedMap = new TreeMap<Long, UsageStats>();
                for (Object usageStats : appList) {
                    UsageStats usageStats2 = (UsageStats) usageStats;
                    // Keyed by last-use time, so two packages with the same timestamp collapse to
                    // the one put later.
                    mySortedMap.put(usageStats2.getLastTimeUsed(), usageStats2);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    // lastKey is the greatest timestamp; for example keys 100, 250 and 900 select
                    // the package last used at 900.
                    CurrentApp = ((UsageStats) mySortedMap.get(mySortedMap.lastKey())).getPackageName();
                }
            }
        } else {
            // Before API 21 the first entry of the running process list is taken as the foreground
            // app.
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            CurrentApp = tasks.get(0).processName;
        }
        // Stays the literal "NULL" when no usage stats were found.
        return CurrentApp;
    }


    /**
     * Second syncState after the activity's restored state is in place, so the icon matches a
     * drawer that was reopened by restoration.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarDrawerToggle.syncState();
    }

    /**
     * Routes drawer menu picks; most items reuse the tile handlers so permissions and targets stay
     * the same, while settings and privacy open directly. The drawer closes for every item,
     * including unmatched IDs, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_photos) {
            nav_photos();
        } else if (id == R.id.menu_videos)
            nav_videos();
        else if (id == R.id.menu_lock) {
            nav_lockApps();
        } else if (id == R.id.menu_audio) {
            nav_audio();
        } else if (id == R.id.menu_document) {
            nav_document();
        } else if (id == R.id.menu_intruder) {
            nav_intruder();
        } else if (id == R.id.menu_rate) {
            nav_rateus();
        } else if (id == R.id.menu_settings) {

            // Same target as the nav_settings tile.
            startActivity(new Intent(this, Settings.class));

        } else if (id == R.id.menu_privacy) {
            // Opens the privacy policy page in whichever app handles ACTION_VIEW for web links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/2018/09/privacy-policy.html")));
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
