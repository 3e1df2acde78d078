/*
 * Lists the user's push notifications in a vertical RecyclerView and lets the user mark them all
 * as read. onCreate wires the views and calls getNotifications once. On the response,
 * getNotifications sets the counter text, parses each JSON object into a NotificationData in the
 * shared data list, and attaches a new NotificationsAdapter over that list. The "notifRead"
 * preference links the confirm dialog to the counter: answering Yes stores "true" and empties the
 * list, and later responses then show a count of 0. deleteAllNotifications posts a separate
 * request whose reply is only logged.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.CustomRequestJsonArray;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends Activity {

    /**
     * Owned by this activity and handed by reference to the adapter, so clearing it here empties
     * what the adapter shows once it is notified.
     */
    private ArrayList<NotificationData> data;
    private RecyclerView recList;
    /**
     * Null until the first successful response, since it is created inside the response listener.
     */
    private NotificationsAdapter adapter;
    private TextView clubinfo, delete_all, numberOfNotification, back, empty_list;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        Log.v("Navigation", "Notifications");
        recList=(RecyclerView) findViewById(R.id.notifications_list);
        delete_all = (TextView) findViewById(R.id.delete_all);
        empty_list = (TextView) findViewById(R.id.empty_list);
        back = (TextView) findViewById(R.id.back);
        SharedPreference.getValueFromStorage(getApplicationContext(),"NetworkUserName",SharedPreference.USER_PREF_NAME);
        numberOfNotification = (TextView)findViewById(R.id.no_of_notifications);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip
        // re-measuring itself on updates.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);

        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        clubinfo = (TextView) findViewById(R.id.club);


        String AppUserID  = SharedPreference.getValueFromStorage(getApplicationContext(),"AppUserID",SharedPreference.USER_PREF_NAME);
        data = new ArrayList<>();

        SharedPreference.getValueFromStorage(getApplicationContext(),"notifRead",SharedPreference.USER_PREF_NAME);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Log.d("Notification AppUserID","   "+AppUserID);
        // Called once per creation; returning to this activity through onResume does not reload
        // the list.
        getNotifications();
        delete_all.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Confirming clears only the local list and sets the
                                              // preference; no request is sent to the server from
                                              // this dialog.
                                              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Notifications.this);
                                              // set title
                                              alertDialogBuilder.setTitle("Mark all as read?");
                                              // set dialog message
                                              alertDialogBuilder
                                                      .setMessage("Are you sure you want to mark all notifications as read?")
                                                      .setCancelable(false)
                                                      .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog,int id) {
                                                              SharedPreference.SaveUserToStorage(getApplicationContext(), "notifRead", "true", SharedPreference.USER_PREF_NAME);
                                                              data.clear();
                                                              // The dialog can be answered before the response
                                                              // arrives, when no adapter exists yet. If the
                                                              // response comes later, it still appends its items
                                                              // to the cleared list, while the counter reads 0
                                                              // because notifRead is now "true".
                                                              if (adapter != null) {
                                                                  adapter.notifyDataSetChanged();
                                                              }
                                                              empty_list.setVisibility(View.VISIBLE);
                                                          }
                                                      })
                                                      .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog,int id) {
                                                              dialog.cancel();
                                                          }
                                                      });
                                              // create alert dialog
                                              AlertDialog alertDialog = alertDialogBuilder.create();
                                              // show it
                                              alertDialog.show();
                                          }
                                      }

        );
    }
    /**
     * Shows the loading dialog, then queues the request on the shared Volley queue. Both listeners
     * hide the dialog, so it closes on success and on failure. The param map stays empty because
     * every value travels in the query string.
     */
    public void getNotifications(){
        Functions.showDialog("Loading Please wait...", this);
        HashMap<String, String> param = new HashMap<>();
        String AppUserID  = SharedPreference.getValueFromStorage(getApplicationContext(),"AppUserID",SharedPreference.USER_PREF_NAME);
        RequestQueue queue = MyVolley.getRequestQueue();
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Logger.json("Notification api:response", "" +response);
                Functions.hideDialog();

                String notifsRead = SharedPreference.getValueFromStorage(Notifications.this.getApplicationContext(), "notifRead", SharedPreference.USER_PREF_NAME);

                // Only the exact string "false" shows the real count: with 12 entries that gives
                // "Notifications (12)", while "true" or any other stored value gives
                // "Notifications (0)".
                if (notifsRead.equals("false")) {
                    numberOfNotification.setText("Notifications (" + response.length() + ")");
                } else {
                    numberOfNotification.setText("Notifications (0)");
                }



                    // A failure while parsing entry i stops the loop but keeps entries 0 to i-1
                    // already added, so the adapter still shows the earlier ones.
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            NotificationData ad = new NotificationData();
                            ad.initializeObject(response.getJSONObject(i));
                            data.add(ad);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }


                //now put the post data on array adapter which extends RecyclerView Adapter


                adapter = new NotificationsAdapter(data, Notifications.this);
                // A new adapter is built on every response over the same data list, replacing any
                // earlier one.
                recList.setAdapter(adapter);

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                Log.d("checking for voller error "," "+volleyError);
                Functions.showToast(Notifications.this, "Some error occured please try again");

            }
        };
        // The GET carries AppUserID, the global NetworkID and Count=50 in the URL, and the
        // listener expects a JSON array back.
        CustomRequestJsonArray crq = new CustomRequestJsonArray(Request.Method.GET, "https://ws.sportapp.example/appuserservice.asmx/AppUserPushNotificationList?AppUserID="+AppUserID+"&NetworkID="+Globals.NetworkID+"&Count=50", param, listener, errorListener, "Notifications");
        queue.add(crq);
    }

    /**
     * Posts AppUserID, NetworkID and Count "10" in the parameter map to the
     * AppUserPushNotificationList path under BASE_URL3 and expects a JSON object back. The reply
     * is only logged; a failure shows the same error toast as the list request.
     */
    public void deleteAllNotifications(){
        Functions.showDialog("Loading Please wait...", this);
        HashMap<String, String> param = new HashMap<>();
        String AppUserID  = SharedPreference.getValueFromStorage(getApplicationContext(),"AppUserID",SharedPreference.USER_PREF_NAME);
          param.put("AppUserID", AppUserID);
          param.put("NetworkID", Globals.NetworkID);
          param.put("Count", "10");
        RequestQueue queue = MyVolley.getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.json("Delete Notification api:response", "" +response);
                Functions.hideDialog();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                Functions.showToast(Notifications.this, "Some error occured please try again");

            }
        };
        CustomRequest crq = new CustomRequest(Request.Method.POST, Globals.BASE_URL3 + "AppUserPushNotificationList", param, listener, errorListener, "LOGIN");
        queue.add(crq);
    }

    /**
     * Checked on every resume; when offline it shows an alert but does not retry getNotifications.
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
