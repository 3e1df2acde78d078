/*
 * Holds one notification's title and description, read from a JSON object; optString turns a
 * missing key into an empty string, so the getters never return null.
 */
package selnovel.sporthealth;

import org.json.JSONObject;

/**
 * One push notification as AppUserPushNotificationList sends it.
 */
public class NotificationData {

    private String title = "";
    private String description = "";

    public void initializeObject(JSONObject jsonObject) {
        title = jsonObject.optString("Title");
        description = jsonObject.optString("Description");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
