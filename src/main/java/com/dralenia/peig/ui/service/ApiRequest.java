/*
 * Parcelable holder of one value sent in a request. writeToParcel writes it with writeValue and
 * CREATOR reads it back with readValue, so the value must be a type Parcel supports.
 */
package com.dralenia.peig.ui.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the Peig service carrying one data object.
 */
public class ApiRequest implements Parcelable {

	public static final Parcelable.Creator<ApiRequest> CREATOR = new Parcelable.Creator<ApiRequest>() {

		@Override
		public ApiRequest createFromParcel(Parcel in) {
			ApiRequest object = new ApiRequest();
			// This class's loader lets readValue rebuild Parcelables that the data contains.
			object.data = in.readValue(ApiRequest.class.getClassLoader());
			return object;
		}

		@Override
		public ApiRequest[] newArray(int size) {
			return new ApiRequest[size];
		}
	};

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(data);
	}
}
