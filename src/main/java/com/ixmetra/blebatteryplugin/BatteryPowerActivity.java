/*
 * Drives a BLE battery pack from an activity, through a service it binds to. connectBluetooth
 * binds the service. onServiceConnected then calls connectAsClient with mBleHandler and arms a
 * connect timeout. The service answers through mBleHandler with message 2 (connected), 4 (failed),
 * 14 (data) or 15 (text). Handler cases 30–44 write 10-byte request frames to the downside
 * characteristic. Each reply goes through dataSuccess, which turns it into hex and passes it to
 * every filter. The filters react to their own data type and often request the next item, giving
 * the chain product model → capacity → charge count → discharge count. Info frames update the
 * voltage and charge UI, raise alarms and broadcast RSSI. The first info frame also starts a
 * 10-second poll.
 */
package com.ixmetra.blebatteryplugin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ixmetra.blebatteryplugin.constants.PowerSupplyVoltage;
import com.ixmetra.blebatteryplugin.utils.AlarmManagement;
import com.ixmetra.blebatteryplugin.utils.BytesUtils;
import com.ixmetra.blebatteryplugin.utils.ConversionRssiUtils;
import com.ixmetra.blebatteryplugin.utils.UnicodeUtils;
import com.ixmetra.blebatteryplugin.utils.Utils;
import com.calterex.btsmart.BtSmartService;
import com.calterex.btsmart.BtSmartService.BtSmartUuid;

/**
 * Extends BleBatteryActivity, which holds most of the views, flags, counters and timers used here.
 * This subclass adds the BLE protocol handling and the connection lifecycle.
 */
@SuppressLint("HandlerLeak") public class BatteryPowerActivity extends BleBatteryActivity {

    /**
     * Set to the newest instance in onCreate. stopRunnableRssiOffline passes it to stopAlarm.
     */
    public static BatteryPowerActivity batt = null;
    /**
     * Collects hex payloads from continuation frames of the company name. It is reset after each
     * name is displayed.
     */
    private StringBuffer mNameCompany = new StringBuffer();//公司名称
    /**
     * Keeps reCommTimer to the first info frame, so only one self-reposting poll is started.
     * Nothing in this class sets it back to false.
     */
    private boolean isReComm = false;
    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * activity. Service callbacks and the requests this class sends to itself are all handled on
     * that thread.
     */
    private Handler mBleHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Snapshot of the service bound in onServiceConnected; onServiceDisconnected sets it
            // to null. Every write case below goes through it.
            BtSmartService service = mService;
            switch (msg.what) {
            case 2:
                System.out.println("连接成功");
                mDb2.insertDate("蓝牙连接成功", Utils.getDate());
                // Enables notifications on the upside characteristic, so device replies come back
                // as message 14 carrying a "bytes" extra.
                service.performCharacNotification(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(),
                    BtSmartUuid.IXMETRA_SK_UPSIDE.getUuid(), this, true);
                // Starts the request chain with the product model and checks whether the phone
                // needs the pack to start or stop discharging. It also cancels a pending offline
                // alarm, because the link is back.
                runOnUiThread(new Runnable() {

                    @Override public void run() {
                        mBleHandler.sendEmptyMessage(32);// 产品型号
                        isBatteryCharging();
                        stopRunnableRssiOffline();
                    }
                });
                break;

            // On failure, the voltage timer is stopped and reScan tears the link down and scans
            // again. The 10 s offline timer is armed; a later successful connect cancels it.
            case 4:
                System.out.println("连接失败");
                mDb2.insertDate("蓝牙连接失败", Utils.getDate());
                updataVoltage.stopTimer();
                reScan();
                startRunnableRssiOffline();
                break;
            case 14:
                // Each notified frame is decoded and sent to the filters.
                dataSuccess(msg);
                break;
            case 15:
                String mess_w = msg.getData().getString("mess");
                System.out.println(mess_w);
                break;
            // 读取蓝牙地址
            case 30:
                // All request frames share this layout: 10 bytes, 0xf5 at both ends, 0x01 at index
                // 1, and the request code at index 3 repeated at index 8. Bytes 2 and 4–7 stay
                // zero. The reply echoes the code at byte 3, which dataSuccess reads as data_type.
                // Here it is "04", handled by bleAddressFilter.
                byte ble_address[] = new byte[10];
                ble_address[0] = (byte)0xf5;
                ble_address[1] = 0x01;
                ble_address[3] = 0x04;
                ble_address[8] = 0x04;
                ble_address[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    ble_address, this);
                break;
            // 读取公司名称（中文/英文）
            case 31:
                byte name_company_zh[] = new byte[10];
                name_company_zh[0] = (byte)0xf5;
                name_company_zh[1] = 0x01;
                name_company_zh[3] = 0x01;
                name_company_zh[8] = 0x01;
                name_company_zh[9] = (byte)0xf5;
                byte name_company_en[] = new byte[10];
                name_company_en[0] = (byte)0xf5;
                name_company_en[1] = 0x01;
                name_company_en[3] = 0x05;
                name_company_en[8] = 0x05;
                name_company_en[9] = (byte)0xf5;
                // isZh picks the request code. Replies come back with data type "01" or "05",
                // matching the two branches of nameCompanyFilter.
                if (isZh) {
                    service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(),
                        BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(), name_company_zh, this);
                } else {
                    service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(),
                        BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(), name_company_en, this);
                }
                break;
            // 读取产品型号
            case 32:
                // First link of the request chain. The "02" reply goes to productModelFilter,
                // which then sends 33.
                byte product_model[] = new byte[10];
                product_model[0] = (byte)0xf5;
                product_model[1] = 0x01;
                product_model[3] = 0x02;
                product_model[8] = 0x02;
                product_model[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    product_model, this);
                break;
            // 读取电源容量
            case 33:
                // The "03" reply goes to porwerCapacityFilter, which then sends 41.
                byte power_capacity[] = new byte[10];
                power_capacity[0] = (byte)0xf5;
                power_capacity[1] = 0x01;
                power_capacity[3] = 0x03;
                power_capacity[8] = 0x03;
                power_capacity[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    power_capacity, this);
                break;
            // AIO0 电压
            case 34:
                byte AIO0[] = new byte[10];
                AIO0[0] = (byte)0xf5;
                AIO0[1] = 0x01;
                AIO0[3] = (byte)0xa0;
                AIO0[8] = (byte)0xa0;
                AIO0[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    AIO0, this);
                break;
            // AIO1 充电
            case 35:
                byte AIO1[] = new byte[10];
                AIO1[0] = (byte)0xf5;
                AIO1[1] = 0x01;
                AIO1[3] = (byte)0xa1;
                AIO1[8] = (byte)0xa1;
                AIO1[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    AIO1, this);
                break;
            // AIO2 放电
            case 36:
                byte AIO2[] = new byte[10];
                AIO2[0] = (byte)0xf5;
                AIO2[1] = 0x01;
                AIO2[3] = (byte)0xa2;
                AIO2[8] = (byte)0xa2;
                AIO2[9] = (byte)0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                        AIO2,this);
                break;
            // 综合信息
            case 37:
                // The "D1" reply carries the combined voltage, charge, discharge and RSSI payload
                // that porwerInfo parses.
                byte porwer_info[] = new byte[10];
                porwer_info[0] = (byte) 0xf5;
                porwer_info[1] = 0x01;
                porwer_info[3] = (byte) 0xd1;
                porwer_info[8] = (byte) 0xd1;
                porwer_info[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    porwer_info,this);
                break;
            // 报警数据
            case 38:
                byte alarm_data[] = new byte[10];
                alarm_data[0] = (byte) 0xf5;
                alarm_data[1] = 0x01;
                alarm_data[3] = (byte) 0xd2;
                alarm_data[8] = (byte) 0xd2;
                alarm_data[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    alarm_data,this);
                break;
            // 开始放电
            case 39:
                // Sent by isBatteryCharging. The "E1" reply clears isBattery30 in
                // openDischargeFilter.
                byte open_discharge[] = new byte[10];
                open_discharge[0] = (byte) 0xf5;
                open_discharge[1] = 0x01;
                open_discharge[3] = (byte) 0xe1;
                open_discharge[8] = (byte) 0xe1;
                open_discharge[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    open_discharge,this);
                break;
            // 停止放电
            case 40:
                // Sent by isBatteryCharging when the phone battery is above 95. The reply carries
                // data type "E2".
                byte close_discharge[] = new byte[10];
                close_discharge[0] = (byte) 0xf5;
                close_discharge[1] = 0x01;
                close_discharge[3] = (byte) 0xe2;
                close_discharge[8] = (byte) 0xe2;
                close_discharge[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    close_discharge,this);
                break;
            // 充电次数
            case 41:
                // The "E3" reply is shown by numberChargeFilter, which then sends 42.
                byte number_charge[] = new byte[10];
                number_charge[0] = (byte) 0xf5;
                number_charge[1] = 0x01;
                number_charge[3] = (byte) 0xe3;
                number_charge[8] = (byte) 0xe3;
                number_charge[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    number_charge,this);
                break;
            // 放电次数
            case 42:
                byte number_discharge[] = new byte[10];
                number_discharge[0] = (byte) 0xf5;
                number_discharge[1] = 0x01;
                number_discharge[3] = (byte) 0xe4;
                number_discharge[8] = (byte) 0xe4;
                number_discharge[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                        number_discharge,this);
                break;
            // RSSI
            case 43:
                // The "C1" reply is handled by rssiFilter.
                byte RSSI[] = new byte[10];
                RSSI[0] = (byte) 0xf5;
                RSSI[1] = 0x01;
                RSSI[3] = (byte) 0xc1;
                RSSI[8] = (byte) 0xc1;
                RSSI[9] = (byte) 0xf5;
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    RSSI,this);
                break;
            // 转发收到的命令数据
            case 44:
                // msg.obj must hold a hex string. It is turned back into bytes and written as is;
                // messageFilter uses this to send every message-type "01" frame back to the
                // device.
                byte [] binding_code= ConversionRssiUtils.HexString2Bytes(msg.obj.toString());
                service.writeCharacteristicValue(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(), BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
                    binding_code,this);
                break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm manager is set up before the other methods can run, so null checks such as the
        // one in stopRunnableRssiOffline pass after creation.
        management = AlarmManagement.getInstance(this);
        batt = this;
        // Built only for its constructor's side effect; the instance is not kept.
        new UnicodeUtils(this);
        // Every alarm switch read from these preferences ("isDistance", "isAnQuan", "isVibration")
        // defaults to true.
        preferences = getSharedPreferences("battery_set", MODE_PRIVATE);
    }

    /**
     * Runs 10 s after a connection failure unless a successful connect or onDestroy removes it
     * first. It raises the distance alarm and puts the screen into offline mode.
     */
    private Runnable mRssiOfflineRunnable = new Runnable() {
        @Override public void run() {
            // With "isDistance" switched off, the timer fires but nothing changes.
            boolean isDistance = preferences.getBoolean("isDistance", true);
            if (isDistance) {
                management.startAlarm(bba, 2, 5);
                mDialogManageMent.tuoJIDialog(bba, management);
                batteryUpdateUI(true, 1);
                // These resets let porwerUpdateUI, the first-frame flag and every capped alarm
                // (each allows counts 0 and 1, so two showings) fire again after a reconnect.
                isPorwerUIShow = false;
                mConnected = false;
                isFirst = true;
                mShouJiChaowenCiShu = 0;
                mShouJiDiDianCiShu = 0;
                mRssiCiShu = 0;
                mChongDianBaoDiDianCIShu = 0;
                mBuWenDingCiShu = 0;
                mAnQuanXingBaoJingCiShu = 0;
                // Swaps the battery and pack panels for the map and saves the last known
                // coordinates.
                mLinerMap.setVisibility(View.VISIBLE);
                mLayout_DianChiXinXi.setVisibility(View.GONE);
                mLayout_ChongDianBaoXinXi.setVisibility(View.GONE);
                mPowerInformation.setText(getResources().getString(R.string.di_tu_xin_xi));
                mapEditor.putString("mLongitude", Double.toString(mLongitude)).commit();
                mapEditor.putString("mLatitude", Double.toString(mLatitude)).commit();
            }
        }
    };

    public void startRunnableRssiOffline() {
        // Each call queues another copy. removeCallbacks in stopRunnableRssiOffline clears every
        // pending copy.
        mDelayHandler.postDelayed(mRssiOfflineRunnable, 10000);
    }

    public void stopRunnableRssiOffline() {
        mDelayHandler.removeCallbacks(mRssiOfflineRunnable);
        // management is set in onCreate, so after creation this also stops the alarm and closes
        // its dialog.
        if (management != null) {
            management.stopAlarm(batt);
            mDialogManageMent.dissmissDialog();
        }
    }

    @Override
    protected void connectBluetooth(BluetoothDevice device) {
        super.connectBluetooth(device);
        // The device is stored before binding, because onServiceConnected reads mDeviceToConnect
        // asynchronously once the bind completes. A null device skips the bind.
        if (device != null) {
            mDeviceToConnect = device;
            Intent bindIntent = new Intent(this, BtSmartService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. isBind is set only in the
            // callback.
            bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // A LocalBinder cast, so the service runs in the same process and is used directly.
            mService = ((BtSmartService.LocalBinder)rawBinder).getService();
            isBind = true;
            if (mService != null) {
                // Connection events come back to mBleHandler. The timer rescans if no info frame
                // has set mConnected by CONNECT_TIMEOUT_MILLIS.
                mService.connectAsClient(mDeviceToConnect, mBleHandler);
                startConnectTimer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // isBind stays true, so disconnected still unbinds after the service drops.
            mService = null;
        }
    };

    /**
     * Poll loop, every 10 s: it requests the BLE address, whose reply restarts the product-model
     * chain, and checks the phone battery. It then reposts itself; only onDestroy removes it.
     */
    private Runnable reCommTimeout = new Runnable() {
        @Override public void run() {
            mBleHandler.sendEmptyMessage(30);// 蓝牙地址
            isBatteryCharging();
            reCommTimer();
        }
    };

    /**
     * Each call queues one more run, and isReComm makes sure it is called only once.
     */
    private void reCommTimer() {
        mDelayHandler.postDelayed(reCommTimeout, 10 * 1000);
    }

    //公司名称过滤器
    private void nameCompanyFilter(String message_type, String data_type, String data, String subsequent) {
        // A subsequent field of "01" means more frames follow, so the data is only buffered. Any
        // other value ends the name. The buffer is then decoded, Chinese through
        // getChineseCharacters and English through byteToString16, and displayed. After that it is
        // reset and the product model is requested.
        if (data_type.equals("01") && message_type.equals("02")) {
            if (subsequent.equals("01")) {
                mNameCompany.append(data);
            } else {
                // The final frame's payload is appended before display, so a name of three frames
                // uses all three payloads.
                mNameCompany.append(data);
                Log.v("bxx", "中文==========中文==========公司名称:" + mNameCompany.toString());
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mGongSiMingCheng.setVisibility(View.VISIBLE);
                        mGongSiMingCheng.setText(getResources().getString(R.string.gong_si_ming_cheng)
                            + UnicodeUtils.getChineseCharacters(mNameCompany.toString()));
                        Log.v("bxx",
                            "中文==========中文==========公司名称:" + getResources().getString(R.string.gong_si_ming_cheng)
                                + UnicodeUtils.getChineseCharacters(mNameCompany.toString()));
                        mBleHandler.sendEmptyMessage(32);// 产品型号
                        mNameCompany = new StringBuffer();
                    }
                });
            }
        } else if (data_type.equals("05") && message_type.equals("02")) {
            // The English branch follows the same continuation rule. It does not change the view's
            // visibility.
            if (subsequent.equals("01")) {
                mNameCompany.append(data);
            } else {
                mNameCompany.append(data);
                Log.v("bxx", "英文==========英文==========公司名称:" + mNameCompany.toString());
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mGongSiMingCheng.setText(bba.getResources().getString(R.string.gong_si_ming_cheng) + ConversionRssiUtils
                            .byteToString16(mNameCompany.toString()));
                        mBleHandler.sendEmptyMessage(32);// 产品型号
                        mNameCompany = new StringBuffer();
                    }
                });
            }
        }

    }

    //产品型号过滤器
    private void productModelFilter(String message_type, String data_type, final String data) {
        // Shows the decoded model and moves the chain on to the power capacity request.
        if (data_type.equals("02") && message_type.equals("02")) {
            Log.v("ble", "====================产品型号:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mChanPinXingHao.setVisibility(View.VISIBLE);
                    mChanPinXingHao.setText(
                        bba.getResources().getString(R.string.chan_pin_xing_hao) + ConversionRssiUtils.byteToString16(data));
                    mBleHandler.sendEmptyMessage(33);// 电源容量
                }
            });
        }
    }

    //电源容量过滤器
    private void porwerCapacityFilter(String message_type, String data_type, final String data) {
        // Shows the capacity and moves the chain on to the charge-count request.
        if (data_type.equals("03") && message_type.equals("02")) {
            Log.v("ble", "====================电源容量:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mDianYuanRongLiang.setVisibility(View.VISIBLE);
                    mDianYuanRongLiang.setText(getResources().getString(R.string.dian_yuan_rong_liang) + ConversionRssiUtils
                        .byteToString16(data));
                    mBleHandler.sendEmptyMessage(41);// 充电次数
                }
            });
        }
    }

    //蓝牙地址过滤器
    private void bleAddressFilter(String message_type, String data_type, final String data) {
        // Stores the address hex under "ble", closes the database and restarts the chain at the
        // product model. The 10 s poll reaches this point on every cycle.
        if (data_type.equals("04") && message_type.equals("02")) {
            Log.v("ble", "====================蓝牙地址：" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mDB.insert("ble", data);
                    mDB.close();// 保存蓝牙地址
                    mBleHandler.sendEmptyMessage(32);// 产品型号
                }
            });
        }

    }

    //AIO0 电压过滤器
    private void voltageFilter(String message_type, String data_type, final String data) {
        if (data_type.equals("A0") || data_type.equals("a0") && message_type.equals("02")) {
            Log.v("ble", "====================AIO0（电压）:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    BytesUtils.hexConversion(data);
                }
            });
        }
    }

    //AIO1 充电过滤器
    private void chargingFilter(String message_type, String data_type, final String data) {
        if (data_type.equals("A1") || data_type.equals("a1") && message_type.equals("02")) {
            Log.v("ble", "====================AIO1（充电）:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                }
            });
        }
    }

    //AIO2 放电过滤器
    private void dischargeFilter(String message_type, String data_type, final String data) {
        if (data_type.equals("A2") || data_type.equals("a2") && message_type.equals("02")) {
            Log.v("ble", "====================AIO2（放电）:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                }
            });
        }
    }

    //RSSI 过滤器
    private void rssiFilter(String data_type, String data) {
        if (data_type.equals("C1") || data_type.equals("c1")) {
            Log.v("guzige", "====================RSSI:" + data);
            // Negates the converted value, as porwerInfo does, and logs it.
            final int rssi = ConversionRssiUtils.getRssi(data) * -1;
            Log.v("guzige", "vv==================RSSI:" + rssi);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                }
            });
        }
    }

    //综合信息过滤器
    private void porwerInfoFilter(String message_type, String data_type, final String data) {
        if (data_type.equals("D1") || data_type.equals("d1") && message_type.equals("02")) {
            Log.v("ble", "====================综合数据:" + data);
            // Each info frame also re-requests the product model, so the request chain restarts on
            // every such frame.
            mBleHandler.sendEmptyMessage(32);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (data != null) {
                        porwerInfo(data);
                        // The first info frame starts the 10 s poll, which then reposts itself; every
                        // frame marks the link as connected, which onConnectTimeout checks.
                        if (!isReComm) {
                            isReComm = true;
                            reCommTimer();
                        }
                        mConnected = true;

                        // isPorwerUIShow makes porwerUpdateUI run once per connection. The offline
                        // runnable clears it again.
                        if (!isPorwerUIShow) {
                            porwerUpdateUI(true, 0);
                            isPorwerUIShow = true;
                        }
                    }
                }
            });
        }
    }

    //查看数据
    private void bleLog(String AIO0, String AIO1, String AIO2, String RSSI) {
        // The voltage field arrives with its two bytes swapped for display, so "3412" is logged as
        // "1234".
        Log.v("ble1", "====================综合数据[AIO0]:" + AIO0);
        Log.v("ble1", "====================综合数据[AIO1]:" + AIO1);
        Log.v("ble1", "====================综合数据[AIO2]:" + AIO2);
        Log.v("ble1", "====================综合数据[RSSI]:" + RSSI);
    }

    //综合信息处理对象
    private void porwerInfo(String data) {
        // The payload holds four 4-hex-char fields: voltage (0–3), AIO1 (4–7), AIO2 (8–11) and
        // RSSI (12–15). A payload shorter than 16 chars makes the substrings throw.
        int idata = BytesUtils.hexConversion(data.substring(0, 4));
        //触发安全报警
        if (idata <= PowerSupplyVoltage.p_260) {
            // The safety dialog needs the "isAnQuan" preference, the isJingGao flag and a count of
            // at most 1, so it shows at most twice per connection. Each showing clears isJingGao
            // and replaces the close-alarm timer with a 20 s one that carries code 93.
            boolean isAnQuan = preferences.getBoolean("isAnQuan", true);
            if (isAnQuan) {
                if (isJingGao) {
                    if (mAnQuanXingBaoJingCiShu <= 1) {
                        mDialogManageMent.anQuanDialog(bba);
                        mAnQuanXingBaoJingCiShu++;
                        mBleTimer.stopTimerCloseAlarm();
                        mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20 * 1000, 93);
                        isJingGao = false;
                    }
                }
            }
        }

        // updataVoltage receives the views and mDelayHandler on every frame, then recomputes the
        // voltage display from idata.
        updataVoltage
            .init(idata, mDianChiDianYa, mChongDianBaoDianLiang, mChongDianBaoYuJIShiJian, mChongDianBaoXiaoShi, mChongDianBaoFenZhong,
                xChongDianHuan, mXChongDianBaoZhuangTai, mChongDianBaoShiJianLinear, mDelayHandler, mZhengChang);
        updataVoltage.updateVoltage();
        String AIO1_ = data.substring(4, 8);
        String AIO2_ = data.substring(8, 12);
        // The short forms drop the fourth char of each field, so "1234" becomes "134".
        // updateAnimation tests the short forms against "000" and passes the full fields to the
        // range checks.
        String AIO1 = data.substring(4, 5) + data.substring(6, 8);
        String AIO2 = data.substring(8, 9) + data.substring(10, 12);
        String RSSI = data.substring(12, 16);
        updateAnimation(idata, AIO1, AIO2, AIO1_, AIO2_);
        //数据的查看日志
        bleLog(data.substring(2, 4) + data.substring(0, 2), AIO1, AIO2, RSSI);
        // RSSI is negated, kept in batteryRssi, broadcast with action "Alerts" and extra "rssi",
        // and reported to mAlarmBleHandler as message 99.
        int rssi = ConversionRssiUtils.getRssi(RSSI) * -1;
        batteryRssi = rssi;
        Intent intent = new Intent();
        intent.putExtra("rssi", rssi);
        intent.setAction("Alerts");
        sendBroadcast(intent);
        Log.v("guzige", "vv==================RSSI:" + rssi);
        mAlarmBleHandler.sendEmptyMessage(99);

        mRssi.setText("RSSI：" + rssi + "\t\t\t" + RSSI);
        // isFirst is cleared by the first frame; the offline runnable sets it again.
        if (isFirst) {
            isFirst = false;
        }
    }

    //更新动画
    private void updateAnimation(int idata, String AIO1, String AIO2, String AIO1_, String AIO2_) {
        //充放电
        if (!AIO1.equals("000") && !AIO2.equals("000")) {
            // The branches split on whether AIO1 and AIO2 equal "000", and the four cover every
            // case, so exactly one runs. For example, AIO1 "000" with AIO2 "1F4" takes the
            // discharge-only branch. securityAlarm receives null for a side that reads "000", so
            // that side's range check is skipped.
            securityAlarm(AIO1_, AIO2_);
            startAnimation2(true);
            updataVoltage.chargeDischargeManagement(true);
            updataVoltage.setChongFang(true);
            xchongdianchatouhei.setImageResource(R.drawable.chongdiantubiaolv);
            Log.v("Main", "已经进入同时充放电状态");
            //值充电不放电
        } else if (!AIO1.equals("000") && AIO2.equals("000")) {
            // isChongDianBaoZhuangTai is set true here and false in the idle branch; the other two
            // branches leave it unchanged.
            isChongDianBaoZhuangTai = true;
            updataVoltage.chargeDischargeManagement(true);
            xchongdianchatouhei.setImageResource(R.drawable.chongdiantubiaolv);
            updataVoltage.setChongFang(true);
            securityAlarm(AIO1_, null);
            startAnimation2(true);
            Log.v("Main", "已经进入值充电不放电状态");
            //只放电不充电
        } else if (AIO1.equals("000") && !AIO2.equals("000")) {
            // The low-voltage check runs only when the pack is not charging, here and in the idle
            // branch.
            lowBatteryCharging(idata);
            updataVoltage.chargeDischargeManagement(false);
            xchongdianchatouhei.setImageResource(R.drawable.chongdiantubiaolv);
            startAnimation2(false);
            updataVoltage.setChongFang(false);
            securityAlarm(null, AIO2_);
            mChongDianBaoYuJIShiJian.setVisibility(View.GONE);
            mChongDianBaoShiJianLinear.setVisibility(View.GONE);
            mXChongDianBaoZhuangTai.setVisibility(View.VISIBLE);
            mZhengChang.setVisibility(View.VISIBLE);
            mZhengChang.setText(getResources().getString(R.string.dui_wai_bu_she_bei_chong_dian_zhong));
            Log.v("Main", "已经进入只放电不充电状态");
            //未充放状态
        } else if (AIO1.equals("000") && AIO2.equals("000")) {
            isChongDianBaoZhuangTai = false;
            updataVoltage.chargeDischargeManagement(false);
            xchongdianchatouhei.setImageResource(R.drawable.meiyouchongdian);
            mChongDianBaoYuJIShiJian.setVisibility(View.GONE);
            mChongDianBaoShiJianLinear.setVisibility(View.GONE);
            mXChongDianBaoZhuangTai.setVisibility(View.VISIBLE);
            mZhengChang.setVisibility(View.VISIBLE);
            mZhengChang.setText(getResources().getString(R.string.dian_chi_zheng_chang));
            stopAnimation2();
            Log.v("Main", "已经进入未充放状态");
            lowBatteryCharging(idata);
            updataVoltage.setChongFang(false);
            securityAlarm(null, AIO2_);
        }
    }

    //电池安全状态预警
    private void securityAlarm(String AIO1_, String AIO2_) {
        // Both sides share isBuWenDing and mBuWenDingCiShu, so together they show the unstable
        // dialog at most twice. Each showing arms a 20 s close-alarm timer with code 94. When both
        // sides are checked, the status text from the AIO2 check overwrites the AIO1 result.
        boolean isAnQuan = preferences.getBoolean("isAnQuan", true);
        if (isAnQuan) {
            if (AIO1_ != null) {
                int aio1 = BytesUtils.hexConversion(AIO1_);
                int min = PowerSupplyVoltage.p_470_aio1;
                int max = PowerSupplyVoltage.p_550;
                // AIO1 counts as normal only within [p_470_aio1, p_550). The upper bound is
                // excluded, so a reading equal to p_550 is abnormal.
                if (aio1 >= max || aio1 < min) {
                    mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_yi_chang));
                    if (isBuWenDing) {
                        if (mBuWenDingCiShu <= 1) {
                            mBuWenDingCiShu++;
                            management.startAlarm(bba, 2, 5);
                            mDialogManageMent.buWenDingDialog(bba, management);
                            mBleTimer.stopTimerCloseAlarm();
                            mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20 * 1000, 94);
                            isBuWenDing = false;
                        }
                    }
                } else {
                    mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_zheng_chang));
                }
            }
            if (AIO2_ != null) {
                int aio2 = BytesUtils.hexConversion(AIO2_);
                int min = PowerSupplyVoltage.p_470_aio2;
                int max = PowerSupplyVoltage.p_525;
                int minx = PowerSupplyVoltage.p_200;
                // Abnormal is shown first and replaced by normal in the else branch. Readings at
                // or above max, or from minx up to min, stay abnormal.
                mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_yi_chang));
                // 低于 minx 视为未放电，不报警
                if (aio2 >= max || (aio2 < min && aio2 >= minx)) {
                    if (isBuWenDing) {
                        if (mBuWenDingCiShu <= 1) {
                            management.startAlarm(bba, 2, 5);
                            mDialogManageMent.buWenDingDialog(bba, management);
                            mBleTimer.stopTimerCloseAlarm();
                            mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20 * 1000, 94);
                            mBuWenDingCiShu++;
                            isBuWenDing = false;
                        }
                    }
                } else {
                    mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_zheng_chang));
                }
            }
        }
    }

    private void isBatteryCharging() {
        // Below or at 20 the pack is told to start discharging while isBattery30 is set; above 95
        // it is told to stop while isBattery95 is set. From 21 to 95 nothing is sent. This runs on
        // each connect and on each 10 s poll.
        if (mMobilePoneBattery <= 20) {
            if (isBattery30) {
                mBleHandler.sendEmptyMessage(39);// 开始放电
            }
        } else if (mMobilePoneBattery > 95) {
            if (isBattery95) {
                mBleHandler.sendEmptyMessage(40);// 停止放电
            }
        }
    }

    /**
     * 充电宝电压低于 PSV[1] 时进行报警
     */
    private void lowBatteryCharging(final int idata) {
        // The "isVibration" preference gates the whole check. PSV[1] is the threshold, and a
        // reading exactly at it counts as normal.
        boolean isVibration = preferences.getBoolean("isVibration", true);
        if (isVibration) {
            final int chongdianbaodidianliang = PowerSupplyVoltage.PSV[1];
            if (idata < chongdianbaodidianliang) {
                mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_chong_dian_bao_zhuang_tai));
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The dialog shows at most twice per connection and clears
                        // isChongDianBaoDiDian, so it needs that flag set again before it can
                        // show. It also arms a 20 s close-alarm timer with code 97.
                        if (isChongDianBaoDiDian) {
                            if (mChongDianBaoDiDianCIShu <= 1) {
                                mChongDianBaoDiDianCIShu++;
                                management.startAlarm(bba, 2, 5);
                                mDialogManageMent.chongDianBaoDianLiangGuoDiDialog(bba, management);
                                isChongDianBaoDiDian = false;
                                mBleTimer.stopTimerCloseAlarm();
                                mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20 * 1000, 97);
                            }
                        }
                    }
                });
            } else {
                mLanYaChongDianBaoZhuangTai.setText(getResources().getString(R.string.lan_ya_zheng_chang));
            }

        }
    }

    //报警数据过滤器
    private void alarmDataFilter(String message_type, String data_type, String data) {
        if (data_type.equals("D2") || data_type.equals("d2") && message_type.equals("02")) {
            Log.v("ble", "====================综合数据:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                }
            });
        }
    }

    //开始放电过滤器
    private void openDischargeFilter(String message_type, String data_type, String data) {
        if (data_type.equals("E1") || data_type.equals("e1") && message_type.equals("01")) {
            Log.v("ble", "====================开始放电:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Clearing isBattery30 makes isBatteryCharging stop resending the start
                    // command on later polls.
                    isBattery30 = false;
                    mBleHandler.sendEmptyMessage(32);// 产品型号
                }
            });
        }
    }

    //停止放电过滤器
    private void closeDischargeFilter(String message_type, String data_type, String data) {
        if (data_type.equals("E2") || data_type.equals("e2") && message_type.equals("01")) {
            Log.v("ble", "====================停止放电:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mBleHandler.sendEmptyMessage(32);// 产品型号
                }
            });
        }
    }

    //充电次数过滤器
    private void numberChargeFilter(String message_type, String data_type, final String data) {
        if (data_type.equals("E3") || data_type.equals("e3") && message_type.equals("02")) {
            // Shows the count and moves the chain on to the discharge-count request.
            Log.v("ble", "====================充电次数:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mChongDianCiShu.setVisibility(View.VISIBLE);
                    mChongDianCiShu.setText(getResources().getString(R.string.chong_dian_ci_shu) + BytesUtils.hexConversion(data));
                    mBleHandler.sendEmptyMessage(42);//放电次数
                }
            });
        }
    }

    private void messageFilter(String message_type, final String data) {
        // For "01" frames, dataSuccess passes the whole hex frame, and it is written back to the
        // device unchanged through case 44. handleMessage is called directly, so the write happens
        // right away rather than being queued.
        if (message_type.equals("01")) {
            Log.v("dhg", "====================命令:" + data);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                      Message message=new Message();
                      message.obj=data;
                      message.what=44;
                      mBleHandler.handleMessage(message);
                }
            });
        }
    }

    void dataSuccess(Message msg) {
        // In the hex string, chars 2–3 are byte 1 (message type), 6–7 are byte 3 (data type) and
        // 8–9 are byte 4 (continuation flag).
        String bytes = bytesToHexString(msg.getData().getByteArray("bytes"));
        if (bytes != null) {
            String message_type = bytes.substring(2, 4);//消息类型
            String data_type = bytes.substring(6, 8);//数据类型
            String subsequent = bytes.substring(8, 10);//后续帧
            // For "02" frames, the 6-byte header and the last 2 bytes are removed. A 20-byte frame
            // gives 40 hex chars, and chars 12–35 leave a 12-byte payload. Other types keep the
            // whole frame.
            if (message_type.equals("02")) {
                mBleData = bytes.substring(12, bytes.length() - 4);
            } else {
                mBleData = bytes;
            }
            // Every filter receives every frame and checks its own types, so one frame can trigger
            // more than one filter.
            messageFilter(message_type, mBleData);//命令过滤器
            nameCompanyFilter(message_type, data_type, mBleData, subsequent);// 公司名称过滤器
            productModelFilter(message_type, data_type, mBleData);// 产品型号过滤器
            porwerCapacityFilter(message_type, data_type, mBleData);// 电源容量过滤器
            bleAddressFilter(message_type, data_type, mBleData);// 蓝牙地址过滤器
            voltageFilter(message_type, data_type, mBleData);// AIO0\电压过滤器
            chargingFilter(message_type, data_type, mBleData);// AIO1\充电过滤器
            dischargeFilter(message_type, data_type, mBleData);// AIO2\放电过滤器
            rssiFilter(data_type, mBleData);// RSSI/过滤器
            porwerInfoFilter(message_type, data_type, mBleData);// 综合信息过滤器
            alarmDataFilter(message_type, data_type, mBleData);// alarm过滤器
            openDischargeFilter(message_type, data_type, mBleData);// 开始放电
            closeDischargeFilter(message_type, data_type, mBleData);// 停止放电
            numberChargeFilter(message_type, data_type, mBleData);// 充电次数
        }
        String mess_r = msg.getData().getString("mess");
        if (mess_r != null) {
            System.out.println(mess_r);
        }
    }

    void startConnectTimer() {
        // Armed once the service connects. Its runnable checks mConnected when the delay runs out.
        mDelayHandler.postDelayed(onConnectTimeout, CONNECT_TIMEOUT_MILLIS);
    }

    private Runnable onConnectTimeout = new Runnable() {
        @Override public void run() {
            // In this class only info frames set mConnected, so a link that never delivers one is
            // torn down and scanned again.
            if (!mConnected) {
                reScan();
            }
        }
    };

    private void reScan() {
        // Disconnects and unbinds first, so the next connectBluetooth binds again from a clean
        // state.
        disconnected();
        onClickScan();
    }

    private void disconnected() {
        if (mService != null) mService.disconnect();
        // isBind keeps this from unbinding twice, which Android rejects with an exception.
        // mService is not set to null here.
        if (isBind) {
            unbindService(mServiceConnection);
            isBind = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnected();
        // Also cancels the 10 s poll, the voltage timer and any pending offline alarm, so none of
        // them run after the activity is gone.
        onStopScan();// 先调蓝牙的
        mDelayHandler.removeCallbacks(reCommTimeout);
        updataVoltage.stopTimer();
        stopRunnableRssiOffline();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing the activity, so the BLE
        // link and timers stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Runnable Disconnect = new Runnable() {
        @Override public void run() {

        }
    };
}
