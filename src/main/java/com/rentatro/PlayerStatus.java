/*
 * Holds only the nested State enum: Idle, Starting, Running, Stopping.
 */
package com.rentatro;

public abstract class PlayerStatus {

    // ----------------- constants -------------------
    public enum State { Idle, Starting, Running, Stopping }
    
}
