/*
 * Models a JSON server reply with status, data, exception and redirect strings, keeps the raw text
 * as origin, and writes these five strings to a Parcel in a fixed order. Nested views are parsed
 * on each request: getUriData() reads the data string as redirect and timeout settings, and
 * getPeigData() reads the raw origin for a top-level "data" array of instance records, each with a
 * nested type record. Every parser catches JSONException and leaves its fields at their defaults.
 * The boolean helpers classify a reply by its status, or by markers inside the exception text.
 */
package com.dralenia.peig.lib2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Parcelable {

	/**
	 * If parsing fails, every field stays null; keys missing from valid JSON read as empty
	 * strings.
	 */
	public static class PeigTypeData implements Serializable {

		public static final String OS_ANDROID = "ANDROID";
		public static final String OS_IOS = "IOS";

		public static final String TYPE_PHONE = "PHONE";
		public static final String TYPE_TABLET = "TABLET";

		private String manufacturer;
		private String model;
		private String deviceType;
		private String buildVersion;
		private String buildNumber;
		private String ostype;

		private PeigTypeData(String string) {
			try {
				JSONObject object = new JSONObject(string);

				this.manufacturer = object.optString("manufacturer");
				this.model = object.optString("model");
				this.deviceType = object.optString("deviceType");
				this.buildVersion = object.optString("buildVersion");
				this.buildNumber = object.optString("buildNumber");
				this.ostype = object.optString("ostype");
			} catch (JSONException e) {
			}
		}

		public String getManufacturer() {
			return manufacturer;
		}
		public String getModel() {
			return model;
		}
		public String getDeviceType() {
			return deviceType;
		}
		public String getBuildVersion() {
			return buildVersion;
		}
		public String getBuildNumber() {
			return buildNumber;
		}
		public String getOstype() {
			return ostype;
		}
	}

	public static class PeigInstanceData  implements Serializable {

		private String peigId;
		private String peigIdName;
		private String peigIdColor;
		private boolean peigIsActive;
		private PeigTypeData peigType;
		private boolean loggedIn;
		private String peigTypePictureAdmin;
		private String peigDeviceTypeColor;
		private String peigRealColor;

		private PeigInstanceData(String string) {
			try {
				JSONObject object = new JSONObject(string);

				this.peigId = object.optString("peigId");
				this.peigIdName = object.optString("peigIdName");
				this.peigIdColor = object.optString("peigIdColor");
				this.peigIsActive = object.optBoolean("peigIsActive");
				// The nested record is taken as text and parsed again. When it is absent, the
				// empty string fails to parse and every type field is null.
				this.peigType = new PeigTypeData(object.optString("peigType"));
				this.loggedIn = object.optBoolean("loggedIn");
				this.peigTypePictureAdmin = object.optString("peigTypePictureAdmin");
				this.peigDeviceTypeColor = object.optString("peigDeviceTypeColor");
				this.peigRealColor = object.optString("peigRealColor");
			} catch (JSONException e) {
			}
		}

		public String getPeigId() {
			return peigId;
		}
		public boolean isPeigActive() {
			return peigIsActive;
		}
		public String getPeigIdName() {
			return peigIdName;
		}
		public String getPeigIdColor() {
			return peigIdColor;
		}
		public PeigTypeData getPeigType() {
			return peigType;
		}
		public boolean isLoggedIn() {
			return loggedIn;
		}
		public String getPeigTypePictureAdmin() {
			return peigTypePictureAdmin;
		}
		public String getPeigDeviceTypeColor() {
			return peigDeviceTypeColor;
		}
		public String getPeigRealColor() {
			return peigRealColor;
		}
	}

	public static class PeigData implements Serializable {
		private PeigInstanceData[] values;

		/**
		 * When "data" is missing or is not an array, values stays null rather than empty.
		 */
		private PeigData(String string) {
			try {
				JSONObject object = new JSONObject(string);
				JSONArray array = object.getJSONArray("data");
				values = new PeigInstanceData[array.length()];

				for (int i = 0; i < values.length; i++) {
					// getString returns each element's JSON text, which is parsed again per
					// element.
					values[i] = new PeigInstanceData(array.getString(i));
				}
				
			} catch (JSONException e) {
			}
		}

		public PeigInstanceData[] getValues() {
			return values;
		}
	}

	public static class UriData implements Serializable {
		private int refreshTimeout;
		private boolean push;
		private String redirectUrl;
		private String qrCodePicture;
		private int peigDetectionTimeout;

		private UriData(String string) {
			try {
				JSONObject object = new JSONObject(string);

				this.refreshTimeout = object.optInt("refreshTimeout");
				this.push = object.optBoolean("push");
				// The null fallback, unlike the other fields, lets containsRedirectUri() tell an
				// absent redirectUrl from a present one; absent numbers read as 0.
				this.redirectUrl = object.optString("redirectUrl", null);
				this.qrCodePicture = object.optString("qrCodePicture");
				this.peigDetectionTimeout = object.optInt("peigDetectionTimeout");
			} catch (JSONException e) {
			}
		}

		public int getRefreshTimeout() {
			return refreshTimeout;
		}

		public boolean isPush() {
			return push;
		}

		public String getRedirectUrl() {
			return redirectUrl;
		}

		public String getQrCodePicture() {
			return qrCodePicture;
		}

		public int getPeigDetectionTimeout() {
			return peigDetectionTimeout;
		}
	}

	public final static Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {

		@Override
		public Result createFromParcel(Parcel in) {
			return new Result(in);
		}

		@Override
		public Result[] newArray(int size) {
			return new Result[size];
		}
	};

	public static final String STATUS_LOGOUT = "LOGOUT";

	/**
	 * These defaults remain when the input is null, empty or not JSON; data and origin then stay
	 * null.
	 */
	private String status = "";
	private String data;
	private String redirect = "";
	private String exception = "";

	private String origin;

	public Result() {
	}

	/**
	 * After a successful parse, missing keys become empty strings, so {"status":"OK"} gives data
	 * "", exception "" and redirect "". A non-JSON string keeps origin but leaves the defaults.
	 */
	public Result(String string) {
		if (string != null && !string.isEmpty()) {
			this.origin = string;

			try {
				JSONObject object = new JSONObject(string);

				this.status = object.optString("status");
				this.data = object.optString("data");
				this.exception = object.optString("exception");
				this.redirect = object.optString("redirect");
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * The read order must match writeToParcel exactly, or every later field shifts.
	 */
	protected Result(Parcel in) {
		this.status = in.readString();
		this.data = in.readString();
		this.redirect = in.readString();
		this.exception = in.readString();
		this.origin = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.status);
		dest.writeString(this.data);
		dest.writeString(this.redirect);
		dest.writeString(this.exception);
		dest.writeString(this.origin);
	}

	public String getData() {
		return this.data;
	}
	public String getException() {
		return this.exception;
	}
	public String getRedirect() {
		return this.redirect;
	}
	/**
	 * Parses data again on every call; true when data is a JSON object containing a redirectUrl
	 * key.
	 */
	public boolean containsRedirectUri() {
		UriData uriData = this.getUriData();
		return (uriData.redirectUrl != null);
	}
	public UriData getUriData() {
		return new UriData(this.data);
	}

	/**
	 * Parses origin, the whole reply, not the data field.
	 */
	public PeigData getPeigData() {
		return new PeigData(this.origin);
	}

	public boolean isLogout() {
		return status.equals(STATUS_LOGOUT);
	}

	public boolean isOK() {
		return status.equals("OK");
	}

	/**
	 * True when status is "OK", or when exception contains neither "statusLF = KO" nor "statusLF =
	 * LLF". For example, status "ERROR" with an empty exception gives true, and with "... statusLF
	 * = LLF" gives false.
	 */
	public boolean isFactorOK() {
		return isOK() || (!getException().contains("statusLF = KO") && !getException().contains("statusLF = LLF"));
	}

	public boolean isFactorAbsent() {
		return getException().contains("statusLF = ALF");
	}

	public boolean notAcceptedByUser() {
		return getException().contains("statusLF = NAU");
	}

	public boolean doRedirect() {
		return !redirect.isEmpty();
	}

	/**
	 * Matches the pniError value PeigAPI sends after a failed package check; isNetworkError
	 * matches networkError the same way.
	 */
	public boolean peigNotInstalled() {
		return status.equals("ERROR") && data.equals("PNI");
	}

	public boolean notApproved() {
		return false;
	}

	public boolean isNetworkError() {
		return status.equals("ERROR") && data.equals("NTE");
	}

}
