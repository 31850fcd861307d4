/*
 * Connects the app to an external thermometer service over Android Messenger IPC and turns its
 * readings into Fahrenheit text for an input field. The constructor registers two broadcast
 * receivers. doBind binds the service, and once onServiceConnected fires, the local
 * IncomingMessages messenger is registered with it. connectToService then asks the service to
 * connect the paired probe chosen by connectDevice. Replies arrive in IncomingMessages, which
 * updates the shared fields mReadingValue, mBlueToothDevice and isValue and shows toasts. Callers
 * should set the IEnableBlueTooth callback before setBlueThermValue, pair the constructor with
 * unregisterReceiver, and pair doBind with doUnBind.
 */
package scm.android.libs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Set;

import scm.android.activity.R;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

import uk.co.etiltd.bluetooth.service.bluethermReport;

@SuppressLint("InflateParams")
public class BlueToothConnection {
	/**
	 * Latest reading, formatted to at most one decimal place; null until the first reading arrives
	 * and again after the probe reports it is shutting down.
	 */
	public String mReadingValue = null;
	/**
	 * Messenger to the bound service, set in onServiceConnected and cleared on disconnect;
	 * connectToService sends nothing while it is null.
	 */
	private Messenger mService;
	private BluetoothAdapter mBlueToothAdapter;
	/**
	 * Paired probe found by connectDevice; null until one matches, and reset to null when the
	 * service reports a disconnect or a failed connect.
	 */
	private BluetoothDevice mBlueToothDevice = null;
	private bluethermReport bluethermReading;
	/**
	 * Codes 1 to 4 are sent by this class to the service; codes from 50 up are replies matched in
	 * IncomingMessages.
	 */
	static final int bluetherm_connect = 1;
	static final int bluetherm_setmessage = 2;
	static final int blutherm_removemessage = 3;
	static final int bluetherm_disconnect = 4;
	static final int bluetherm_ConnectedToProbe = 50;
	static final int bluetherm_ProbeButtonPressed = 51;
	static final int bluetherm_ProbeShuttingDown = 52;
	static final int bluetherm_NewReading = 53;
	static final int bluetherm_disconnected = 54;
	static final int bluetherm_ConnectFailed = 55;

	/**
	 * True between onServiceConnected and onServiceDisconnected; doUnBind only sends its closing
	 * messages while it is set.
	 */
	private boolean isBound = false;

	private Messenger mMessenger;
	private IEnableBlueTooth mIEnableBlueTooth;
	private Context context;
	public TextView setValueView;
	/**
	 * One-shot flag, set when a value is requested before any probe is known, so that the next
	 * reading fills setValueView; the handler then clears it.
	 */
	private boolean isValue = false;
	private IncomingMessages incomingMessages;

	/**
	 * Registers receivers for discovered devices and adapter state changes on the given context;
	 * unregisterReceiver removes them from the same context.
	 */
	public BlueToothConnection(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(mBlueToothStateListener, filter);
	}

	public void showToast(String text) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		Helper.displayToast(text, textView, layout, context);
	}

	public interface IEnableBlueTooth {
		void enableBlueTooth();
		void calculateReading(String result, Object tag);
	}

	/**
	 * Remembers the target field, looks up the probe if none is known yet, asks the service to
	 * connect, and fills the field at once from any cached reading. The callback must already be
	 * set, because a cached reading calls it without a null check. If the probe was unknown and a
	 * reading was cached, the field is filled now and again by the next reading.
	 */
	public void setBlueThermValue(EditText setValue) {
		setValueView = setValue;
		if (mBlueToothDevice == null) {
			isValue = true;
			connectDevice();
		}
		connectToService();
		if (mReadingValue != null && setValue != null) {
			setValue.setText(mReadingValue);
			mIEnableBlueTooth.calculateReading(mReadingValue,
					setValue.getTag());
		}
	}

	public void setmIEnableBlueTooth(IEnableBlueTooth mIEnableBlueTooth) {
		this.mIEnableBlueTooth = mIEnableBlueTooth;
	}

	/**
	 * The Handler created here runs its messages on the thread that calls doBind, so that thread
	 * needs a Looper. Flag 1 is Context.BIND_AUTO_CREATE. mMessenger must exist before
	 * onServiceConnected sends it.
	 */
	public void doBind() {
		incomingMessages = new IncomingMessages();
		mMessenger = new Messenger(incomingMessages);
		Intent in = new Intent();
		in.setClassName("uk.co.etiltd.bluetooth.service",
				"uk.co.etiltd.bluetooth.service.bluetherm");
		context.bindService(in, mConnection, 1);
	}

	/**
	 * Unregisters this client and asks the service to drop the probe before unbinding;
	 * unbindService runs even when not bound.
	 */
	public void doUnBind() {
		if (isBound) {
			try {
				Message msg = Message.obtain(null, blutherm_removemessage,
						mMessenger);
				mService.send(msg);
				msg = Message.obtain(null, bluetherm_disconnect,
						mBlueToothDevice);
				mService.send(msg);
			} catch (RemoteException e) {
				
			}
		}
		context.unbindService(mConnection);
	}

	@SuppressLint("HandlerLeak")
	public class IncomingMessages extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case bluetherm_ConnectedToProbe:
				showToast(context.getResources().getString(
						R.string.msg_bluetherm_connected));
				break;
			case 240:
				connectDevice();
				break;
			case bluetherm_ProbeShuttingDown:
				mReadingValue = null;
				showToast(context.getResources().getString(
						R.string.msg_bluetherm_disconnection));
				break;
			case bluetherm_NewReading:
				Bundle b = msg.getData();
				try {
					b.setClassLoader(bluethermReport.class.getClassLoader());
					bluethermReading = b.getParcelable(null);
					DecimalFormat df = new DecimalFormat("#.#");
					// Celsius reading plus trim, converted to Fahrenheit
					double value = 1.8 * (bluethermReading.Input1Reading + bluethermReading.Input1Trim) + 32;
					mReadingValue = df.format(value);
					// Only the first reading after a request made with no known probe is pushed
					// into the field; later readings just update mReadingValue.
					if (isValue) {
						isValue = false;
						setValueView.setText(mReadingValue);
						mIEnableBlueTooth.calculateReading(mReadingValue,
								setValueView.getTag());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case bluetherm_disconnected:
				// Clearing the device makes the next setBlueThermValue search the paired list
				// again.
				mBlueToothDevice = null;
				if(Constants.BlueThermEnable) {
					showToast("BlueTherm Disconnected");
				}
				break;
			case bluetherm_ConnectFailed:
				mBlueToothDevice = null;
				showToast(context.getResources().getString(
						R.string.msg_bluetherm_connection_failed));
				break;
			}
		}
	};

	/**
	 * Caches the default adapter for isEnabled and connectDevice; a null adapter means the device
	 * has no Bluetooth hardware.
	 */
	private boolean isAvailable() {
		mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBlueToothAdapter != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the callback to switch Bluetooth on when it is off but still returns true, so
	 * connectDevice goes on to read the paired list in the same call.
	 */
	private boolean isEnabled() {
		if (mBlueToothAdapter != null) {
			if (!mBlueToothAdapter.isEnabled()) {
				if (mIEnableBlueTooth != null) {
					mIEnableBlueTooth.enableBlueTooth();
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans every bonded device and keeps the last one whose name contains the match text, showing
	 * a connecting toast for each match; no match leaves mBlueToothDevice unchanged.
	 */
	public void connectDevice() {
		if (isAvailable()) {
			if (isEnabled()) {
				Set<BluetoothDevice> pairedDevices = mBlueToothAdapter.getBondedDevices();
				boolean isDeviceFound = false;
				for (BluetoothDevice bt : pairedDevices) {
					if (bt.getName().contains("BlueTherm")) {
						mBlueToothDevice = bt;
						isDeviceFound = true;
						showToast(context.getResources().getString(
								R.string.msg_bluetherm_connecting));
					}
				}
			}
		} else {
			
			showToast(context.getResources().getString(R.string.msg_bluetherm_notavailable));
		}
	}

	/**
	 * Turning the adapter on reruns the device lookup, which completes a request made while
	 * Bluetooth was off; turning it off does nothing.
	 */
	private BroadcastReceiver mBlueToothStateListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int tmpState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch (tmpState) {
				case BluetoothAdapter.STATE_ON:
					connectDevice();
					break;
				case BluetoothAdapter.STATE_OFF:;
					break;
				}
			}
		}
	};

	/**
	 * Shows the name of each device found during discovery.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				showToast("" + device.getName());
			}
		}
	};

	public ServiceConnection getConnection() {
		return mConnection;
	}

	/**
	 * On connect, wraps the binder and registers mMessenger so that replies reach
	 * IncomingMessages; isBound is set even if that send fails.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, bluetherm_setmessage,
						mMessenger);
				mService.send(msg);
			} catch (RemoteException e) {
			}
			isBound = true;
		}

	};

	/**
	 * Call at most once per instance, since Android throws when asked to unregister a receiver
	 * that is no longer registered.
	 */
	public void unregisterReceiver() {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			context.unregisterReceiver(mBlueToothStateListener);
		}
	}

	/**
	 * Sends two connect messages, the first carrying the chosen device and the second this
	 * client's messenger; it does nothing until the service is bound, and remote failures are
	 * ignored.
	 */
	public void connectToService() {
		
		if (mService != null) {
			try {
				Message msg = Message.obtain(null, bluetherm_connect,
						mBlueToothDevice);
				mService.send(msg);
				msg = Message.obtain(null, bluetherm_connect, mMessenger);
				mService.send(msg);
			} catch (RemoteException e) {
				
			}
		}
	}
}
