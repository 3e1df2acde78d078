/*
 * Timeline screen: a WebView shows the timeline page for the stored user, network and favourite
 * organization, and bar icons open Search, Profile, CheckIn and Home. A loading dialog opens
 * before the load, and the last WebView client set closes it when the page finishes. Profile
 * finishes this screen before starting, while the other buttons leave it in place. onResume alerts
 * when offline.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class TimeLine extends Activity {

    private WebView web_view;
    private ImageView check_in, profile, search;
    private TextView home, timeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        Log.v("Navigation", "TimeLine");
        // Both IDs are read before the layout is set; a missing key gives null, which becomes
        // "null" in the URL below.
        String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);
        String FavoriteOrganizationID = SharedPreference.getValueFromStorage(getApplicationContext(), "FavoriteOrganizationID", SharedPreference.USER_PREF_NAME);

        Functions.showDialog("Loading, Please wait...", TimeLine.this);

        home = (TextView) findViewById(R.id.home);
        timeline = (TextView) findViewById(R.id.timeline);
        search = (ImageView) findViewById(R.id.search);
        check_in = (ImageView) findViewById(R.id.checkin);
        profile = (ImageView) findViewById(R.id.profile);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Search.class);
                startActivity(intent);


            }
        });
        profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish() is called first, yet Profile still starts because finishing takes
                // effect after this callback returns; back from Profile then skips this screen.
                finish();
                Intent intent = new Intent(getApplicationContext(), Profile.class);
                startActivity(intent);


            }
        });
        web_view = (WebView) findViewById(R.id.webview);
        web_view.setWebViewClient(new WebViewClient());
        WebSettings settings = web_view.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);

        // a is AppUserID, n is Globals.NetworkID, c is FavoriteOrganizationID; IDs 12, 3 and 7
        // give "MobileTimeline.aspx?a=12&n=3&c=7".
        web_view.loadUrl(Globals.BASE_URL2 + "MobileTimeline.aspx?a=" + AppUserID + "&n=" + Globals.NetworkID + "&c=" + FavoriteOrganizationID);
        // Replaces the plain client set above; its onPageFinished closes the dialog opened
        // earlier.
        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                Functions.hideDialog();
            }

        });
        check_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CheckIn.class);
                startActivity(intent);


            }
        });
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Started without finish(), unlike Profile, so this screen stays beneath.
                Intent intent = new Intent(getApplicationContext(), Home.class);
                startActivity(intent);


            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // Checked on every resume, so the alert can reappear each time the screen returns offline.
        boolean connected = Functions.haveNetworkConnection(TimeLine.this);
        if (!connected) {
            Functions.alertDialog(TimeLine.this);
        }
    }
}
