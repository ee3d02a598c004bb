package com.teltevo.map;

import android.os.RemoteException;

/**
 * Wraps a {@link RemoteException} thrown by a service call.
 */
public final class RemoteCallException extends RuntimeException{

    /**
     * Unchecked, so callers need not declare RemoteException. The original is kept as the cause.
     */
    public RemoteCallException(RemoteException e){
        super(e);
    }

}
