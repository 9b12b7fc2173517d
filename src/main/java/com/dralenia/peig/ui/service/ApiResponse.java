/*
 * Parcelable holder of one value sent back as a response. It is written with writeValue and
 * rebuilt by CREATOR with readValue, so only types Parcel supports survive the trip.
 */
package com.dralenia.peig.ui.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A response of the Peig service carrying one data object.
 */
public class ApiResponse implements Parcelable {

	public static final Parcelable.Creator<ApiResponse> CREATOR = new Parcelable.Creator<ApiResponse>() {

		@Override
		public ApiResponse createFromParcel(Parcel in) {
			ApiResponse object = new ApiResponse();
			// This class's loader lets readValue rebuild Parcelables that the data contains.
			object.data = in.readValue(ApiResponse.class.getClassLoader());
			return object;
		}

		@Override
		public ApiResponse[] newArray(int size) {
			return new ApiResponse[size];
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
