/*
 * Works out a NetworkState from the active network of the current activity's ConnectivityManager
 * and offers each change to the registered listeners. A change is only stored once a listener
 * accepts it by returning 13. Each state carries an icon resource and a color resource for
 * display. release clears and nulls the listener set; after that getNetworkState returns false and
 * checkNetwork notifies no one.
 */
package com.rentatro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

import java.util.HashSet;

public class NetworkMonitor{
    /**
     * Changes only inside checkNetwork, and only when a listener accepts the new value.
     */
    private NetworkState networkState = NetworkState.NO_INTERNET;
    /**
     * Being a set, a listener added twice is kept once, and the order in which listeners are
     * called is not defined.
     */
    private HashSet<NetworkStateListener> listeners = new HashSet<>();

    public enum NetworkState {
        /**
         * Connecting states share the gray circle, connected states the green one, and NO_INTERNET
         * the red one; the three non-Wi-Fi transports all use the SIM icon.
         */
        NO_INTERNET(R.mipmap.ic_no_network, R.drawable.circle_red_dark),
        CONNECTING_WIFI(R.mipmap.ic_network_wifi, R.drawable.circle_gray_lite),
        CONNECTING_MOBILE(R.mipmap.ic_network_sim, R.drawable.circle_gray_lite),
        CONNECTING_OTHER(R.mipmap.ic_network_sim, R.drawable.circle_gray_lite),
        WIFI(R.mipmap.ic_network_wifi, R.drawable.circle_green_dark),
        MOBILE(R.mipmap.ic_network_sim, R.drawable.circle_green_dark),
        OTHER(R.mipmap.ic_network_sim, R.drawable.circle_green_dark);

        public final int iconRes;
        public final int colorRes;

        NetworkState(int iconRes, int colorRes) {
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }
    }

    public interface NetworkStateListener {
        int onActionRequired(NetworkState state);
    }

    public NetworkMonitor() {
    }
    
    // ----------------------------------- private methods ---------------------------------------
    
    private static int fetchActiveNetwork( ValueHolder<NetworkInfo> iValue ) {
    	// When no activity is available the holder stays null, which checkNetwork treats as
    	// NO_INTERNET; getActiveNetworkInfo also returns null when there is no active network.
    	int result = 0;
    	try {
    		Context context = AppGlobals.getInstance().getActivity();
    		if ( context != null ){
    			ConnectivityManager iCon = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
    			iValue.value = iCon.getActiveNetworkInfo();
    		}
    	} catch ( Throwable t ) {
    		result = Constants.EC_ExceptionOccur;
	        AppGlobals.logError( t );
    	}
        return result;
    }
    
    // ----------------------------------- public methods ---------------------------------------
    
    public int start() {
    	// Does nothing; checkNetwork must be called by the owner to detect changes.
    	return 0;
    }

    public int addListener(NetworkStateListener listener) {
        listeners.add(listener);
        return 0;
    }

    public boolean getNetworkState(ValueHolder<NetworkState> iState) {
    	boolean result = false;
    	// Returns false with no listeners, even though networkState always holds a value.
    	if ( ( listeners != null ) && !listeners.isEmpty() ) {
    		iState.value = networkState;
    		result = true;
    	}
    	return result;
    }

    public int release() {
    	int result = 0;
        try {
            // After this the field is null, so getNetworkState returns false and checkNetwork
            // skips notification.
            listeners.clear();
            listeners = null;
        } catch ( Throwable t ) {
        	result = Constants.EC_ExceptionOccur;
            AppGlobals.logError( t );
        }
        return result;
    }

    /**
     * Detects the current network state and offers a changed state to the listeners;
     * the new state is kept once a listener answers with 13.
     */
    public int checkNetwork() {
    	// result carries the code from fetchActiveNetwork; an exception thrown later in this
    	// method is only logged and does not change it.
    	int result = 0;
        try {
        	NetworkState newState = NetworkState.NO_INTERNET;
        	ValueHolder<NetworkInfo> iActiveNetwork = new ValueHolder<>();
        	result = fetchActiveNetwork( iActiveNetwork );
            // Decision tree: no info or idle gives NO_INTERNET; connecting gives a CONNECTING_
            // state by type; connected gives WIFI, MOBILE or OTHER. For example, a connected
            // mobile network gives MOBILE, and a Wi-Fi network still connecting gives
            // CONNECTING_WIFI.
            if ((iActiveNetwork.value != null) && iActiveNetwork.value.isConnectedOrConnecting())
            	if ( !iActiveNetwork.value.isConnected() )
            		if ( iActiveNetwork.value.getType() == ConnectivityManager.TYPE_WIFI )
            			newState = NetworkState.CONNECTING_WIFI;
            		else if ( iActiveNetwork.value.getType() == ConnectivityManager.TYPE_MOBILE )
            			newState = NetworkState.CONNECTING_MOBILE;
            		else
            			newState = NetworkState.CONNECTING_OTHER;
            	else if ( iActiveNetwork.value.getType() == ConnectivityManager.TYPE_WIFI )
        			newState = NetworkState.WIFI;
        		else if ( iActiveNetwork.value.getType() == ConnectivityManager.TYPE_MOBILE )
        			newState = NetworkState.MOBILE;
        		else
        			newState = NetworkState.OTHER;
            // Every listener is offered the change, even after one has accepted it; if none
            // returns 13, networkState keeps its old value and the same change is offered again on
            // the next call. No listener is called when the fetch failed.
            if ( ( result == 0 ) && ( newState != networkState  ) && ( listeners != null ) )
            	for ( NetworkStateListener iListener : listeners )
            		if ( iListener.onActionRequired( newState ) == 13 )
            			networkState = newState;
        } catch ( Throwable t ) {
        	AppGlobals.logError( t );
        }
        return result;
    }
    
}
