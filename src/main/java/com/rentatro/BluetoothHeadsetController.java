/*
 * Tracks the Bluetooth adapter state and drives A2DP headset connect and disconnect requests, but
 * only on devices that init qualifies by model-name prefix and API level (JELLY_BEAN_MR2 or
 * later). init registers this receiver for adapter and A2DP broadcasts and seeds state. onReceive
 * turns those broadcasts into state, connection and playing callbacks on the single
 * BluetoothListener. connectHeadset and disconnectHeadset ask for an A2DP profile proxy
 * asynchronously. The chosen ServiceListener then picks the first classic connected device, calls
 * hidden connect or disconnect methods through reflection, closes the proxy and clears
 * profileRequested. init must run first, because adapter is only assigned there; release
 * unregisters the receiver and clears adapter.
 */
package com.rentatro;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

import java.lang.reflect.Method;
import java.util.List;

public class BluetoothHeadsetController extends BroadcastReceiver {
    // ----------------- members -------------------
    private boolean lgDevice = false;
    /**
     * Set true right after a connect request is sent, then overwritten by each A2DP playing-state
     * broadcast.
     */
    private boolean playing = false;
    /**
     * True from the moment a profile proxy is requested until a ServiceListener has finished with
     * it; connectHeadset checks it so a second connect is not requested while one is pending, but
     * disconnectHeadset does not check it.
     */
    private boolean profileRequested = false;
    /**
     * While true, onReceive drops every broadcast without touching state or calling the listener.
     */
    private boolean ignoring = false;
    /**
     * Last proxy handed to either ServiceListener; it is only read for logging in
     * onServiceDisconnected.
     */
    private BluetoothProfile profile = null;
    /**
     * Assigned only in init on a qualifying device and set to null in release, so the enable and
     * proxy calls need init to have run.
     */
    private BluetoothAdapter adapter = null;
    private BluetoothDevice connectedDevice = null;
    private BluetoothListener listener = null;
    /**
     * Stays UNAVAILABLE on a device init does not qualify, unless enableBluetooth changes it.
     */
    private BluetoothState state = BluetoothState.UNAVAILABLE;

    // ----------------- constants -------------------
    public enum BluetoothState {UNAVAILABLE, OFF, INITIALIZE, ON}

    // ----------------- listeners -------------------
    private BluetoothProfile.ServiceListener connectListener = new BluetoothProfile.ServiceListener() {
        // Runs asynchronously after getProfileProxy succeeds; it sends a disconnect and then a
        // connect for the same device, so a headset that is already linked also gets a fresh
        // connect request.
        public void onServiceConnected(int iProfile, BluetoothProfile proxy) {
            try {
                profile = proxy;
                BluetoothDevice btDevice = findConnectedDevice(iProfile, proxy);
                // No connected classic A2DP device was found, so the listener is told the headset
                // is unavailable; the proxy is still closed below.
                if (btDevice == null) {
                    if (listener != null)
                        listener.onHeadsetUnavailable();
                } else {
                    disconnectDevice(btDevice, proxy);
                    connectDevice(btDevice, proxy);
                    playing = true;
                    AppGlobals.log("Bluetooth send connect request to headset");
                }
                // Closing the proxy and clearing profileRequested happen in both branches; an
                // exception thrown earlier in this method skips both, which leaves
                // profileRequested true and makes later connectHeadset calls do nothing.
                adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                profileRequested = false;
            } catch (Throwable e) {
                AppGlobals.logError(e);
            }
        }

        // Only logs; the profile field is not cleared here.
        public void onServiceDisconnected(int profile) {
            Log.d("ELAN", "m_iConnectCallback DISCONNECTED profile = " + profile);
            if (BluetoothHeadsetController.this.profile != null)
                Log.d("ELAN", "proxy " + BluetoothHeadsetController.this.profile.toString());
        }
    };

    private BluetoothProfile.ServiceListener disconnectListener = new BluetoothProfile.ServiceListener() {
        // Disconnects the classic device if one is connected and then turns the whole adapter off,
        // so disconnectHeadset ends with Bluetooth disabled.
        public void onServiceConnected(int iProfile, BluetoothProfile proxy) {
            try {
                profile = proxy;
                BluetoothDevice btDevice = findConnectedDevice(iProfile, proxy);
                if (btDevice != null)
                    disconnectDevice(btDevice, proxy);
                // Runs even when no device was found; the resulting adapter broadcast reaches
                // onReceive and moves state to OFF through updateState.
                adapter.disable();
                adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                profileRequested = false;
            } catch (Throwable e) {
                AppGlobals.logError(e);
            }
        }

        public void onServiceDisconnected(int profile) {
            Log.d("ELAN", "m_iDisconnectCallback DISCONNECTED profile = " + profile);
            if (BluetoothHeadsetController.this.profile != null)
                Log.d("ELAN", "proxy " + BluetoothHeadsetController.this.profile.toString());
        }
    };

    // ----------------- private methods -------------------
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothDevice findConnectedDevice(int iProfile, BluetoothProfile proxy) {
        // Only the A2DP profile is searched, and the result is the first connected device whose
        // type is classic; BLE and dual-mode devices are skipped, and null is returned when none
        // matches or anything throws.
        BluetoothDevice result = null;

        try {
            if (iProfile == BluetoothProfile.A2DP) {
                BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> lDevices = a2dp.getConnectedDevices();
                if (lDevices.size() != 0)
                    for (BluetoothDevice device : lDevices) {
                        // For example, connected devices [dual-mode, classic] return the second
                        // one; getType needs JELLY_BEAN_MR2, which is why the method carries that
                        // TargetApi.
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            result = device;
                            break;
                        }
                    }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Every value other than the three listed, including STATE_TURNING_OFF and the
     * Integer.MIN_VALUE used when the extra is missing, maps to OFF; the listener is notified on
     * every call, even if state did not change.
     */
    private void updateState(int intentState) {
        switch (intentState) {
            case BluetoothAdapter.STATE_OFF:
                state = BluetoothState.OFF;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                state = BluetoothState.INITIALIZE;
                break;
            case BluetoothAdapter.STATE_ON:
                state = BluetoothState.ON;
                break;
            default:
                state = BluetoothState.OFF;
                break;
        }
        notifyListener();
    }

    /**
     * The connect method of the A2DP proxy is not part of the public API, so it is looked up by
     * name on the proxy's runtime class; a missing method or a refused call is only printed, not
     * reported.
     */
    private void connectDevice(BluetoothDevice btDevice, BluetoothProfile proxy) {
        BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
        if (btDevice != null)
            try {
                Class<? extends BluetoothA2dp> proxyClass = a2dp.getClass();
                Method connectMethod = proxyClass.getMethod("connect", BluetoothDevice.class);
                connectMethod.invoke(a2dp, btDevice);
            } catch (Throwable t) {
                t.printStackTrace();
            }
    }

    /**
     * Does nothing unless the device qualified in init; the ServiceListener chosen here decides
     * whether the proxy is used to connect or to disconnect.
     */
    private void requestProfile(Context context, boolean connect) {
        try {
            if (lgDevice && (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                BluetoothProfile.ServiceListener listener = connect ? connectListener : disconnectListener;
                // Set before the request because the callback may arrive and clear it; reset when
                // getProfileProxy returns false, because no callback will follow to clear it.
                profileRequested = true;
                if (!adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP))
                    profileRequested = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective lookup as connectDevice, but for the disconnect method; failures are only
     * printed.
     */
    private void disconnectDevice(BluetoothDevice btDevice, BluetoothProfile proxy) {
        BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
        if (btDevice != null)
            try {
                Class<? extends BluetoothA2dp> proxyClass = a2dp.getClass();
                Method disconnect = proxyClass.getMethod("disconnect", BluetoothDevice.class);
                disconnect.invoke(a2dp, btDevice);
            } catch (Throwable t) {
                t.printStackTrace();
            }
    }

    private void notifyListener() {
        if (listener != null)
            listener.onStateChanged(state);
    }

    // ----------------- public methods -------------------
    public int enableBluetooth() {
        // adapter.enable() only starts switching on, so state becomes INITIALIZE at once and the
        // listener hears it only if state was not already INITIALIZE; the later STATE_ON broadcast
        // moves it to ON. The method always returns 0.
        try {
            adapter.enable();
            if (state != BluetoothState.INITIALIZE) {
                state = BluetoothState.INITIALIZE;
                notifyListener();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0, or Constants.EC_ExceptionOccur if anything throws; on a device that does not
     * qualify, no receiver is registered and state stays as it was.
     */
    public int init(Context context) {
        int result = 0;

        try {
            String model = Build.MODEL;
            connectedDevice = null;
            // Below JELLY_BEAN_MR2 the device never qualifies, which keeps the getType call in
            // findConnectedDevice within the API level it needs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                lgDevice = false;
            } else {
                lgDevice = model.startsWith("LG");
            }
            if (lgDevice) {
                adapter = BluetoothAdapter.getDefaultAdapter();
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                iFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
                iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                // This object is the receiver, so release must be called with a context that can
                // unregister it.
                context.registerReceiver(this, iFilter);
                if (adapter.isEnabled())
                    state = BluetoothState.ON;
                else
                    state = BluetoothState.OFF;
                // listener may still be null here; setListener replays the current state when it
                // is attached later.
                notifyListener();
            }
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * The new listener is called at once with the current state, so passing null throws a
     * NullPointerException to the caller.
     */
    public void setListener(BluetoothListener listener) {
        this.listener = listener;
        this.listener.onStateChanged(state);
    }

    /**
     * On a device where init registered nothing, unregisterReceiver throws; the exception is
     * caught and printed, the two fields below are left as they were, and 0 is still returned.
     */
    public int release(Context context) {
        int result = 0;

        try {
            context.unregisterReceiver(this);
            connectedDevice = null;
            adapter = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public boolean isLgDevice() {
        return lgDevice;
    }

    /**
     * Does nothing while an earlier proxy request is still pending, and always returns 0.
     */
    public int connectHeadset(Context context) {
        int result = 0;

        try {
            if (!profileRequested)
                requestProfile(context, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public BluetoothState getState() {
        return state;
    }

    /**
     * Sends the request even while another one is pending; the disconnect flow also turns the
     * adapter off.
     */
    public int disconnectHeadset(Context context) {
        int result = 0;

        try {
            requestProfile(context, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the system Bluetooth settings screen; any failure to start the activity is only
     * printed, and 0 is returned either way.
     */
    public int openBluetoothSettings(Context context) {
        int result = 0;

        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onReceive(Context context, Intent intent) {
        // Adapter state broadcasts update state, an A2DP connection broadcast is only reported
        // when it says disconnected, and playing broadcasts refresh playing; any other action is
        // ignored.
        try {
            String action = intent.getAction();
            if (!ignoring) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int intentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    updateState(intentState);
                } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    // This local state is the A2DP connection state and shadows the BluetoothState
                    // field; a missing extra defaults to disconnected and so still triggers
                    // onConnectionChanged.
                    int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                    if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                        if (listener != null)
                            listener.onConnectionChanged();
                    }
                } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
                    // A missing extra counts as not playing, so playing becomes false.
                    int extraState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                    playing = extraState == BluetoothA2dp.STATE_PLAYING;
                    if (listener != null)
                        listener.onPlayingChanged(playing);
                }
                if (ignoring)
                    ignoring = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * onConnectionChanged fires only on A2DP disconnects, and onHeadsetUnavailable fires only when
     * a connect request finds no classic device.
     */
    public interface BluetoothListener {
        void onConnectionChanged();

        void onPlayingChanged(boolean playing);

        void onStateChanged(BluetoothState newState);

        void onHeadsetUnavailable();
    }

}
