/*
 * Abstract base for a task's samples; Jackson writes it with a "type" property that names the
 * concrete subclass. The constructors chain downward: the nineteen-argument one calls the
 * eight-argument one, which calls the type-only one that sets every default and the fixed sample
 * type. Blobs live in m_acBlobs, grouped by AttachmentType. AddBlob inserts, getBlobs and
 * getDirtyBlobs flatten, and isBlobExist and mergeSample build on getBlobs.
 */
package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.config.SampleEnums.SensorType;
import com.teltevo.pipe.PipeType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The names here must match the "type" value in incoming JSON for the matching subclass to be
 * created.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = PipeSample.class,		name = "PipeListnerDetails"),
		@JsonSubTypes.Type(value = NoiseSample.class,		name = "SurveyDetails"),
		@JsonSubTypes.Type(value = CorrelationRecord.class,	name = "CorrelationDetails")
})
public abstract class Sample  implements Serializable, Comparable {
	@JsonIgnore
	public static final int OFFLINE_ID	= -2;

	public int									m_nId;
	public final SampleType						m_eSampleType;
	public int									m_nTaskID;
	public String								m_tUserName;
	public GeoPoint								m_cLocation;
	public SensorType							m_eSensorType;
	public int									m_nDuration;
	public long									m_nSampleTime;
	public double								m_nIntensity;
	public double								m_nIntensity2;
	public double								m_nQuality;
	public double								m_nQuality2;
	public double								m_nProbability;
	public SampleStatus							m_eStatus;
	public String								m_tComments;
	public boolean								m_bChopper;
	public boolean								m_bHasWave;
	public boolean								m_bIsConfirm;
	public int									m_nNumOfPic;
	public long									m_nLastUpdateTime;
	public int									m_nCounter;
	public boolean								m_bIsManualPostion;
	public String								m_tAddress;
	public double								m_nFs;
	// Each AttachmentType maps to its own list in insertion order; a type gets an entry only once
	// a blob of that type is added.
	public HashMap<AttachmentType, List<SampleBlob>>	m_acBlobs;

	// Defaults: -1 marks unset numbers, the counter is 1, confirm and manual-position are true,
	// the sensor is ACCELEROMETER, the status is UNKNOWN, there is no location and the blob map is
	// empty.
	protected Sample(SampleType eSampleType) {
		m_nId				= -1;
		m_nTaskID			= -1;
		m_tUserName			= null;
		m_cLocation			= null;
		m_eSensorType		= SensorType.ACCELEROMETER;
		m_nDuration			= -1;
		m_nSampleTime		= -1;
		m_nIntensity		= -1;
		m_nIntensity2		= -1;
		m_nQuality			= -1;
		m_nQuality2			= -1;
		m_nProbability		= -1;
		m_eStatus			= SampleStatus.UNKNOWN;
		m_tComments			= "";
		m_bChopper			= false;
		m_bHasWave			= false;
		m_bIsConfirm		= true;
		m_nNumOfPic			= 0;
		m_nLastUpdateTime	= -1;
		m_nCounter			= 1;
		m_bIsManualPostion	= true;
		m_tAddress			= null;
		m_acBlobs			= new HashMap<>();

		m_eSampleType		= eSampleType;
	}

	@JsonIgnore
	protected Sample(
			final SampleType				nType,
			final int						nID,
			final int						nTaskID,
			final String					tUserName,
			final GeoPoint					cLocation,
			final SensorType				nSensorType,
			final PipeType					pcPipeType,
			final int						nDuration,
			final long						nSampleTime,
			final boolean					bHasWave,
			final int						nCounter,
			final double					nIntensity,
			final double					nQuality,
			final double					nProbability,
			final SampleStatus				nStatus,
			final String					tComments,
			final boolean					bChopper,
			final int						pnNumOfPic,
			final long						nLastUpdateTime) {

		this(nType, nTaskID, tUserName, cLocation, nSensorType, nDuration, nSampleTime, bHasWave);

		m_nId				= nID;
		m_nCounter			= nCounter;
		m_nIntensity		= nIntensity;
		m_nQuality			= nQuality;
		m_nProbability		= nProbability;
		m_eStatus			= nStatus;
		m_tComments			= tComments;
		m_bChopper			= bChopper;
		m_nNumOfPic			= pnNumOfPic;
		m_nLastUpdateTime	= nLastUpdateTime;
	}

	@JsonIgnore
	protected Sample(
			final SampleType				nType,
			final int						nTaskID,
			final String					tUserName,
			final GeoPoint					cLocation,
			final SensorType				nSensorType,
			final int						nDuration,
			final long						nSampleTime,
			final boolean					bHasWave) {

		this(nType);

		m_nTaskID		= nTaskID;
		m_tUserName		= tUserName;
		m_cLocation		= cLocation;
		m_eSensorType	= nSensorType;
		m_nDuration		= nDuration;
		m_nSampleTime	= nSampleTime;
		m_bHasWave  	= bHasWave;
	}

	@JsonIgnore
	public abstract Sample cloneSample();

	@JsonIgnore
	public List<SampleBlob> getBlobs() {
		// Returns a fresh list, so callers can change it without touching m_acBlobs. The order
		// across types follows HashMap iteration.
		List<SampleBlob> ceAllBlobs = new ArrayList<>();

		for (List<SampleBlob> acBlobs : m_acBlobs.values()) {
			ceAllBlobs.addAll(acBlobs);
		}
		return ceAllBlobs;
	}

	@JsonIgnore
	public List<SampleBlob> getDirtyBlobs() {
		// Keeps blobs that are flagged dirty and not also flagged for deletion.
		List<SampleBlob> ceAllBlobs = new ArrayList<>();

		for (List<SampleBlob> acBlobs : m_acBlobs.values())
			for (SampleBlob cBloc : acBlobs)
				if(cBloc.m_bIsDirty && !cBloc.m_bIsDelete)
					ceAllBlobs.add(cBloc);
		return ceAllBlobs;
	}

	@JsonIgnore
	public boolean isBlobExist(final int nID) {
		boolean bRes = false;
		List<SampleBlob> ceAllBlobs = getBlobs();

		for (SampleBlob cBlob : ceAllBlobs) {
			if (cBlob.m_nID == nID){
				bRes = true;
				break;
			}
		}

		return bRes;
	}

	@JsonIgnore
	public int AddBlob(final SampleBlob cBlob) {
		int	nStatus = 0;

		// 3 is returned for a missing blob
		if(cBlob == null) {
			nStatus = 3;
		}

		if(nStatus == 0) {
			// There is no duplicate check, so adding the same blob twice stores it twice.
			if(m_acBlobs.containsKey(cBlob.m_eBlobType)) {
				m_acBlobs.get(cBlob.m_eBlobType).add(cBlob);
			} else {
				List<SampleBlob>	ceBlobs = new ArrayList<>();

				ceBlobs.add(cBlob);
				m_acBlobs.put(cBlob.m_eBlobType, ceBlobs);
			}
		}

		// A SAMPLE_DATA blob sets m_bHasWave; nothing here sets it back to false.
		if(nStatus == 0 && cBlob.m_eBlobType == AttachmentType.SAMPLE_DATA)
			m_bHasWave = true;

		return nStatus;
	}

	@JsonIgnore
	public int AddBlobs(final Iterable<SampleBlob> ceBlobs) {
		// Only the last AddBlob status is kept: blobs [null, b] return 0 and [b, null] return 3.
		// An empty iterable returns 0.
		int	nStatus = 0;

		for (SampleBlob cBlob : ceBlobs)
			nStatus = AddBlob(cBlob);

		return nStatus;
	}

	@Override
	@JsonIgnore
	public int compareTo(Object o) {
		// The arguments are swapped in Double.compare, so samples sort by descending intensity.
		// For example, this 5 against other 3 gives compare(3, 5) = -1, so this sorts first. A
		// null other gives -1, and a non-Sample argument throws ClassCastException.
		int nRetVal = -1;
		Sample	cOtherSample = (Sample)o;

		if(cOtherSample != null) {
			nRetVal = Double.compare(cOtherSample.m_nIntensity, m_nIntensity);
		}

		return nRetVal;
	}

	@JsonIgnore
	public Sample mergeSample(final Sample cSample) {
		if(cSample != null) {
			AddBlobs(cSample.getBlobs());
		}
		return this;
	}

	@Override
	@JsonIgnore
	public String toString() {
		// With the default m_nSampleTime of -1, this prints the instant one millisecond before the
		// epoch.
		Date cCurrDate = new Date(m_nSampleTime);
		return String.valueOf(this.m_nId) + " - " + cCurrDate;
	}
}
