/*
 * Reads positions from a paired Bluetooth GNSS receiver: it opens an RFCOMM serial socket to it,
 * reads NMEA text and passes each fixed position to a listener. setup must run first to get the
 * default adapter and listener. After that, each poll call does one step: it either tries to
 * connect when no device is connected or reads and parses what has arrived. The State field
 * carries the result between polls and makes each error callback fire only on entering its state,
 * while disconnect closes the streams and clears the listener so poll does nothing until setup
 * runs again.
 */
package com.pelvevex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.teltevo.config.Constants;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.log.NmeaParser;
import com.pelvevex.globals.AppGlobals;

import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothGnssConnector {



    /**
     * Called on the thread that calls poll; onError's data is null in every call here.
     */
    public interface Listener{
        void onLocation(GeoPoint location);
        void onError(ErrorCode errorCode, String data);
    }

    public enum ErrorCode{
        NOT_AVAILABLE,
        DISABLE,
        DEVICES_NOT_FOUND
    }

    /**
     * The connected flag decides whether poll reads from the socket or tries to connect.
     */
    public enum State{
        INITIAL(false),
        DISABLE(false),
        NO_PARE_DEVICE(false),
        CONNECTED(true),
        CONNECTED_WITH_EMPTY_DATA(true),
        CONNECTED_WITH_LOCATION(true);

        private boolean connected;
        State(boolean connected){
            this.connected = connected;
        }

        public boolean isConnected(){
            return connected;
        }
    }

    /**
     * Serial Port Profile service UUID used to open the RFCOMM socket.
     */
    private static String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
    boolean isRunning;

    private BluetoothAdapter bluetoothAdapter;

    private Listener listener;

    private BluetoothSocket socket;
    private BluetoothDevice device;
    private InputStream inputStream;

    private State state = State.INITIAL;

    private NmeaParser nmeaParser;

    private void log(String message){
    }

    /**
     * Clearing device makes the next poll take the connect branch; socket and inputStream keep
     * their references.
     */
    private void closeSocket(){
        try {
            device = null;
            if(socket != null && socket.isConnected()){
                socket.close();
            }
        }catch (Throwable thr){ AppGlobals.logError(thr); }
    }

    private BluetoothDevice findGnssDevice(){
        try {
            Set<BluetoothDevice> pareDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice pDevice : pareDevices) {
                // Prefix match is case-sensitive, and the first match in bonded-set order wins. A
                // device without a name reads as "null" and is passed over.
                if (String.valueOf(pDevice.getName()).startsWith("GNSS")) {
                    return pDevice;
                }
            }
        }catch (Throwable thr){ AppGlobals.logError(thr); }

        return null;
    }

    /**
     * Reads only the bytes already available and splits them on CRLF, returning null when nothing
     * is waiting. A read failure closes the socket and resets state to INITIAL so the next poll
     * reconnects.
     */
    private String[] readNmeaLines(){
        try {
            String[] lines = null;
            int available = inputStream.available();
            if(available > 0){
                byte[] readData = new byte[available];

                int readed = inputStream.read(readData);
                if(readed > 0){
                    String strdata = new String(readData, "US-ASCII");
                    lines = strdata.split("\r\n");
                }
            }
            return lines;
        }catch (Throwable thr){
            AppGlobals.logError(thr);
            closeSocket();
            state = State.INITIAL;
        }
        return null;
    }

    /**
     * Returns 0, or EC_ExceptionOccur when a close throws, in which case the remaining steps are
     * skipped.
     */
    public int disconnect(){
        try {
            isRunning = false;
            if(inputStream != null) inputStream.close();
            if(socket != null) socket.close();

            bluetoothAdapter = null;
            socket = null;
            device = null;
            inputStream = null;
            listener = null;
        } catch (Throwable throwable){
            AppGlobals.logError(throwable);
            return Constants.EC_ExceptionOccur;
        }
        return 0;
    }

    /**
     * Returns 0 on success and 46 when the device has no Bluetooth adapter; isRunning becomes true
     * only on success.
     */
    public int setup( Listener listener ){
        try{

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            nmeaParser = new NmeaParser();
            if (bluetoothAdapter == null) {
                // Device does not support Bluetooth
                AppGlobals.log("No bluetooth adapter available");
                return 46;
            }
            else isRunning = true;

            this.listener = listener;
            return 0;
        } catch( Throwable thr ){
            AppGlobals.logError(thr);
            return Constants.EC_ExceptionOccur;
        }
    }

    public int poll(){
        try {

            // Without a successful setup, or after disconnect, poll returns 0 and does nothing.
            if (isRunning && listener != null) {
                if(device == null || !state.isConnected()) {
                    // connect to the paired device
                    if (!bluetoothAdapter.isEnabled()) {
                        AppGlobals.log("Bluetooth disable");
                        // The DISABLE error fires once on entering that state, not on every poll
                        // while Bluetooth stays off.
                        if (state != State.DISABLE) {
                            listener.onError(ErrorCode.DISABLE, null);
                            state = State.DISABLE;
                            log("Bluetooth is disabled.");
                        }
                        log( "Bluetooth is disabled. but user already know");
                    } else {

                        BluetoothDevice find = findGnssDevice();
                        if(find == null){
                            // DEVICES_NOT_FOUND fires once per entry into NO_PARE_DEVICE, but the
                            // socket is closed on every such poll.
                            if(state != State.NO_PARE_DEVICE){
                                listener.onError(ErrorCode.DEVICES_NOT_FOUND, null);
                                log("open bluetooth settings dialog");
                            }
                            state = State.NO_PARE_DEVICE;

                            closeSocket();
                            log("No pair device");
                        }else{
                            // try to connect
                            if(find.getBondState() == BluetoothDevice.BOND_BONDED){
                                UUID seerialUuid = UUID.fromString(sppUuid);

                                device = find;
                                socket = device.createRfcommSocketToServiceRecord(seerialUuid);
                                // connect blocks until it succeeds or throws; a throw reaches the
                                // catch below before state is set to CONNECTED.
                                socket.connect();

                                inputStream = socket.getInputStream();
                                if(inputStream != null){
                                    state = State.CONNECTED;
                                    log("Connect to device!");
                                }else{
                                    state = State.NO_PARE_DEVICE;
                                    closeSocket();
                                    log("Try to connect but connection failed");
                                }
                            }
                        }
                    }
                }else{
                    // try to read data from port
                    String[] data = readNmeaLines();
                    // Getting no bytes, or a failed read, leads here; the link is dropped only
                    // when no GNSS device is bonded any more, and otherwise state is left as it
                    // is.
                    if(data == null){// no data
                        BluetoothDevice find = findGnssDevice();
                        if(find == null){
                            closeSocket();
                            state = State.NO_PARE_DEVICE;
                            log("disconnect from paired device...");
                        }
                    }else{
                        // Each line with a fix gives its own onLocation call in order, and state
                        // becomes CONNECTED_WITH_LOCATION if any did; e.g. three lines with one
                        // fix give one callback, while a batch with none sets
                        // CONNECTED_WITH_EMPTY_DATA.
                        State nexstate = State.CONNECTED_WITH_EMPTY_DATA;

                        for (String line : data) {
                            NmeaParser.Fix fix = nmeaParser.parse(line);
                            if (fix.fixed){
                                // GeoPoint takes longitude first.
                                GeoPoint location = new GeoPoint(fix.lon, fix.lat);
                                listener.onLocation(location);

                                nexstate = State.CONNECTED_WITH_LOCATION;
                            }
                        }

                        state = nexstate;
                        log("connect with status"+state);
                    }

                }
            }
        } catch( Throwable thr ){
            // Any other failure closes the socket and returns EC_ExceptionOccur, leaving state as
            // it was.
            AppGlobals.logError(thr);
            try {
                if(socket != null) socket.close();
            } catch(Throwable thr1){ AppGlobals.logError(thr1);}
            return Constants.EC_ExceptionOccur;
        }
        return 0;
    }

    public State getState(){
        return state;
    }
}
