/*
 * Static helpers over Android SharedPreferences files chosen by name, such as USER_PREF_NAME. Each
 * save opens the named file in private mode, puts strings through one editor and commits. The
 * strings come from a single value, from every key of a JSON object, or from a fixed set of user
 * fields. Reads return the stored string for a key.
 */
package selnovel.sporthealth;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.Tag;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreference {

	public static String USER_PREF_NAME = "User";
	public static String APP_PREF_NAME = "Vibe";
	public static String ALL_LOCATIONS_PREF_NAME = "AllLocations";

	/**
	 * Holds whichever preference file the most recent save opened; every save method reassigns it.
	 */
	private static SharedPreferences data;
	/**
	 * Static array of NFC tags, set and read through the accessors below.
	 */
	public static Tag[] user_tags;

	public static Tag[] getUser_tags() {
		return user_tags;
	}

	public static void setUser_tags(Tag[] user_tags) {
		SharedPreference.user_tags = user_tags;
	}

	public static void SaveValueToStorage(Context context, String key, String value,String prefName) {

		// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously.
		data = context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getValueFromStorage(Context context, String key,String prefName) {
		String result = "";

		try {

			SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
			
			// A missing key returns null, not "", so callers must check for null. The "" start
			// value survives only when a NullPointerException, for example from a null context, is
			// swallowed.
			result = preferences.getString(key, null);

		} catch (NullPointerException e) {

		}

		return result;

	}

	public static void SaveValueToStorage(Context context, JSONObject jObj,String prefName) {
		data = context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = data.edit();
		// Each value is stored through String.valueOf, so the number 5 becomes "5" and a nested
		// object becomes its JSON text. Keys absent from jObj keep their old values, and a
		// JSONException skips only that key.
		Iterator<String> iter = jObj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				Object value = jObj.get(key);

				editor.putString(key, String.valueOf(value));

			} catch (JSONException e) {

			}

		}
		editor.commit();
	}

	public static void removeSharedPreference(Context context,String prefName) {
		data = context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = data.edit();
		// Empties the whole named file, not a single key.
		editor.clear();
		editor.commit();
	}
	public static void SaveUserJsonToStorage(Context context, JSONObject user,String prefname) {
		data = context.getSharedPreferences(prefname, 0);
		SharedPreferences.Editor editor = data.edit();
		// getString throws on the first missing field, which ends the sequence. Later fields are
		// not put, but those put before are still committed below. For example, with no "Email",
		// CheckInDate, ShowFavoritesMessage and Address1 are saved and nothing after them.
		try {
			editor.putString("CheckInDate", user.getString("CheckInDate"));
			editor.putString("ShowFavoritesMessage", user.getString("ShowFavoritesMessage"));
			editor.putString("Address1", user.getString("Address1"));
			editor.putString("Email", user.getString("Email"));

			editor.putString("DeviceToken", user.getString("DeviceToken"));
			editor.putString("Password", user.getString("Password"));
			editor.putString("SessionID", user.getString("SessionID"));

			editor.putString("MemberID", user.getString("MemberID"));
			editor.putString("UpdatedDate", user.getString("UpdatedDate"));
			editor.putString("CreatedDate", user.getString("CreatedDate"));
			editor.putString("AppUserID", user.getString("AppUserID"));

			editor.putString("Gender", user.getString("Gender"));
			editor.putString("FavoriteOrganizationID", user.getString("FavoriteOrganizationID"));
			editor.putString("NetworkUserName", user.getString("NetworkUserName"));

			editor.putString("ProfileFileNameMobile", user.getString("ProfileFileNameMobile"));
			editor.putString("ScreenName", user.getString("ScreenName"));
			editor.putString("FirstName", user.getString("FirstName"));
			editor.putString("LastName", user.getString("LastName"));
			// DOB is stored under the key "date".
			editor.putString("date", user.getString("DOB"));
			
			editor.putString("Weight", user.getString("Weight"));
			editor.putString("Height", user.getString("Height"));
			editor.putString("FocusAreas", user.getString("FocusAreas"));

		} catch (JSONException e) {

		}

		editor.commit();
	}
	public static void SaveUserToStorage(Context context,String key, String value,String prefname) {
		data = context.getSharedPreferences(prefname, 0);
		SharedPreferences.Editor editor = data.edit();
		try {
			editor.putString(key, value);
		} catch (Exception e) {

		}
		// The commit runs whether or not putString threw.
		editor.commit();
	}
}
