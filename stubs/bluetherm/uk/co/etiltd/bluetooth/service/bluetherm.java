package uk.co.etiltd.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BlueTherm service app and its probe, which can't be had here. It takes the
 * messages BlueToothConnection sends (2 register a reply messenger, 1 connect to a probe or
 * register again, 3 unregister, 4 disconnect) and answers as the service does: 50 connected and
 * 53 with the probe's reading after a connect to a device, 55 (connect failed) after a connect
 * without one, 54 after a disconnect. The probe's reading, in
 * degrees Celsius with its trim, is set with setProbeReading.
 */
public class bluetherm extends Service {

	private static float probeReading = 20f;
	private static float probeTrim = 0f;

	private final List<Messenger> clients = new ArrayList<Messenger>();

	public static void setProbeReading(float reading, float trim) {
		probeReading = reading;
		probeTrim = trim;
	}

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				clients.add((Messenger) msg.obj);
				break;
			case 1:
				if (msg.obj instanceof Messenger) {
					if (!clients.contains(msg.obj)) {
						clients.add((Messenger) msg.obj);
					}
				} else if (msg.obj == null) {
					send(Message.obtain(null, 55));
				} else if (msg.obj instanceof BluetoothDevice) {
					send(Message.obtain(null, 50));
					Message reading = Message.obtain(null, 53);
					Bundle data = new Bundle();
					data.putParcelable(null, new bluethermReport(probeReading, probeTrim));
					reading.setData(data);
					send(reading);
				}
				break;
			case 3:
				clients.remove(msg.obj);
				break;
			case 4:
				send(Message.obtain(null, 54));
				break;
			}
		}
	});

	private void send(Message msg) {
		for (Messenger client : clients) {
			try {
				client.send(Message.obtain(msg));
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
