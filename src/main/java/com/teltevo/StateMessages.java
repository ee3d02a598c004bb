/*
 * Builds one protocol message per public method and sends it through the StateMachineClient given
 * to the constructor, returning whatever sendMessage returns. Almost every message is stamped with
 * the session's main state and correlation state as they are at the moment of the call. Several
 * methods fill the message from other session fields, such as the current task, partner,
 * credentials and heartbeat flags. A few change session state first: sendDelay sets
 * lastServerTime, sendLogout may reset the session, sendHeartbeat restarts the heartbeat
 * countdown, and updateSample clears blob dirty flags. Four methods turn any Throwable into
 * EC_ExceptionOccur; the rest let exceptions reach the caller.
 */
package com.teltevo;

import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.log.SampleChangeRequest;
import com.teltevo.f.model.Project;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.f.session.Task;
import com.teltevo.message.AnalyzeCorrelationSampleMessage;
import com.teltevo.message.CheckPartnerStatusMessage2;
import com.teltevo.message.CreateTaskMessage;
import com.teltevo.message.DeleteTaskMessage;
import com.teltevo.message.DisconnectFromPartnerMessage;
import com.teltevo.message.GetEnumsMessage2;
import com.teltevo.message.GetFixedInfoMessage2;
import com.teltevo.message.GetMyFixedProjectsListMessage;
import com.teltevo.message.GetPartnersListMessage2;
import com.teltevo.message.GetTaskVelocitiesMessage;
import com.teltevo.message.GetTasksListMessage;
import com.teltevo.message.GetWavSampleMessage;
import com.teltevo.message.HeartbeatMessage;
import com.teltevo.message.LoginMessage2;
import com.teltevo.message.LogoutMessage;
import com.teltevo.message.NotifyErrorToPartnerMessage;
import com.teltevo.message.PartnerSetSlaveMessage;
import com.teltevo.message.PublishSampleToFixedMessage;
import com.teltevo.message.SaveVelocityMessage;
import com.teltevo.message.SendWaveFileMessage;
import com.teltevo.message.SetPartnerMessage;
import com.teltevo.message.SetStatusNotReadyMessage;
import com.teltevo.message.SetStatusReadyMessage;
import com.teltevo.message.SetStatusSamplingMessage;
import com.teltevo.message.SetTaskMessage;
import com.teltevo.message.SubmitSampleMessage;
import com.teltevo.message.TakeChatLineMessage;
import com.teltevo.message.UpdateSampleMessage;
import com.teltevo.net.NackCode;

import java.util.List;

public class StateMessages
{
	/**
	 * Every method reads from and sends through this client; the constructor sets it once.
	 */
	private StateMachineClient session=null;
	public StateMessages(StateMachineClient session)
	{
		this.session=session;
	}

	/**
	 * Sends nothing and returns 0.
	 */
	public int noOp()
	{
		return 0;
	}
	
	
	/**
	 * Sends a DeleteTaskMessage for nTaskIDToDelete. The current task ID (-1 without one) only
	 * fills one of the constructor's unused ints.
	 */
	public int deleteTask(int nTaskIDToDelete) 
	{
		// -1 is used when the session has no current task.
		int nTaskID=-1;
		if(this.session.getTask()!=null)
		{
			nTaskID=this.session.getTask().m_nTaskID;
		}
		 DeleteTaskMessage msg = new DeleteTaskMessage(session.errorCode, this.session.maxRetry,nTaskID
				 ,this.session.getMainState(),this.session.getCorrelationState(),nTaskIDToDelete);
		return this.session.sendMessage(msg);

	}
	
	/**
	 * Records lWaitTime in lastServerTime, then sends a ready status whose time is now plus the
	 * wait. For example, a wait of 5000 at clock time T carries T+5000 ms.
	 */
	public int sendDelay(long lWaitTime) 
	{
		this.session.lastServerTime=lWaitTime;
		 long time = System.currentTimeMillis()+lWaitTime;
		 SetStatusReadyMessage msg=new SetStatusReadyMessage(this.session.getMainState(),this.session.getCorrelationState(),time);
		 return this.session.sendMessage(msg);
	}
	
	/**
	 * The NackCode is passed through unchanged to the partner error notification.
	 */
	public int sendPayload(NackCode ec )
	{
		 NotifyErrorToPartnerMessage msg = new NotifyErrorToPartnerMessage(this.session.getMainState(),
				 this.session.getCorrelationState(),ec);
		 return this.session.sendMessage(msg);
	}
	
	/**
	 * The try also covers building the message, so a constructor failure is logged under "SMM" and
	 * returned as EC_ExceptionOccur instead of being thrown.
	 */
	public int sendData(CorrelationSample cs) 
	{
		int nErrorCode = 0;
		try
		{
			 AnalyzeCorrelationSampleMessage msg = new AnalyzeCorrelationSampleMessage(this.session.getMainState(),this.session.getCorrelationState(),cs);
			 nErrorCode = this.session.sendMessage(msg);
		}
		catch (Throwable e)
		{
			nErrorCode = Constants.EC_ExceptionOccur;
			this.session.DebugPrint("SMM" ,e);
		}
		return nErrorCode;
	}

	public int sendRange(GeoPoint cLoc, long lMinTime, long lMaxTime) 
	{
		// The request always asks for at most 300 entries within the given location and time
		// window.
		int nMaxCount=300;
		GetFixedInfoMessage2 msg = new GetFixedInfoMessage2(cLoc, this.session.getMainState(),this.session.getCorrelationState(),nMaxCount, lMinTime,lMaxTime);
		return this.session.sendMessage(msg);
	}

	public int sendTaskName(Sample sample) 
	{
		// The task name stays null when there is no current task, and the message is built with
		// null.
		String tTaskNumber=null;
		if(this.session.getTask()!=null)
		{
			tTaskNumber=this.session.getTask().m_tTaskName;
		}
		SubmitSampleMessage msg=new SubmitSampleMessage(this.session.getMainState(),this.session.getCorrelationState(),sample,tTaskNumber);
		return this.session.sendMessage(msg);
	}

	public int sendIdPair(Sample sample, Project task)
	{
		 // Both sample and task must be non-null, because their IDs are read directly.
		 PublishSampleToFixedMessage msg = new PublishSampleToFixedMessage(this.session.getMainState(),this.session.getCorrelationState(),sample.m_nId,task.m_nID);
		return this.session.sendMessage(msg);
	}

	
	/**
	 * lastTaskDetailsUpdate is cleared before the SetTaskMessage is sent, so the next heartbeat carries 0.
	 */
	public int sendCancel(Task task) 
	{
		this.session.lastTaskDetailsUpdate=0;
		SetTaskMessage msg = new SetTaskMessage(task.m_nTaskID, this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	public int takeChatLine(String chatLine) 
	{
		TakeChatLineMessage msg = new TakeChatLineMessage( this.session.getMainState(),this.session.getCorrelationState(),chatLine);
		return this.session.sendMessage(msg);
	}

	/**
	 * Uses the same catch-all as sendData, but logs under "SMMsg".
	 */
	public int saveVelocity(String tTimeStamp, double dLatestEstimation, int nNumOfSamples) 
	{
		int nErrorCode = 0;
		try
		{
			 SaveVelocityMessage msg = new SaveVelocityMessage(this.session.getMainState(),this.session.getCorrelationState(), tTimeStamp, dLatestEstimation, nNumOfSamples);
			 nErrorCode = this.session.sendMessage(msg);
		}
		catch (Throwable e)
		{
			nErrorCode = Constants.EC_ExceptionOccur;
			this.session.DebugPrint("SMMsg" ,e);
		}
		return nErrorCode;
	}

	public int sendLogout(boolean isAlive) 
	{
		this.session.DebugPrint("SendMsgLogout" , "==> Logout");
		// The session is reset only for a live logout, and the reset happens before the message is
		// built. A LogoutMessage is sent in both cases and carries no session state.
		if (isAlive == true)
		{
			this.session.resetSession();
		}
		LogoutMessage msg = new LogoutMessage();
		return this.session.sendMessage(msg);
	}

	public int sendBytes(byte[] pcWAVFileData, int nRealSize) 
	{
		 SendWaveFileMessage msg = new SendWaveFileMessage(this.session.getMainState(),this.session.getCorrelationState(), pcWAVFileData, nRealSize);
		return this.session.sendMessage(msg);
	}

	public int sendLogin() 
	{
		this.session.DebugPrint("SendMsgLogin" , "==> Login");

		// sessionIndex stands in as the task ID when no task is set. If a task with ID 12 is set,
		// 12 is sent instead.
		int nTaskID = this.session.sessionIndex;
		if (this.session.getTask() != null)
		{
			nTaskID = this.session.getTask().m_nTaskID;
		}

		// selectedUser is sent unless a partner object exists, in which case the partner's user
		// name wins.
		String tPartnerID = this.session.selectedUser;
		if (this.session.partner != null)
		{
			tPartnerID = this.session.partner.m_tUserName;
		}
		LoginMessage2 msg = new LoginMessage2(this.session.getMainState(),this.session.getCorrelationState(),this.session.customerName, this.session.userName, this.session.password,nTaskID, tPartnerID, this.session.deviceId);
		return this.session.sendMessage(msg);
	}

	
	public int sendInt( int nSniffSource) 
	{
		 GetWavSampleMessage msg = new GetWavSampleMessage(this.session.getMainState(),this.session.getCorrelationState(), nSniffSource);

		return this.session.sendMessage(msg);
	}

	/**
	 * Packs the sample's changed fields into a SampleChangeRequest, sends it, then marks every
	 * blob clean.
	 */
	public int updateSample(Sample sample) 
	{
		SampleChangeRequest req=new SampleChangeRequest();
		req.m_nSampleID=sample.m_nId;
		req.m_eSampleType=sample.m_eSampleType;
		// The dirty blobs are collected before the loop below clears the flags; with the steps
		// reversed, the request would be built after every flag had been cleared.
		req.m_acBlobsToAdd=sample.getDirtyBlobs();
		req.m_eStatusToChange=sample.m_eStatus;
		req.m_tCommentToChange=sample.m_tComments;
		req.m_tAddressToChange=sample.m_tAddress;
		// A sample typed CORRELATION must actually be a CorrelationRecord with a non-null
		// m_cLocation, or the cast or field reads below throw before anything is sent.
		if(sample.m_eSampleType==SampleType.CORRELATION)
		{
			CorrelationRecord cr=((CorrelationRecord)sample);
			req.m_nLengthToChange=cr.m_nLength;
			req.m_nDistanceToChange=cr.m_nDistanceOfLeakFromDevice1;
			req.m_cLeakLatitude=cr.m_cLocation.m_nLatitude;
			req.m_cLeakLongitude=cr.m_cLocation.m_nLongitude;
			req.m_cIsManualLength=cr.m_bIsManuallyLength;
			req.m_cIsLocationEdited=cr.m_bIsLocationEdited;
			req.m_cVelocity=cr.m_cVelocity;
		}
		this.session.DebugPrint("UpdateSample" , req.toString());

		
		UpdateSampleMessage msg=new UpdateSampleMessage(this.session.getMainState(),this.session.getCorrelationState(),req);
		int errorCode=this.session.sendMessage(msg);
		// Clears m_bIsDirty on every blob in every list, whatever errorCode the send returned.
		for(List<SampleBlob> dirtyBlobList:sample.m_acBlobs.values())
		{
			for(SampleBlob blob:dirtyBlobList)
			{
				blob.m_bIsDirty=false;
			}
		}
		return errorCode;
		
	}

	public int createTask(Task currTask)
	{
		 // Only the session user name and the task's name and coordinates are sent; currTask's ID
		 // is not.
		 CreateTaskMessage msg = new CreateTaskMessage(this.session.getMainState(),this.session.getCorrelationState(),
				 this.session.userName,currTask.m_tTaskName, currTask.m_nLatitude, currTask.m_nLongitude);
		return this.session.sendMessage(msg);
	}

	/**
	 * Uses the same catch-all as sendData, logging under "SMM".
	 */
	public int setSlave(boolean bDoFlag) 
	{
		int nErrorCode = 0;
		try
		{
			 PartnerSetSlaveMessage msg = new PartnerSetSlaveMessage(this.session.getMainState(),this.session.getCorrelationState(),bDoFlag);
			nErrorCode = this.session.sendMessage(msg);
		}
		catch (Throwable e)
		{
			nErrorCode = Constants.EC_ExceptionOccur;
			this.session.DebugPrint("SMM" ,e);
		}
		return nErrorCode;
	}

	public int requestPartnerStatus() 
	{
		CheckPartnerStatusMessage2 msg=new CheckPartnerStatusMessage2(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	public int requestUserList() 
	{
		GetPartnersListMessage2 msg=new GetPartnersListMessage2(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	public int requestTaskList()
	{
		GetTasksListMessage msg=new GetTasksListMessage(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	public int selectPartner()
	{
		// Reads partnerSnapshot, not partner, so partnerSnapshot must be non-null here.
		SetPartnerMessage msg=new SetPartnerMessage(this.session.getMainState(),this.session.getCorrelationState(),this.session.partnerSnapshot.nID);
		return this.session.sendMessage(msg);
	}

	public int disconnectPartner() 
	{
		
		// Returns 0 without sending anything when there is no partner or the partner's ID is -1.
		int errorCode=0;
		int nID = -1;
		if (this.session.partner != null)
		{
			nID = this.session.partner.nID;
		}
		if (nID != -1)
		{
			DisconnectFromPartnerMessage msg=new DisconnectFromPartnerMessage(this.session.getMainState(),this.session.getCorrelationState(),nID);
			errorCode=this.session.sendMessage(msg);
		}
		return errorCode;
	}

	public int setNotReady() 
	{
		 SetStatusNotReadyMessage msg=new SetStatusNotReadyMessage(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	public int notifySampling() 
	{
		
		SetStatusSamplingMessage msg=new SetStatusSamplingMessage(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	/**
	 * Every heartbeat field is read from the session at this moment, so earlier calls such as
	 * sendCancel shape its contents.
	 */
	public int sendHeartbeat()
	{
		 boolean bForce = false;
			// The heartbeat countdown restarts before the session fields are read into the heartbeat.
			this.session.stateHandlers.resetHeartbeatTicks();
		// Forcing picks session.priority over initialPriority. For example, while sampling without
		// wait-to-sample in CORRELATION mode, priority is sent; in any other mode, initialPriority
		// is sent.
		if (this.session.isSamplingWithoutWaitToSample() && this.session.getMainState()==AppMode.CORRELATION )
		{
			bForce = true;
		}
		HeartbeatMessage msg = new HeartbeatMessage(this.session.getMainState(),
				 this.session.getCorrelationState(), 
				 this.session.lastLocation, 
				this.session.getAutoSample(), 
				 this.session.master,

				this.session.pipe,
				bForce == true ? this.session.priority : this.session.initialPriority, 
						 this.session.sendAllowed, 
						 this.session.receiveAllowed, 
						 this.session.lastTaskDetailsUpdate, 
							this.session.sampleRequested, this.session.partnerReady, this.session.lastSequence );

		return this.session.sendMessage(msg);
	}

	/**
	 * Sends a request for the fixed-projects list; no session field is changed.
	 */
	public int sendReset() 
	{
		GetMyFixedProjectsListMessage msg = new GetMyFixedProjectsListMessage(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	/**
	 * Sends an enums request.
	 */
	public int sendAck() 
	{
		GetEnumsMessage2 msg=new GetEnumsMessage2(this.session.getMainState(),this.session.getCorrelationState());
		return this.session.sendMessage(msg);
	}

	/**
	 * Uses the same catch-all as sendData, logging under "SMMsg".
	 */
	public int requestVelocities() 
	{
		int errorCode = 0;
		try
		{
			 GetTaskVelocitiesMessage msg = new GetTaskVelocitiesMessage(this.session.getMainState(),this.session.getCorrelationState());
			 errorCode = this.session.sendMessage(msg);
		}
		catch (Throwable e)
		{
			errorCode = Constants.EC_ExceptionOccur;
			this.session.DebugPrint("SMMsg" ,e);
		}
		return errorCode;
	}
}
