/*
 * Keeps the device's current connection class in static state and notifies observers when
 * connectivity changes. init reads the active network once, registers a connectivity broadcast
 * receiver and creates the observable. Each later broadcast re-parses the active network into type
 * and netWorkSubType, then notifies observers with the new type. Observers can only be added after
 * init, because add and delete do nothing while the observable is null. The getters return the
 * last parsed values and need no context.
 */
package com.calterio.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Observable;
import java.util.Observer;

public class NetWorkUtil {
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_OTHER = -1;
    public static final int NETWORK_CLASS_UNKNOWN = -2;
    public static final int NETWORK_CLASS_WIFI = 1;
    /**
     * Both register and unregister use this single static instance, so the receiver that gets
     * removed is the same one that was added. It reacts only to the connectivity action.
     */
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetWorkUtil.parseNetWorkType(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
                NetWorkUtil.notifyNetworkObservers();
            }
        }
    };
    private static NetworkObservable observable;
    /**
     * Holds one of the NETWORK_CLASS_* values. It stays 0 (NETWORK_CLASS_NONE) until init runs, so
     * netWorkIsAvaliable reports false before then.
     */
    private static int type;
    /**
     * Set only when a mobile network is parsed, so after a switch to Wi-Fi it keeps the last
     * mobile subtype instead of resetting.
     */
    private static int netWorkSubType = -1;

    public static int getNetWorkSubType() {
        return netWorkSubType;
    }

    public static int getNetWorkType() {
        return type;
    }

    public static boolean isWifiState() {
        return type == NETWORK_CLASS_WIFI;
    }

    public static boolean netWorkIsAvaliable() {
        return type != NETWORK_CLASS_NONE;
    }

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
            observable.notifyObservers(type);
        }
    }

    public static void init(Context context) {
        parseNetWorkType(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        registerNetWorkChangeListener(context);
        // Calling init again registers the receiver again and replaces the observable, which drops
        // the observers added to the old one.
        observable = new NetworkObservable();
    }

    private static void registerNetWorkChangeListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public static void unregisterReceiver(Context context) {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * A null or unavailable network counts as NETWORK_CLASS_NONE. Mobile networks are classed by
     * subtype; for example, an LTE subtype gives NETWORK_CLASS_4_G. Wi-Fi and Ethernet both count
     * as NETWORK_CLASS_WIFI, and any other available type is NETWORK_CLASS_OTHER.
     */
    private static void parseNetWorkType(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netWorkSubType = networkInfo.getSubtype();
                    type = getNetworkClass(netWorkSubType);
                    return;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    type = NETWORK_CLASS_WIFI;
                    return;
                default:
                    type = NETWORK_CLASS_OTHER;
                    return;
            }
        }
        type = NETWORK_CLASS_NONE;
    }

    /**
     * Subtypes not listed here fall to NETWORK_CLASS_UNKNOWN, so a mobile connection can be
     * reported as available (non-zero) while its class is unknown.
     */
    private static int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * java.util.Observable delivers only when its changed flag is set. Setting the flag on each
     * call means every notifyObservers reaches all observers, even when the type has not changed.
     */
    private static class NetworkObservable extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }
}
