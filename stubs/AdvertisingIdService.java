// Stand-in for Google Play services' advertising-ID service (an ad service, not rebuilt): a Binder that answers
// IAdvertisingIdService's transaction 1 with an id it makes once and transaction 2 (limit ad tracking) with false.
// Whoever runs the app in Robolectric registers it for the bind intent.
package stubs;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Binder {

	public final String id = UUID.randomUUID().toString();

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		reply.writeNoException();
		if (code == 1) {
			reply.writeString(id);
		} else {
			reply.writeInt(0);
		}
		return true;
	}
}
