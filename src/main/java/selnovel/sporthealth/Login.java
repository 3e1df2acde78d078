/*
 * Signs a member in with username and password, then opens the home screen. The login button
 * checks that neither field is empty, and makeLogin then posts the credentials through the shared
 * Volley queue while a progress dialog is up. On success the whole response is saved to user
 * preferences, plus the typed credentials when the remember-me image is not in its plain state.
 * member_ID and Session_ID are kept in static fields. The other labels open sign-up, open password
 * recovery or close the screen.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONObject;

public class Login extends Activity {

    private Button login;
    private TextView create_new,forgot_password,back;
    private ImageView remember_me;
    private EditText username,password;
    /**
     * Set from every login response, including rejected ones, where optString leaves an empty
     * string if MemberID or SessionID is missing.
     */
    public static String member_ID;
    public static String Session_ID;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        Log.v("Navigation","Login");

        username =(EditText)findViewById(R.id.username);
        password =(EditText)findViewById(R.id.password);
        create_new=(TextView)findViewById(R.id.create_new);
        forgot_password=(TextView)findViewById(R.id.forgot_password);
        back=(TextView)findViewById(R.id.back);
        login =(Button) findViewById(R.id.login_btn);
        remember_me=(ImageView)findViewById(R.id.remember_me);

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        create_new.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(getApplicationContext(),SignUp.class);
                startActivity(intent);
            }
        });
        // Toggles the checkbox image; the pressed image means "remember me" is on
        remember_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawables loaded from the same resource share one ConstantState, so the
                // comparison tells whether the background is the plain image. Plain switches to
                // pressed; any other background switches back to plain.
                if(remember_me.getBackground().getConstantState()==getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                remember_me.setBackground(getResources().getDrawable(R.mipmap.remember_me_press));
                else
                    remember_me.setBackground(getResources().getDrawable(R.mipmap.remember_me));
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),ForgotPassword.class);
                startActivity(intent);
            }
        });


        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // checker turns true on the first failing rule, so only one toast appears and
                // makeLogin is skipped. For example, an empty username with a filled password
                // shows only the email prompt.
                boolean checker = false;
                if(username.getText().toString().equals("") && password.getText().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "All fields are required ", Toast.LENGTH_SHORT).show();
                        checker =true;
                    }
                else if(username.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "please enter email", Toast.LENGTH_SHORT).show();
                      checker = true;
                }
                else if(password.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Password is required ", Toast.LENGTH_SHORT).show();
                      checker = true;
                }
                if(!checker)
                {
                    makeLogin(username.getText().toString(),password.getText().toString());
                }
            }
        });

    }

    public void makeLogin(final String name, final String password)
    {
        // The dialog shown here is hidden in the rejection branch, after the success branch, and
        // in the error listener.
        Functions.showDialog("Signing in...",this);
        HashMap<String,String>param=new HashMap<String,String>();
        param.put("Login",name);
        param.put("Password",password);
        RequestQueue queue=MyVolley.getRequestQueue();
        // Posts the Login and Password map to the user service's login endpoint. Volley calls the
        // listeners on the main thread after makeLogin has returned.
        CustomRequest crq=new CustomRequest(Request.Method.POST, "https://ws.portal.example/appuserservice.asmx/AppUserLoginSH", param, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Logger.json("api:params", "" + response);
                member_ID = response.optString("MemberID");
                Session_ID = response.optString("SessionID");
                // A missing AppUserID defaults to "0", so a response without it is treated as a
                // rejected login, the same as an explicit 0.
                if (response.optString("AppUserID", "0").equals("0"))
                {
                    Functions.hideDialog();
                    Toast.makeText(getApplicationContext(), "Invalid Username and Password", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Credentials are stored only when the background is not the plain remember_me
                    // image, which is the state the toggle above leaves after switching to
                    // pressed.
                    if(remember_me.getBackground().getConstantState()!=getResources().getDrawable(R.mipmap.remember_me).getConstantState())
                    {
                        SharedPreference.SaveUserToStorage(getApplicationContext(), "username", name, SharedPreference.USER_PREF_NAME);
                        SharedPreference.SaveUserToStorage(getApplicationContext(), "password", password, SharedPreference.USER_PREF_NAME);
                    }
                    // Saved under USER_PREF_NAME, the store that ClubSchedule, Favorites and
                    // Missions read their ids from.
                    SharedPreference.SaveUserJsonToStorage(getApplicationContext(), response, SharedPreference.USER_PREF_NAME);
                    if (response.toString().length() > 0)
                    {
                        // notifRead is reset to false on every accepted sign-in.
                        SharedPreference.SaveUserToStorage(getApplicationContext(), "notifRead", "false", SharedPreference.USER_PREF_NAME);

                        Intent intent = new Intent(getApplicationContext(), Home.class);
                        startActivity(intent);
                        // finish removes Login from the back stack, so pressing back on Home does
                        // not return here.
                        finish();
                    }
                    Functions.hideDialog();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Functions.hideDialog();
                // Only an error whose text mentions ConnectException is reported as no connection.
                // Timeouts, server errors and every other error show the invalid-credentials
                // message.
                if (volleyError.toString().contains("java.net.ConnectException")) {
                    Functions.showToast(Login.this, "Please connect to internet");
                } else
                    Functions.showToast(Login.this, "Invalid username or password");
            }
        },"LOGIN");
        queue.add(crq);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen; when offline it only shows the alert and leaves the
        // login button usable.
        boolean connected = Functions.haveNetworkConnection(this);
        if (!connected) {
            Functions.alertDialog(this);
        }

    }
}
