/*
 * Shows and edits the user's alert preferences: email and push switches for class-open, register
 * and waitlist alerts, plus a local-notification switch. Each switch keeps its state only in its
 * background image, where the off image means off and any other image means on. onCreate wires the
 * switches, then getPreferences loads the server values and turns on the matching switches.
 * savePreferences reads the images back and posts them together with the three alert values that
 * have no switch. The local-notification switch is stored on the device at once and is never sent.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.CustomRequestJsonArray;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertPreferences extends Activity {
    private TextView back, save;
    /**
     * Email and push switch pairs; savePreferences sends the register pair as ClubEmail and
     * ClubPush.
     */
    private ImageView imgEmailOpen, imgPushOpen;
    private ImageView imgEmailRegister, imgPushRegister;
    private ImageView imgEmailWaitlist, imgPushWaitList;
    /**
     * Device-only switch, backed by the LOCAL_NOTIF storage value rather than by the server.
     */
    private ImageView imgLocalNotif;
    // alerts with no switch here: sent back as getPreferences read them
    private String launchPush = "true", launchEmail = "true", weeklySummaryEmail = "true";


    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_preferences);
        Log.v("Navigation", "AlertPreferences");

        back = (TextView) findViewById(R.id.back);
        save = (TextView) findViewById(R.id.save);
        imgEmailOpen = (ImageView) findViewById(R.id.toggleButton_open_email);
        imgPushOpen = (ImageView) findViewById(R.id.toggleButton_open_notification);
        imgEmailRegister = (ImageView) findViewById(R.id.toggleButton_register_email);
        imgPushRegister = (ImageView) findViewById(R.id.toggleButton_register_notification);
        imgEmailWaitlist = (ImageView) findViewById(R.id.toggleButton_waitlist_email);
        imgPushWaitList = (ImageView) findViewById(R.id.toggleButton_waitlist_notification);
        imgLocalNotif = (ImageView) findViewById(R.id.toggleButton_local_notif);

        SharedPreference.getValueFromStorage(getApplicationContext(), "NetworkUserName", SharedPreference.USER_PREF_NAME);

        String local_notif_allow=SharedPreference.getValueFromStorage(getApplicationContext(), "LOCAL_NOTIF", SharedPreference.USER_PREF_NAME);
        // A missing value is written back as "false", so the switch and later reads agree from the
        // first visit.
        if (local_notif_allow==null){
            SharedPreference.SaveUserToStorage(getApplicationContext(), "LOCAL_NOTIF", "false",SharedPreference.USER_PREF_NAME);
            local_notif_allow = "false";
        }
        // Only the exact text "false" shows the off image; any other stored value shows on.
        if("false".equals(local_notif_allow)){
            imgLocalNotif.setBackground(getResources().getDrawable(R.mipmap.remember_me));
        }
        else {
            imgLocalNotif.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
        }

        imgEmailOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawables loaded from one resource share a ConstantState, so this identity check
                // tells whether the switch shows the off image. If it does, the switch turns on;
                // any other image is turned off. The five listeners below work the same way.
                if (imgEmailOpen.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgEmailOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgEmailOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgPushOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgPushOpen.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgPushOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgPushOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgEmailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgEmailRegister.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgEmailRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgEmailRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgPushRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgPushRegister.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgPushRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgPushRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgEmailWaitlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgEmailWaitlist.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgEmailWaitlist.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgEmailWaitlist.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgPushWaitList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgPushWaitList.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    imgPushWaitList.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else imgPushWaitList.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        imgLocalNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the server switches, this one takes effect at once: storage is updated on
                // each tap, and Save never reads it.
                if (imgLocalNotif.getBackground().getConstantState() == getResources().getDrawable(R.mipmap.remember_me).getConstantState()){

                    SharedPreference.SaveUserToStorage(getApplicationContext(), "LOCAL_NOTIF","true",SharedPreference.USER_PREF_NAME);
                    imgLocalNotif.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                }

                else{
                    SharedPreference.SaveUserToStorage(getApplicationContext(), "LOCAL_NOTIF","false",SharedPreference.USER_PREF_NAME);

                    imgLocalNotif.setBackground(getResources().getDrawable(R.mipmap.remember_me));

                }
            }
        });

        // Runs after every listener is set, and its response arrives later. A switch tapped off
        // before then can be turned on again by the loaded values, because the response only ever
        // sets images to on.
        getPreferences();

        // Back just closes the screen and drops unsaved switch changes, except the
        // local-notification switch, which is stored as it is tapped.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertPreferences.this.finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreferences();
            }
        });


    }

    /**
     * Sends the six switch states and the three echoed values in one POST; either listener hides
     * the progress dialog.
     */
    public void savePreferences() {
        Functions.showDialog("Loading Please wait...", AlertPreferences.this);
        HashMap<String, String> param = new HashMap<>();
        String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);

        String classOpenMail = "false";
        String classOpenPush = "false";
        String classRegisterEmail = "false";
        String classRegisterPush = "false";
        String classWaitlistEmail = "false";
        String classWaitlistPush = "false";

        // A switch counts as on whenever its image is not the off image, the same test the toggle
        // listeners use.
        if (imgEmailOpen.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classOpenMail = "true";

        if (imgPushOpen.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classOpenPush = "true";

        if (imgEmailRegister.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classRegisterEmail = "true";

        if (imgPushRegister.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classRegisterPush = "true";

        if (imgEmailWaitlist.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classWaitlistEmail = "true";
        if (imgPushWaitList.getBackground().getConstantState() != getResources().getDrawable(R.mipmap.remember_me).getConstantState())
            classWaitlistPush = "true";

        param.put("NetworkID", Globals.NetworkID);
        param.put("AppUserID", AppUserID);
        param.put("ClassOpenPush", classOpenPush);
        param.put("ClassOpenEmail", classOpenMail);
        // These hold what getPreferences read; until it succeeds they keep their initial "true".
        param.put("LaunchPush", launchPush);
        param.put("LaunchEmail", launchEmail);
        param.put("WaitlistPush", classWaitlistPush);
        param.put("WaitlistEmail", classWaitlistEmail);
        param.put("ClubPush", classRegisterPush);
        param.put("ClubEmail", classRegisterEmail);
        param.put("WeeklySummaryEmail", weeklySummaryEmail);


        RequestQueue queue = MyVolley.getRequestQueue();
        // Uses CustomRequestJsonArray because this answer is handled as a JSON array, while the
        // list call below uses CustomRequest and reads a JSON object.
        CustomRequestJsonArray crq = new CustomRequestJsonArray(Request.Method.POST, "https://ws.portal.example/appuserservice.asmx/AppUserAlertsUpdate", param,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v("onResponse", "called");
                        Logger.json("Get Organization api:response", "" + response);
                        // The dialog is hidden before parsing, so it closes even when parsing
                        // fails.
                        Functions.hideDialog();
                        try {
                            // The result is in the array's first object. An empty array or a first
                            // item that is not an object throws, and the error is only printed,
                            // with no toast.
                            JSONObject jsonObject = response.getJSONObject(0);
                            // Without a Value key no toast is shown; any Value other than
                            // "Success" shows the failure message.
                            if (jsonObject.has("Value")) {
                                if (jsonObject.getString("Value").equals("Success"))
                                    Functions.showToast(AlertPreferences.this, "Your preferences saved successfully");
                                else
                                    Functions.showToast(AlertPreferences.this, "Something has went wrong while saving preferences");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                Log.d("checking for voller error ", " " + volleyError);
                // Every request failure gets the same generic message, and the switches keep their
                // images so Save can be tried again.
                Functions.showToast(AlertPreferences.this, "Some error occured please try again");
            }
        }, "Notifications");

        queue.add(crq);

    }


    /**
     * Asks the server for this user's stored alert settings and applies them to the switches;
     * onCreate calls it once.
     */
    public void getPreferences() {
        Functions.showDialog("Loading Please wait...", AlertPreferences.this);
        HashMap<String, String> param = new HashMap<>();
        String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);


        param.put("NetworkID", Globals.NetworkID);
        param.put("AppUserID", AppUserID);

        RequestQueue queue = MyVolley.getRequestQueue();
        CustomRequest crq = new CustomRequest(Request.Method.POST, "https://ws.portal.example/appuserservice.asmx/AppUserAlertsListAndroid", param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Functions.hideDialog();
                        Logger.json("api:params", "" + response);
                        try {
                            // All nine booleans are read before anything changes. A missing key,
                            // or one that is neither a boolean nor the text true or false, aborts
                            // the whole update: no switch changes, and the three echoed fields
                            // keep their values.
                            JSONObject jsonObject = response.getJSONArray("results").getJSONObject(0);
                            boolean ClassOpenPush = jsonObject.getBoolean("ClassOpenPush");
                            boolean ClassOpenEmail = jsonObject.getBoolean("ClassOpenEmail");
                            boolean LaunchPush = jsonObject.getBoolean("LaunchPush");
                            boolean LaunchEmail = jsonObject.getBoolean("LaunchEmail");
                            boolean WaitlistPush = jsonObject.getBoolean("WaitlistPush");
                            boolean WaitlistEmail = jsonObject.getBoolean("WaitlistEmail");
                            boolean ClubPush = jsonObject.getBoolean("ClubPush");
                            boolean ClubEmail = jsonObject.getBoolean("ClubEmail");
                            boolean WeeklySummaryEmail = jsonObject.getBoolean("WeeklySummaryEmail");
                            // Kept as "true" or "false" text because savePreferences sends them
                            // back unchanged.
                            launchPush = "" + LaunchPush;
                            launchEmail = "" + LaunchEmail;
                            weeklySummaryEmail = "" + WeeklySummaryEmail;

                            // Only true values change an image. A false value leaves the switch
                            // showing whatever image it already had.
                            if (ClassOpenEmail)
                                imgEmailOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                            if (ClassOpenPush)
                                imgPushOpen.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                            if (ClubPush)
                                imgPushRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                            if (ClubEmail)
                                imgEmailRegister.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                            if (WaitlistPush)
                                imgPushWaitList.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                            if (WaitlistEmail)
                                imgEmailWaitlist.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                // A refused connection is recognised from the error's text and gets the
                // connect-to-internet message; every other failure gets the generic one.
                if (volleyError.toString().contains("java.net.ConnectException"))
                    Functions.showToast(AlertPreferences.this, "Please connect to internet");
                else
                    Functions.showToast(AlertPreferences.this, "Something wrong occured, please try again");
            }
        }, "LOGIN");

        queue.add(crq);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every return to the foreground, including right after onCreate, while
        // getPreferences may already be waiting on the network.
        boolean connected = Functions.haveNetworkConnection(AlertPreferences.this);

        if (!connected)
            Functions.alertDialog(this);
    }
}
