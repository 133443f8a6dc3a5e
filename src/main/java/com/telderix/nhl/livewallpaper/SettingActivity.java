/*
 * Settings screen for a live wallpaper. It loads team and background lists from XML assets with
 * XStream, binds the FX checkboxes to shared preferences, and locks editing behind three routes
 * recorded by UnlockManager: buying the "unlock_all" in-app item, completing an offer shown
 * through the ad controller, or a Facebook like that is checked after login. Purchase results
 * arrive through DungeonsPurchaseObserver, which is registered with ResponseHandler in onCreate
 * and onStart and unregistered in onStop. The purchase database is read in onCreate so that an
 * "unlock_all" purchase made earlier unlocks everything before any button is wired.
 */
package com.telderix.nhl.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pad.android.iappad.AdController;
import com.pad.android.listener.AdListener;
import com.telderix.nhl.livewallpaper.billing.BillingService;
import com.telderix.nhl.livewallpaper.billing.Consts;
import com.telderix.nhl.livewallpaper.billing.PurchaseDatabase;
import com.telderix.nhl.livewallpaper.billing.PurchaseObserver;
import com.telderix.nhl.livewallpaper.billing.ResponseHandler;
import com.telderix.nhl.livewallpaper.tasks.FacebookLoginTask;
import com.telderix.nhl.livewallpaper.tasks.TaskFinishListener;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the listener both for offer-ad events from AdController and for every FX checkbox, so
 * the callbacks near the end of the class are entry points driven by those components.
 */
public class SettingActivity extends Activity implements AdListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shows the unlock offer when loadAd is called and reports the outcome back through the
     * AdListener methods of this activity.
     */
    private AdController controller;
    private XStream xstream;
    /**
     * Parsed from the teams.xml asset in onCreate and stays null if the asset cannot be read; each
     * entry's name is both the dialog label and the preference key.
     */
    private List<TitledPath> teamPaths;
    private ImageView fx;
    /**
     * Parsed from the bgs.xml asset; each name is used the same way as a team name.
     */
    private List<TitledPath> bgPaths;
    private SharedPreferences preferences;
    private CheckBox gyro;
    private CheckBox spin;
    private LinearLayout axis;
    private CheckBox antiFade;
    private CheckBox xAngle;
    private CheckBox yAngle;
    private CheckBox zAngle;
    private CheckBox touch;
    private CheckBox recover;
    /**
     * Row that opens the system live wallpaper chooser.
     */
    private LinearLayout select;
    private AdView ad;
    private Display display;
    /**
     * Kept as a field because handleLike hides it after a like is confirmed.
     */
    private LinearLayout like;
    /**
     * Shared by the login task, the fan check, which reads its access token, and the feed post.
     */
    private Facebook facebook;
    /**
     * Holds the three unlock states (all unlocked, offer completed, liked) that every gate in this
     * class checks.
     */
    private UnlockManager unlockManager;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.main);

        // The ad section depends on the display width in pixels. A 480 or wider screen gets the
        // large id, and a 320 wide screen keeps the small one.
        String id = "YOUR_AD_SECTION_ID_SMALL";
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display.getWidth() >= 480){
            id = "YOUR_AD_SECTION_ID_LARGE";
        }
        controller = new AdController(this, id, this);
        ad = (AdView) findViewById(R.id.adView);

        axis = (LinearLayout) findViewById(R.id.axis);

        select = (LinearLayout) findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                startActivity(intent);
            }

        });

        // Built with no listener, so any token refresh happens without a callback here.
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        facebook.extendAccessTokenIfNeeded(this, null);


        unlockManager = new UnlockManager(this);
        // This file holds the FX flags, the team and background selections
        // keyed by item name, and "tried". Item names therefore must not match any of those keys.
        preferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

        xstream = new XStream();
        xstream.alias("TitledPath", TitledPath.class);

        try {
            // The asset is decoded as ISO-8859-1. If opening or parsing throws an IOException the
            // stack trace is printed and the list stays null.
            InputStreamReader reader = new InputStreamReader(getAssets().open("teams.xml"), Charset.forName("ISO-8859-1").newDecoder());
            teamPaths = (List<TitledPath>) xstream.fromXML(reader);
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            InputStreamReader reader = new InputStreamReader(getAssets().open("bgs.xml"), Charset.forName("ISO-8859-1").newDecoder());
            bgPaths = (List<TitledPath>) xstream.fromXML(reader);
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        gyro = (CheckBox) findViewById(R.id.gyro);
        spin = (CheckBox) findViewById(R.id.spin);
        antiFade = (CheckBox) findViewById(R.id.anti_fade);

        xAngle = (CheckBox) findViewById(R.id.x_angle);
        yAngle = (CheckBox) findViewById(R.id.y_angle);
        zAngle = (CheckBox) findViewById(R.id.z_angle);

        touch = (CheckBox) findViewById(R.id.touch);

        recover = (CheckBox) findViewById(R.id.recover);

        // Every flag defaults to false when the preference has never been written.
        gyro.setChecked(preferences.getBoolean("gyro", false));
        spin.setChecked(preferences.getBoolean("spin", false));
        antiFade.setChecked(preferences.getBoolean("antifade", false));

        xAngle.setChecked(preferences.getBoolean("x_angle", false));
        yAngle.setChecked(preferences.getBoolean("y_angle", false));
        zAngle.setChecked(preferences.getBoolean("z_angle", false));

        touch.setChecked(preferences.getBoolean("touch", false));
        recover.setChecked(preferences.getBoolean("recover", false));

        // The axis options only apply to spinning, so the row is shown only while spin is checked;
        // onCheckedChanged applies the same rule again.
        axis.setVisibility(spin.isChecked() ? View.VISIBLE : View.GONE);

        // Listeners are attached only after the saved states are restored; otherwise each
        // setChecked above would call onCheckedChanged, which writes preferences or unticks the
        // box for users who have not unlocked.
        gyro.setOnCheckedChangeListener(this);
        spin.setOnCheckedChangeListener(this);
        antiFade.setOnCheckedChangeListener(this);
        xAngle.setOnCheckedChangeListener(this);
        yAngle.setOnCheckedChangeListener(this);
        zAngle.setOnCheckedChangeListener(this);
        touch.setOnCheckedChangeListener(this);
        recover.setOnCheckedChangeListener(this);

        // The handler is created before the observer that receives it; purchase callbacks use it
        // to reach the UI thread.
        mHandler = new Handler();
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        mPurchaseDatabase = new PurchaseDatabase(this);
        // Kept open as a field so onPurchaseStateChange can requery it.
        cur = mPurchaseDatabase.queryAllPurchasedItems();

        cur.moveToFirst();



        // Column 0 holds the product id. Finding an "unlock_all" row unlocks everything, and the
        // hasUnlockedAll guard keeps the thank-you toast from showing when it is already unlocked.
        while (!cur.isAfterLast()) {
            Log.v(TAG, cur.getString(0));
            if (cur.getString(0).equals("unlock_all") && !unlockManager.hasUnlockedAll()){
                unlockManager.unlockAll();
                Toast.makeText(this, "Thank you for your support!\nAll features should be unlocked now!", Toast.LENGTH_SHORT).show();
            }
            cur.moveToNext();
        }

        // A lock icon replaces the FX icon until everything is unlocked.
        fx = (ImageView) findViewById(R.id.fx);
        if (!unlockManager.hasUnlockedAll())
            fx.setImageResource(R.drawable.lock);
        else
            fx.setImageResource(R.drawable.fx);

        // Registered before billing support is checked; the observer's onBillingSupported is what
        // starts restoreDatabase.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        if (!mBillingService.checkBillingSupported()) {
            Toast.makeText(this, "Billing not supported!", Toast.LENGTH_SHORT).show();
        }

        LinearLayout team = (LinearLayout) findViewById(R.id.team_names);
        team.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Teams can be chosen after the offer is completed or after the premium purchase;
                // a like is not enough.
                if (unlockManager.hasCompletedOffer() || unlockManager.hasUnlockedAll()) {
                    // The checked state of each team comes from a boolean preference named after
                    // the team. A team called X is stored under the key "X" and defaults to
                    // unchecked.
                    final boolean[] selections = new boolean[teamPaths.size()];
                    for (int i = 0; i < selections.length; i++) {

                        selections[i] = preferences.getBoolean(teamPaths.get(i).getName(), false);

                    }

                    final String[] teams = new String[teamPaths.size()];
                    for (int i = 0; i < teams.length; i++) {
                        teams[i] = teamPaths.get(i).getName();
                    }

                    new AlertDialog.Builder(SettingActivity.this).setTitle("Teams").setMultiChoiceItems(teams, selections, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            // Each tick is committed at once, so the OK button only closes the
                            // dialog and closing by other means loses nothing.
                            preferences.edit().putBoolean(teams[which], isChecked).commit();

                        }
                    }).setPositiveButton("OK", null).create().show();
                } else
                    offerBuy((preferences.getBoolean("tried", false) ? "Did you already complete the offer? If so just click the complete offer button to get your reward!":"") + "You must complete offer or become premium user to change default team logo.\nWould you like to become premium for 0.99€ or complete offer?", "Complete offer", new Runnable() {

                        @Override
                        public void run() {
                            preferences.edit().putBoolean("tried", true).commit();
                            showOffer();
                        }
                    });


            }
        });
        LinearLayout bg = (LinearLayout) findViewById(R.id.bg_names);
        bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backgrounds open after a confirmed like or the premium purchase; the offer alone
                // does not unlock them here.
                if (unlockManager.hasLiked() || unlockManager.hasUnlockedAll()) {
                    final boolean[] selections = new boolean[bgPaths.size()];
                    for (int i = 0; i < selections.length; i++) {

                        selections[i] = preferences.getBoolean(bgPaths.get(i).getName(), false);

                    }

                    final String[] bgs = new String[bgPaths.size()];
                    for (int i = 0; i < bgPaths.size(); i++) {

                        bgs[i] = bgPaths.get(i).getName();

                    }

                    new AlertDialog.Builder(SettingActivity.this).setTitle("Backgrounds").setMultiChoiceItems(bgs, selections, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            // Same immediate commit per tick as the team dialog, keyed by
                            // background name.
                            preferences.edit().putBoolean(bgs[which], isChecked).commit();

                        }
                    }).setPositiveButton("OK", null).create().show();
                } else
                    offerBuy("You must like and share us on Facebook or become premium user to change background.\nWould you like to become premium for 0.99€ or like and share us on facebook?", "Like and share", new Runnable() {

                        @Override
                        public void run() {
                            handleLike();
                        }
                    });


            }
        });

        // Each reset hides its button when that route is already used, and wires it otherwise;
        // they read the unlock state only at this point.
        resetPlay();

        resetOffer();

        resetLike();

        handleUnlock();

        // Banner ads load only for users who have not unlocked everything; handleUnlock hides the
        // view for the rest.
        if (!unlockManager.hasUnlockedAll()){
            AdRequest request = new AdRequest();
            Set<String> words = new HashSet<String>();
            words.add("NHL");
            words.add("ice hockey");
            words.add("USA");
            request.setKeywords(words);
            ad.loadAd(request);
        }
    }


    /**
     * Runs at startup and again after a purchase of "unlock_all" is reported, so the banner
     * disappears without a restart.
     */
    private void handleUnlock() {
        if (unlockManager.hasUnlockedAll()){
            ad.setVisibility(View.GONE);
        }
    }

    /**
     * The purchase button asks the billing service for the managed "inapp" item "unlock_all" with
     * no developer payload.
     */
    private void resetPlay() {
        LinearLayout play = (LinearLayout) findViewById(R.id.play);
        if (!unlockManager.hasUnlockedAll()){
            play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mBillingService.requestPurchase("unlock_all", "inapp", null);
                }
            });
        }else{
            play.setVisibility(View.GONE);
        }

    }

    /**
     * The offer button stays hidden once the offer is recorded. It only changes state on the next
     * onCreate, because the ad callbacks do not call this again.
     */
    private void resetOffer() {
        LinearLayout offer = (LinearLayout) findViewById(R.id.leadbolt);
        if (!unlockManager.hasCompletedOffer()) {
            offer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    showOffer();
                }
            });
        } else {
            offer.setVisibility(View.GONE);
        }

    }

    /**
     * Only starts loading; completion is reported later through onAdCompleted or
     * onAdAlreadyCompleted.
     */
    private void showOffer() {
        controller.loadAd();


    }

    /**
     * Two-step flow: the first tap relabels the button to the verify text, swaps its listener to
     * handleLike and opens the page in a browser, and the second tap verifies. A failed check
     * calls this again, which restores the first step.
     */
    private void resetLike() {
        like = (LinearLayout) findViewById(R.id.like);
        if (!unlockManager.hasLiked()) {
            final TextView text = (TextView) findViewById(R.id.like_text);
            text.setText(R.string.like);
            like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    text.setText(R.string.verify);
                    like.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleLike();

                        }
                    });
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/pages/Example-studio/000000000000000"));
                    startActivity(intent);
                }
            });
        } else {
            like.setVisibility(View.GONE);
        }

    }

    /**
     * Logs in with FacebookLoginTask, then checks fan status. On success it posts to the feed,
     * hides the like row and records the like; on failure it goes back to the first like step.
     */
    private void handleLike() {
        new FacebookLoginTask(this, facebook).setListener(new TaskFinishListener<Boolean>() {

            @Override
            public void onFinish(Boolean result) {
                if (result) {

                    // The fan check waits on the network, so it runs off the UI thread and its
                    // outcome is handled back on it.
                    new Thread() {

                        @Override
                        public void run() {
                            // Runs on this worker thread because likes waits for readString to
                            // finish.
                            final boolean fan = likes();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (fan) {
                                        publishAdvertisement();
                                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.thanks_for_like), Toast.LENGTH_SHORT).show();
                                        like.setVisibility(View.GONE);
                                        unlockManager.like();

                                    } else {
                                        resetLike();
                                        Toast.makeText(SettingActivity.this, "It looks liek something went wrong.. Try again!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }.start();
                } else {
                    Toast.makeText(SettingActivity.this, "Something went wrong logging in..", Toast.LENGTH_SHORT).show();
                }

            }
        }).execute();
    }




    /**
     * Posts a feed story whose message, name, link, description and picture come from string
     * resources. It runs in an AsyncTask, and errors are only printed.
     */
    private void publishAdvertisement() {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Bundle prms = new Bundle();
                prms.putString("message", getResources().getString(R.string.message));
                prms.putString("name", getResources().getString(R.string.name));
                prms.putString("link", getResources().getString(R.string.link));
                prms.putString("description", getResources().getString(R.string.desc));
                prms.putString("picture", getResources().getString(R.string.pic));
                String s;
                try {
                    s = facebook.request("me/feed", prms, "POST");
                    Log.v("Info", s);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();



    }

    /**
     * The whole response body, with lines joined, must equal exactly "true"; any other JSON, such
     * as "false" or an error object, counts as not a fan.
     */
    private boolean likes() {
        String string = readString("https://api.facebook.com/method/pages.isFan?format=json&access_token="+facebook.getAccessToken()+"&page_id="+"000000000000000");
        return string.equals("true");
    }

    /**
     * Runs the download in an AsyncTask and blocks on get() for its result. Lines are joined with
     * no separator, an I/O error returns whatever text was read up to that point, and an interrupt
     * or execution failure returns null.
     */
    private String readString(final String url) {
        try {
            return new AsyncTask<Void, Void, String>(){


                @Override
                protected String doInBackground(Void... params) {
                    StringBuilder sb = new StringBuilder(80);
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
                        try {
                            String line;
                            while((line = br.readLine()) != null)
                                sb.append(line);
                        } finally {
                            br.close();
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return sb.toString();
                }
            }.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is first offered to the offer controller. Only when it does not consume the
        // key does the activity get the default handling.
        if (controller != null && keyCode == KeyEvent.KEYCODE_BACK)
            if (controller.onBackPressed())
                return true;
            else
                return super.onKeyDown(keyCode, event);
        else
            return super.onKeyDown(keyCode, event);
    }


    /**************************************** BILLING STUFF ************************************************/

    private static final String DB_INITIALIZED = "db_initialized";


    /**
     * Bound to this activity through setContext and unbound in onDestroy.
     */
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;
    /**
     * Changed only on the UI thread: from the handler post in doInitializeOwnedItems and from
     * observer callbacks.
     */
    private Set<String> mOwnedItems = new HashSet<String>();
    private SimpleCursorAdapter mOwnedItemsAdapter;
    private Handler mHandler;

    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;

    private final String TAG = "SettingActivity";

    /**
     * Query of all purchased items, opened in onCreate and requeried after each purchase state
     * change.
     */
    private Cursor cur;


    private static final String LOG_TEXT_KEY = "DUNGEONS_LOG_TEXT";



    public static final String SEPARATOR = "<sep>";
    /**
     * Name of the preferences file that holds the FX flags, the selections and "tried"; it is
     * public, so the name is part of the contract for code reading those settings.
     */
    public static final String PREFERENCE_NAME = "LIVEWALLPAPER_PREFERENCES";


    @Override
    protected void onDestroy() {
        // Releases the purchase database and the billing service binding that onCreate set up.
        mPurchaseDatabase.close();
        mBillingService.unbind();
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so purchase callbacks reach this screen only while
        // it is started.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        initializeOwnedItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }




    /**
     * If the database has not been initialized, we send a
     * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased items
     * for this user. This happens if the application has just been installed
     * or the user wiped data. We do not want to do this on every startup, rather, we want to do
     * only when the database needs to be initialized.
     */
    private void restoreDatabase() {
        // This is the activity's own preferences file from getPreferences, separate from
        // PREFERENCE_NAME, so the DB_INITIALIZED flag does not mix with the wallpaper settings.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }







    /**
     * Loads the owned items from the database into the UI on startup. This
     * allows the UI to show the initial list of items based on what has been
     * purchased previously.
     */
    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Called on a background thread to do the work to retrieve the items that
     * we own from the database.
     */
    private void doInitializeOwnedItems() {
        // A null cursor returns early and leaves mOwnedItems unchanged.
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            // We have a pretty serious error.
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product ids are read from the "_id" column; getColumnIndexOrThrow throws if the
            // query lacks it, and the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // We will add the set of owned items in a new Runnable that runs on
        // the UI thread so that we don't need to synchronize access to
        // mOwnedItems.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mOwnedItems.addAll(ownedItems);

            }
        });
    }



    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(SettingActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            // A null type is treated the same as "inapp"; restore runs only when that billing is
            // supported.
            if (type == null || type.equals("inapp")) {
                if (supported) {
                    restoreDatabase();
                }
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                          int quantity, long purchaseTime, String developerPayload) {
            // The payload is added to the log line only when one was sent; purchases from this
            // class pass null.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

            // Only the PURCHASED state changes anything; other states are only logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {

                mOwnedItems.add(itemId);
                // The guard keeps a repeated purchase notice from showing the toast and unlocking
                // twice.
                if (itemId.equals("unlock_all")&&!unlockManager.hasUnlockedAll()){

                    Toast.makeText(SettingActivity.this, "Thank you for your support!\nAll features should be unlocked now!", Toast.LENGTH_SHORT).show();
                    unlockManager.unlockAll();
                    handleUnlock();
                    // The icon is chosen again from the new state, so it shows FX once unlockAll
                    // has taken effect.
                    if (!unlockManager.hasUnlockedAll())
                        fx.setImageResource(R.drawable.lock);
                    else
                        fx.setImageResource(R.drawable.fx);
                }
                Log.v(TAG, "Bought" + itemId);
            }
            // Refreshes the cursor opened in onCreate so it reflects the new purchase state.
            cur.requery();

        }



        private void logProductActivity(String itemId, String message) {
            Log.v(TAG, itemId + " - " + message);
        }



        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode) {
            // These outcomes are only logged; the result of the purchase itself comes through
            // onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                                  Consts.ResponseCode responseCode) {
            // Only a successful restore sets the flag, so a failed one is tried again the next
            // time billing is reported as supported.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = SettingActivity.this.getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }

    @Override
    public void onAdAlreadyCompleted() {
        // Handled the same as onAdCompleted: the offer is recorded and the ad is destroyed. The
        // offer button stays visible until the next onCreate runs resetOffer.
        unlockManager.completeOffer();
        Toast.makeText(this, "Thank you!\nYou've just unlocked all the backgrounds acailable!", Toast.LENGTH_SHORT).show();
        controller.destroyAd();
        Log.v(TAG, "completed");

    }

    @Override
    public void onAdClicked() {
        Log.v(TAG, "clicked");

    }

    @Override
    public void onAdClosed() {
        Log.v(TAG, "closed");

    }

    @Override
    public void onAdCompleted() {
        unlockManager.completeOffer();
        Toast.makeText(this, "Thank you!\nYou've just unlocked all the backgrounds acailable!", Toast.LENGTH_SHORT).show();
        controller.destroyAd();
        Log.v(TAG, "completed");

    }

    @Override
    public void onAdFailed() {
        // The controller is destroyed on the UI thread, since this callback can arrive on another
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG, "failed");

                controller.destroyAd();

            }
        });


    }

    @Override
    public void onAdHidden() {
        Log.v(TAG, "hidden");

    }

    @Override
    public void onAdLoaded() {
        Log.v(TAG, "loaded");

    }

    @Override
    public void onAdPaused() {
        Log.v(TAG, "paused");

    }

    @Override
    public void onAdProgress() {
        Log.v(TAG, "progress");

    }

    @Override
    public void onAdResumed() {
        Log.v(TAG, "resumed");

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The axis row follows spin for every user. When everything is unlocked, each change
        // commits all eight flags together; otherwise the box that changed is unticked and the buy
        // dialog opens with no alternative button.
        axis.setVisibility(spin.isChecked() ? View.VISIBLE : View.GONE);
        if (unlockManager.hasUnlockedAll()) {
            preferences.edit().putBoolean("gyro", gyro.isChecked())
                    .putBoolean("spin", spin.isChecked())
                    .putBoolean("antifade", antiFade.isChecked())

                    .putBoolean("x_angle", xAngle.isChecked())
                    .putBoolean("y_angle", yAngle.isChecked())
                    .putBoolean("z_angle", zAngle.isChecked())

                    .putBoolean("touch", touch.isChecked())
                    .putBoolean("recover", recover.isChecked())
                    .commit();
        } else {
            buttonView.setChecked(false);
            offerBuy("FX settings can only be edited by paid users.\nWould you like to become premium for 0.99€?", null, null);
        }

    }

    /**
     * Buy requests the "unlock_all" purchase and Cancel just dismisses. A neutral button is added
     * only when both the label and the action are non-null; otherwise the missing one is logged.
     */
    private void offerBuy(String msg, String alternative, final Runnable alternativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Premium");
        builder.setMessage(msg);
        builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBillingService.requestPurchase("unlock_all", "inapp", null);


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        if (alternative != null && alternativeAction != null)
            builder.setNeutralButton(alternative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alternativeAction.run();

                }
            });
        else{
            Log.v(TAG, (alternative == null?"Alternative is null!":"Alternative aint null") + (alternativeAction == null?"action is null":"action isnt null"));
        }
        builder.show();

    }


}
