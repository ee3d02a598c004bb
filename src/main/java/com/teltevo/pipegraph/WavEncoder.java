/*
 * Packs 16-bit signed samples into in-memory WAV byte arrays and reads them back. Both writers
 * size one array as 44 header bytes plus two little-endian bytes per sample, fill the sample area
 * first, then copy in the header from createWavHeader. That header describes mono 16-bit PCM at
 * the given rate. readWavSamples skips the fixed 44-byte header without parsing it.
 */
package com.teltevo.pipegraph;

import com.teltevo.ValueHolder;

import java.util.ArrayList;

public class WavEncoder {

	/**
	 * Concatenates the chunks in list order and always returns 0. With chunks of 3 and 2 samples,
	 * totLen is 5, the array is 54 bytes, and the second chunk starts at byte 50.
	 */
	public static int writeWavChunks( final ValueHolder<byte[]> res, ArrayList<short[]> audios, int sampleRate )
	{
		int retval = 0;

		int totLen = 0;
		for ( short[] a: audios )
			totLen += a.length;

		int wavFile_length_in_bytes = totLen * 2/*2 bytes per 16-bit sample*/ + 44;

		final byte[] data = new byte[wavFile_length_in_bytes];
		res.value = data;
		
		int i = 0;//byte offset of the current chunk
		
		for ( short[] a: audios )
		{
			for( int j = 0; j < a.length; ++j )
			{
				final short dVal = a[j];

				data[44/*header length*/+ i + j*2] = (byte)( dVal & 0xff );
				data[44/*header length*/+ i + j*2 + 1] = (byte)(( dVal >> 8 ) & 0xff );
			}
			
			i += a.length * 2;
		}		

		byte[] headerBuffer = createWavHeader( totLen*2, sampleRate );
		System.arraycopy(headerBuffer, 0, data, 0, 44);

		return retval;
	}
	
	public static int writeWavSamples( final ValueHolder<byte[]> res, short[] audioData, int numDataSamples, int sampleRate)
	{
			
		
		// A nonpositive count returns early and leaves res.value unchanged; otherwise only the
		// first numDataSamples entries of audioData are read.
		if(numDataSamples <= 0)
			return 0;
		
		final byte[] data = new byte[numDataSamples*2 + 44];
		res.value = data;
		
		for( int i = 0; i < numDataSamples; ++i )
		{
			final short dVal = audioData[i];
			
			data[44/*header length*/+ i*2] = (byte)( dVal & 0xff );
			data[44/*header length*/+ i*2 + 1] = (byte)(( dVal >> 8 ) & 0xff );
		}

		byte[] headerBuffer = createWavHeader( numDataSamples*2, sampleRate );
		System.arraycopy(headerBuffer, 0, data, 0, 44);
		
		return 0;
	}

	private static short bytesToShort( byte b0, byte b1 ) 
	{
		// Masking with 0xff stops sign extension; bytes 0x34 then 0x12 give 0x1234.
		short a = (short) (0x00 | (b0 & 0xff));
		short b = (short) ((b1 & 0xff) << 8);

		return (short) (a | b);
	}

	private static void writeLittleEndianInt( byte[] buffer, int value )
	{
		// Writes as many low-order bytes as the buffer holds, least significant first; 16000 in
		// four bytes becomes 0x80, 0x3E, 0, 0.
		for( int i = 0; i < buffer.length; i++ )
		{
			buffer[i] = (byte) ( value >> ( 8 * i ));
		}
	}	

	public static byte[] createWavHeader( int dataLength, int sampleRate )
	{
		// The RIFF size counts everything after its own first 8 bytes: the 36 remaining header
		// bytes plus the data.
		int size = dataLength + 36;

		final byte[] buffer = new byte[ 44 ];
    
    byte intBuffer[] = "RIFF".getBytes();
    System.arraycopy( intBuffer, 0, buffer, 0, intBuffer.length );
    writeLittleEndianInt( intBuffer, size );
    System.arraycopy( intBuffer, 0, buffer, 4, intBuffer.length );
    
    System.arraycopy( "WAVE".getBytes(), 0, buffer, 8, 4 );
    System.arraycopy( "fmt ".getBytes(), 0, buffer, 12, 4 );
    
    intBuffer[0] = 16;//subchunk1size
    intBuffer[1]= intBuffer[2] = intBuffer[3] = 0;
    System.arraycopy( intBuffer, 0, buffer, 16, intBuffer.length ); 
    
    // PCM = 1
    intBuffer[0] = 1;    
    intBuffer[1] = 0;    
    // These 1, 0 bytes serve as the PCM tag here and are copied again just below as a channel
    // count of 1.
    System.arraycopy( intBuffer, 0, buffer, 20, 2 );
    
    // Number of channels
    System.arraycopy( intBuffer, 0, buffer, 22, 2 );

    // Sample Rate
    writeLittleEndianInt( intBuffer, sampleRate );
    System.arraycopy( intBuffer, 0, buffer, 24, intBuffer.length );
    
    // Byte Rate
    writeLittleEndianInt( intBuffer, sampleRate * 16 /*bits per sample*/ / 8 );
    // The byte rate is two bytes per mono sample, so 8000 Hz gives 16000.
    System.arraycopy( intBuffer, 0, buffer, 28, intBuffer.length );
    
    // Block Align
    intBuffer[0] = 2;
    intBuffer[1] = 0;
    System.arraycopy( intBuffer, 0, buffer, 32, 2 );

    // Bits Per Sample
    intBuffer[0] = 16;//16 bits
    intBuffer[1] = 0;
    System.arraycopy( intBuffer, 0, buffer, 34, 2 );
    
    // Data Chunk Size
    intBuffer = "data".getBytes();
    System.arraycopy( intBuffer, 0, buffer, 36, intBuffer.length );
    writeLittleEndianInt( intBuffer, dataLength );
    System.arraycopy( intBuffer, 0, buffer, 40, intBuffer.length );
    
    return buffer;
	} 
		
	public static short[] readWavSamples( byte[] recordBuffer )
	{
		short []outputShortArray = null;
		// Buffers of 50 bytes or fewer print a message and return null. An odd trailing byte is
		// dropped, so 55 bytes give 5 samples.
		if(recordBuffer.length <= 44+6)
		{
			System.out.println( "@@@ Wav2Short len err = " + recordBuffer.length );
		}
		else
		{		
			outputShortArray = new short[(recordBuffer.length - 44)/2];
			
			for ( int i = 0; i < outputShortArray.length; ++i ) 
			{
				outputShortArray[i] = bytesToShort( recordBuffer[ i*2 + 44], recordBuffer[ i*2 + 1 + 44] );
			}
		}
		return outputShortArray;
	}
	
}
