/*
 * Opens an email composer through a chooser, using a mailto ACTION_SENDTO intent with optional
 * subject, body and file attachment. It returns 0 on success, 1 for a null activity, 2 for a null
 * address, 3 when the attachment Uri is null, or Constants.EC_ExceptionOccur when anything throws.
 */
package com.rentatro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

import java.io.File;

public class EmailSender {

	// ----------------------------------- public methods ---------------------------------------

	public static int sendEmail( Activity cActivity, String tAddress, String tSubject, String tDescription, File iFile ) {
		// The checks run in order and each later one only runs while result is still 0, so only
		// the first failure code is returned.
		int result = 0;
		try {
			if ( cActivity == null ) {
				result = 1;
				AppGlobals.log( "cActivity is null" );
			}
			if ( ( result == 0 ) && ( tAddress == null ) ) {
				result = 2;
				AppGlobals.log( "tAddress is null" );
			}
			if ( result == 0 ) {
				Intent iMail = new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + tAddress ) );
				if ( tSubject != null ) // String subject of email
					iMail.putExtra( Intent.EXTRA_SUBJECT, tSubject );
				if ( tDescription != null ) // String text of email
					iMail.putExtra( Intent.EXTRA_TEXT, tDescription );
				if ( iFile != null ) {
					// Uri.fromFile produces a file: scheme Uri for the attachment.
					Uri cUri = Uri.fromFile( iFile ); // Uri of attachment
					if ( cUri == null ) {
						result = 3;
						AppGlobals.log( "cUri is null" );
					} else
						iMail.putExtra( android.content.Intent.EXTRA_STREAM, cUri );
				}
				if ( result == 0 )
					cActivity.startActivity( Intent.createChooser( iMail, "Email:" ) );
			}
		} catch( Throwable t ) {
			AppGlobals.logError( t );
			result = Constants.EC_ExceptionOccur;
		}
		return result;
	}
}
