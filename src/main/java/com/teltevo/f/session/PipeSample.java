/*
 * A concrete Sample tagged SampleType.PIPE_LISTENER, registered in Sample as "PipeListnerDetails";
 * it adds only m_bSavedToMap. cloneSample goes through the copy constructor, which rebuilds via
 * the field constructor and then copies the remaining Sample fields.
 */
package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.config.SampleEnums.SensorType;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class PipeSample extends Sample {
	public boolean	m_bSavedToMap;

	public PipeSample() {
		super(SampleType.PIPE_LISTENER);
	}

	@JsonIgnore
	public PipeSample(
			final int				nTaskID,
			final String			tUserName,
			final GeoPoint			cLocation,
			final SensorType		nSensorType,
			final long				nSampleTime,
			final double			nMaxAmp,
			final int				nCounter,
			final boolean			bSavedToMap) {

		// This constructor sets duration 0 and no wave. m_nIntensity then holds the maximum
		// amplitude, which is the value Sample.compareTo sorts on.
		super(SampleType.PIPE_LISTENER, nTaskID, tUserName, cLocation, nSensorType, 0, nSampleTime, false);

		m_nIntensity	= nMaxAmp;
		m_nCounter		= nCounter;
		m_bSavedToMap	= bSavedToMap;
	}

	@JsonIgnore
	public PipeSample(final PipeSample cSample) {
		this(cSample.m_nTaskID,
				cSample.m_tUserName,
				cSample.m_cLocation,
				cSample.m_eSensorType,
				cSample.m_nSampleTime,
				cSample.m_nIntensity,
				cSample.m_nCounter,
				cSample.m_bSavedToMap);

		m_nIntensity2				= cSample.m_nIntensity2;
		m_nQuality					= cSample.m_nQuality;
		m_nQuality2					= cSample.m_nQuality2;
		m_nProbability				= cSample.m_nProbability;
		m_eStatus					= cSample.m_eStatus;
		m_tComments					= cSample.m_tComments;
		m_nNumOfPic					= cSample.m_nNumOfPic;
		m_nLastUpdateTime			= cSample.m_nLastUpdateTime;
		// Restores the source's wave flag, which the field constructor set to false.
		m_bHasWave					= cSample.m_bHasWave;
		m_bIsConfirm				= cSample.m_bIsConfirm;
		m_bIsManualPostion			= cSample.m_bIsManualPostion;
		m_tAddress					= cSample.m_tAddress;
		m_nFs						= cSample.m_nFs;
	}

	@Override
	@JsonIgnore
	public Sample cloneSample() {
		return new PipeSample(this);
	}
}
