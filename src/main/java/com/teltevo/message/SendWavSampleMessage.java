/*
 * Sends a sample ID with an array of SampleBlob objects under the send-wav-sample opcode, and
 * relies on the base checks for validity.
 */
package com.teltevo.message;

import com.teltevo.f.session.SampleBlob;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SendWavSampleMessage extends FromServerMessage
{
	public int m_nSampleId;
	public SampleBlob[] m_caWavsSample;

	public SendWavSampleMessage()
	{
		super(OpCode.OCS2C_ACTION_SEND_WAV_SAMPLE);
		// The sample ID keeps its default of 0 and the array starts null.
		m_caWavsSample = null;
	}

	@JsonIgnore
	public SendWavSampleMessage(int teSampleId, SampleBlob[] sampleBlobs)
	{
		super(OpCode.OCS2C_ACTION_SEND_WAV_SAMPLE);
		// The constructor parameter teSampleId becomes m_nSampleId, and the array is stored
		// without copying.
		m_caWavsSample = sampleBlobs;
		m_nSampleId = teSampleId;
	}

	@JsonIgnore
	@Override
	public int checkValidity()
	{
		// Neither the array nor the ID is checked, so an empty message passes if the base checks
		// do.
		return super.checkValidity();
	}
}
