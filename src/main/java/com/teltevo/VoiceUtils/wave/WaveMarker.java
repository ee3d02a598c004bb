/*
 * Empty marker interface implemented by WaveBuffer and DoublePair; it declares no methods.
 */
package com.teltevo.VoiceUtils.wave;

public interface WaveMarker {
}
