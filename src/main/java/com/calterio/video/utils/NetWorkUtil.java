package com.calterio.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * Holds the last known network class in static fields, which a connectivity broadcast receiver
 * keeps up to date. Call init before reading them.
 */
public class NetWorkUtil {
    /**
     * Values for type: 2, 3 and 4 are cellular generations, 1 is wifi or ethernet, 0 is no
     * network, -1 is another transport and -2 is an unknown cellular subtype.
     */
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_OTHER = -1;
    public static final int NETWORK_CLASS_UNKNOWN = -2;
    public static final int NETWORK_CLASS_WIFI = 1;
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetWorkUtil.parseNetWorkType(((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo());
                NetWorkUtil.notifyNetworkObservers();
            }
        }
    };
    private static NetworkObservable observable;
    private static int type;
    /**
     * Stays -1 until a cellular network has been seen. It is not reset when the network switches
     * to wifi.
     */
    private static int netWorkSubType = -1;

    public static int getNetWorkSubType() {
        return netWorkSubType;
    }

    public static int getNetWorkType() {
        return type;
    }

    public static boolean isWifiState() {
        return type == 1;
    }

    public static boolean netWorkIsAvaliable() {
        // A type of -1 or -2 still counts as available.
        return type != 0;
    }

    /**
     * Observers added before init are silently dropped, because observable is still null at that
     * point.
     */
    public static void addNetworkObserver(Observer observer) {
        if (observable == null || observer == null) {
            return;
        }
        observable.addObserver(observer);
    }

    public static void deleteNetworkObserver(Observer observer) {
        if (observable == null || observer == null) {
            return;
        }
        observable.deleteObserver(observer);
    }

    public static void notifyNetworkObservers() {
        if (observable != null) {
            observable.notifyObservers(Integer.valueOf(type));
        }
    }

    /**
     * Observable is created only after the receiver is registered, so a broadcast arriving in
     * between updates type without notifying anyone. Calling init twice registers the receiver
     * again and replaces the observable, which drops all existing observers.
     */
    public static void init(Context context) {
        parseNetWorkType(((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo());
        registerNetWorkChangeListener(context);
        observable = new NetworkObservable();
    }

    private static void registerNetWorkChangeListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Throws if the receiver is not currently registered with this context.
     */
    public static void unregisterReceiver(Context context) {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Type 0 is mobile, 1 is wifi and 9 is ethernet. Ethernet is reported the same as wifi.
     */
    private static void parseNetWorkType(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case 0:
                    netWorkSubType = networkInfo.getSubtype();
                    type = getNetworkClass(netWorkSubType);
                    return;
                case 1:
                case 9:
                    type = 1;
                    return;
                default:
                    type = -1;
                    return;
            }
        }
        type = 0;
    }

    /**
     * Maps a TelephonyManager network subtype to a generation. Subtypes not listed give -2.
     */
    private static int getNetworkClass(int networkType) {
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return 2;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return 3;
            case 13:
            case 18:
                return 4;
            default:
                return -2;
        }
    }

    /**
     * setChanged is called before every notify, so observers hear every call even when the value
     * has not changed.
     */
    private static class NetworkObservable extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }
}
