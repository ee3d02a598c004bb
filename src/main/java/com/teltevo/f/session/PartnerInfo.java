/*
 * Holds what is known about one partner user for correlation work: identity, selected task,
 * location, app and correlation state, velocity model and a set of correlation flags. The no-arg
 * constructor fills in placeholder values. The full constructor copies every argument and
 * lower-cases the user name.
 */
package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.pipe.PipeType;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PartnerInfo implements Serializable {
	public String							m_tUserName;							// username of the partner
	public int								nID;									// user ID of the partner
	public int								nTaskID;								// task ID of the selected task the partner is in
	public String							m_tTaskName;							// task name
	public GeoPoint							m_cLocation;
	public AppMode							MainState;
	public CorrelationState					CorrelationState;
	public Velocity							m_cVelocity;
	public String							m_tPartnerName;
	public long     						LoginUpdated;
	public int                              m_nCorrelationNumOfSamples;
	public boolean                          m_bIsSlave;
	public boolean                          m_bIsSlaveAutoSample;
	public boolean                          m_bAttachToPipe;
	public boolean                          m_bIsFixOutOfBracket;
	public boolean                          m_bIsMultiMaterialsCorrelation;
	public boolean                          m_bIsUseCorrelationCustomSampleDuration;
	public int                              m_nCorrelationSampleDuration;

	public PartnerInfo() {
		m_tUserName								= "";
		nID										= -1;
		nTaskID									= -1;
		m_tTaskName								= "NA";
		// The location starts at 0,0 with accuracy -1 and time 0 rather than null.
		m_cLocation                             = new GeoPoint(0.0,0.0);
		MainState								= AppMode.IDLE;
		// The name is fully qualified because the field named CorrelationState hides the enum's
		// simple name inside this class.
		CorrelationState   						= com.teltevo.config.SampleEnums.CorrelationState.NOT_IN_CORRELATION;
		// The default velocity model is a PipeDiameterVelocity built on the first entry of
		// PipeType.m_acPipeType with 6.0.
		m_cVelocity								= new PipeDiameterVelocity(PipeType.m_acPipeType[0], 6.0);
		m_tPartnerName								= "";
		LoginUpdated							= -1;
		m_nCorrelationNumOfSamples              = 1;
		m_bIsSlave                              = false;
		m_bIsSlaveAutoSample                    = false;
		m_bAttachToPipe                         = true;
		m_bIsFixOutOfBracket                    = true;
		// m_bIsUseCorrelationCustomSampleDuration and m_nCorrelationSampleDuration are not set
		// here, so they keep the Java defaults false and 0.
		m_bIsMultiMaterialsCorrelation          = true;
	}

	@JsonIgnore
	public PartnerInfo(
			final String				tUserName,
			final int					nID,
			final int					nTaskID,
			final String                tTaskName,
			final GeoPoint				cLocation,
			final AppMode				nMainState,
			final CorrelationState		nCorrelationState,
			final Velocity				cVelocity,
			final String				tPartnerName,
			final long					nLoginUpdated,
			final int				    nCorrelationNumOfSamples,
			final boolean				bIsSlave,
			final boolean				bIsSlaveAutoSample,
			final boolean				bIsMultiMaterialsCorrelation,
			final boolean               bAttachToPipe,
			final boolean               bIsFixOutOfBracket,
			final boolean               bIsUseCorrelationCustomSampleDuration,
			final int                   nCorrelationSampleDuration) {
		// Only this constructor lower-cases the name, and a null tUserName throws
		// NullPointerException here. Names set through the no-arg path stay as given.
		this.m_tUserName						= tUserName.toLowerCase();
		this.nID								= nID;
		this.nTaskID							= nTaskID;
		this.m_tTaskName						= tTaskName;
		this.m_cLocation						= cLocation;
		this.MainState							= nMainState;
		this.CorrelationState					= nCorrelationState;
		this.m_cVelocity						= cVelocity;
		this.m_tPartnerName						= tPartnerName;
		this.LoginUpdated						= nLoginUpdated;
		this.m_nCorrelationNumOfSamples			= nCorrelationNumOfSamples;
		this.m_bIsSlave							= bIsSlave;
		this.m_bIsSlaveAutoSample				= bIsSlaveAutoSample;
		// Argument order differs from field order: multi-materials comes before attach-to-pipe and
		// fix-out-of-bracket, so check positions when calling.
		this.m_bIsMultiMaterialsCorrelation		= bIsMultiMaterialsCorrelation;
		this.m_bAttachToPipe			   		= bAttachToPipe;
		this.m_bIsFixOutOfBracket				= bIsFixOutOfBracket;
		this.m_bIsUseCorrelationCustomSampleDuration = bIsUseCorrelationCustomSampleDuration;
		this.m_nCorrelationSampleDuration		= nCorrelationSampleDuration;
	}
}
