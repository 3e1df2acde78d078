/*
 * Lets a member choose a username, password and email, starting from a member record passed as a
 * JSON string under the userData extra. onCreate parses that record and prefills the fields. The
 * button then checks the username pattern, that both passwords match and contain a letter, and the
 * email format, in that order. update_user_1 posts the record's profile fields with the new
 * credentials to the account-update service. After a response, or after an error that has no HTTP
 * response and is neither a timeout nor a network error, it stores a user record and moves to
 * Personalize_1.
 */
package selnovel.sporthealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class Member_signup extends AppCompatActivity {
    private Button started;
    private TextView back;
    private EditText usrname, pwd, cnfrmPwd, email;
    private String TAG = "updateaccount1";
    /**
     * Parsed in onCreate. update_user_1 reuses it for the profile fields and stores it in the
     * error fallback.
     */
    private JSONObject userData;
    private Context context;
    /**
     * The incoming extras. update_user_1 adds the new credentials to this same bundle and forwards
     * it, so Personalize_1 also receives the userData entry.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_signup);
        context = this;
        started = (Button) findViewById(R.id.lets_started);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usrname = (EditText) findViewById(R.id.user_name);
        pwd = (EditText) findViewById(R.id.paswrd);
        cnfrmPwd = (EditText) findViewById(R.id.confirmpswd);
        email = (EditText) findViewById(R.id.email_update);
        extras = getIntent().getExtras();
        String res = extras.getString("userData");
        try {
            // getString throws JSONException for a missing key, which jumps to the catch and
            // leaves the later fields unfilled. A JSON null comes back as the text "null", which
            // is why that text is treated as empty.
            userData = new JSONObject(res);

            if (!userData.getString("Email").equals(null) && !userData.getString("Email").equals("null")) {
                email.setText(userData.getString("Email"));
            } else {
                email.setText("");
            }
            // NetworkUserName is used whenever the key exists, even when it holds null and the
            // field is left empty. ScreenName is used only when the key is absent.
            if (userData.has("NetworkUserName")) {
                if (!userData.getString("NetworkUserName").equals(null) && !userData.getString("NetworkUserName").equals("null")) {
                    usrname.setText(userData.getString("NetworkUserName"));
                } else {
                    usrname.setText("");
                }
            } else {
                usrname.setText(userData.getString("ScreenName"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        started.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (isValid(usrname.getText().toString())) {
                        // matches needs the whole string to fit, so this holds when at least one
                        // ASCII letter appears anywhere: "ab12" passes and "1234" fails.
                        boolean atleastOneAlpha = pwd.getText().toString().matches(".*[a-zA-Z]+.*");
                        // The letter rule is reported first. A password with no letter marks the
                        // password field even when the two entries also differ; otherwise the
                        // confirmation field is marked.
                        if ((pwd.getText().toString()).equals(cnfrmPwd.getText().toString()) && atleastOneAlpha) {
                            if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                                Log.d("Response===============", "there0");
                                update_user_1(usrname.getText().toString(), pwd.getText().toString(), email.getText().toString());
                            } else {
                                email.setError(getResources().getString(R.string.emailnotCorrect));
                            }
                        } else {
                            if (atleastOneAlpha) {
                                cnfrmPwd.setError(getResources().getString(R.string.passnotmatch));
                            } else {
                                pwd.setError(getResources().getString(R.string.passwordmmust));
                            }

                        }
                    } else {
                        Functions.alertDialogmsg("    Invalid Username\n"+"Please enter a valid username:\n"+"-Must be 5 to 18 characters long\n"+"-Must not consist of a-z, A-Z, 0-9, or '-'\n"+"-Must not start with a number\n"+"-Must not begin or end with an underscore or contain consecutive underscore", Member_signup.this);
                    }
                } catch (Exception e) {
                    // Any exception from the checks or the request setup is only logged, and the
                    // screen stays as it is.
                    Log.d("in catch started click", "" + e);
                }
            }
        });
    }


    public void update_user_1(final String user_name,final String pass,final String email_user) {
        Functions.showDialog(getResources().getString(R.string.updatingUser), Member_signup.this);
        HashMap<String, String> param = new HashMap<>();
        try {
            String height = userData.getString("Height");
            // Height and Weight are sent as "0" when the record holds JSON null. An exception
            // while reading any key ends this block, and the request is still sent with only the
            // entries put before that key.
            if (height.equals("null") || height == null) {
                height = "0";
            }
            String weight = userData.getString("Weight");
            if (weight.equals("null") || weight == null) {
                weight = "0";
            }
            String dob = Functions.convertDate(userData.getString("DOB"));
            Log.d("Response===",  " " + user_name + " " + email_user + "  " + userData.getString("AppUserID"));
            param.put("AppUserID", userData.getString("AppUserID"));
            param.put("FirstName", userData.getString("FirstName"));
            param.put("LastName", userData.getString("LastName"));
            param.put("UserName", user_name);
            param.put("Password", pass);
            param.put("Email", email_user);
            param.put("DeviceToken", "0");
            param.put("DOB", dob);
            param.put("Gender", userData.getString("Gender"));
            param.put("FocusAreas", ",");
            param.put("Height", height);
            param.put("Weight", weight);
            param.put("NetworkID", Globals.NetworkID);
            param.put("HomeClubID", "0");
        } catch (Exception e) {

        }
        Log.d("params", "----" + param.keySet());
        RequestQueue queue = MyVolley.getRequestQueue();
        // Posts to Globals.updateAccount, whose query already carries the network id; NetworkID is
        // also sent among the parameters.
        CustomRequest crq = new CustomRequest(Request.Method.POST, Globals.updateAccount, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Functions.hideDialog();
                try {

                    // the answer is the member as the service now holds it
                    SharedPreference.SaveUserJsonToStorage(Member_signup.this.getApplicationContext(), response, SharedPreference.USER_PREF_NAME);
                    SharedPreference.SaveUserToStorage(getApplicationContext(), "notifRead", "false", SharedPreference.USER_PREF_NAME);

                    Log.d("Response===============", "" + response);
                    Intent intent = new Intent(context, Personalize_1.class);

                    //Create the bundle
                    extras.putString("user_name", user_name);
                    extras.putString("email_usr", email_user);
                    extras.putString("pass", pass);
                    //Add the bundle to the intent
                    intent.putExtras(extras);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d(" catch Response======", "" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                // no answer came, so the account was not stored: stay on this screen
                if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError) {
                    Functions.showToast(Member_signup.this, "Please connect to internet");
                    return;
                }
                // Reached only for errors that are neither timeouts nor network errors. Without an
                // HTTP response, the record from the userData extra is stored instead of a server
                // answer, and the flow continues to Personalize_1 as on success.
                if(volleyError.networkResponse==null)
                {
                    SharedPreference.SaveUserJsonToStorage(Member_signup.this.getApplicationContext(), userData, SharedPreference.USER_PREF_NAME);
                    SharedPreference.SaveUserToStorage(getApplicationContext(), "notifRead", "false", SharedPreference.USER_PREF_NAME);

                    Intent intent = new Intent(context, Personalize_1.class);

                    //Create the bundle
                    extras.putString("user_name", user_name);
                    extras.putString("email_usr", email_user);
                    extras.putString("pass", pass);
                    //Add the bundle to the intent
                    intent.putExtras(extras);
                    startActivity(intent);
                    Log.d("Error response network1", "" + volleyError);
                    if (volleyError.getClass().equals(TimeoutError.class)) {
                        Log.d("Error response network2", "" + volleyError.networkResponse);
                    }
                }
                else {
                    // With an HTTP error response only a log line is written. The dialog is
                    // already hidden and the user stays here to try again.
                    Log.d("Error response network3", "" + volleyError);
                }
            }
        }, TAG);
        queue.add(crq);

    }

    /**
     * Accepts two leading letters, then 2 to 16 letters, digits or underscores, then a final
     * letter or digit, so 5 to 19 characters with no double underscore anywhere. For example,
     * "ab_c1" passes, "a1bcd" fails on its second character, and "abc__d" fails the lookahead.
     */
    public boolean isValid(String s) {
        String pattern = "^[a-zA-Z](?!.*?[_]{2})[a-zA-Z]{1}[a-zA-Z0-9_]{2,16}[a-zA-Z0-9]{1}+$";

        return s.matches(pattern);
    }


}
