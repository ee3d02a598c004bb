/*
 * Takes a photo through the device camera app and hands the image bytes to a PhotoListener.
 * takePhoto checks for an activity and the camera permission, creates a temporary JPEG in the
 * app's external files directory, exposes it as a FileProvider URI and starts the capture intent
 * with request code 100. deliverPicture then reads that URI and passes the bytes to the listener.
 * When the permission is missing, a request with code 85 is made, and onRequestPermissionsResult
 * either retries takePhoto or tells the listener. The listener and imageUri fields carry state
 * across these calls and are cleared once a picture is delivered or reading fails. Methods return
 * 0 on success and a non-zero code otherwise.
 */
package com.rentatro;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.CWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * {@code ASPhotoManager} implements photographing action and 
 * provides interface for the caller to get the image (bytes array).
 *
 */
public class ASPhotoManager {

    public enum  MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * onPictureTaken returns a code, and deliverPicture logs any non-zero value.
     * onPermissionResult is called when the permission is denied or a rationale should be shown.
     */
    public interface PhotoListener {
        /**
         * Will be called when the image got back
         */
        int onPictureTaken(byte[] imageBytes);
        void onPermissionResult();
    }

	public Intent captureIntent;
	/**
	 * Set by takePhoto, and reset to null after delivery or a read failure; deliverPicture does
	 * nothing while it is null.
	 */
	public Uri imageUri = null;
	public String imagePath = null;
	/**
	 * Kept so that the permission callback and deliverPicture can reach the caller's listener
	 * after takePhoto has returned.
	 */
	public PhotoListener listener;

	/**
	 * Create the File where the photo should go.
	 * @return 0 on success, 39 when the file could not be created
	 */
	private int createImageFile(ValueHolder<File> oImageFileHolder) {
		// The app state must be a CWorker, since it supplies the storage directory.
		CWorker oWorker = (CWorker)AppGlobals.getInstance().getState();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String sImageFileName = "PNG_" + timeStamp + "_";
		File oStorageDir = oWorker.getExternalFilesDir(null);
		int nRc = 0;

		try {
			// createTempFile puts a generated number between the prefix and the .jpeg suffix, so
			// two calls within the same second still get distinct files.
			File oImageFile = File.createTempFile(sImageFileName, ".jpeg", oStorageDir);
			this.imagePath = oImageFile.getAbsolutePath();
            oImageFileHolder.value = oImageFile;
            AppGlobals.log("create temp image file: '" + this.imagePath +"'.");
		} catch (IOException e) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(e);
		}
		return nRc;
	}

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the caller owns and closes the
     * stream.
     */
    private byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        len = input.read(buffer);
        while (len != -1) {
            output.write(buffer, 0, len);
            len = input.read(buffer);
        }
        return output.toByteArray();
    }

	public int init() {
		AppGlobals.getInstance().getState();
		int nRc = 0;

		return nRc;
	}

	/**
	 * When a rationale should be shown, no request is made and the listener is told instead.
	 * Otherwise the system dialog's answer comes back through onRequestPermissionsResult with code
	 * 85.
	 */
	private void requestCameraPermission(Activity oActivity, PhotoListener listener) {
		try {
			if (ActivityCompat.shouldShowRequestPermissionRationale(oActivity, Manifest.permission.CAMERA)) {
				if (listener != null) {
				    listener.onPermissionResult();
				}
				return;
			} else {
				ActivityCompat.requestPermissions(oActivity, new String[]{Manifest.permission.CAMERA}, 85);
				return;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * Starts the camera to take a photo into a temporary file.
	 * The picture is handed to the listener by {@link #deliverPicture()}.
	 * @param aMediaType 
	 * @param listener - receives the picture or the permission result
	 */
	public int takePhoto(MediaType aMediaType, PhotoListener listener)
	{
		AppGlobals.getInstance().getState();
		Activity oActivity = AppGlobals.getInstance().getActivity();
		int nRc = 0;

		try {
			if (oActivity == null) {
				// Code 13 means there is no current activity.
				nRc = 13;
			}
            if (nRc == 0) {
                this.listener = listener;
                if (ContextCompat.checkSelfPermission(oActivity, Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED ) {
                    // Code 46 is returned while the permission request is outstanding; the
                    // listener is already stored, so a grant can retry the capture.
                    nRc = 46;
                    requestCameraPermission(oActivity, listener);
                }
            }
            if (nRc == 0) {
                captureIntent = new Intent();
				captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

	    		ValueHolder<File> oImageFileHolder = new ValueHolder<File>();
        		nRc = createImageFile(oImageFileHolder);
				if (nRc == 0) {
                    File oImageFile = oImageFileHolder.value;
                    if (oImageFile == null) {
                        // Code 3 covers a success code with no file in the holder.
                        nRc = 3;
                    } else {
                        // The authority must match that of a FileProvider registered for this
                        // package, or getUriForFile throws.
                        String sCameraAppName = oActivity.getApplicationContext().getPackageName() + ".provider";
                        imageUri = FileProvider.getUriForFile(oActivity, sCameraAppName, oImageFile);
                        // EXTRA_OUTPUT makes the camera app write the full image to this URI
                        // instead of returning only a thumbnail.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }
                }

                if (nRc == 0) {
                    oActivity.startActivityForResult(captureIntent, 100);
                    AppGlobals.log("camera Intent was sent.");
                }
			}
		} catch(Throwable e) {
			AppGlobals.logError(e);
			nRc = Constants.EC_ExceptionOccur;
		}

		return nRc;
	}

	/**
	 * Only code 85 is handled. A cancelled request gives an empty result array and counts as a
	 * denial.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 85: {
                // If request is cancelled, the result array is empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries with the stored listener, which checks the permission again before
                    // starting the camera.
                    this.takePhoto(MediaType.IMAGE, listener);
                }
                else {
                    if (listener != null) {
                        listener.onPermissionResult();
                        // Cleared so that a later permission result does not notify the same
                        // caller twice.
                        listener = null;
                    }
                    return;
                }
                return;
            }
        }
    }

    public int release() {
		AppGlobals.getInstance().getState();
		int nRc = 0;

		return nRc;
    }

	/**
	 * Needs a listener, a URI and a worker. If the stream reports 0 available bytes, nothing is
	 * read, both fields stay set and 0 is returned.
	 */
	public int deliverPicture()
	{
        CWorker oWorker = (CWorker)AppGlobals.getInstance().getState();
        int nRc = 0;

        try {
            if(listener != null && imageUri != null && oWorker != null) {
                ContentResolver cR = oWorker.getContentResolver();
                InputStream fInputStream = cR.openInputStream(imageUri);
                try {
                    if(fInputStream.available() > 0) {
                        byte[] oFileBuffer = this.readAllBytes(fInputStream);
                        AppGlobals.log("Got picture. size: "+String.valueOf(oFileBuffer.length));
                        nRc = listener.onPictureTaken(oFileBuffer);
                        if(nRc != 0) {
                            AppGlobals.log("IASPhotoManagerClintListener not use the picture well. nRc: "+String.valueOf(nRc));
                        }
                        // Cleared so that each picture is handed over only once.
                        imageUri = null;
                        listener = null;
                        return nRc;
                    }
                } finally {
                    fInputStream.close();
                }
            }
        } catch(Throwable e) {
            AppGlobals.logError(e);
            // Clearing here means a later call will not try to read the same URI again.
            imageUri = null;
            listener = null;
        }

        return nRc;
	}

    public static class AqsFileProvider extends FileProvider {}
}
