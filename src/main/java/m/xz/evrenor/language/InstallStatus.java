/*
 * Carries whether a language is installed and its size, and lets Android pass it through a Parcel.
 * writeToParcel and the Parcel constructor must keep one order: a byte for installed, then a long
 * for size.
 */
package m.xz.evrenor.language;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallStatus implements Parcelable{
	long getSize() {
		return size;
	}

	public boolean getInstalled() {
		return installed;
	}

	final boolean installed;
	final long size;

	InstallStatus(boolean installed, long size) {
		this.installed = installed;
		this.size = size;
	}

	private InstallStatus(Parcel in) {
		// Any nonzero byte reads back as true; writeToParcel writes only 0 or 1.
		installed = in.readByte() != 0;
		size = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (installed ? 1 : 0));
		dest.writeLong(size);
	}

	public static final Creator<InstallStatus> CREATOR = new Creator<InstallStatus>() {
		@Override
		public InstallStatus createFromParcel(Parcel in) {
			return new InstallStatus(in);
		}

		@Override
		public InstallStatus[] newArray(int size) {
			return new InstallStatus[size];
		}
	};
}
