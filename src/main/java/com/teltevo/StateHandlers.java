/*
 * Runs the client-side state machine. It tracks a main mode (AppMode) and a correlation sub-state,
 * and turns server messages, queued GUI commands and periodic ticks into state changes that it
 * reports to app.stateListener. runAllTicks calls, in order, prerequisite checks, the sample
 * timer, one GUI command, the communication tick and the login and heartbeat ticks. The
 * communication tick reads at most one server message and passes it to handlePacketFromServer.
 * handleGeneralPacket sees each message first, and a per-mode handler sees it only when the
 * general handler neither consumes it nor returns a non-zero status. GUI commands are queued by
 * takeGuiCommand and taken one at a time by handleGuiCommand, and every mode change goes through
 * changeState.
 */
package com.teltevo;

import com.teltevo.StateMachineClient.ClientAction;
import com.teltevo.StateMachineClient.OnlineMode;
import com.teltevo.chunk.AudioChunk;
import com.teltevo.config.SampleEnums;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.pipe.PipeType;
import com.teltevo.f.model.Zone;
import com.teltevo.f.model.Project;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.NoiseSample;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.PipeSample;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.f.session.SampleList;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.VelocityAttributes;
import com.teltevo.velocity.VelocityPreset;
import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.teltevo.message.AcceptPartnerMessage;
import com.teltevo.message.AcceptVelocityMessage;
import com.teltevo.message.CheckPartnerStatusMessage;
import com.teltevo.message.GeneralAckMessage;
import com.teltevo.message.GeneralNackMessage;
import com.teltevo.message.GetEnumsMessage;
import com.teltevo.message.GetFixedInfoMessage;
import com.teltevo.message.GetLeakInfoMessage;
import com.teltevo.message.GetPartnersListMessage;
import com.teltevo.message.GetSampleTimeMessage;
import com.teltevo.message.GetTasksMessage;
import com.teltevo.message.GetVelocitiesMessage;
import com.teltevo.message.GotFixedProjectsMessage;
import com.teltevo.message.LoginMessage;
import com.teltevo.message.Message;
import com.teltevo.message.NackChangeStateMessage;
import com.teltevo.message.PartnerSetSlaveMessage;
import com.teltevo.message.SendTaskDetailsMessage;
import com.teltevo.message.SendWavSampleMessage;
import com.teltevo.message.SampleTimeResponseMessage;
import com.teltevo.message.TakeChatLineMessage2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Most handlers return an int status where 0 means carry on, and callers such as runAllTicks stop
 * later stages on any non-zero value. State lives partly here and partly in fields of app, which
 * both this class and the sampling thread read and write.
 */
public class StateHandlers {
	/**
	 * Set once by the constructor. Handlers reach the task, partner, pipe, pending packets, server
	 * connection, message builder (stateMessages) and listener through this reference.
	 */
	private StateMachineClient app = null;  //a reference for aquarius main class
	
	/**
	 * mainState and correlationState start logged out and outside correlation. They are written
	 * only in changeState, so every transition is logged there and reported to the listener.
	 */
	private AppMode mainState = AppMode.NOT_LOGGED_IN; 
	private CorrelationState correlationState = CorrelationState.NOT_IN_CORRELATION; 
	/**
	 * Counts reconnects started by checkServerComTimeout. A successfully read message resets it to
	 * 0, and so does the onReconnectFailed escalation after two attempts.
	 */
	public int reconnectAttempts = 0;
	/**
	 * Time of the last message read from the server. checkServerComTimeout escalates to
	 * onReconnectFailed only when this is more than 5000 ms old.
	 */
	public long m_cLastServerComunicationTime = System.currentTimeMillis();
	/**
	 * Countdown that checkServerComTimeout decrements on each tick while app.isSending(); reaching
	 * exactly 0 triggers a resend or a reconnect. Starting from 0, the first decrement gives -1,
	 * which is repaired to 1, so the timeout fires on the following tick. hasComTimeout reports a
	 * positive value.
	 */
	public int m_nServerComTimeoutTicks = 0;
	/**
	 * Countdown for heartbeatTick, which sends a heartbeat when it reaches 0. resetHeartbeatTicks
	 * sets it to 5 in CORRELATION and 10 otherwise each time a server message is read.
	 */
	public int m_nHeartbeatTicks = 200;

	/**
	 * Start of the current WAITING_FOR_RESULT period, with 0 meaning not started.
	 * handleSampleTimerTick sets it lazily, and handleWavFileAck and the result-timeout branch
	 * clear it.
	 */
	public long waitForResultSince = 0L;
	/**
	 * Time the virtual-partner popup was last shown. handleNack uses it to allow the popup at most
	 * once per 10 s and to hold back the matching generic action for 3 s after the popup.
	 */
	public long m_nPartnerVirtualPopupSince = 0L;

    /**
     * Task built by the CreateTask command and waiting for the CREATE_TASK ack, which supplies its
     * server ID before it is chosen.
     */
    private Task pendingTask = null;

    /**
     * Commands from takeGuiCommand, drained one per handleGuiCommand call. The concurrent queue
     * lets callers on other threads enqueue while the tick loop polls.
     */
    private Queue<CommandMessage> m_cGUICommands = new ConcurrentLinkedQueue<>();
 	/**
 	 * Starts as reconnecting. isOnline treats Online, Reconnecting and SendRetry as online and
 	 * only Offline as offline.
 	 */
 	private OnlineMode onlineMode = OnlineMode.OnlineModeReconnecting;
	/**
	 * Blocks duplicate RequestTaskList commands in takeGuiCommand until a task list arrives, a
	 * login command runs, a reconnect happens or the request is refused during correlation
	 * sampling.
	 */
	private boolean taskListRequested = false;
	/**
	 * The three tick counters below pace the repeated velocity, fixed-project and enum requests at
	 * one attempt per 50 ticks.
	 */
	private int fixedProjectsTicks = 0;
	private int enumsTicks = 0;
	private int velocitiesTicks = 0;
	/**
	 * fixedProjectsRequested and enumsRequested mark a request in flight. A matching reply or nack
	 * clears them so the tick can ask again.
	 */
	private boolean fixedProjectsRequested = false;
    private boolean enumsRequested = false;
	/**
	 * submitPending is set when a publish-to-fixed request was sent successfully and cleared by
	 * its ack or its failure nack. velocityPending gates acceptance of ACCEPT_VELOCITY after a
	 * SaveNewVelocity command.
	 */
	private boolean submitPending = false;
	private boolean velocityPending = false;
	/**
	 * Once set by GET_ENUMS this flag is never cleared in this class, so enumsTick stops asking
	 * for good.
	 */
	private boolean enumsReceived = false;

	/**
	 * Keeps only the back-reference; all other fields start from their declared values.
	 */
	public StateHandlers(StateMachineClient main) {
		this.app = main;
	}
	

	/**
	 * Handles the server ack for a sent audio chunk, where act is the chunk index passed to
	 * app.sendBytes. If queueCount equals priority, every chunk has been sent and the client waits
	 * for the result; otherwise the chunk is marked closed and the state returns to SAMPLING so
	 * the timer tick sends the next one. Example with priority 3: after chunk 1 is sent queueCount
	 * is 2, so an ack with act 1 returns 0, closes chunk 1 and re-enters SAMPLING. After chunk 2
	 * queueCount is 3, so the next ack moves to WAITING_FOR_RESULT.
	 */
	private int handleWavFileAck(int act){

		// Status 14 is returned when act is not the most recently sent index (queueCount - 1), but
		// the ack is still processed below.
		int resposse =0;
		// case we get faulty msh.
		 if(act != app.queueCount -1)
		 {
			 resposse = 14;
	         app.DebugPrint("OnSendWavFile", "get worng SendWavFile act " + act + " instead " +(app.queueCount-1));
	       }
		 if(app.queueCount == app.priority){
			 
			 changeState(this.mainState,  CorrelationState.WAITING_FOR_RESULT,  "Right logic");
		 }
		 else{  
			 
			 // The range check keeps pendingPackets.get from throwing. An out-of-range act is only
			 // logged, and the state still returns to SAMPLING.
			 if(act >= app.pendingPackets.size() || act < 0)
			 {
			     logDebug("OnSendWavFile", "###############act on SendWavFile is on sample number bigger then number of samples");
			 }
			 else
			 {
				 AudioChunk chunk = app.pendingPackets.get(act);
				 
				 // A chunk whose ready flag is false was never sent successfully, and a chunk
				 // already closed has been acked twice. Both cases are only logged, and the chunk
				 // is closed regardless.
				 if(!chunk.ready)
		         {
		             logDebug("", "###############act on SendWavFile is on sample number that wasn`t send it");
		         }
		
		         if (chunk.closed)
		         {
		             logDebug("OnSendWavFile", "act on SendWavFile is on sample number that already got act");
		         }
				 
		         chunk.closed = true;
			 }
			
			changeState(this.mainState,  CorrelationState.SAMPLING,  "Right logic");

		 }
		// Clearing the start time makes the WAITING_FOR_RESULT timeout in handleSampleTimerTick
		// measure from the next tick in that state.
		waitForResultSince = 0L;
		 
		return resposse;
		
	}


	/**
	 * Returns nextstate unchanged. loginTick passes 0, so its result there is always 0.
	 */
	private int handleSampleDelayesAsSender(int nextstate, Date now, int minimumDelay) {
        return nextstate;
    }


	/**
	 * Entry point for every message read by handleComTimerTick. Handlers for opcodes valid in any
	 * mode run first; the message reaches the handler for the current mainState only if they
	 * return 0 without setting consumed.
	 */
	private int handlePacketFromServer(Message msg) {

		ValueHolder<Boolean> consumed = new ValueHolder<>(Boolean.valueOf(false));
		
		// Heartbeat acks and partner-status checks are left out of the debug log; every other
		// opcode is logged on arrival.
		if ( (msg.m_eOpCode == OpCode.OC_GENERAL_ACTION_ACK && ((GeneralAckMessage)msg).m_eResponseForOpCode ==
				OpCode.OCC2S_ACTION_HEARTBEAT) != true && msg.m_eOpCode != OpCode.OCS2C_ACTION_CHECK_PARTNER_STATUS) {
			
			logDebug("SMServer", "Client got " + msg.m_eOpCode.toString());
		}

		int res = handleGeneralPacket(msg, consumed);
        // For example, a GET_TASKS message sets consumed and never reaches handleIdlePacket, while
        // a SEND_WAVE_FILE ack is not consumed and so reaches handleCorrelationPacket in
        // CORRELATION.
        if (res != 0 || consumed.value)
        {
            return res;
        }

        switch (mainState)
        {
            case NOT_LOGGED_IN:
                res = handleNotLoggedInPacket(msg);
                return res;
            case IDLE:
                res = handleIdlePacket(msg);
                return res;
            case PIPE_LISTENER:
                res = handlePipeListenerPacket(msg);
                return res;
            case SURVEY_TESTER:
                res = handleSurveyTesterPacket(msg);
                return res;
            case CORRELATION:
                res = handleCorrelationPacket(msg);
                return res;
            // A mainState outside the listed modes is treated as an error and forces a logout
            // through changeStateWithReason.
            default:
                res = changeStateWithReason(AppMode.NOT_LOGGED_IN, "HandlePacketFromServer - default switch case");
                break;
        }

        return res;
    }

	
	 /**
	  * Acts on the opcode that a general ack answers. Only the SET_TASK and LOGOUT branches set
	  * consumed. Acks for other opcodes, such as SEND_WAVE_FILE and SET_STATUS_READY, also pass on
	  * to the per-mode handler, where handleAck deals with them in CORRELATION.
	  */
	 private int handleAckPacket(Message msg, ValueHolder<Boolean> consumed) {
	        int nextState = 0;
	        GeneralAckMessage ack = (GeneralAckMessage) msg;
	        switch (ack.m_eResponseForOpCode)
	        {
	            case OCC2S_ACTION_SET_TASK:
	            {
	                // Status 27 is returned when no task was selected or created locally before
	                // the ack arrived.
	                Task task = app.getTask();
	                if (task == null)
	                {
	                    logDebug("SMClient", "Got Ack on SET_TASK without select or create one");
	                    nextState = 27;
	                }
	                else
	                {
	                    app.stateListener.onTaskChanged(task);
	                    // A custom velocity belongs to the old task, so it is replaced with a
	                    // default PipeDiameterVelocity. Setting updated to false and sampleResults
	                    // to null means velocitiesTick requests a new list once task details
	                    // arrive again and set updated.
	                    if (app.pipe instanceof CustomVelocity)
	                    {
	                        app.pipe = new PipeDiameterVelocity();
	                    }
	                    app.updated = false;
	                    app.sampleResults = null;
	                    logDebug("SMClient", "Select Task Ack: ID=" + task.m_nTaskID + ", Name: " + task.m_tTaskName);
	                    nextState = 0;
	                }

	                consumed.value = true;
	                break;
	            }

	            case OCC2S_ACTION_CREATE_TASK:
	            {
	                // The ack's m_nResponseID becomes the new task's ID. Queuing ChooseTask then
	                // makes the next GUI tick call app.setTask and app.submitTask for it.
	                if (pendingTask == null)
	                {
	                    logDebug("HandlePacketFromServerGeneralAck", "Got Ack on create task without creation well by user");
	                    nextState = 27;
	                }
	                else
	                {
	                    pendingTask.m_nTaskID = ack.m_nResponseID;
	                    app.takeGuiCommand(StateMachineClient.GuiCommand.ChooseTask, pendingTask, null, null);
	                    pendingTask = null;
	                }

	                break;
	            }

	            case OCC2S_ACTION_LOGOUT:
	            {
	                nextState = changeStateWithReason(AppMode.NOT_LOGGED_IN, "Become Logout");
	                consumed.value = true;
	                break;
	            }
	            case OCC2S_ACTION_SET_PARTNER:
	            {
	                // partnerSnapshot was stored by the PartnerSelect command. It is applied only
	                // now that the server has accepted it, and the client then reports itself as
	                // slave through sendSlaveState(true).
	                if (app.partnerSnapshot != null)
	                {
	                    updatePartner(app.partnerSnapshot);
	                    sendSlaveState(true);
	                    logDebug("SMClient", "Select Partner Ack: Name: " + app.partner.m_tUserName);
	                }
	                else
	                {
	                    logDebug("SMClient", "Select Partner Ack: Partner name is null");
	                }

	                break;
	            }

	            case OCC2S_ACTION_SUBMIT_SAMPLE:
	            {
	                // This cast requires the ack for SUBMIT_SAMPLE to arrive as a
	                // SampleTimeResponseMessage. The sample is looked up by its sample time, and an
	                // unknown time is ignored.
	                long sampleTime = ((SampleTimeResponseMessage)msg).m_nSampleTime;

	                // Sample time is the key of app.noiseSamples. The server ID is stored on the
	                // sample and the sample is marked confirmed before the listener redraws it.
	                Sample s = app.noiseSamples.get(sampleTime);
	                if (s != null)
	                {
	                    s.m_nId = ack.m_nResponseID;
	                    s.m_bIsConfirm = true;
	                    app.stateListener.onSampleUpdated(s);
	                }
	                break;
	            }

	            case OCC2S_ACTION_TAKE_CHAT_LINE:
	            {
	                app.stateListener.onChatLineSent(true);
	                break;
	            }

	            case OCS2C_ACTION_PUBLISH_SAMPLE_TO_FIXED:
	            {
	                // Ends the pending state that the PublishSampleToFixed command started when
	                // its send returned 0.
	                submitPending = false;
	                break;
	            }

	            default:

	                // Acks for unlisted opcodes return 0 with consumed left false, so dispatch
	                // continues to the mode handler.
	                return nextState;
	        }

	        return nextState;
	    }


	/**
	 * Called only from handleCorrelationPacket, for acks that matter during correlation.
	 * SET_STATUS_NOT_READY forces CORRELATION/WAITING_TO_BE_READY whatever the current mode.
	 */
	private int handleAck(GeneralAckMessage ack){

        int nextState = 0;

        switch (ack.m_eResponseForOpCode)
        {
            case OCC2S_ACTION_SEND_WAVE_FILE:
            {
                nextState = handleWavFileAck(ack.m_nResponseID);
                break;
            }

            case OCC2S_ACTION_SET_STATUS_READY:
            {
                nextState = setReadyState();
                break;
            }

            case OCC2S_ACTION_SET_STATUS_NOT_READY:
            {
                nextState = changeState(AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY, "Abort correlation process.") ;
                break;
            }
            default:
                break;
        }

        return nextState;
    }
	/**
	 * Handles a general nack in four steps: the opcode's side effect, a reaction to the nack
	 * reason, a forced logout if a login was refused, and a listener notification. It always sets
	 * consumed, so nacks never reach a mode handler.
	 */
	private int handleNack(GeneralNackMessage nack, ValueHolder<Boolean> consumed){
		int nextState = 0;
        logDebug("SMClient","Client got Nack on " +(nack.m_eResponseForOpCode).description+
                ", Nack reason: " + (nack.m_eNackReason).message );
        handleOpCodeSideEffect(nack.m_eResponseForOpCode);

        ClientAction clientAction;

        switch (nack.m_eNackReason)
        {
            // These reasons end the session. The password is cleared, so loginTick neither queues
            // an automatic login nor lets handlePerquisites move an offline client back into
            // SURVEY_TESTER.
            case NackInvalidLoginParameters:
            case NackYouHaveDisconnected:
            case NackMaxLoginTrys:
            case NackSomeoneElseConnectToThisUser:
            case NackUserNotActivatedYet:
            case NackObsoleteVersion:
                nextState = changeStateWithReason(AppMode.NOT_LOGGED_IN, "Got Nack. reason: " + nack.m_eNackReason.message);
                app.password = "";

                if (app.loginScreenOpen)
                {
                	app.stateListener.onLoginRejected();
                }
                break;

            case NackChooseTask:
            case NackChoosePartner:
            case NackPartnersAttachToPipeConflict:
            case NackPartnersOutOfBracketsConflict:
            case NackCantFindPartner:
            case NackPartnerHaveDifferentVelocity:
            case NackPartnerInDifferentTask:
            case NackPartnerInDifferentSensorType:
            case NackPartnerHaveDifferentNumberSample:
            case NackPartnerAbort:
            case NackPartnerDisconnect:
            case NackPartnerNotInCorrelation:
            case NackCorrelationFaill:
            {
                // Partner and task failures matter only in CORRELATION. The client goes back to
                // its starting point, and a sample already under way past READY is aborted.
                if (mainState == AppMode.CORRELATION)
                {
                    app.gotoStartingPoint();

                    if (CorrelationState.IsSamplingStateWithoutReady(correlationState))
                    {
                        app.abortSampleIfNeeded("Got NAck " + (nack.m_eNackReason).message);
                    }
                }
                break;
            }

            case NackPartnerIsVirtualAlready:
                // Avoid showing the virtual partner popup more than once within a short interval
                if (m_nPartnerVirtualPopupSince + 10000L < System.currentTimeMillis())
                {
                	// The timestamp is refreshed only when the popup is actually shown, so further
                	// nacks inside the 10 s window neither show it nor move the window.
                	m_nPartnerVirtualPopupSince = System.currentTimeMillis();
                	nextState = app.stateListener.onPartnerVirtual();
                }
                break;

            case NackPublishCorrelationFailed:
            {
                // The nack's m_nUserID is passed to onPublishResult together with false. Clearing
                // submitPending ends the publish started by the GUI command.
                int Filter_1 = nack.m_nUserID;
                app.stateListener.onPublishResult(Filter_1, false);
                submitPending = false;
                break;
            }

            case NackFailedLoadFixedProjects:
            {
                // Clearing the flag lets fixedProjectsTick send the request again after 50 more
                // ticks.
                fixedProjectsRequested = false;
                break;
            }

            case NackJsonParsingError:
            {
                app.stateListener.onFixedInfo(null);
                break;
            }

            case NackBadNTP:
            {
                // Besides notifying the listener, the NTP thread's serverUsed is reset and the
                // thread is interrupted. Control then falls into the no-op cases below.
                clientAction = ClientAction.ActPartnerBadTime;
                app.stateListener.onAction(clientAction);
                app.ntpRequest.m_oNtpThread.serverUsed = 0;
                app.ntpRequest.m_oNtpThread.interrupt();
            }
            // falls through
            case NackOK:
            case NackAlreadySubmit:
            case NackException:
            case NackBadParameter:
            case NackFailSendMessage:
            case NackLastOfOrder:
            case NackUnknowError:
            case NackWrongState:
            case NackCantChooseMyself:
            case NackCantFindTask:
            case NackPartnerAlreadyPartnerWithElse:
            case NackServerTimeOut:
                break;

            default:
                logDebug("NACK switch", "Default switch when clint got NACK. Reason " + nack.m_eNackReason.message);
                break;
        }

        // Any nack to a LOGIN request forces a logout and clears the password, whatever the
        // reason, unless the client is already logged out.
        if ((nack.m_eResponseForOpCode == OpCode.OCC2S_ACTION_LOGIN) && mainState != AppMode.NOT_LOGGED_IN)
        {
            nextState = changeStateWithReason(AppMode.NOT_LOGGED_IN, "Got nack");
            app.password = "";
        }

        clientAction = app.toActionCode(nack.m_eNackReason);

        // An obsolete version gets its own callback instead of onAction. The virtual-partner
        // action is held back for 3 s after the popup. Example: popup at t=0, so a nack at t=1 s
        // sends nothing; a nack at t=5 s sends the action but no popup, because the popup waits 10
        // s.
        if (clientAction != ClientAction.ActObsoleteVersion)
        {
            if (clientAction != ClientAction.ActPartnerIsAlreadyVirtual || m_nPartnerVirtualPopupSince + 3000L < System.currentTimeMillis())
            {
                app.stateListener.onAction(clientAction);
            }
        }
        else
        {
            app.stateListener.onObsoleteVersion();
        }

        // These request flags are cleared by opcode as well as by reason, so any failed
        // fixed-projects or enums request can be retried by its tick.
        if (nack.m_eResponseForOpCode == OpCode.OCC2S_ACTION_GET_MY_FIXED_PROJECTS_LIST)
        {
            fixedProjectsRequested = false;
        }

        if (nack.m_eResponseForOpCode == OpCode.OCC2S_ACTION_GET_ENUMS)
        {
            enumsRequested = false;
        }

        consumed.value = true;
		
		return nextState;
	}
	
	/**
	 * Runs in CORRELATION/READY when the server sets the shared sampling moment. The target time
	 * is m_nSampleTime - app.lastServerTime and is stored in app.waitUntil. A target in the past
	 * returns -1, notifies the partner and restarts NTP. A target more than 30 s ahead returns 43
	 * and restarts NTP. Example: now = 1,000,000 ms and target = 1,010,000 gives
	 * WAITING_TO_SAMPLE; a target of 1,040,000 is 40 s ahead, which is too far.
	 */
	private int handleSampleTime(GetSampleTimeMessage msg) {
		
		int nextState = 0;

        DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS ");
        df.format(new Date());

        // The partner carried by the message is applied first. Its status is kept only when the
        // time is acceptable, because both failure branches overwrite nextState.
        nextState = updatePartner(msg.m_cPartner);

        long server2UtcTimeDifference = msg.m_nSampleTime;
        long server2ClientTimeDifference = msg.m_nServerClientTimeDiff;

        long actualSampleTime = server2UtcTimeDifference - app.lastServerTime;

        app.waitUntil = new Date(actualSampleTime);

        long currentTime2Sample = actualSampleTime - System.currentTimeMillis();

        if (actualSampleTime < System.currentTimeMillis())
        {
            nextState = -1;
            changeState(mainState, CorrelationState.WAITING_TO_BE_READY, "OnGetSampleTime - Bad time to sample (too small)");

            logDebug("SMClient",
                    "Bad Time to sample(to small): diff[mSec]=" +
                            currentTime2Sample +
                            ", Now="  +
                            df.format(new Date()) +
                            ", Time2Sample=" + df.format(app.waitUntil));

            // Clearing waitUntil keeps the sample timer from starting a sample for the rejected
            // time. A BadNTP notice is queued for the partner so the partner can also resync.
            app.waitUntil = null;
            app.stateListener.onAction(ClientAction.ActTimeToSampleAllreadyPassed);
            takeGuiCommand(StateMachineClient.GuiCommand.NotifyPartner, NackCode.NackBadNTP, null, null);
            app.ntpRequest.m_oNtpThread.serverUsed = 0;
            app.ntpRequest.m_oNtpThread.interrupt();
        }
        else if ((actualSampleTime - 30000L) > System.currentTimeMillis())
        {
            nextState = 43;
            changeState(mainState, CorrelationState.WAITING_TO_BE_READY, "OnGetSampleTime - Bad time to sample (too big)");

            logDebug("SMClient",
                    "Bad Time to sample(too big): diff[mSec]=" +
                            currentTime2Sample +
                            ", Now="  +
                            df.format(new Date()) +
                            ", Time2Sample=" + df.format(app.waitUntil));

            app.waitUntil = null;
            app.stateListener.onAction(ClientAction.ActTimeToSampleTooFar);
            app.ntpRequest.m_oNtpThread.serverUsed = 0;
            app.ntpRequest.m_oNtpThread.interrupt();
        }
        else
        {
            // From here handleSampleTimerTick waits until app.waitUntil has passed and then starts
            // the sampling thread.
            changeState(mainState, CorrelationState.WAITING_TO_SAMPLE, "Right logic");
        }

        return nextState;
    }
	
	/**
	 * Takes at most one queued command per call and runs it against the current state. stop is set
	 * for commands that send a request or start sampling, and runAllTicks passes the same holder
	 * it gave the sample timer. The returned status is the command's result, with 0 also when the
	 * queue is empty.
	 */
	private int handleGuiCommand(ValueHolder<Boolean> stop){
		int nextState = 0;
        AppMode state;
		
		stop.value = false;
		Task task;
		CommandMessage cmd;
		if (!m_cGUICommands.isEmpty())
		    cmd = m_cGUICommands.poll();
		else
		    cmd = null;
		
		if (cmd != null)
		{
		    logDebug("HandleGUICommand", "Got GUI Cmd " + cmd.command.toString());
		
		    switch (cmd.command)
		    {
		        case SetReady:
		        {
		            stop.value = true;
		            // cmd.second must be a Long, and it is passed to app.startSampling only in
		            // SURVEY_TESTER. In CORRELATION the NTP clock offset is passed instead.
		            long stopped = (Long)cmd.second;
		            ValueHolder<Long> time = new ValueHolder<>();
		
		            // Without a task the command only triggers a task list request, which
		            // takeGuiCommand refuses while one is already pending, and returns 15.
		            if (app.getTask() == null)
		            {
		                nextState = 15;
		                app.takeGuiCommand(StateMachineClient.GuiCommand.RequestTaskList, null, null, null);
		            }
		            else
		            {
		                nextState = 0;
		            }
		
		            if (nextState == 0)
		            {
		                // When app.canSample() is false the status becomes 13 and the last
		                // recorded action is shown. The exception is ActBlockForSlaveAutoSample,
		                // which lets the ready command go on.
		                if (!app.canSample())
		                {
		                    nextState = 13;
		
		                    if (app.lastAction == null)
		                    {
		                        logDebug("set ready", "play button is disable without reason!?");
		                        app.stateListener.onAction(ClientAction.ActUnknownError);
		                    }
		                    else if (app.lastAction == ClientAction.ActBlockForSlaveAutoSample)
		                    {
		                        nextState = 0;
		                    }
		                    else
		                    {
		                        app.stateListener.onAction(app.lastAction);
		                    }
		                }
		                
		                // This check runs even after canSample failed, so a missing NTP offset can
		                // replace 13 with 43. Correlation needs the offset because it is what gets
		                // passed to app.startSampling.
		                if (mainState == AppMode.CORRELATION && !app.ntpRequest.getLocalClockOffset(time))
		                {
		                    logDebug("set ready", "set ready before get time.");
		                    nextState = 43;
		                    app.stateListener.onAction(ClientAction.ActNotGetNtpYet);
		                }
		
		                if (nextState == 0)
		                {
		                    if (mainState == AppMode.SURVEY_TESTER)
		                    {
		                        // Survey sampling starts right away: waitUntil is set to now, so
		                        // the next sample tick sees the time as passed. Repeating SetReady
		                        // while already ready or sampling is only logged.
		                        if (!CorrelationState.IsSamplingStateWithReady(correlationState))
		                        {
		                            app.waitUntil = new Date();
		                            changeState(mainState, CorrelationState.WAITING_TO_SAMPLE, "Right logic");
		                            nextState = app.startSampling(stopped);
		                        }
		                        else
		                        {
		                            logDebug("set ready", "set ready while is " + correlationState.DisplayName);
		                        }
		                    }
		                    else if (mainState == AppMode.PIPE_LISTENER)
		                    {
		                        logDebug("set ready", "Ilegal for Pipe. CorState=" + correlationState.DisplayName);
		                    }
		                    else
		                    {
		                        // In correlation the client may only declare itself ready from
		                        // WAITING_TO_BE_READY. The sampling moment is then set by the
		                        // server through GET_SAMPLE_TIME.
		                        if (correlationState == CorrelationState.WAITING_TO_BE_READY)
		                        {
		                            changeState(mainState, CorrelationState.READY, "Right logic");
		                            nextState = app.startSampling(time.value.longValue());
		                        }
		                        else
		                        {
		                            logDebug("set ready", "set ready while is " + correlationState.DisplayName);
		                        }
		                    }
		                }
		            }
		
		            break;
		        }
		        case SetNotReady:
		        {
		            stop.value = true;
		            // Any running sample is aborted before the not-ready status is sent, so the
		            // sampling thread never outlives the ready state.
		            app.abortSampleIfNeeded("SetNotReady");
		            nextState = app.stateMessages.setNotReady();
		            break;
		        }
		        case ChangeState:
		        {
		            // Refused with status 3 when logged out. CORRELATION is refused when
		            // activation does not allow it, and the listener is re-sent the current state.
		            // From IDLE without autoSample the command becomes a task list request instead
		            // of a mode change.
		            state = (AppMode)cmd.second;
		
		            if (mainState == AppMode.NOT_LOGGED_IN)
		            {
		                logDebug("GUI ChangeState", "ChangeState blocked, cannot change state - not logged in");
		                nextState = 3;
		            }
		            else if (state == AppMode.CORRELATION && !app.activationState.m_bIsAllowCorrelation)
		            {
		                nextState = app.stateListener.onStateChanged(mainState, correlationState);
		                app.stateListener.onAction(ClientAction.ActUnsupportedAppType);
		                break;
		            }
		            else if (mainState == AppMode.IDLE && !app.autoSample)
		            {
		                nextState = app.takeGuiCommand(StateMachineClient.GuiCommand.RequestTaskList, null, null, null);
		                break;
		            }
		            else
		            {
		                nextState = changeStateWithReason(state, "GUI Command");
		            }
		
		            break;
		        }
		        case RequestTaskList:
		        {
		            // Refused during correlation sampling. The dedup flag is cleared so that a
		            // later request is not taken as a duplicate.
		            if (isCorrelationSampling())
		            {
		                logDebug("HandleGUICommand", "user ask for Tasks list. not allow in corr and sampling states");
		                taskListRequested = false;
		                break;
		            }
		            else
		            {
		                stop.value = true;
		                nextState = app.stateMessages.requestTaskList();
		            }
		
		            break;
		        }
		        case RequestUserList:
		        {
		            stop.value = true;
		
		            if (isCorrelationSampling())
		            {
		                logDebug("HandleGUICommand", "user ask for Users list. not allow in corr and sampling states");
		                break;
		            }
		
		            ArrayList<PartnerInfo> cPartners = null;
		            // The cached partner list from the last GET_PARTNERS_LIST, or null, is shown
		            // at once. The new request then refreshes it when the reply arrives.
		            if (app.sessionInfo != null && app.sessionInfo.m_lPartners != null)
		            {
		                cPartners = app.sessionInfo.m_lPartners;
		            }
		
		            app.stateListener.onPartnersList(cPartners);
		            nextState = app.stateMessages.requestUserList();
		            break;
		        }
		        case ChooseTask:
		        {
		            Task myTask = (Task)cmd.second;
		            task = app.getTask();
		            
		            stop.value = true;
		            
		            // Manual task changes are refused while sampling in correlation, but an
		            // autoSample client may switch, which is how updatePartner follows the
		            // partner's task.
		            if (isCorrelationSampling() && !app.autoSample)
		            {
		                logDebug("HandleGUICommand", "user ask choose Task. not allow in corr and sampling states");
		                break;
		            }
		
 		            // A task with the same ID as the current one is not submitted again. Any other
 		            // task, or any task when none is set, is stored and submitted.
 		            if ((task != null && task.m_nTaskID == myTask.m_nTaskID) == false)
		            {
 		                app.setTask(myTask);
 		                nextState = app.submitTask(app.getTask());
		            }
		            break;
		        }
		        case CreateTask:
		        {
		            stop.value = true;
		            String str = (String)cmd.second;
		
		            // A missing location defaults to (0.0, 0.0), which is saved back to
		            // app.lastLocation. The created task waits in pendingTask for its CREATE_TASK
		            // ack.
		            if (app.lastLocation == null)
		            {
		                app.lastLocation = new GeoPoint(0.0, 0.0);
		            }
		
		            pendingTask = new Task(str, app.errorCode, app.lastLocation);
		            nextState = app.stateMessages.createTask(pendingTask);
		
		            break;
		        }
		        case TakeChatLine:
		        {
		            if (cmd.second == null)
		            {
		                logDebug("TakeChatLine", "@@@@ Param1 is null");
		                break;
		            }
		
		            String line = (String)cmd.second;
		            logDebug("TakeChatLine", line);
		            app.stateMessages.takeChatLine(line);
		            break;
		        }
		        case SetFixedInfoAuto:
		        {
		            break;
		        }
		        // Expects a GeoPoint in second and long values in third and fourth. A different
		        // type makes the cast throw, which the tick callers catch and log.
		        case GetFixedInfo:
		        {
		            nextState = app.getFixedInfo((GeoPoint)cmd.second, (long)cmd.third, (long)cmd.fourth);
		            break;
		        }
		        case DeleteTask:
		        {
		            stop.value = true;
		            // cmd.second must be a boxed Integer holding the ID of the task to delete.
		            int FilterInt32 = (int)cmd.second;
		            nextState = app.stateMessages.deleteTask(FilterInt32);

		            break;
		        }
		
		        case ChangeOnlineState:
		        {
		            // A wrong parameter type is caught here and treated like a null parameter.
		            OnlineMode mode = null;
		
		            try
		            {
		                mode = (OnlineMode)cmd.second;
		            }
		            catch (Throwable e)
		            {
		                logError("GUI ChangeOnlineState", e);
		                mode = null;
		            }
		
		            if (mode == null)
		            {
		                logDebug("ChangeOnlineState", "@@@@ Param1 is null");
		                break;
		            }
		            else if (mode == OnlineMode.OnlineModeReconnecting || mode == OnlineMode.OnlineModeSendRetry)
		            {
		                logDebug("ChangeOnlineState", "@@@@ ChangeOnlineState can't be set by GUI to " + mode.label);
		                break;
		            }
		            else if (mode == OnlineMode.OnlineModeOnline)
		            {
		                mode = OnlineMode.OnlineModeReconnecting;
		            }
		
		            changeOnlineMode(mode, false);
		            break;
		        }
		
		        case PartnerSelect:
		        {
		            stop.value = true;
		            // The chosen partner is only a snapshot until the server acks SET_PARTNER,
		            // when handleAckPacket applies it through updatePartner.
		            app.partnerSnapshot = (PartnerInfo)cmd.second;
		            nextState = app.stateMessages.selectPartner();
		            break;
		        }
		        case PartnerDiSelect:
		        {
		            stop.value = true;
		            // Disconnecting needs the server, so offline it returns 46. Otherwise the
		            // partner is cleared locally right after the request is sent.
		            if (!app.isConnected())
		            {
		                nextState = 46;
		                app.stateListener.onAction(ClientAction.ActCantDisconnectInOffline);
		            }
		
		            if (nextState == 0)
		            {
		                nextState = app.stateMessages.disconnectPartner();
		                app.partnerSnapshot = null;
		                updatePartner(null);
		            }
		
		            break;
		        }
		        case GetWavSample:
		        {
		            nextState = app.requestWavSample((int)cmd.second);
		            break;
		        }
		        case NoCommand:
		        {
		            break;
		        }
		        // Queued by loginTick when credentials are present. Clearing taskListRequested
		        // lets the next session ask for tasks again.
		        case LoginToServer:
		        {
		            app.closing = true;
		            taskListRequested = false;
		            nextState = app.handleLoginResult();
		            break;
		        }
		
		        case PartnerApprove:
		        {
		            break;
		        }
		
		        case SetSlave:
		        {
		            // Leaving auto-sample while READY in correlation first aborts and sends
		            // not-ready. The server is then told the opposite of the new auto-sample
		            // value.
		            boolean FilterBoolean = (Boolean)cmd.second;
		            app.autoSample = FilterBoolean;

		            if (FilterBoolean == false && mainState == AppMode.CORRELATION && correlationState == CorrelationState.READY)
		            {
		                app.abortSampleIfNeeded("SetNotReady");
		                nextState = app.stateMessages.setNotReady();
		            }

		            sendSlaveState(!FilterBoolean);
		            break;
		        }
		
		        case UpdateLeak:
		        {
		            stop.value = true;
		            // Each update command keeps its record in an app field before sending it, so
		            // later replies can refer to the pending object.
		            app.pendingPipeSample = (CorrelationRecord)cmd.second;
		            nextState = app.stateMessages.updateSample(app.pendingPipeSample);
		            break;
		        }
		
		        case UpdatePipeSample:
		        {
		            stop.value = true;
		            app.pendingNoiseSample = (PipeSample)cmd.second;
		            nextState = app.stateMessages.updateSample(app.pendingNoiseSample);
		            break;
		        }
		
		        case UpdateNoiseSample:
		        {
		            stop.value = true;
		            app.pendingSample = (NoiseSample)cmd.second;
		            nextState = app.stateMessages.updateSample(app.pendingSample);
		            break;
		        }
		
		        case RequestPartnerStatus:
		        {
		            stop.value = true;
		            nextState = app.stateMessages.requestPartnerStatus();
		            break;
		        }
		
		        case SubmitSample:
		        {
		            Sample result = (Sample)cmd.second;
		            stop.value = true;
		
		            // An offline submission gets sample ID -2 before app.submitSample runs.
		            if (!app.isConnected())
		            {
		                result.m_nId = -2;
		            }

		            nextState = app.submitSample(result);
		
		            break;
		        }
		        
		        case SendPipeSampleToServer:
		        {
		            stop.value = true;
		            app.pendingNoiseSample = (PipeSample)cmd.second;
		            nextState = app.submitSample(app.pendingNoiseSample);
		            break;
		        }
		
		        case LogoutFromServer:
		        {
		            // The local logout and password clearing happen only when the logout request
		            // was sent with status 0.
		            nextState = app.stateMessages.sendLogout(true);
		
		            if (nextState == 0)
		            {
		                nextState = changeStateWithReason(AppMode.NOT_LOGGED_IN, "Right logic");
		                app.password = "";
		            }
		
		            break;
		        }

		        case PublishSampleToFixed:
		        {
		            Sample cSample = (Sample)cmd.second;
		            Project cProject = (Project)cmd.third;

		            // A missing sample or project returns 3. Otherwise submitPending is true
		            // exactly when the publish request returned 0.
		            if (cSample == null || cProject == null)
		            {
		                logDebug("GUI Command", "Cant publish with null references");
		                nextState = 3;
		                break;
		            }

		            nextState = app.publishSampleToFixed(cSample, cProject);
		            logDebug("GUI Command", "Got GUI_CMD Publish_sample_to_fixed. Project: " + cProject.m_tName + ", Sample: " + cSample.toString());
		            submitPending = (nextState == 0);
		            break;
		        }

		        case SaveNewVelocity:
		        {
		            stop.value = true;
		            String Name = (String)cmd.second;
		            // cmd.third must be a Double and cmd.fourth an Integer. velocityPending is set
		            // even if saveVelocity fails, and only a velocity nack or ACCEPT_VELOCITY
		            // clears it.
		            double Velocity = (double)cmd.third;
		            int DiameterMm = (int)cmd.fourth;
		            nextState = app.stateMessages.saveVelocity(Name, Velocity, DiameterMm);
		            velocityPending = true;
		            break;
		        }

		        case AddWavFile:
		        {
		            byte[] data = (byte[])cmd.second;
		            
		            // Appends a chunk that submitNextWavSample will send in index order during
		            // SAMPLING.
		            AudioChunk chunk = new AudioChunk(data);
		            app.pendingPackets.add(chunk);
		            break;
		        }

		        case AnalyzeSample:
		        {
		            CorrelationSample snapshot = (CorrelationSample)cmd.second;
		            // app.stopped is set after the analysis request. A nack on
		            // ANALYZE_CORRELATION_SAMPLE resets it in handleOpCodeSideEffect, and an
		            // unconfirmed leak result resets it in handleLeakResult.
		            app.analyzeSample(snapshot);
		            app.stopped = true;
		            break;
		        }

		        case NotifyPartner:
		        {
		            // Queued by handleSampleTime with NackBadNTP when the server's sampling moment
		            // has already passed.
		            NackCode nackCode = (NackCode)cmd.second;
		            nextState = app.notifyPartner(nackCode);
		            break;
		        }
		
		        default:
		        {
		            logDebug("GUI Command", "Unrecognized GUI Command: " + cmd.command.toString());
		            break;
		        }
		    }
		}
		return nextState;
	
	}
	
	/**
	 * Sends the slave flag and returns 39 if the send throws; otherwise it returns 0.
	 */
	private int sendSlaveState(boolean isSlave) {
        int nextState = 0;
        try
        {
        	app.stateMessages.setSlave(isSlave);
        }
        catch (Throwable e)
        {
            nextState = 39;
            logError("SMC", e);
        }

        return nextState;
	}
	
	/**
	 * Applies per-opcode cleanup when a request is nacked. A failed velocity save clears
	 * velocityPending and tells the listener, and a failed analysis clears app.stopped. It returns
	 * false only for the velocity case.
	 */
	private boolean handleOpCodeSideEffect(OpCode opcode) {
        boolean shouldBreak = true;
        try
        {
            switch (opcode)
            {
                case OCC2S_ACTION_ANALYZE_CORRELATION_SAMPLE:
                {
                	app.stopped = false;
                    break;
                }

                case OCS2C_ACTION_SAVE_VELOCITY:
                {
                    velocityPending = false;
                    app.stateListener.onVelocitySaveFailed();
                    shouldBreak = false;
                    break;
                }
                default:
				break;
			
            }
        }
        
        catch (Throwable e)
        {
            logError("SMH", e);
        }

        return shouldBreak;
	}
	
	/**
	 * Every opcode returns 0 in this state, so nothing beyond handleGeneralPacket acts on messages
	 * while logged out.
	 */
	private int handleNotLoggedInPacket(Message msg) {
        switch (msg.m_eOpCode)
        {
            default:
                return 0;
        }
    }

	/**
	 * Handles opcodes that mean the same in every mode and sets consumed when no mode handler
	 * should see the message. Client-to-server opcodes and unconsumed server replies return 0 with
	 * consumed false, so they continue to the handler for the current mode.
	 */
	private int handleGeneralPacket(Message msg, ValueHolder<Boolean> consumed) {
        consumed.value = false;
        int nextState;

        switch (msg.m_eOpCode)
        {
            case OCC2S_ACTION_LOGIN:
            case OCC2S_ACTION_CREATE_TASK:
            case OCC2S_ACTION_LOGOUT:
            case OCC2S_ACTION_GET_TASKS_LIST:
            case OCC2S_ACTION_DELETE_TASK:
            case OCC2S_ACTION_DISCONNECT_FROM_PARTNER:
            case OCC2S_ACTION_GET_MY_FIXED_PROJECTS_LIST:
                nextState = 0;
                break;

            case OCC2S_ACTION_SUBMIT_SAMPLE:
            case OCC2S_ACTION_GET_TASK_DETAILS:
                nextState = 0;
                break;

            case OCS2C_ACTION_GET_VELOCITIES:
            {
                GetVelocitiesMessage velocities = (GetVelocitiesMessage) msg;
                // The received list replaces app.sampleResults. A non-null list stops
                // velocitiesTick and enables fixedProjectsTick. A custom pipe that is not in the
                // new list is replaced by a default PipeDiameterVelocity.
                app.sampleResults = velocities.m_cVelocities;
                app.velocitiesChanged = true;
                app.waitingForVelocities = false;
                app.stateListener.onVelocities(velocities.m_cVelocities);
                logDebug("HandleComGeneral", "Got velocities list [" + app.sampleResults.size() + "]");
                if (app.pipe instanceof CustomVelocity && !app.sampleResults.contains(app.pipe))
                {
                    app.pipe = new PipeDiameterVelocity();
                    nextState = 0;
                    break;
                }
            }
            // falls through
            case OCS2C_ACTION_PUBLISH_SAMPLE_TO_FIXED:
                nextState = 0;
                break;

            case OC_NONE:
                nextState = 0;
                break;

            case OC_GENERAL_ACTION_ACK:
            {
                GeneralAckMessage ack = (GeneralAckMessage) msg;
                if (ack.m_eResponseForOpCode != OpCode.OCC2S_ACTION_HEARTBEAT)
                {
                    logDebug("SMClient", "Client got Ack on " + ack.m_eResponseForOpCode.toString());
                }
                nextState = handleAckPacket(msg, consumed);
                break;
            }

            case OC_GENERAL_ACTION_NACK:
                nextState = handleNack((GeneralNackMessage) msg, consumed);
                break;

            case OC_GENERAL_ACTION_NACK_CHANGE_STATE:
            {
                // The server names both target states. Sampling is aborted first, and the password
                // is cleared if the new state is logged out. Listener notification comes last, so
                // it sees the applied state.
                NackChangeStateMessage nack = (NackChangeStateMessage) msg;
                logDebug("Client Got Nack Change state",
                        "Nack on " + nack.m_eResponseForOpCode.description + ", Change to: "
                        + nack.m_eClintMainStateToChange.DisplayName + ", Nack reason: " + nack.m_eNackReason.message);
                ClientAction clientAction = app.toActionCode(nack.m_eNackReason);
                app.abortSampleIfNeeded("Client Got Nack Change state");
                nextState = changeState(nack.m_eClintMainStateToChange, nack.m_eClientCorrelationStateToChange,
                        "Got NACK_CHANGE_STATE");
                if (mainState == AppMode.NOT_LOGGED_IN)
                {
                    app.password = "";
                }
                app.stateListener.onAction(clientAction);
                consumed.value = true;
                break;
            }

            case OCC2S_ACTION_UPDATE_SAMPLE:
                nextState = 0;
                break;

            case OCC2S_ACTION_PARTNER_SET_SLAVE:
            {
                PartnerSetSlaveMessage slave = (PartnerSetSlaveMessage) msg;
                logDebug("SMClient",
                        String.format("Client set slave: was %sSlave and now %sSlave", app.autoSample ? "" : "not ",
                        slave.m_bBecomeSlave ? "" : "not "));
                // The server sets the slave flag directly, the same app.autoSample field that the
                // SetSlave GUI command writes.
                app.autoSample = slave.m_bBecomeSlave;
                consumed.value = true;
                nextState = 0;
                break;
            }

            case OCC2S_ACTION_GET_WAV_SAMPLE:
                nextState = 0;
                break;

            case OCC2S_ACTION_NOTIFY_ERROR_TO_PARTNER:
                nextState = 0;
                break;

            case OCS2C_ACTION_GET_TASKS:
            {
                GetTasksMessage tasks = (GetTasksMessage) msg;
                logDebug("SMClient", "Client got ACTION_GET_TASKS");
                nextState = app.stateListener.onTasksList(tasks.m_lTasks);
                consumed.value = true;
                // Clearing the dedup flag lets the next RequestTaskList command be queued.
                taskListRequested = false;
                break;
            }

            case OCS2C_ACTION_SEND_TASK_DETAILS:
            {
                logDebug("SMClient", "Client got ACTION_GET_TASK_DETAILS");
                SendTaskDetailsMessage details = (SendTaskDetailsMessage) msg;
                SampleList samples = details.m_cSamples;
                // Setting updated lets the velocity, fixed-project and enum ticks run. New samples
                // are added by sample time, and existing entries with the same time are kept.
                // Samples are then removed by server ID. Example: m_anSampleToRemove holding ID 7
                // removes the stored sample whose m_nId is 7, whatever its time.
                app.updated = true;
                app.lastTaskDetailsUpdate = details.m_nLastUpdateTaskDetails;
                for (Sample sample : samples.m_acSamples.values())
                {
                    if (!app.noiseSamples.containsKey(sample.m_nSampleTime))
                    {
                        app.noiseSamples.put(sample.m_nSampleTime, sample);
                    }
                }
                if (!samples.m_anSampleToRemove.isEmpty())
                {
                    Iterator<Sample> iterator = app.noiseSamples.values().iterator();
                    while (iterator.hasNext())
                    {
                        Sample sample = iterator.next();
                        if (samples.m_anSampleToRemove.contains(sample.m_nId))
                        {
                            iterator.remove();
                        }
                    }
                }
                app.stateListener.onTaskDetails(details.m_cSamples);
                nextState = 0;
                break;
            }

            case OCS2C_ACTION_CHECK_PARTNER_STATUS:
            {
                CheckPartnerStatusMessage status = (CheckPartnerStatusMessage) msg;
                // partnerStatusCount counts every status check. The carried partner is then
                // applied through updatePartner.
                app.partnerStatusCount++;
                nextState = updatePartner(status.m_cPartner);
                consumed.value = true;
                break;
            }

            case OCS2C_ACTION_ACCEPT_PARTNER:
            {
                logDebug("SMClient", "Client got ACTION_ACCEPT_PARTNER");
                AcceptPartnerMessage accept = (AcceptPartnerMessage) msg;
                // A partner acceptance arriving while waiting to sample or sampling is dropped. In
                // any other state it becomes the snapshot. Both paths return 0 with consumed
                // false, so the mode handler still runs.
                switch (correlationState)
                {
                    case WAITING_TO_SAMPLE:
                    case SAMPLING:
                        nextState = 0;
                        return nextState;
                    default:
                    {
                        app.partnerSnapshot = accept.m_cPartner;
                        app.stateListener.onPartnerAccepted(app.partnerSnapshot);
                        nextState = 0;
                        return nextState;
                    }
                }
            }

            case OCS2C_ACTION_GET_PARTNERS_LIST:
                logDebug("SMClient", "Client got ACTION_GET_PARTNERS_LIST");
                // The whole message is kept as sessionInfo, which RequestUserList shows as a
                // cached list before asking again.
                app.sessionInfo = (GetPartnersListMessage) msg;
                nextState = app.stateListener.onPartnersList(app.sessionInfo.m_lPartners);
                consumed.value = true;
                break;

            case OCS2C_ACTION_GET_SAMPLE_TIME:
                // Not consumed here, so in CORRELATION the message reaches
                // handleCorrelationPacket, which acts on it only in READY.
                logDebug("SMClient", "Client got ACTION_GET_SAMPLE_TIME");
                nextState = 0;
                break;

            case OCS2C_ACTION_GET_LEAK_INFO:
                nextState = handleLeakResult((GetLeakInfoMessage) msg);
                consumed.value = true;
                break;

            case OCS2C_ACTION_LOGIN:
                nextState = handleLoginReply((LoginMessage) msg);
                consumed.value = true;
                break;

            case OCS2C_ACTION_TAKE_CHAT_LINE:
            {
                TakeChatLineMessage2 chat = (TakeChatLineMessage2) msg;
                app.stateListener.onChatLine(chat.m_tChatLine);
                logDebug("SMClient", "Client got OCS2C_ACTION_TAKE_CHAT_LINE: " + chat.m_tChatLine);
                consumed.value = true;
                nextState = 0;
                break;
            }

            case OCS2C_ACTION_GET_FIXED_INFO:
            {
                Zone fixedInfo = ((GetFixedInfoMessage) msg).m_cFixedInfo;
                app.stateListener.onFixedInfo(fixedInfo);
                logDebug("SMClient", "Client got OCS2C_ACTION_GET_FIXED_INFO");
                consumed.value = true;
                nextState = 0;
                break;
            }

            case OCS2C_ACTION_GOT_FIXED_PROJECTS:
            {
                Project[] projects = ((GotFixedProjectsMessage) msg).m_cProjectsNames;
                // A non-null app.fixedProjects stops fixedProjectsTick and lets enumsTick run.
                app.fixedProjects = projects;
                app.stateListener.onFixedProjects(projects);
                logDebug("SMClient", "Got " + projects.length + " projects from fixed system.");
                consumed.value = true;
                fixedProjectsRequested = false;
                nextState = 0;
                break;
            }

            case OCS2C_ACTION_SEND_WAV_SAMPLE:
            {
                logDebug("SMClient", "Client got OCS2C_ACTION_SEND_WAV_SAMPLE");
                SendWavSampleMessage wav = (SendWavSampleMessage) msg;
                nextState = app.stateListener.onWavSample(wav.m_nSampleId, wav.m_caWavsSample);
                consumed.value = true;
                break;
            }

            case OCS2C_ACTION_ACCEPT_VELOCITY:
            {
                AcceptVelocityMessage accept = (AcceptVelocityMessage) msg;
                // A velocity arriving without a pending save is only logged. Otherwise it is added
                // to the list and becomes the current pipe, and the message's velocity must be a
                // CustomVelocity for the cast to succeed.
                if (!velocityPending)
                {
                    logDebug("HandleComGeneral",
                            "Get new velocity but not waiting for [velocity: " + accept.m_cVelocity.toString() + "]");
                }
                else
                {
                    CustomVelocity velocity = (CustomVelocity) accept.m_cVelocity;
                    if (app.sampleResults != null)
                    {
                        app.sampleResults.add(velocity);
                    }
                    app.pipe = velocity;
                    app.velocitiesChanged = true;
                }
                velocityPending = false;
                nextState = 0;
                break;
            }

            case OCS2C_ACTION_GET_ENUMS:
            {
                GetEnumsMessage enums = (GetEnumsMessage) msg;
                // The enum arrays are stored in static fields of PipeType, VelocityAttributes and
                // VelocityPreset, so every user of those classes sees them.
                PipeType.m_acPipeType = enums.m_aePipeType;
                VelocityAttributes.m_acVelocityAttributes = enums.m_aeVelocityAttributes;
                VelocityPreset.m_acVelocityPreset = enums.m_aeVelocityPreset;
                enumsRequested = false;
                enumsReceived = true;
                consumed.value = true;
                nextState = 0;
                break;
            }

            default:
                logDebug("SMClient", "Client got switch default: Op code: " + msg.m_eOpCode.toString());
                nextState = 0;
                break;
        }

        return nextState;
    }
	
	private int setReadyState() {
		return changeState(mainState, CorrelationState.READY, "Right logic");
    }
	
	/**
	 * True only in CORRELATION while the correlation state counts as sampling including READY.
	 * This gates task-list, user-list and task-choice commands.
	 */
	private boolean isCorrelationSampling() {
        return mainState == AppMode.CORRELATION && CorrelationState.IsSamplingStateWithReady(correlationState);
    }
	
	/**
	 * Handles a leak result. When waiting for the result of the last chunk (m_nCounter equals
	 * app.priority), the client returns to its starting point and the abort flag is cleared.
	 * app.attempts counts results and is reset when sampling starts. GPS quality below 20 triggers
	 * a bad-GPS action, and an unconfirmed record clears app.stopped.
	 */
	public int handleLeakResult(GetLeakInfoMessage leakInfo){
        CorrelationRecord rec = leakInfo.m_cCorrelationDetails;
        
        logDebug("FixedLeak result", "FixedLeak=" + rec.m_bIsLeak +" Dist=" + ((int)rec.m_nDistanceOfLeakFromDevice1) );

        if (getCorrelationState() == CorrelationState.WAITING_FOR_RESULT && rec.m_nCounter == app.priority)
        {
        	app.gotoStartingPoint();
            app.aborted = false;
        }

        app.attempts++;

        if(rec.m_nGPSQuality < 20)
        {
        	app.stateListener.onAction(ClientAction.ActBadGps);
        }
        app.stateListener.onLeakResult(rec);
        
        if (!rec.m_bIsConfirm)
        {
        	app.stopped = false;
        }

        String date = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(rec.m_nSampleTime));
        logDebug("GotLeakResult",
                "Res: time: " + date
                + ", intensity: " + rec.m_nIntensity
                + ", Distance: " + rec.m_nDistanceOfLeakFromDevice1
                + ", is " + (rec.m_bIsLeak ? "" : "not ") + "leak. RESULT COUNT = " + app.attempts);

		return 0;
		
	}
	
	
	/**
	 * Copies the login reply into app fields. startTime is now plus m_dAllowBeOffline, and it is
	 * reported as the offline deadline. The move to IDLE happens only when the app was still
	 * logged out, so a reply after reconnecting keeps the current mode.
	 */
	public int handleLoginReply (LoginMessage loginReply) {

	    int nextState = 0;
	    app.sampleEndTime = null;
	    app.lastLoginTime = null;

	    // The reply's m_nUserID is stored in app.maxRetry, and updatePartner later compares
	    // partner IDs against it.
	    app.maxRetry = loginReply.m_nUserID;
	    app.errorCode = loginReply.m_nCustomerID;
	    app.startTime = System.currentTimeMillis() + loginReply.m_dAllowBeOffline;
	    app.setTask(loginReply.m_cTask);
	    app.partner = loginReply.m_cPartner;
	    app.activationState = loginReply.m_eApplicationType;

	    logDebug("Login reply",
	            "Task=" +  (app.getTask() == null ? "No task" :app.getTask().m_tTaskName) +
	                    ", Partner=" + (app.partner == null ? "None" : app.partner.m_tUserName));

	    app.closeLoginScreen();
	    app.stateListener.onOfflineAllowedUntil(app.startTime);
	    app.stateListener.onTaskChanged(app.getTask());
	    app.stateListener.onPartnerChanged(app.partner);

	    if (app.getMainState() == AppMode.NOT_LOGGED_IN)
	    {
	        nextState = changeStateWithReason(AppMode.IDLE, "Become to IDLE after Logging in");
	    }

	    return nextState;
	}
	
	
	/**
	 * The only place that writes mainState and correlationState. Entering NOT_LOGGED_IN always
	 * disconnects, even when already logged out. Entering CORRELATION while offline keeps both
	 * current states and returns 23. An actual change sends a heartbeat unless it leads to logout.
	 * The listener is notified on every call, changed or not.
	 */
	public int changeState (AppMode newMainState, CorrelationState newCorState, String reason) {
	    int nextState = 0;

	    if (newMainState == AppMode.NOT_LOGGED_IN)
	    {
	    	app.serverConnection.disconnect();
	    }

	    if (isOnline() == false && newMainState ==AppMode.CORRELATION)
	    {
	        newMainState = mainState;
	        newCorState = correlationState;
	        logDebug("Chang state", "Try to go to correlation while offline");
	        nextState = 23;
	    }

	    if (mainState != newMainState || correlationState != newCorState)
	    {
	        logDebug("Chang state", "ChgState from " + mainState.DisplayName + "-" + correlationState.DisplayName + " To: " + newMainState.DisplayName + "-" + newCorState.DisplayName + " [" + reason + "]");


	        if (newMainState != AppMode.NOT_LOGGED_IN)
	        {
	            app.stateMessages.sendHeartbeat();
	        }
	    }

	    mainState = newMainState;
	    correlationState = newCorState;

	    app.stateListener.onStateChanged(mainState, correlationState);

	    return nextState;
	}

	
	/**
	 * A running sampling thread is aborted first, and the correlation sub-state comes from
	 * app.getDefaultCorrelationState for the new mode.
	 */
	public int changeStateWithReason(AppMode newMainState, String reason){
	    if(app.samplingThread != null)
	    	app.abortSample("StateMachineChangeStates");

	    return changeState(newMainState, app.getDefaultCorrelationState(newMainState), reason);

	}
	
	public int takeGuiCommand(StateMachineClient.GuiCommand cmd, Object param1, Object param2, Object param3){
		 int res = 0;
		try{
			// A duplicate RequestTaskList is refused with 12 and not queued. Every other command
			// is queued and returns 0. If creating the command throws, the error is logged and 0
			// is returned without queuing.
			CommandMessage c = new CommandMessage(cmd, param1, param2, param3);

            // Ignore repeated task list requests while one is still pending.
            if (cmd == StateMachineClient.GuiCommand.RequestTaskList)
            {
                if (taskListRequested)
                {
                    res = 12;
                }
                else
                {
                    taskListRequested = true;
                    res = 0;
                }
            }
            else
            {
                res = 0;
            }

            if (res == 0)
            {
                m_cGUICommands.add(c);
            }
		}
		catch(Throwable t){
			logError("TakeGUICommand", t);
		}
        return res;

	}
	
	/**
	 * Applies a partner update from acks, status checks, sample-time messages or disconnects. A
	 * partner with nID -1 or with nID equal to app.maxRetry is treated as no partner. The
	 * listener's onPartnerChanged result replaces any earlier status, but only when a partner is
	 * present or one has just been lost.
	 */
	public int updatePartner(PartnerInfo newPartner)
	{
	    boolean shouldMessage = true;
	    int nextState = 0;

	    if (newPartner != null && (newPartner.nID == -1 || newPartner.nID == app.maxRetry))
	    {
	        newPartner = null;
	    }
	    
	    if (this.app.partner != null && newPartner != null)
	    {
	        if (this.app.partner.CorrelationState != newPartner.CorrelationState)
	            logDebug("Update Partner", "Partner state change from " + this.app.partner.CorrelationState.DisplayName + ", to " + newPartner.CorrelationState.DisplayName);
	    }
	    else if (newPartner != null)
	    {
	        logDebug("Update Partner", "Partner appear with state " + newPartner.CorrelationState.DisplayName);
	    }

	    if (newPartner == null)
	    {
	        // Losing a partner notifies the listener only if one existed. In correlation the
	        // client must choose a new partner, and checkSampleAbort then aborts any sample past
	        // READY because app.partner is null.
	        shouldMessage = app.partner != null;

	        if (mainState == AppMode.CORRELATION)
	        {
	            changeState(mainState, CorrelationState.NEED_TO_CHOOSE_PARTNER, "Right logic. User lost his partner");
	        }
	        app.partner = newPartner;
	        checkSampleAbort("setPartner");
	        nextState = 0;
	    }
	    else
	    {
	    	app.partner = newPartner;
	        // In auto-sample the client mirrors the partner's velocity and correlation settings
	        // into app fields, so both sides sample with the same parameters.
	        if (app.autoSample)
	        {
	            // Set task and pipe

	            if (!app.partner.m_cVelocity.equals(app.pipe))
	            {
	                app.pipe = app.partner.m_cVelocity;
	                app.stateListener.onVelocityChanged(app.pipe);
	            }

	            app.master = app.partner.m_bIsSlaveAutoSample;
	            app.initialPriority = app.partner.m_nCorrelationNumOfSamples;
	            app.sendAllowed = app.partner.m_bAttachToPipe;
	            app.receiveAllowed = app.partner.m_bIsFixOutOfBracket;
	            app.sampleRequested = app.partner.m_bIsUseCorrelationCustomSampleDuration;
	            app.lastSequence = app.partner.m_nCorrelationSampleDuration;
	            app.partnerReady = app.partner.m_bIsMultiMaterialsCorrelation;

	            Task myTask = app.getTask();

	            // && binds tighter than ||, so a task switch is queued when there is no local
	            // task, or when both ID and name differ, and the partner's task ID is not -1.
	            // Example: local ID 5 named "A" and partner ID 6 named "A" means no switch.
	            if ((myTask == null || app.partner.nTaskID != myTask.m_nTaskID
	                    && !app.partner.m_tTaskName.equals(myTask.m_tTaskName))
	                    && app.partner.nTaskID != -1)
	            {
	                Task task = new Task();
	                task.m_nTaskID = app.partner.nTaskID;
	                task.m_tTaskName = app.partner.m_tTaskName;
	                nextState = takeGuiCommand(StateMachineClient.GuiCommand.ChooseTask, task, null, null);
	            }
	        }

	        // If we are in correlation, validate what to do on wrong partner state. Handle abort \ ignore
	        if (mainState == AppMode.CORRELATION)
	        {
	            // When both sides are already past READY, the abort flag is set. checkSampleAbort
	            // then tolerates a partner that is not sampling, unless the partner went back to
	            // READ or WAITING_TO_BE_READY before the result wait.
	            if(CorrelationState.IsSamplingStateWithoutReady(correlationState) && CorrelationState.IsSamplingStateWithoutReady(app.partner.CorrelationState))
	            {
	                app.aborted = true;
	            }

	            checkSampleAbort("Update Partner");

	            // Only NOT_IN_CORRELATION and NEED_TO_CHOOSE_PARTNER change state here, both
	            // moving to WAITING_TO_BE_READY now that a partner exists. Every other state is
	            // left as it is.
	            switch (correlationState)
	            {
	                case NOT_IN_CORRELATION:
	                {
	                    changeState(AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY, "Right logic. Got partner on 'not-correlation-state' - move into correlation");
	                    break;
	                }
	                case NEED_TO_CHOOSE_PARTNER:
	                {
	                    changeState(AppMode.CORRELATION, CorrelationState.WAITING_TO_BE_READY, "Right logic");
	                    break;
	                }
	                case WAITING_TO_BE_READY:
	                {
	                    break;
	                }
	                case READY:
	                {
	                    break;
	                }
	                case WAITING_TO_SAMPLE:
	                case SAMPLING:
	                case SUBMIT_SAMPLE:
	                {
	                    break;
	                }
	                default:
	                    break;
	            }
	        }
	    }

	    if (shouldMessage)
	    {
	        nextState = this.app.stateListener.onPartnerChanged(this.app.partner);
	    }

	    return nextState;
	}
	
	public AppMode getMainState(){
		return this.mainState;
	}
	
	
	/**
	 * Switches the connection mode. byComIssue tells requests from connection handling apart from
	 * GUI requests. A request for the current mode returns before anything else. Every other call
	 * ends by clearing the offline placeholder task when not offline and by reporting the mode,
	 * timeout flag and last sent opcode to the listener.
	 */
	public void changeOnlineMode(OnlineMode m, boolean byComIssue)
    {
        logDebug("ChangeOnlineMode", (byComIssue ? "Com Issue" : "GUI") + " Req to change to " + m.label + ". Was on " + getOnlineMode().label);

        if (m == getOnlineMode())
        {
            logDebug("ChangeOnlineMode", "@@@ no change");
            return;
        }

        switch (m)
        {
            case OnlineModeOnline:

                // Only connection handling may set Online. A GUI request is logged, and the mode
                // is left unchanged.
                if (byComIssue)
                {
                    this.onlineMode = OnlineMode.OnlineModeOnline;
                }
                else
                {
                    logDebug("ChangeOnlineMode", "@@@ Online mode can not be set by GUI. Need to use OnlineModeReconnecting");
                }
                break;
            case OnlineModeSendRetry:

                this.onlineMode = OnlineMode.OnlineModeSendRetry;
                break;

            case OnlineModeReconnecting:

                // Only a GUI request acts here. It aborts sampling, logs out, clears the send
                // queue and timeout ticks, and loginTick then logs in again. A connection-issue
                // request leaves the mode as it is.
                if (!byComIssue)
                {
                	app.abortSampleIfNeeded("ChangeOnlineMode to OnlineModeReconnecting");

                    this.onlineMode = OnlineMode.OnlineModeReconnecting;
                    changeStateWithReason(AppMode.NOT_LOGGED_IN, "Try to reconnecting...");
                    app.sampleEndTime = null;
                    app.lastLoginTime = null;
                    m_nServerComTimeoutTicks = 0;

                    app.pendingMessages.clear();
                }
                break;
            case OnlineModeOffline:

            {
            	// Going offline sends a logout without waiting. If no task is set, a placeholder
            	// task with ID -2 is created, named from the listener's prefix plus today's short
            	// locale date, at the filtered location or at (0, 0). The client then works in
            	// SURVEY_TESTER with the connection closed.
            	app.stateMessages.sendLogout(false);
                this.onlineMode = OnlineMode.OnlineModeOffline;

                if (app.getTask() == null)
                {
                    String localPattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault())).toLocalizedPattern();
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(localPattern, Locale.getDefault());
                    double lat = 0, lon = 0;

                    if (app.getFilteredLocation() != null)
                    {
                        lat = app.getFilteredLocation().m_nLatitude;
                        lon = app.getFilteredLocation().m_nLongitude;
                    }

                    String offline = "";
                    offline += app.stateListener.getOfflineTaskPrefix();
                    offline += " ";
                    offline += dateFormat.format(date);
                    offline += " ";
                    app.setTask(new Task(-2, offline, app.errorCode, date, lat, lon, 0));
                    logDebug("ChangeOnlineMode", "Become offline with default OFFLINE_TASK");
                }
                
                AppMode newState = AppMode.NOT_LOGGED_IN;
                changeStateWithReason(AppMode.SURVEY_TESTER, "Become into offline mode");
                app.serverConnection.disconnect();
                app.serverConnection.close();

                m_nServerComTimeoutTicks = 0;
            }
            break;
            default:
            {
                this.logDebug("ChangeOnlineMode", "Online mode unrecognized");
                this.changeStateWithReason(AppMode.NOT_LOGGED_IN, "Online mode unrecognized");
                this.onlineMode = OnlineMode.OnlineModeReconnecting;
                break;
            }
        }
        
        
        // The placeholder task with ID -2 exists only offline, so it is dropped once any other
        // mode is in effect.
        if (onlineMode != OnlineMode.OnlineModeOffline && this.app.getTask() != null && this.app.getTask().m_nTaskID == -2)
        {
        	this.app.setTask(null);
        }
        
        OpCode lastOpCode = OpCode.OC_NONE;
        
        if (this.app.lastSentMessage != null)
        	lastOpCode = this.app.lastSentMessage.m_eOpCode;
        
        this.app.stateListener.onOnlineModeChanged(this.onlineMode, hasComTimeout(), lastOpCode);
    }
	
	public void logDebug(String streamname, String msg) {
		this.app.DebugPrint(streamname, msg);
	}
	
	public void logError(String streamname, Throwable t){
		this.app.DebugPrint(streamname, t);
	}


	/**
	 * Returns false after aborting a sample whose partner state no longer fits, and true
	 * otherwise. Checks apply only in CORRELATION past READY. Missing partner aborts. Partner
	 * outside CORRELATION aborts. A partner not sampling aborts unless it is READY. With
	 * app.aborted set, the only abort is a partner back in READY or WAITING_TO_BE_READY before the
	 * result wait.
	 */
	public boolean checkSampleAbort(String caller)
    {
        if (mainState == AppMode.CORRELATION && CorrelationState.IsSamplingStateWithoutReady(correlationState))
        {
            // Check for partner existance
            if (app.partner == null)
            {
                logDebug(caller, "Sample aborted because no partner");
                app.abortSample(caller + "Sample aborted because no partner");
                return false;
            }

            // Check Partner's main state
            AppMode pMainState = app.partner.MainState;
            // Example: the client is SAMPLING and the partner reports READY with aborted false.
            // The partner is not sampling, but READY is allowed, so the method returns true.
            CorrelationState pCorState = app.partner.CorrelationState;
            if (pMainState != AppMode.CORRELATION)
            {
                logDebug(caller, "Cor Tick. Sample aborted because partner not sampling. Partner CorState=" + pCorState.DisplayName);
                app.abortSample(caller + "Cor Tick. Partner is in wrong state ");
                return false;
            }

            if (CorrelationState.IsSamplingStateWithoutReady(pCorState) == false)
            {
                if (app.aborted)
                {
                    if ((pCorState == CorrelationState.READY || pCorState == CorrelationState.WAITING_TO_BE_READY) && correlationState != CorrelationState.WAITING_FOR_RESULT)
                    {
                        logDebug(caller, "Cor Tick. Sample aborted because partner got back to Ready/WaitReady. Partner CorState=" + pCorState.DisplayName);
                        app.abortSample(caller + "Cor Tick. Partner got back to Ready/WaitReady");
                        return false;
                    }
                }
                else if (pCorState != CorrelationState.READY)
                {
                    logDebug(caller, "Cor Tick. Sample aborted because partner not sampling. Partner CorState=" + pCorState.DisplayName);
                    app.abortSample(caller + "Cor Tick. Partner is in wrong state ");
                    return false;
                }

            }
        }

        return true;
    }
	
	public CorrelationState getCorrelationState(){
		return this.correlationState;
	}
	
	/**
	 * Positive while a sent message's countdown is running. It is reported to the listener with
	 * every online-mode change.
	 */
	public boolean hasComTimeout(){
		return m_nServerComTimeoutTicks > 0;
	}
	
	public boolean isFixedProjectsRequested(){
		return fixedProjectsRequested;
	}
	
	public boolean isSubmitPending(){
		return submitPending;
	}
	
	 public boolean isOnline()
     {
         // Only Offline counts as offline; changeState uses this to refuse CORRELATION.
         return (onlineMode == OnlineMode.OnlineModeOnline || onlineMode == OnlineMode.OnlineModeReconnecting || onlineMode == OnlineMode.OnlineModeSendRetry);
     }

	 public OnlineMode getOnlineMode(){
		 return onlineMode;
	 }

	/**
	 * Blocks the caller. When logged in, it clears queued commands while waiting for an in-flight
	 * send, up to 10 × 100 ms, sends a logout and sleeps 1 s. The mode is then set to Online
	 * directly, without changeOnlineMode, so no listener callback is made.
	 */
	public int goOnline(){
		if (getMainState() != AppMode.NOT_LOGGED_IN)
        {
            m_cGUICommands.clear();
            for (int cnt = 0; cnt < 10 && app.isSending(); cnt++)
            {
                try
                {
                	Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                	e.printStackTrace();
                }
                m_cGUICommands.clear();
            }

            app.stateMessages.sendLogout(false);

            try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }

	    this.onlineMode = OnlineMode.OnlineModeOnline;

		return 0;
	}
	
     /**
      * Reduced tick: one GUI command, the login tick and the timeout check. Each stage overwrites
      * the status, so the result is checkServerComTimeout's unless that stage threw.
      */
     public int runCommTick (){

         int nextState;

         try
         {
        	 nextState = handleGuiCommand(new ValueHolder<Boolean>());
         }
         catch (Throwable e)
         {
         	this.logError("HandleGUICommand", e);
         	nextState = 0;
         }

         try
         {
        	 nextState = loginTick();
         }
         catch (Throwable e)
         {
        	 logError("HandleLoginTick", e);
         }

         try
         {
        	 nextState = checkServerComTimeout();
         }
         catch (Throwable e)
         {
        	 logError("HandleCheckServerComTimeout", e);
         }


         return nextState;
     }
	
     /**
      * Full tick. The sample timer, GUI command and communication stages run only while every
      * earlier stage returned 0. The login tick runs only when no GUI command is queued, and the
      * heartbeat only when connected. The result is the status of the last stage that ran, and
      * each stage's exceptions are logged without stopping the others.
      */
     public int runAllTicks(){
    	 int nextState = 0;
    	 ValueHolder<Boolean> breaker = new ValueHolder<>();

         try
         {
         	nextState = handlePerquisites();
         }
         catch (Throwable e)
         {
         	logError("HandlePerquisites", e);
         }

         if (nextState == 0)
         {
             try
             {
             	nextState = handleSampleTimerTick(breaker);
             }
             catch (Throwable e)
             {
                 logError("CorTimerTick", e);
             }
         }

         if (nextState == 0)
         {
             try
             {
             	nextState = handleGuiCommand(breaker);
             }
             catch (Throwable e)
             {
             	logError("HandleGUICommand", e);
             }
         }

         if (nextState == 0)
         {
             try
             {
             	nextState = handleComTimerTick();
             }
             catch (Throwable e)
             {
             	logError("HandleComTimerTick", e);
             }
         }

         if (m_cGUICommands.isEmpty())
         {
             try
             {
            	 nextState = loginTick();
             }
             catch (Throwable e)
             {
            	 logError("HandleLoginTick", e);
             }
         }
         
         if (app.isConnected())
	     {
	         try
	         {
	             nextState = heartbeatTick();
	         }
	         catch (Throwable e)
	         {
	             this.logError("HandleLoginTick", e);
	         }
	     }
         
    	return nextState;
     }

    /**
     * Per-tick checks that run before anything else. It adjusts the offline deadline for clock
     * jumps, moves the state to match offline mode and the stored password, leaves IDLE once a
     * task exists online, and leaves SendRetry once the retry counter is back at 0.
     */
    private int handlePerquisites(){
        long currentTime = System.currentTimeMillis();
        if (currentTime < app.loginRequestTime)
        {
            // The clock went backwards: shift the offline deadline by the same amount
            app.startTime -= (app.loginRequestTime - currentTime);
        }

        // Storing the time on every tick is what lets the next tick notice the clock moving
        // backwards.
        app.loginRequestTime = currentTime;

        if (app.getOnlineMode() == OnlineMode.OnlineModeOffline)
        {
            // Example: offline in IDLE with a saved password and the login screen closed moves to
            // SURVEY_TESTER. The same case with an empty password goes to NOT_LOGGED_IN.
            if (mainState == AppMode.IDLE || mainState == AppMode.NOT_LOGGED_IN || mainState == AppMode.CORRELATION)
            {
                // Offline, an empty password sends the client back to NOT_LOGGED_IN. Otherwise
                // IDLE, NOT_LOGGED_IN and CORRELATION move to SURVEY_TESTER unless the login
                // screen is open.
                if (!(app.password.length() == 0) && !app.loginScreenOpen)
                {
                    changeStateWithReason(AppMode.SURVEY_TESTER, "HandlePerquisites");
                }
                else if (mainState != AppMode.NOT_LOGGED_IN)
                {
                    logDebug("HandlePerquisites", "HandlePerquisites Back to not logged in because password is empty");
                    changeStateWithReason(AppMode.NOT_LOGGED_IN, "HandlePerquisites");
                }

                if (app.isSamplingWithoutReady())
                {
                    // We have problem - abort sample
                    app.abortSample("HandlePerquisites");
                }
            }

            // Checked again outside the mode list, so an empty password also logs out an offline
            // client in SURVEY_TESTER or PIPE_LISTENER.
            if (app.password.length() == 0 && mainState != AppMode.NOT_LOGGED_IN)
            {
                logDebug("HandlePerquisites", "HandlePerquisites Back to not logged in because password is empty");
                changeStateWithReason(AppMode.NOT_LOGGED_IN, "HandlePerquisites");
            }
        }
        else
        // On online mode
        {
            if (mainState == AppMode.IDLE && app.getTask() != null)
            {
                // Online with a task, IDLE is only a passing state. The mode is confirmed as
                // Online and work continues in SURVEY_TESTER.
                changeOnlineMode(OnlineMode.OnlineModeOnline, true);
                changeStateWithReason(AppMode.SURVEY_TESTER, "HandlePerquisites");
            }
        }

        if (app.getOnlineMode() == OnlineMode.OnlineModeSendRetry)
        {
            // messageIndex goes back to 0 after checkServerComTimeout reconnects. SendRetry then
            // ends with a switch back to Online.
            if (app.messageIndex == 0)
                changeOnlineMode(OnlineMode.OnlineModeOnline, true);
        }

        return 0;
    }
    
    /**
     * Keeps the login flow going. While offline it logs out an app with no password. While
     * connected and idle on the wire it queues a login or opens the login screen when logged out,
     * and runs the three data-fetch ticks when logged in.
     */
    private int loginTick(){
	    int nextState = 0;
	    Date currentTimeStamp = new Date();
	
	    // The login screen is closed while working in a mode other than NOT_LOGGED_IN or IDLE and
	    // the offline deadline from the login reply has not passed.
	    if ((this.mainState != AppMode.NOT_LOGGED_IN && this.mainState != AppMode.IDLE) &&
	        this.app.startTime >= System.currentTimeMillis() && this.app.loginScreenOpen)
	    {
	        this.app.closeLoginScreen();
	    }
	
	    // Check if we are need to logout because of communication issues
	    if (!app.isConnected())
	    {
	        if (app.password.length() == 0 && mainState != AppMode.NOT_LOGGED_IN && mainState != AppMode.IDLE)
	        {
	            changeStateWithReason(AppMode.NOT_LOGGED_IN, "Communication is not active");
	        }
	    }
	    else if (!app.isSending())
	    {
	        // An automatic login is queued only when user name, password and customer name are all
	        // non-empty. Any missing value opens the login screen instead, once.
	        if (mainState == AppMode.NOT_LOGGED_IN)
	        {
	            // Login is queued automatically only when userName, password and customerName are
	            // all non-empty; otherwise the login screen is shown.
	            if (!app.userName.isEmpty() && !this.app.password.isEmpty() && !this.app.customerName.isEmpty())
	            {
	                app.takeGuiCommand(StateMachineClient.GuiCommand.LoginToServer, null, null, null);
	            }
	            else
	            {
	                if (!this.app.loginScreenOpen)
	                    app.openLoginScreen(false);
	            }
	        }
	        else
	        {
	            nextState = handleSampleDelayesAsSender(0, currentTimeStamp, 20000);
	
	            // The three ticks form a chain: velocities need sampleResults null, fixed projects
	            // need it set, and enums also need fixedProjects set, so they are fetched in that
	            // order.
	            fixedProjectsTick();
	            enumsTick();
	            velocitiesTick();
	        }
	    }

        return nextState;
    }

    /**
     * While logged in with a task and updated task details but no velocity list, it marks the app
     * as waiting and requests velocities on every 50th tick. Example: the counter goes 1 to 50,
     * sends at 50, resets to 0 and sends again at the next 50.
     */
    private int velocitiesTick()
    {
        int nextState = 0;

        try
        {
            if (getMainState() != AppMode.NOT_LOGGED_IN && app.getTask() != null && app.updated && app.sampleResults == null)
            {
                app.waitingForVelocities = true;

                // No in-flight flag is kept here, so the request repeats every 50 ticks until
                // GET_VELOCITIES sets sampleResults.
                velocitiesTicks++;
                // Re-send the velocities request every 50 ticks while no list has arrived
                if (velocitiesTicks % 50 == 0)
                {
                    velocitiesTicks = 0;
                    nextState = app.stateMessages.requestVelocities();
                }
            }
        }
        catch (Throwable ex)
        {
            logError("handleVelocitiesIssuesLoginTick", ex);
        }

        return nextState;
    }

    private int fixedProjectsTick()
    {
        try
        {
            if (app.fixedProjects == null && getMainState() != AppMode.NOT_LOGGED_IN && app.getTask() != null
                    && app.updated && app.sampleResults != null)
            {
                // At every 50th tick with no request marked pending, it calls app.getPendingCount
                // and marks the request pending. GOT_FIXED_PROJECTS, or a nack for the request,
                // clears the mark.
                this.fixedProjectsTicks++;
                // Re-send the fixed projects request every 50 ticks while none is pending
                if (!this.fixedProjectsRequested && this.fixedProjectsTicks % 50 == 0) {
                    this.fixedProjectsTicks = 0;
                    this.fixedProjectsRequested = true;
                    app.getPendingCount();
                }
            }
        }
        catch (Throwable ex)
        {
            logError("handleFixedProjectsIssuesLoginTic", ex);
        }

        return 0;
    }

    /**
     * Runs until enums have arrived once. At every 50th tick with no request in flight it calls
     * app.getSampleCount and marks enumsRequested, which GET_ENUMS or a nack clears.
     */
    private int enumsTick()
    {
        try
        {
            if (!enumsReceived && getMainState() != AppMode.NOT_LOGGED_IN && app.getTask() != null && app.updated && app.sampleResults != null && app.fixedProjects != null)
            {
                enumsTicks++;

                if (!enumsRequested && enumsTicks % 50 == 0)
                {
                    enumsTicks = 0;
                    enumsRequested = true;
                    app.getSampleCount();
                }
            }
        }
        catch (Throwable ex)
        {
            logError("handleFixedProjectsIssuesLoginTic", ex);
        }

        return 0;
    }
    
    /**
     * In CORRELATION, ack handling goes to handleAck. A sampling moment is accepted only in READY,
     * and in any other state it is logged and dropped.
     */
    private int handleCorrelationPacket(Message msg)
    {
        int res = 0;

        switch (msg.m_eOpCode)
        {
            case OC_GENERAL_ACTION_ACK:
            {
                res = handleAck((GeneralAckMessage)msg);
                break;
            }

            case OCS2C_ACTION_GET_SAMPLE_TIME:
            {
                GetSampleTimeMessage m = (GetSampleTimeMessage)msg;
                if (correlationState == CorrelationState.READY)
                {
                    res = handleSampleTime(m);
                }
                else
                {
                    this.logDebug("HandlePacketFromServerCORRELATION OCS2C_ACTION_GET_SAMPLE_TIME", "Get sample time in " + correlationState.DisplayName);
                }
                break;
            }

            default:
                break;
        }

        return res;
    }

    private int handlePipeListenerPacket(Message msg)
    {
        switch (msg.m_eOpCode)
        {
            default:
                return 0;
        }
    }
    
    /**
     * Counts down once per tick while logged in and not waiting on a send, and sends a heartbeat
     * when the count hits 0. Example: after a read in IDLE the count is 10, so a heartbeat follows
     * ten quiet ticks. A count already at 0 or below is reset to 1.
     */
    private int heartbeatTick()
    {
        int res = 0;
        if (mainState != AppMode.NOT_LOGGED_IN)
        {
            if (!app.isSending())
            {
                if (m_nHeartbeatTicks > 0)
                {
                    m_nHeartbeatTicks--;
                    if (m_nHeartbeatTicks == 0)
                    {
                        try
                        {
                            res = this.app.stateMessages.sendHeartbeat();
                        }
                        catch (Throwable ex)
                        {
                            this.logError("Heartbeat", ex);
                        }
                    }
                }
                else
                {
                    this.logDebug("HandleHeartBeat", "@@@ HeartBeat is " + m_nHeartbeatTicks);
                    m_nHeartbeatTicks = 1;
                }
            }
        }
        return res;
    }
    
    /**
     * Drives sampling from the correlation sub-state in CORRELATION, SURVEY_TESTER and
     * PIPE_LISTENER; other modes return 0 at once. Each state branch leaves the labeled block
     * check1. breaker is set true when a sample starts or is submitted, so runAllTicks can tell
     * that this tick did work.
     */
    private int handleSampleTimerTick(ValueHolder<Boolean> breaker)
    {
        int nextState = 0;
        Date currentTimeStamp = new Date();
        breaker.value = false;

        if (mainState == AppMode.CORRELATION || mainState == AppMode.SURVEY_TESTER
                || mainState == AppMode.PIPE_LISTENER)
        {
        	
            check1:
            {
                switch (correlationState)
                {
                    case NEED_TO_CHOOSE_PARTNER:
                    case NOT_IN_CORRELATION:
                    {
                        // Without a partner, or outside correlation, the app is reset to its
                        // starting point on every tick.
                        app.gotoStartingPoint();
                        break check1;
                    }

                    case WAITING_TO_BE_READY:
                    {
                        // PIPE_LISTENER here returns to survey mode. In auto-sample, the master
                        // with a non-slave partner that is also in CORRELATION queues SetReady
                        // with 0L, so readiness follows the partner without user input.
                        app.aborted = false; // reset abort before asking partner

                        if (mainState == AppMode.PIPE_LISTENER)
                        {
                            nextState = changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick");
                        }

                        // In auto sample set ready command on correlation tick
                        if (mainState == AppMode.CORRELATION && app.partner != null && app.partner.MainState == AppMode.CORRELATION && app.autoSample && app.partner.m_bIsSlave == false &&
                                app.master)
                        {
                            long val = 0;

                            nextState = takeGuiCommand(StateMachineClient.GuiCommand.SetReady, val, null, null);
                        }

                        break check1;
                    }

                    case READY:
                    {
                        app.aborted = false; // reset abort before asking partner

                        if (mainState == AppMode.PIPE_LISTENER)
                        {
                            nextState = changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick");
                        }
                        else // In auto sample set stop sample command on correlation tick
                        if (mainState == AppMode.CORRELATION && app.partner != null && app.partner.MainState == AppMode.CORRELATION && app.autoSample == true && app.partner.m_bIsSlave && app.master)
                        {
                            // The auto-sample master in READY whose partner is a slave queues
                            // SetNotReady.
                            nextState = takeGuiCommand(StateMachineClient.GuiCommand.SetNotReady, 0L, null, null);
                        }

                        break check1;
                    }

                    case WAITING_TO_SAMPLE:
                    {

                    	// The thread reference is cleared before a new sampling thread can be
                    	// created. A missing sampling moment, or a failed checkSampleAbort,
                    	// cancels the wait and clears waitUntil.
                    	app.samplingThread = null;
                        boolean abort = false;

                        if (app.waitUntil == null)
                        {
                            logDebug("WAITING_TO_SAMPLE", "m_cTimeToSample is null, abort sample");
                            app.abortSample("WAITING_TO_SAMPLE m_cTimeToSample == null");
                            abort = true;
                        }
                        else
                        {
                            abort = !checkSampleAbort("WAITING_TO_SAMPLE");
                        }

                        // Checked again because checkSampleAbort can call app.abortSample, and
                        // currentTimeStamp.after(null) below would throw.
                        if (app.waitUntil == null)
                            abort = true;

                        if (abort)
                            app.waitUntil = null;

                        // If we did not abort and the time to sample has passed - change state and start sampling
                        if (!abort && currentTimeStamp.after(app.waitUntil))
                        {
                            // Once the sampling moment has passed, app.priority takes the chunk
                            // count agreed in updatePartner, the state becomes SAMPLING and the
                            // server is told.
                            this.app.priority = this.app.initialPriority;
                            nextState = changeState(mainState, CorrelationState.SAMPLING, "Right logic. handleCorrelationTimerTick");
                            this.app.stateMessages.notifySampling();
                            breaker.value = true;

                            if (app.samplingThread != null)
                            {
                                logDebug("WAITING_TO_SAMPLE,Cor Tick", "@@@ Want to start sample but Thread is not null");
                                break check1;
                            }

                            // queueCount and attempts restart at 0 for each sample, so the chunk
                            // index and result count begin with this run.
                            this.app.queueCount = 0;
                            this.app.attempts = 0;
                            // Run sampling thread
                            app.samplingThread = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        super.run();
                                        // Runs the blocking app.stateListener.takeSample. In
                                        // CORRELATION the audio becomes a chunk in pendingPackets,
                                        // and in SURVEY_TESTER it is kept in pendingData. A
                                        // non-zero code ends the sample through
                                        // changeStateWithReason, which also calls app.abortSample
                                        // because samplingThread is still set at that point. The
                                        // finally block clears samplingThread, which tells the
                                        // SAMPLING tick the recording has ended.
                                        ValueHolder dat = new ValueHolder<>();
                                        int errTemp;

                                        if (mainState == AppMode.CORRELATION || mainState == AppMode.SURVEY_TESTER)
                                        {
                                            errTemp = app.stateListener.takeSample(dat);

                                            if (errTemp == 0) // Audio finished ok
                                            {
                                                if (mainState == AppMode.CORRELATION)
                                                {
                                                	AudioChunk chunk = new AudioChunk((byte[]) dat.value);
                                                	app.pendingPackets.add(chunk);
                                                }
                                                else
                                                {
                                                	app.pendingData = (byte[]) dat.value;
                                                }
                                            }
                                            else
                                            {
                                                if (errTemp == 32)
                                                {
                                                    changeStateWithReason(mainState, "Abort sample because sound device is busy. Need to restart phone");
                                                    app.stateListener.onAction(ClientAction.ActPleaseRestart);
                                                }
                                                else if (errTemp == 31)
                                                {
                                                    changeStateWithReason(mainState, "Abort sample because of bad sensor error");
                                                    logDebug("Sampling", "EC_BadSensor");
                                                    app.stateListener.onAction(ClientAction.ActSamplingBadSensor);
                                                }
                                                else if (errTemp == 33)
                                                {
                                                    changeStateWithReason(mainState, "Abort sample with timeout error");
                                                    logDebug("Sampling", "EC_SampleTimeout");
                                                }
                                                else if (errTemp == 30)
                                                {
                                                    changeStateWithReason(mainState, "User Aborted sample");
                                                }
                                                else if (errTemp == 49)
                                                {
                                                    changeStateWithReason(mainState, "Abort sample with GPS error");
                                                    logDebug("Sampling", "EC_NoGPS");
                                                    app.stateListener.onAction(ClientAction.ActBadGps);
                                                }
                                                else
                                                {
                                                    changeStateWithReason(mainState,"Abort sample with error: " +  errTemp);
                                                }

                                            }
                                        }
                                        else if (mainState == AppMode.PIPE_LISTENER)
                                        {
                                            // A pipe-listener recording keeps no data here. Code
                                            // 30 aborts quietly, and every other non-zero code
                                            // aborts and reports an audio failure.
                                            errTemp = app.stateListener.takeSample(dat);

                                            if (errTemp == 0)
                                            {
                                                logDebug("Sampling", "PipeListenerSample terminated ok");
                                            }
                                            else if(errTemp == 30){
                                            	logDebug("Sampling", "User Aborted sample");
                                            	app.abortSample("m_cSamplingThread. user abort.");
                                            }
                                            else
                                            {
                                                logDebug("Sampling", "Abort PipeListenerSample with error: " + errTemp);
                                                app.abortSample("m_cSamplingThread. " + errTemp);
                                                app.stateListener.onAction(ClientAction.ActSamplingAudioFailed);
                                            }
                                        }
                                    }
                                    catch (Throwable ex)
                                    {
                                        logError("Take Sample Thread Exception", ex);
                                    }
                                    finally {
                                    	app.samplingThread = null;
                                    }
                                }
                            };

                            app.samplingThread.start();
                        }

                        break check1;
                    }

                    case SAMPLING:
                    {
                        if (app.samplingThread != null)
                        {
                            long tos = 0; // Current sample time
                            long now = currentTimeStamp.getTime();
                            if (app.waitUntil != null)
                            {
                                tos = app.waitUntil.getTime();
                            }

                            // The timeout is 40 s plus 30 s per chunk, counted from waitUntil.
                            // Example: priority 3 gives 40000 + 3 × 30000 = 130000 ms.
                            // Pipe-listener recordings are not aborted for time.
                            boolean abort = false;

                            // Abort when the sampling takes longer than 40 seconds plus 30 seconds per sample
                            if (app.waitUntil != null && (now - tos) > (40000 + app.priority * 30000))
                            {
                                if (this.mainState != AppMode.PIPE_LISTENER)
                                {
                                    logDebug("Sampling", "Timeout on Time to sample");
                                    if (app.samplingThread != null)
                                    {
                                    	app.abortSample("Sampling Timeout on Time to sample");
                                        app.stateListener.onAction(ClientAction.ActSampleResultTimeout);
                                    }
                                }
                                abort = true;
                            }

                            if (!abort)
                            {
                                // We didnt abort on time - then start checking sample state
                                checkSampleAbort("SAMPLING");
                            }

                            // In correlation, chunks are sent while recording continues, one per
                            // tick, as they appear in pendingPackets.
                            if (this.mainState == AppMode.CORRELATION)
                            {
                                nextState = submitNextWavSample(breaker);
                            }

                        }
                        else // Sampling thread is null
                        {
                            // The recording thread has ended. If no abort changed the state, the
                            // result is handled according to the mode.
                            checkSampleAbort("SAMPLING");

                            if (correlationState == CorrelationState.SAMPLING)
                            {
                                app.waitUntil = null;

                                switch (mainState)
                                {
                                    case PIPE_LISTENER:
                                    {
                                        // The pipe sample is submitted and the mode drops back to
                                        // SURVEY_TESTER; changeStateWithReason resets the
                                        // sub-state.
                                        changeState(mainState, CorrelationState.SUBMIT_SAMPLE, "Right logic. HandleSampleTimerTick");

                                        nextState = app.submitSample(app.pendingNoiseSample); // sample was done in thread
                                        breaker.value = true;

                                        changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick. Out from PipeListener - become into SURVEY_TESTER");
                                        app.stateListener.onSampleUpdated(app.pendingNoiseSample);

                                        break;
                                    }

                                    case SURVEY_TESTER:
                                    {
                                        // The recorded bytes are attached to the pending survey
                                        // sample as an unconfirmed SAMPLE_DATA blob, submitted
                                        // only when autoSubmit is set, and the state returns to
                                        // WAITING_TO_BE_READY.
                                        changeState(mainState, CorrelationState.SUBMIT_SAMPLE, "Right logic. HandleSampleTimerTick");
                                        Sample sample = app.pendingSample;
                                        sample.m_bIsConfirm = false;
                                        sample.AddBlob(new SampleBlob(-1, app.pendingData, SampleEnums.AttachmentType.SAMPLE_DATA, true, 0,app.userName, "1"));
                                        if(app.autoSubmit)
                                        	nextState = app.submitSample(sample); // sample was done in thread
                                        breaker.value = true;
                                        changeState(mainState, CorrelationState.WAITING_TO_BE_READY, "Right logic. Return to WAITING_TO_BE_READY after submitting sample");
                                        app.stateListener.onSampleUpdated(app.pendingSample);
                                        break;
                                    }

                                    case CORRELATION:
                                    {
                                        // In correlation, the remaining chunks are sent; the last
                                        // one moves the state to SUBMIT_SAMPLE.
                                        nextState = submitNextWavSample(breaker);
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            }
                        }

                        break check1;
                    }

                    case SUBMIT_SAMPLE:
                    {
                        // In SUBMIT_SAMPLE only the partner state is checked. The chunk acks in
                        // handleWavFileAck advance the state from here.
                        if (this.mainState == AppMode.PIPE_LISTENER)
                        {
                            nextState = changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick. SUBMIT_SAMPLE");
                        }
                        else
                        {
                            checkSampleAbort("SUBMIT_SAMPLE");
                        }

                        break check1;
                    }

                    case WAITING_FOR_RESULT:
                    {
                        if (this.mainState == AppMode.PIPE_LISTENER)
                        {
                            nextState = changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick. SUBMIT_SAMPLE");
                        }
                        else
                        {
                            if (waitForResultSince == 0L)
                            {
                                waitForResultSince = System.currentTimeMillis();
                            }

                            // The wait is limited to 2 minutes per chunk, measured from the first
                            // tick in this state. Example: priority 3 allows 2 × 3 × 60000 =
                            // 360000 ms before the sample is aborted and a communication problem
                            // is reported.
                            checkSampleAbort("WAITING_FOR_RESULT");

                            // Check if partner is in wrong state for too long
                            if (System.currentTimeMillis() > waitForResultSince + ((long) 2L * app.priority) * (long) 60000)
                            {
                                app.abortSample("HandleSampleTimerTick. partner in wrong state for long time. now: " + System.currentTimeMillis() + ", m_nBecomeWaitForResultTime: " + waitForResultSince);
                                waitForResultSince = 0L;
                                app.stateListener.onAction(ClientAction.ActCommunicationProblem);
                            }
                        }

                        break check1;
                    }

                    default:
                    {
                        if (this.mainState == AppMode.PIPE_LISTENER)
                        {
                            nextState = changeStateWithReason(AppMode.SURVEY_TESTER, "HandleSampleTimerTick. SUBMIT_SAMPLE");
                        }

                        break check1;
                    }
                }
            }
        }

        return nextState;
    }
    
    /**
     * Sends at most one chunk per call: the first one not yet marked ready, sent with its list
     * index. On success queueCount becomes index + 1, and reaching app.priority moves the state to
     * SUBMIT_SAMPLE. Example: priority 3 with chunks 0 and 1 ready sends chunk 2, giving
     * queueCount 3. A failed send leaves the chunk unmarked and returns the error.
     */
    private int submitNextWavSample(ValueHolder<Boolean> toLoop)
    {
        int nextState = 0;

        for (int i = 0; i < this.app.pendingPackets.size(); i++)
        {
        	AudioChunk chunk = this.app.pendingPackets.get(i);
            // Chunks already marked ready are skipped. If sendBytes fails, the chunk stays
            // unmarked and the loop stops, so it is tried again first on the next call.
            if (!chunk.ready)
            {
                toLoop.value = true;
                nextState = app.sendBytes(chunk.data,i);

                if (nextState == 0)
                {
                    chunk.ready = true;
                    this.app.queueCount = i + 1;
                    if (this.app.queueCount == this.app.priority) // all samples was sent
                    {
                        changeState(mainState, CorrelationState.SUBMIT_SAMPLE, "Right logic. HandleSampleTimerTick");
                    }
                }
                return nextState;
            }
        }
        return nextState;
    }
    
    private int handleIdlePacket(Message msg){
    	switch (msg.m_eOpCode) {
	        default:
	            return 0;
    	}
    }

    private int handleSurveyTesterPacket(Message msg)
	{
	    switch (msg.m_eOpCode)
	    {
	        default:
	            return 0;
	    }
	}

    /**
     * Communication tick, run only while connected. It reads one message if data is waiting and
     * handles it, then sends one queued message or refills the queue from the message store, and
     * finally runs the timeout check.
     */
    private int handleComTimerTick(){
        int nextState = 0;

        if (app.isConnected())
        {
            // Read incoming packets from the socket
            ValueHolder<Boolean> result = new ValueHolder<>(Boolean.valueOf(false));
            int readResult = app.serverConnection.hasData(result);

            // If we got data from server - handle it
            if (readResult == 0 && result.value)
            {
                new ValueHolder<>(Boolean.valueOf(false));
                ValueHolder<Message> msgHolder = new ValueHolder<>(null);
                // A read status of 8 is neither logged nor returned, and any other failure is
                // logged and returned as the tick status.
                readResult = app.serverConnection.readMessage(msgHolder);

                if (readResult == 0 && !app.isSending())
                {
                    logDebug("HandleComTimerTick", "Got msg from server, but not waiting for response [" + msgHolder.value.m_eOpCode + "]");
                }

                if (readResult == 0)
                {
                    // A successful read resets the reconnect counter, the send timeout and the
                    // heartbeat countdown, and records the time, before and after the message is
                    // handled.
                    reconnectAttempts = 0;
                    m_cLastServerComunicationTime = System.currentTimeMillis();
                    this.app.stateListener.onOnlineModeChanged(this.app.getOnlineMode(), false, OpCode.OC_NONE);

                    app.pendingMessage = msgHolder.value;

                    nextState = handlePacketFromServer(app.pendingMessage);

                    app.waitingForAck = true;
                    m_nServerComTimeoutTicks = 0;
                    resetHeartbeatTicks();
                    app.lastTickTime = System.currentTimeMillis(); 
                    
                }
                else if (readResult != 8)
                {
                    logDebug("Read Packet From Server", "Fail with code: " + readResult);
                    nextState = readResult;
                }

            }
            else
            {
                nextState = readResult;
            }

            // Send if needed what is next in stack
            if (!app.isSending() && app.getOnlineMode() != OnlineMode.OnlineModeSendRetry)
            {
                // Queued messages go out one per tick and only when no send is waiting for a
                // reply. Outside SendRetry, an empty queue is refilled from app.messageStore while
                // logged in and online or reconnecting.
                if (!app.pendingMessages.isEmpty())
                {
                	Message msg = app.pendingMessages.poll();
                	
                    if (msg != null){
                        nextState = app.sendMessage(msg);
                    }
                }
                else if (mainState != AppMode.NOT_LOGGED_IN && (app.getOnlineMode() == OnlineMode.OnlineModeOnline || app.getOnlineMode() == OnlineMode.OnlineModeReconnecting))
                {
                	ValueHolder<ArrayList<Message>> result1 = new ValueHolder<>();
                	app.messageStore.getAllMessage(result1);
                	ArrayList<Message> ret = result1.value;
                    if (!ret.isEmpty())
                    {
                        logDebug("ServerOfflineQueue", "Taking ServerOfflineQueue messages. Count=" +  ret.size());
                    }

                    app.pendingMessages.addAll((Collection<Message>) ret);
                }
            }

            checkServerComTimeout();
        }

        return nextState;
    }

    /**
     * Handles a send that gets no reply. At the first timeout the last message is resent once and
     * the mode becomes SendRetry. At the next timeout a connected client disconnects, puts the
     * last message back at the head of the queue unless it was a heartbeat or login, and logs in
     * again.
     */
    private int checkServerComTimeout()
    {
        int nextState = 0;

        /*
         * If we sent message and no acknowledge then retry one time.
         * If there is still no acknowledge then reconnect.
         */
        if (app.isSending())
        {
            // Decremented only while a send is in flight. The exact value 0 triggers the retry
            // logic, and negative values are repaired to 1.
            if (--m_nServerComTimeoutTicks == 0)
            {
                if (this.app.lastSentMessage == null)
                {
                    return nextState;
                }

                if (this.app.messageIndex < 1)
                {
                    this.app.messageIndex++;

                    this.changeOnlineMode(OnlineMode.OnlineModeSendRetry, true);
                    this.app.sendMessage(this.app.lastSentMessage, true);
                }
                else if (app.isConnected())
                {
                    logDebug("HandleCheckServerComTimeout", "HandleCheckServerComTimeout: Disconnect Socket, reconnecting");

                    this.app.serverConnection.disconnect();

                    switch (this.app.lastSentMessage.m_eOpCode)
                    {
                        case OCC2S_ACTION_HEARTBEAT:
                        case OCC2S_ACTION_LOGIN:
                            break;

                        default:
                            // Adding at the tail and then rotating cnt - 1 items moves the message
                            // to the front. Example: [A, B] plus L gives [A, B, L], and two
                            // rotations give [L, A, B].
                            this.app.pendingMessages.add(this.app.lastSentMessage);
                            int cnt = this.app.pendingMessages.size();
                            for (int i = 0; i < cnt - 1; i++)
                            {
                                Message msg = this.app.pendingMessages.poll();
                                this.app.pendingMessages.add(msg);
                            }
                            break;
                    }

                    nextState = this.app.stateMessages.sendLogin();
                    this.taskListRequested = false;

                    this.app.messageIndex = 0;
                    this.reconnectAttempts++;

                    // After two reconnects with more than 5000 ms since the last read, the
                    // counters reset and the listener's onReconnectFailed status is returned.
                    if (this.reconnectAttempts >= 2 && this.m_cLastServerComunicationTime + 5000L < System.currentTimeMillis())
                    {
                        this.reconnectAttempts = 0;
                        this.m_cLastServerComunicationTime = System.currentTimeMillis();
                        nextState = this.app.stateListener.onReconnectFailed();
                    }
                }
            }
            else if (this.m_nServerComTimeoutTicks < 0)
            {
                this.logDebug("HandleCheckServerComTimeout", "@@@ HandleCheckServerComTimeout m_nServerComTimeoutTicks is " + this.m_nServerComTimeoutTicks);
                this.m_nServerComTimeoutTicks = 1;
            }
        }

        return nextState;
    }
    
    /**
     * Called after every successful read. CORRELATION uses 5 ticks between heartbeats and every
     * other mode uses 10.
     */
    public void resetHeartbeatTicks()
    {
    	if(this.mainState == AppMode.CORRELATION)
    		this.m_nHeartbeatTicks = 5;
    	else{
    		this.m_nHeartbeatTicks = 10;
    	}
    	
    }
	
}
