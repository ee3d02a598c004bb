/*
 * A concrete Sample tagged SampleType.SURVEY, which Sample registers for JSON as "SurveyDetails".
 * The field constructor passes everything to Sample's eight-argument constructor. The copy
 * constructor rebuilds through it and then copies the remaining result and status fields;
 * cloneSample uses that copy constructor.
 */
package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.config.SampleEnums.SensorType;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class NoiseSample extends Sample {
	public NoiseSample() {
		super(SampleType.SURVEY);
	}

	@JsonIgnore
	public NoiseSample(
			final int				nTaskID,
			final String			tUserName,
			final GeoPoint			cLocation,
			final SensorType		nSensorType,
			final int				nDuration,
			final long				nSampleTime,
			final boolean			bHasWave) {
		super(SampleType.SURVEY, nTaskID, tUserName, cLocation, nSensorType, nDuration, nSampleTime, bHasWave);
	}

	@JsonIgnore
	public NoiseSample(final NoiseSample cSample) {
		// The copy shares the source's GeoPoint reference and does not copy m_acBlobs, so the
		// clone starts with an empty blob map. Its m_bHasWave still comes from the source.
		this(cSample.m_nTaskID, cSample.m_tUserName, cSample.m_cLocation, cSample.m_eSensorType, cSample.m_nDuration, cSample.m_nSampleTime, cSample.m_bHasWave);

		m_nIntensity				= cSample.m_nIntensity;
		m_nIntensity2				= cSample.m_nIntensity2;
		m_nQuality					= cSample.m_nQuality;
		m_nQuality2					= cSample.m_nQuality2;
		m_nProbability				= cSample.m_nProbability;
		m_eStatus					= cSample.m_eStatus;
		m_tComments					= cSample.m_tComments;
		m_bChopper					= cSample.m_bChopper;
		m_bIsConfirm				= cSample.m_bIsConfirm;
		m_nNumOfPic					= cSample.m_nNumOfPic;
		m_bIsManualPostion			= cSample.m_bIsManualPostion;
		m_tAddress					= cSample.m_tAddress;
		m_nLastUpdateTime			= cSample.m_nLastUpdateTime;
		m_nCounter					= cSample.m_nCounter;
		m_nFs						= cSample.m_nFs;
	}

	@Override
	@JsonIgnore
	public Sample cloneSample() {
		return new NoiseSample(this);
	}
}
