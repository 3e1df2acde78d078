/*
 * Shows the signed-in user's profile: a round picture loaded by URL with Universal Image Loader, a
 * name heading built from stored preferences, and a web page for this user and network, with a
 * progress dialog until the page finishes. Taps open About, open Account with a settings marker,
 * close the screen, or sign out. Signing out posts the stored session ID, and whatever the reply,
 * it blanks the stored username and password and opens Login on a fresh task. Each time the screen
 * resumes, it checks for a network connection and shows an alert if there is none.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONObject;

public class Profile extends Activity {

    private TextView settings_close;
    private Button logout;
    private TextView settings;
    private TextView account;
    private TextView notifications;
    private TextView alert_preference;
    private WebView web_view;
    private TextView profile_large;
    private RelativeLayout about;
    /**
     * Static fields, so each new Profile reassigns them and they stay set after it closes.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        Log.v("Navigation", "Profile");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Shows button_background while loading and a transparent image for an empty URI or a
        // failed load, and keeps downloaded images on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.button_background)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build();
        RoundedImageView imgProfile = (RoundedImageView) findViewById(R.id.img_profile_pic);

        // Comes from the stored user under "ProfileFileNameMobile"; if it is missing, the loader
        // treats the URI as empty and shows the transparent image.
        String profileImageUrl = SharedPreference.getValueFromStorage(getApplicationContext(), "ProfileFileNameMobile", SharedPreference.USER_PREF_NAME);
        Log.v("img URL", "" + profileImageUrl);
        imageLoader.displayImage(profileImageUrl, imgProfile, options);

        logout = (Button) findViewById(R.id.logout);
        notifications = (TextView) findViewById(R.id.notifications);
        settings_close = (TextView) findViewById(R.id.setting);
        about = (RelativeLayout) findViewById(R.id.aboutLayout);
        profile_large = (TextView) findViewById(R.id.profile_large);
        web_view = (WebView) findViewById(R.id.webview);

        String name = SharedPreference.getValueFromStorage(getApplicationContext(), "ScreenName", SharedPreference.USER_PREF_NAME);
        String fname = SharedPreference.getValueFromStorage(getApplicationContext(), "FirstName", SharedPreference.USER_PREF_NAME);
        String Lname = SharedPreference.getValueFromStorage(getApplicationContext(), "LastName", SharedPreference.USER_PREF_NAME);

        // Both a missing screen name and the literal text "null" leave the heading as the layout
        // has it.
        if (name != null && !name.equals("null")) {
            // For first "ann", last "lee" and screen name "al", this renders ANN, a bold LEE, a
            // line break, then "@al". A missing first or last name becomes an empty string instead
            // of "null".
            profile_large.setText(Html.fromHtml((fname == null ? "" : fname.toUpperCase()) + " <b>" + (Lname == null ? "" : Lname.toUpperCase()) + "</b><br>" + "@" + name));
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeLogout();
            }
        });

        settings_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, AboutMe.class);
                startActivity(intent);
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Account.class);
                // Account receives "checker" set to "settings", the value it gets from this
                // screen.
                intent.putExtra("checker", "settings");
                startActivity(intent);
            }
        });

        // Hidden in onPageFinished below, so the dialog stays up until the first page load
        // completes.
        Functions.showDialog("Loading, Please wait...", Profile.this);
        web_view.setWebViewClient(new WebViewClient());
        WebSettings settings = web_view.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);

      web_view.loadUrl(Globals.BASE_URL2 + "ProfileMobile.aspx?&n=" + Globals.NetworkID + "&a=" + AppUserID);
        // This client replaces the one set above. Page callbacks arrive on the UI thread after
        // onCreate returns, so this one is in place to hide the dialog.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Functions.hideDialog();
            }
        });

    }


    /**
     * Both the reply and the error paths end in openLoginSignedOut, so the user is signed out
     * locally even when the service cannot be reached.
     */
    public void makeLogout() {
        Functions.showDialog("Signing in...", Profile.this);
        HashMap<String, String> param = new HashMap<>();
        String SessionID = SharedPreference.getValueFromStorage(getApplicationContext(), "SessionID", SharedPreference.USER_PREF_NAME);
        param.put("SessionID", SessionID);

        RequestQueue queue = MyVolley.getRequestQueue();
        // Posts to a fixed logout endpoint rather than one built from Globals, with the stored
        // SessionID as the only parameter.
        CustomRequest crq = new CustomRequest(Request.Method.POST, "https://ws.fitservice.example/appuserservice.asmx/AppUserLogout", param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.json("api:params", "" + response);
                openLoginSignedOut();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("onError", "onError");
                openLoginSignedOut();
                // A toast appears only when the error text names a connection failure; Login has
                // already been started by then.
                if (error.toString().contains("java.net.ConnectException")) {
                    Functions.showToast(Profile.this,"Please connect to internet");
                }
            }
        }, "LOGIN");
        queue.add(crq);
    }

    // Whatever the service answers, the stored sign-in is forgotten and Login opens on a new task.
    private void openLoginSignedOut() {
        // The stored username and password are overwritten with empty strings rather than removed.
        SharedPreference.SaveUserToStorage(getApplicationContext(), "username", "", SharedPreference.USER_PREF_NAME);
        SharedPreference.SaveUserToStorage(getApplicationContext(), "password", "", SharedPreference.USER_PREF_NAME);
        Intent intent = new Intent(Profile.this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Hidden after Login starts because both the reply and error paths arrive here with the
        // dialog from makeLogout still showing.
        Functions.hideDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this screen. The alert does not stop the web view or the buttons
        // from being used.
        boolean connected = Functions.haveNetworkConnection(this);
        if (!connected) {
            Functions.alertDialog(this);
        }

    }
}
