/*
 * Shows a web portal page for the stored user inside a WebView, choosing the page by the intent's
 * checker extra. A loading dialog opened before the load closes when a page finishes, and each
 * resume checks connectivity.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Account extends Activity {

    private TextView back, title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);

        back = (TextView) findViewById(R.id.back);
        title= (TextView) findViewById(R.id.title);

        // The intent must carry a checker extra, because equals is called on it directly.
        // "settings" selects the settings title and page; any other value selects the account
        // page.
        String checker = getIntent().getStringExtra("checker");
        if(checker.equals("settings")) {
            title.setText("Settings");
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Account.this.finish();
            }
        });
        Functions.showDialog("Loading, Please wait...", Account.this);

            web_view = (WebView) findViewById(R.id.webview);
            web_view.setWebViewClient(new WebViewClient());
            WebSettings webSettings = web_view.getSettings();
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptEnabled(true);
            String SessionID = SharedPreference.getValueFromStorage(getApplicationContext(), "SessionID", SharedPreference.USER_PREF_NAME);
            String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);
            String FavoriteOrganizationID = SharedPreference.getValueFromStorage(getApplicationContext(), "FavoriteOrganizationID", SharedPreference.USER_PREF_NAME);

            if(checker.equals("settings")) {
                // Both pages are addressed by the network ID and the stored AppUserID passed as
                // query parameters.
                web_view.loadUrl("https://portal.example/ProfileMobile.aspx?n=" + Globals.NetworkID + "&a=" + AppUserID+ "&page=settings");
            }else {
                web_view.loadUrl("https://portal.example/MyVibePortalSH.aspx?n=" + Globals.NetworkID + "&p=account&a=" + AppUserID);
            }

            // This client replaces the plain one set above, so the dialog shown before loading is
            // hidden once each loaded page finishes.
            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Functions.hideDialog();
                }
            });
        }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the
        // no-connection alert can appear over the loading page.
        boolean connected = Functions.haveNetworkConnection(Account.this);

        if (!connected)
            Functions.alertDialog(this);
    }
}
