/*
 * Follows the same flow as MoreOptions. It loads the session-specific SportAndHealthMenu page into
 * a JavaScript-enabled WebView under a loading dialog and hides the dialog once the page finishes.
 * It closes on the back label and warns on resume when there is no network connection.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Passes extends Activity {

    private TextView custom_title, back;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_activity);
        Log.v("Navigation", "MoreOptions");


        back = (TextView) findViewById(R.id.back);
        custom_title = (TextView) findViewById(R.id.custom);
        custom_title.setText("More Options");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Stays up until the onPageFinished callback installed below fires.
        Functions.showDialog("Loading, Please wait...", this);
        web_view = (WebView) findViewById(R.id.webview);
        web_view.setWebViewClient(new WebViewClient());
        WebSettings settings = web_view.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);


        String SessionID = SharedPreference.getValueFromStorage(getApplicationContext(), "SessionID", SharedPreference.USER_PREF_NAME);
        SharedPreference.getValueFromStorage(getApplicationContext(), "FavoriteOrganizationID", SharedPreference.USER_PREF_NAME);
        // With SessionID "abc" the URL is BASE_URL2 followed by "SportAndHealthMenu.aspx?s=abc".
        String url = Globals.BASE_URL2 + "SportAndHealthMenu.aspx?s=" + SessionID;
        web_view.loadUrl(url);
        // Overrides the plain client set above. Page callbacks come after onCreate returns, so
        // this one receives onPageFinished.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Functions.hideDialog();
            }
        });
    }

    /**
     * Checked on every resume; an offline result only shows an alert and leaves the page as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean connected = Functions.haveNetworkConnection(this);
        if (!connected) {
            Functions.alertDialog(this);
        }
    }
}
