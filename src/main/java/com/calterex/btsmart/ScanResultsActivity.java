/*
 * Drives scanning and connecting. onClickScan starts an LE scan with a timeout that broadcasts
 * "NO" and restarts the scan. Each advertisement moves to the UI thread, is filtered by address
 * prefix, and is checked against BleBatteryDB. A stored address, or any matching address while the
 * table is empty, is accepted at once; other addresses need the user's answer in a dialog. An
 * accepted device is broadcast as "YES", listed, passed to connectBluetooth once scanning stops,
 * and then stored. The result list, the seen-address set and the handler are static, so every
 * instance shares them.
 */
package com.calterex.btsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * Scans for BLE devices whose address has the known prefix and asks before accepting an address
 * that is not yet stored. It connects to each device it accepts through connectBluetooth, which
 * subclasses supply.
 */
public abstract class ScanResultsActivity extends Activity
{
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Because this list is static, it outlives the activity. clearScanResults empties it together
	 * with mScanAddreses.
	 */
	private static ArrayList<ScanInfo> mScanResults = new ArrayList<ScanInfo>();
	private static ScanResultsAdapter mScanResultsAdapter;
	/**
	 * Holds the addresses accepted since the last clear. It stops repeated advertisements from one
	 * device from connecting or inserting again.
	 */
	private static HashSet<String> mScanAddreses = new HashSet<String>();
	/**
	 * Subclasses may change this before scanning. Each scanLeDevice(true) reads it, so the default
	 * timeout is 20 * 1000 = 20000 ms.
	 */
	protected long mScanPeriodMillis = 20 * 1000L;
	private static Handler mHandler = new Handler();

	private BluetoothAdapter mBtAdapter = null;

	private boolean mCheckBt = false;
	/**
	 * Set by checkDB and by the dialog buttons. It tells filterAddresses whether to accept the
	 * device.
	 */
	private boolean processAdvert = false;
	
	/**
	 * A non-null value means a prompt is on screen, and checkDB then shows no second one.
	 */
	private Dialog dialog = null;
	private BleBatteryDB mBatteryDB;
	private AlertDialog.Builder builder; // 提示按钮

	View.OnClickListener mScanButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onClickScan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This second call replaces the portrait request, so SCREEN_ORIENTATION_NOSENSOR is the
		// one in effect.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Enables the title-bar spinner that scanLeDevice and scanTimeout toggle. Android requires
		// this before any content view is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Each new instance builds a new adapter over the same static list.
		mScanResultsAdapter = new ScanResultsAdapter(this, mScanResults);

		// Get a reference to the Bluetooth adapter
		final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = btManager.getAdapter();

		// Register for bt enable/disable
		final IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);

		mBatteryDB = new BleBatteryDB(this);
		builder = new AlertDialog.Builder(this); // 提示框

		// checkEnableBt tolerates a null adapter and asks the system to turn Bluetooth on.
		checkEnableBt();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clearing also empties the seen-address set, so a device accepted before pausing can be
		// accepted and connected again.
		clearScanResults();
		if (mCheckBt)
		{
			checkEnableBt();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}

		// With builder null, checkDB no longer shows the prompt.
		if (dialog != null) {   
			dialog.dismiss();
			builder=null;
			dialog = null;
		  }   
	}

	/**
	 * A subclass hook. The scan callback only prints its result, because startLeScan is called
	 * without a UUID list.
	 */
	protected UUID[] uuidFilter()
	{
		return null;
	}

	protected BluetoothDevice device(BluetoothDevice device)
	{
		return device;
	}

	public void onClickScan()
	{
		// When Bluetooth is off, the click does nothing.
		if (mBtAdapter.isEnabled())
		{
			scanLeDevice(true);
		}
	}

	public void onStopScan()
	{
		scanLeDevice(false);
	}

	private void checkEnableBt()
	{
		if (mBtAdapter == null || !mBtAdapter.isEnabled())
		{
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mCheckBt = false;

		if (requestCode == REQUEST_ENABLE_BT)
		{
			if (resultCode == RESULT_OK)
			{
				// BT now enabled, do nothing
			}
			else
			{
				Toast.makeText(this, "Bluetooth not enabled.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void clearScanResults()
	{
		mScanResults.clear();
		mScanAddreses.clear();
		mScanResultsAdapter.notifyDataSetChanged();
	}

	/**
	 * Starting posts the timeout before the scan begins, so a running scan always has a pending
	 * stop. Stopping cancels that timeout. Any exception is printed and swallowed.
	 */
	private void scanLeDevice(boolean enable)
	{
		try
		{
			if (enable)
			{

				mHandler.postDelayed(scanTimeout, mScanPeriodMillis);

				clearScanResults();
				setProgressBarIndeterminateVisibility(true);
				mBtAdapter.startLeScan(mLeScanCallback);
			}
			else
			{
				mHandler.removeCallbacks(scanTimeout);
				setProgressBarIndeterminateVisibility(false);
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord)
		{
			// The LE callback may arrive off the main thread. Moving the work here keeps the
			// lists, the adapter and the dialog on the UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					System.out.println("<<<<<<<<<<<扫描成功>>>>>>>>>>>"+"scanRecord:"+scanRecord);
					 // Reset for every advertisement, so a previous result never carries over
					 // before checkDB decides.
					 processAdvert = false;
					 UUID[] filter = uuidFilter();
					 System.out.println("<<<<<<<<<<<扫描成功>>>>>>>>>>>>filter:"+filter);
					 if ( device != null )
					 {
						 // Only devices whose address starts with the known prefix are handled.
						 String btAddress = device.getAddress();
						 // All three entries of BT_ADDRESS_PREFIX are equal, so index 1 tests the
						 // same prefix as any other index.
						 if ( btAddress.startsWith(BtSmartConstants.BT_ADDRESS_PREFIX[1]))
						 {
					 
							 checkDB(device, rssi);
						 }
					 }
					
				}
			});
		}
	};

	/**
	 * Each time a scan period passes without onConnect cancelling this, it broadcasts "NO", stops
	 * the scan and starts a new one. The new scan posts a fresh timeout, so scanning repeats in
	 * cycles until a device is accepted or scanning is disabled.
	 */
	private Runnable scanTimeout = new Runnable()
	{
		@Override
		public void run()
		{
			System.out.println("<<<<<<<<<<<扫描失败>>>>>>>>>>>");
			SendBroadcast.sendBroadcast(ScanResultsActivity.this, Constans.BLE_STATE_ACTION_SCAN, Constans.IS_SCAN_STATE, "NO");
			mBtAdapter.stopLeScan(mLeScanCallback);
			setProgressBarIndeterminateVisibility(false);
			scanLeDevice(true);
		}
	};

	/**
	 * Performs connection to selected Bluetooth device.
	 * 
	 * @param position
	 *            Index of selected device in scan results.
	 */
	private void onConnect(int position)
	{
		// Disable scanning
		scanLeDevice(false);

		// Obtain selected device
		ScanInfo info = (ScanInfo) mScanResultsAdapter.getItem(position);

		// Connect bluetooth
		BluetoothDevice deviceToConnect = mBtAdapter.getRemoteDevice(info.address);
		
		// The device is rebuilt from the stored address string through getRemoteDevice. The
		// subclass decides how to connect.
		connectBluetooth(deviceToConnect);
	}

	protected abstract void connectBluetooth(BluetoothDevice deviceToConnect);

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// The receiver is registered only for ACTION_STATE_CHANGED, so other actions do not
			// reach it.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				// When Bluetooth turns off, scanning and the spinner stop and the list empties.
				// When it turns on, only the adapter is fetched again; no scan starts.
				if (state == BluetoothAdapter.STATE_OFF)
				{
					scanLeDevice(false);  //隐藏进度条
					clearScanResults();   //清除扫描结果
				}
				else if (state == BluetoothAdapter.STATE_ON)
				{
					BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					mBtAdapter = btManager.getAdapter();
				}
			}
		}
	};

	/**
	 * A snapshot of a device's name, address and signal strength at the moment it was accepted.
	 */
	private class ScanInfo
	{
		public String name;
		public String address;
		public int rssi;

		public ScanInfo(String n, String add, int r)
		{
			name = n;
			address = add;
			rssi = r;
		}
	}
	
	/**
	 * Decision table: if the table has rows and this address is among them, accept. If the table
	 * is empty, accept, so the first matching device gets stored. Otherwise, prompt the user.
	 * Example: with 2 stored rows and an unknown address, numAll=2 and num=0, so the prompt
	 * appears. The return value covers only the immediate cases, because the dialog answers later
	 * through its listeners.
	 */
	private boolean checkDB(BluetoothDevice device, int rssi)
	{
		int numAll = mBatteryDB.selectAll();
		int num = mBatteryDB.select(device.getAddress());
		if (numAll > 0 && num > 0)
		{
			processAdvert = true;
			filterAddresses(device, rssi, processAdvert);
		}
		else if (numAll == 0)
		{
			
				processAdvert = true;
				filterAddresses(device, rssi, processAdvert);
			
		}
		else if(builder != null)
		{
			builder.setMessage("发现新设备【" + device.getName() + "】\n您是否要连接该设备？");
			builder.setTitle("温馨提示");
		
			  
			// "是" accepts the device. The dialog closes itself after a button click, so only the
			// reference needs clearing.
			builder.setNeutralButton("是",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface interfaceDialog,
								int which)
						{
							processAdvert = true;
							filterAddresses(device, rssi, processAdvert);
							dialog = null;
						}
					});
			

			// "否" passes false, so filterAddresses does nothing. The device stays unstored and can
			// prompt again on a later advertisement.
			builder.setPositiveButton("否",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface interfaceDialog,
								int which)
						{
							processAdvert = false;
							filterAddresses(device, rssi, processAdvert);

							if (dialog != null)
							{
								dialog.dismiss();
								dialog = null;
							}
						}
					});

			// Not cancelable, so the prompt ends only through one of the two buttons, and each
			// button resets dialog.
			builder.setCancelable(false);

			// While a prompt is open, later unknown devices reconfigure the builder but show
			// nothing. The open dialog keeps the listeners it was created with.
			if (dialog == null)
			{
				dialog = builder.show();
			}
		}
		// Closes the helper's database. The next getReadableDatabase or getWritableDatabase call,
		// such as the one inside insert, reopens it.
		mBatteryDB.close();
		return processAdvert;
	}
	
	
	/**
	 * Acts only when processAdvert is true and the address has not been accepted since the last
	 * clear. The order is: broadcast "YES", record, refresh the list, connect, then store.
	 */
	private void filterAddresses(BluetoothDevice device, int rssi, boolean processAdvert)
	{
		// Add to list of scan results
		if ( processAdvert )
		{
			if ( !mScanAddreses.contains(device.getAddress()) )
			{
				
				SendBroadcast.sendBroadcast(ScanResultsActivity.this, Constans.BLE_STATE_ACTION_SCAN, Constans.IS_SCAN_STATE, "YES");
				System.out.println(">>>>>蓝牙名称："+device.getName());
				System.out.println(">>>>>蓝牙地址："+device.getAddress());
				System.out.println(">>>>>蓝牙UUID："+device.getUuids());
				System.out.println(">>>>>蓝牙RSSI："+rssi);
				ScanInfo scanResult = new ScanInfo(device.getName(), device.getAddress(), rssi);

				// The address goes into the set before onConnect, so further advertisements from
				// this device are ignored.
				mScanAddreses.add(device.getAddress());
				mScanResults.add(scanResult);
				mScanResultsAdapter.notifyDataSetChanged();
				
				// Connects to the list position of this device, the one just added. onConnect also
				// stops scanning.
				onConnect(mScanResults.size() - 1);
				
			
				// insert skips addresses already stored, so a device that was accepted because it
				// was known adds no row.
				mBatteryDB.insert(device.getName(), device.getAddress());//插入蓝牙地址
				

			}
		}
	}
	
	/**
	 * Shares the very list object held in mScanResults, so edits to that list appear after
	 * notifyDataSetChanged.
	 */
	private class ScanResultsAdapter extends BaseAdapter
	{
		private Activity activity;
		private ArrayList<ScanInfo> data;
		private LayoutInflater inflater = null;

		public ScanResultsAdapter(Activity a, ArrayList<ScanInfo> d)
		{
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			// A recycled row view is reused. A new row is inflated without a parent only when none
			// is given.
			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.list_row, null);
			}

			TextView name = (TextView) vi.findViewById(R.id.name);
			TextView address = (TextView) vi.findViewById(R.id.address);
			TextView rssi = (TextView) vi.findViewById(R.id.rssi);

			ScanInfo scanInfo = data.get(position);

			name.setText(scanInfo.name);
			address.setText(scanInfo.address);
			// Signal strength is shown with a unit suffix; for example, -60 becomes "-60dBm".
			rssi.setText(String.valueOf(scanInfo.rssi) + "dBm");

			return vi;
		}
	}
}
