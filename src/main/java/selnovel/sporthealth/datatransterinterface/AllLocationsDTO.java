/*
 * Fetches organization locations from the server and maps each one onto an instance of this class.
 * getLocations sends the pairs from getNameValueArray through the inherited postData, reads the
 * "results" array of the JSON reply, and fills one new object per element with initializeObject.
 * Every text field starts as an empty string, and getNameValueArray treats an empty string as "not
 * set".
 */
package selnovel.sporthealth.datatransterinterface;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllLocationsDTO extends DataTransferInterface {

	private String organizationId = "";
	private String organizationName = "";
	private String organizationDescription = "";
	private String networkID = "";
	private String address1 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String phone = "";
	private String mondayStartTime = "";
	private String mondayEndTime = "";
	/**
	 * Raw JSON element this object was built from, so callers can read keys that have no field
	 * here; stays null if initializeObject hits an exception before its last step.
	 */
	private JSONObject dataForObject;

	public AllLocationsDTO() {
		this.remoteFileName = "";
	}

	
	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getMondayStartTime() {
		return mondayStartTime;
	}


	public void setMondayStartTime(String mondayStartTime) {
		this.mondayStartTime = mondayStartTime;
	}


	public String getMondayEndTime() {
		return mondayEndTime;
	}


	public void setMondayEndTime(String mondayEndTime) {
		this.mondayEndTime = mondayEndTime;
	}



	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationDescription() {
		return organizationDescription;
	}

	public void setOrganizationDescription(String organizationDescription) {
		this.organizationDescription = organizationDescription;
	}

	public JSONObject getDataForObject() {
		return dataForObject;
	}

	public void setDataForObject(JSONObject dataForObject) {
		this.dataForObject = dataForObject;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getNetworkID() {
		return networkID;
	}

	public void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	public ArrayList<AllLocationsDTO> getLocations() {
		ArrayList<AllLocationsDTO> aryList = null;
		try {

			List<NameValuePair> list = this.getNameValueArray();
			Log.v("Json for server", "" + list);
			// postData blocks on the network, so getLocations must run off the Android main
			// thread. Any postData failure yields "", which makes the JSONObject constructor below
			// throw and leaves aryList null.
			String serverResponse = this.postData(list, true);
			Log.v("serverResponse is", serverResponse);
			JSONObject jsonObject = new JSONObject(serverResponse);
			// The list is created only after the reply parses, so callers get null for an
			// unreadable reply but an empty list when "results" is an empty array.
			aryList = new ArrayList<AllLocationsDTO>();
			
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not a JSON object makes getJSONObject throw and ends the
				// loop; the locations added before it are still returned.
				JSONObject jsonObject1 = jsonArray.getJSONObject(i);
				AllLocationsDTO location = new AllLocationsDTO();
				location.initializeObject(jsonObject1);
				aryList.add(location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aryList;
	}

	/**
	 * Only keys present in the element overwrite a field, so absent keys keep their empty-string
	 * defaults. getString turns numbers into text, so {"OrganizationID":42} sets organizationId to
	 * "42". networkID is never read from the element.
	 */
	public void initializeObject(JSONObject jsonObject) {
		try {
			if (jsonObject.has("OrganizationID"))	organizationId = jsonObject.getString("OrganizationID");
			if (jsonObject.has("OrganizationName"))	organizationName = jsonObject.getString("OrganizationName");
			if (jsonObject.has("Address1"))	address1 = jsonObject.getString("Address1");
			if (jsonObject.has("City"))	city = jsonObject.getString("City");
			if (jsonObject.has("State"))		state = jsonObject.getString("State");
			if (jsonObject.has("Zipcode"))		zip = jsonObject.getString("Zipcode");
			if (jsonObject.has("OrganizationDescription"))  organizationDescription = jsonObject.getString("OrganizationDescription");
			if (jsonObject.has("MondayStart")) mondayStartTime = jsonObject.getString("MondayStart");
			if (jsonObject.has("MondayEnd"))   mondayEndTime = jsonObject.getString("MondayEnd");
			if (jsonObject.has("Phone"))  phone = jsonObject.getString("Phone");
			dataForObject = jsonObject;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public List<NameValuePair> getNameValueArray() {
		List<NameValuePair> dataValuePair = new ArrayList<NameValuePair>();
		try {

			Log.v("SendDocumentDTO", "getJSON");

			// Empty fields are left out of the request; for example, networkID "7" with
			// organizationId "" yields the single pair networkID=7.
			if (!"".equals(networkID)) dataValuePair.add(new BasicNameValuePair("networkID", networkID));
			if (!"".equals(organizationId)) dataValuePair.add(new BasicNameValuePair("organizationId", organizationId));

		} catch (Exception ex) {
			Log.e("User JSON", "error");
			ex.printStackTrace();
		}
		return dataValuePair;
	}

}
