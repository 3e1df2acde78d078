/*
 * Binds NotificationData entries to swipeable rows. Each row shows the title and description,
 * opens a dialog with the full text on tap, and reveals a delete button while swiped. The list is
 * the caller's own ArrayList, so removals here also change the activity's data. Deleting a row
 * only removes it locally and refreshes the whole adapter, while deleteNotification builds a
 * separate POST whose reply is only logged.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ListViewHolder> {

    /**
     * The same ArrayList the activity holds, assigned by reference in the constructor.
     */
    private ArrayList<NotificationData> list;
    private Context context;
    private MediaPlayer mediaPlayer;

    public NotificationsAdapter( ArrayList<NotificationData> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (list.size());
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then only reuses a
     * holder for the same position, and onCreateViewHolder runs for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder contactViewHolder, final int i) {

        contactViewHolder.title.setText(list.get(i).getTitle());

        // Concatenating with "" turns a null description into the text "null" instead of passing
        // null to setText.
        contactViewHolder.description.setText(""+list.get(i).getDescription());

        if (i%2 == 0){
            contactViewHolder.status.setVisibility(View.VISIBLE);
        }else {
            contactViewHolder.status.setVisibility(View.VISIBLE);
        }


        // The tap handler reads the holder's current position rather than the bound index i, so
        // the dialog shows the entry now at that row.
        contactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = contactViewHolder.getPosition();
                NotificationData notification = list.get(itemPosition);

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(notification.getTitle())
                        .setMessage(notification.getDescription())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        contactViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // Visibility follows the last event: onUpdate and onOpen show the delete button, and the
        // other four callbacks hide it.
        contactViewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout swipeLayout) {
                contactViewHolder.delete.setVisibility(View.GONE);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                contactViewHolder.delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                contactViewHolder.delete.setVisibility(View.GONE);
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                contactViewHolder.delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
                contactViewHolder.delete.setVisibility(View.GONE);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
                contactViewHolder.delete.setVisibility(View.GONE);
            }
        });
        // Removes the entry at the index i captured at bind time and redraws every row with
        // notifyDataSetChanged; nothing is sent to the server.
        contactViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(i);
                NotificationsAdapter.this.notifyDataSetChanged();
                Toast.makeText(context,"Notification deleted sucessfully",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the loading dialog and posts AppUserID, NetworkID and Count "10" to the
     * AppUserPushNotificationList path under BASE_URL3. Both listeners hide the dialog; success
     * only logs the reply, and an error shows no message.
     */
    public void deleteNotification(){
        Functions.showDialog("Loading Please wait...", this.context);
        HashMap<String, String> param = new HashMap<>();
        String AppUserID  = SharedPreference.getValueFromStorage(context,"AppUserID",SharedPreference.USER_PREF_NAME);
        param.put("AppUserID", AppUserID);
        param.put("NetworkID", Globals.NetworkID);
        param.put("Count", "10");
        RequestQueue queue = MyVolley.getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.json("Notification api:response", "" +response);
                Functions.hideDialog();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
            }
        };
        CustomRequest crq = new CustomRequest(Request.Method.POST, Globals.BASE_URL3 + "AppUserPushNotificationList", param, listener, errorListener, "LOGIN");
        queue.add(crq);
    }

    /**
     * Inflates list_item with the parent for layout parameters but without attaching it, leaving
     * attachment to RecyclerView.
     */
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item, viewGroup, false);
        return new ListViewHolder(itemView);
    }

    /**
     * Looks up the row views once per inflated row, so binding needs no findViewById calls.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        protected TextView title,description;
        protected Button delete;
        private ImageView status;
        private SwipeLayout swipeLayout;
        public ListViewHolder(View v) {
            super(v);

            title =  (TextView) v.findViewById(R.id.title);
            description =  (TextView) v.findViewById(R.id.description);
            delete =  (Button) v.findViewById(R.id.delete);
            status = (ImageView) v.findViewById(R.id.status);
            swipeLayout = (SwipeLayout)v.findViewById(R.id.swipe);
        }
    }
}
