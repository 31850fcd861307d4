package uk.co.etiltd.bluetooth.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the BlueTherm service app's reading report, which can't be had here: a probe
 * reading and its trim, both in degrees Celsius, as the service hands them to BlueToothConnection.
 */
public class bluethermReport implements Parcelable {

	public float Input1Reading;
	public float Input1Trim;

	public bluethermReport(float reading, float trim) {
		Input1Reading = reading;
		Input1Trim = trim;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(Input1Reading);
		dest.writeFloat(Input1Trim);
	}

	public static final Parcelable.Creator<bluethermReport> CREATOR = new Parcelable.Creator<bluethermReport>() {
		public bluethermReport createFromParcel(Parcel in) {
			return new bluethermReport(in.readFloat(), in.readFloat());
		}

		public bluethermReport[] newArray(int size) {
			return new bluethermReport[size];
		}
	};
}
