/*
 * Sends an implicit broadcast whose action is filter and which carries one string extra, value,
 * under key.
 */
package com.calterex.btsmart;

import android.content.Context;
import android.content.Intent;

public class SendBroadcast {
	public static void sendBroadcast(Context context,String filter , String key , String value){
		
		Intent intent = new Intent();
		intent.setAction(filter);
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}
}
