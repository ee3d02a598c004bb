/*
 * A dialog with a switch that sets Bluetooth operation on or off in the shared AppState, and a
 * button that calls pairBluetooth on it. onViewCreated finds the two views. On each onStart the
 * dialog reads the current Bluetooth state, sets the switch from it and only then attaches the
 * listeners. Exceptions in every handler are caught and logged.
 */
package com.pelvevex.settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.rentatro.BluetoothHeadsetController.BluetoothState;

public class BluetoothControlDialog extends DialogFragment implements 
		OnClickListener, OnCheckedChangeListener {
	
	private Switch bluetoothSwitch;
	
	private Button pairButton;
	
	
	/**
	 * This is called from onStart only after updateState, so the setChecked calls made while
	 * syncing do not reach onCheckedChanged.
	 */
	private void bindListeners(){
		bluetoothSwitch.setOnCheckedChangeListener(this);
		pairButton.setOnClickListener(this);
	}
	
	private void findViews(View v){
		try {
			bluetoothSwitch = (Switch)v.findViewById(
					R.id.switchBluetoothOperation);
			pairButton = (Button)v.findViewById(R.id.buttonBluetoothPair);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	/**
	 * The switch is checked for INITIALIZE and ON and disabled for UNAVAILABLE and INITIALIZE. Any
	 * other state leaves it unchanged, and a null state throws inside the try and is logged.
	 */
	private void updateState(BluetoothState state){
		try {
			switch (state) {
			case UNAVAILABLE:
				bluetoothSwitch.setChecked(false);
				bluetoothSwitch.setEnabled(false);
				break;
			case OFF:
				bluetoothSwitch.setChecked(false);
				bluetoothSwitch.setEnabled(true);
				break;	
			case INITIALIZE:
				bluetoothSwitch.setChecked(true);
				bluetoothSwitch.setEnabled(false);
				break;	
			case ON:
				bluetoothSwitch.setChecked(true);
				bluetoothSwitch.setEnabled(true);
				break;	
	
			default:
				break;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			switch (btn.getId()) {
			case R.id.switchBluetoothOperation:
				// The new checked value goes straight to the app state, and once the listener is
				// bound, programmatic setChecked calls also arrive here.
				state.setBluetoothEnabled(checked);
				break;

			default:
				break;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			switch (view.getId()) {
			case R.id.buttonBluetoothPair:
				state.pairBluetooth();
				break;
				
			default:
				break;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_bluetooth_control, container, 
				false);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Order matters: sync the switch from the state first, then bind. On a later onStart the
		// listener is detached first, so a changed state here is not passed to
		// setBluetoothEnabled.
		try {
			bluetoothSwitch.setOnCheckedChangeListener(null);
			updateState(AppGlobals.getInstance().getState().getBluetoothState());
			bindListeners();
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The views are looked up here, before onStart uses them. If the lookup fails, the fields
		// stay null, and onStart's calls throw and are logged.
		findViews(view);
	}
	
}
