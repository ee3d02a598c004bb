/*
 * Root of every message exchanged with the server. Jackson writes and reads a "type" property
 * holding one of the names registered below and uses it to choose which subclass to build. It
 * builds that subclass through its public no-arg constructor and then sets public fields such as
 * m_eOpCode. Subclasses pass their own opcode through the second constructor, and the
 * checkValidity overrides shown here all call back to this one.
 */
package com.teltevo.message;

import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A subtype missing from this list cannot be read from JSON by name. Names are case-sensitive and
 * must match the strings in incoming JSON exactly, including the mix of comMsg and ComMsg
 * prefixes. Each name must be unique because it maps to a single class.
 */
@JsonSubTypes({ 
	@JsonSubTypes.Type(value = FromServerMessage.class, name = "comMsgFromServerBase"), 
	@JsonSubTypes.Type(value = StatefulMessage.class, name = "comMsgToServerBase"), 
	
	@JsonSubTypes.Type(value = SetTaskMessage.class, name = "comMsgC2SChangeTaskID"), 
	@JsonSubTypes.Type(value = CheckPartnerStatusMessage2.class, name = "comMsgC2SCheckPartnerStatus"), 
	@JsonSubTypes.Type(value = CreateTaskMessage.class, name = "comMsgC2SCreateTask"), 
	@JsonSubTypes.Type(value = CreateUserMessage.class, name = "comMsgC2SCreateUser"), 
	@JsonSubTypes.Type(value = DeleteTaskMessage.class, name = "comMsgC2SDeleteTask"), 
	@JsonSubTypes.Type(value = DisconnectFromPartnerMessage.class, name = "comMsgC2SDisconnectFromPartner"), 
	@JsonSubTypes.Type(value = GetPartnersListMessage2.class, name = "comMsgC2SGetPartnerList"), 	
	@JsonSubTypes.Type(value = GetTaskDetailsMessage.class, name = "ComMsgC2SGetTaskDetails"), 	
	@JsonSubTypes.Type(value = GetTasksListMessage.class, name = "comMsgC2SGetTasks"), 	
	@JsonSubTypes.Type(value = GetMyFixedProjectsListMessage.class, name = "ComMsgC2SGetMyFixedProjectsList"), 	
	@JsonSubTypes.Type(value = HeartbeatMessage.class, name = "comMsgC2SHeartbeat"), 	
	@JsonSubTypes.Type(value = LoginMessage2.class, name = "comMsgC2SLogin"), 
	@JsonSubTypes.Type(value = LogoutMessage.class, name = "comMsgC2SLogout"), 
	@JsonSubTypes.Type(value = SendWaveFileMessage.class, name = "comMsgC2SSendWavFile"), 
	@JsonSubTypes.Type(value = SetPartnerMessage.class, name = "comMsgC2SSetPartner"), 
	@JsonSubTypes.Type(value = PartnerSetSlaveMessage.class, name = "ComMsgC2SSetSlave"), 
@JsonSubTypes.Type(value = SetStatusNotReadyMessage.class, name = "comMsgC2SSetStatusNotReady"), 
@JsonSubTypes.Type(value = SetStatusReadyMessage.class, name = "comMsgC2SSetStatusReady"), 
@JsonSubTypes.Type(value = SetStatusSamplingMessage.class, name = "comMsgC2SSetStatusSampling"), 
@JsonSubTypes.Type(value = SubmitSampleMessage.class, name = "comMsgC2SSubmitSample"),
@JsonSubTypes.Type(value = GetWavSampleMessage.class, name = "comMsgC2SGetWavSample"),
@JsonSubTypes.Type(value = UpdateSampleMessage.class, name = "comMsgC2SUpdateSample"),
@JsonSubTypes.Type(value = NotifyErrorToPartnerMessage.class, name = "comMsgC2SNotifyErrorToPartner"),
@JsonSubTypes.Type(value = GetEnumsMessage2.class, name = "comMsgC2SGetEnum"),
		@JsonSubTypes.Type(value = GeneralAckMessage.class, name = "comMsgGeneralACK"),
		@JsonSubTypes.Type(value = GeneralNackMessage.class, name = "comMsgGeneralNACK"),
		@JsonSubTypes.Type(value = NackChangeStateMessage.class, name = "comMsgNACKChangeState"),
		@JsonSubTypes.Type(value = AcceptPartnerMessage.class, name = "comMsgS2CAccesptPartner"),
		@JsonSubTypes.Type(value = CheckPartnerStatusMessage.class, name = "comMsgS2CCheckPartnerStatus"), 
		@JsonSubTypes.Type(value = GetLeakInfoMessage.class, name = "comMsgS2CGetLeakInfo"), 
@JsonSubTypes.Type(value = GetPartnersListMessage.class, name = "comMsgS2CGetPartnersList"), 
@JsonSubTypes.Type(value = GetSampleTimeMessage.class, name = "comMsgS2CGetSampleTime"), 
@JsonSubTypes.Type(value = SendTaskDetailsMessage.class, name = "ComMsgS2CSendTaskDetails"), 
@JsonSubTypes.Type(value = GetTasksMessage.class, name = "comMsgS2CGetTasks"), 
@JsonSubTypes.Type(value = LoginMessage.class, name = "comMsgS2CLogin"), 
@JsonSubTypes.Type(value = TakeChatLineMessage.class, name = "comMsgC2STakeChatLine"), 	
@JsonSubTypes.Type(value = TakeChatLineMessage2.class, name = "comMsgS2CTakeChatLine"), 	
@JsonSubTypes.Type(value = GetFixedInfoMessage2.class, name = "comMsgC2SGetFixedInfo"), 	
@JsonSubTypes.Type(value = GetFixedInfoMessage.class, name = "comMsgS2CGetFixedInfo"), 	
@JsonSubTypes.Type(value = GotFixedProjectsMessage.class, name = "ComMsgS2CGotFixedProjects"), 
@JsonSubTypes.Type(value = PublishSampleToFixedMessage.class, name = "ComMsgC2SPublishSampleToFixed"), 
@JsonSubTypes.Type(value = GetTaskVelocitiesMessage.class, name = "ComMsgC2SGetTaskVelocities"), 
@JsonSubTypes.Type(value = SaveVelocityMessage.class, name = "ComMsgC2SSaveNewVelocity"), 
@JsonSubTypes.Type(value = AcceptVelocityMessage.class, name = "ComMsgS2CAcceptVelocity"), 
@JsonSubTypes.Type(value = GetVelocitiesMessage.class, name = "ComMsgS2CGetVelocities"),
@JsonSubTypes.Type(value = GetEnumsMessage.class, name = "comMsgS2CGetEnum"),
@JsonSubTypes.Type(value = SampleTimeResponseMessage.class, name = "ComMsgS2CSampleACK"),
@JsonSubTypes.Type(value = SendWavSampleMessage.class, name = "comMsgS2CSendWavSample"),
@JsonSubTypes.Type(value = AnalyzeCorrelationSampleMessage.class, name = "ComMsgC2SAnalyzeCorrelationSample")

		})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class Message implements Serializable {

	// Version tag for java.io serialization; changing it makes previously serialized instances
	// fail to load.
	public static final long serialVersionUID = 1L;
	public OpCode m_eOpCode;

	// A plain Message read from JSON without an m_eOpCode property keeps OCC2S_ACTION_LOGIN;
	// subclass no-arg constructors set their own opcode instead.
	public Message() {
		m_eOpCode = OpCode.OCC2S_ACTION_LOGIN;
	}

	@JsonIgnore
	public Message(OpCode eOpCode) {
		m_eOpCode = eOpCode;
	}

	// Returns 0 when the opcode's ordinal lies within OpCode.values(), otherwise 4; a null opcode
	// throws NullPointerException instead.
	@JsonIgnore
	public int checkValidity() {
		int nRet = 0;
		if (m_eOpCode.ordinal() >= OpCode.values().length || m_eOpCode.ordinal() < 0)
			nRet = 4;

		return nRet;
	}
}
