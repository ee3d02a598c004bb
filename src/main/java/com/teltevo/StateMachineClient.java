/*
 * Runs the client side of a sampling session with a server. It turns GUI commands, timer ticks and
 * sampling requests into calls on StateHandlers and StateMessages, both built with a reference to
 * this object, and reports results, errors and state changes back through a StateMachineListener.
 * Outgoing messages pass through sendMessage, which queues them while a send is pending, stores
 * them in a MessageFileStore when not connected, and sets the server timeout tick count in
 * StateHandlers by message type and send result. Before sampling, canSample checks state,
 * connection, task, location and partner in a fixed order and records the first failure in
 * lastAction. cleanup moves any queued messages into the store before shutting down the helper
 * objects.
 */
package com.teltevo;

import com.teltevo.chunk.AudioChunk;
import com.teltevo.config.AppSetting;
import com.teltevo.config.Constants;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums.ApplicationType;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.config.SampleEnums.SensorType;
import com.teltevo.log.AsyncFileLogger;
import com.teltevo.log.Debugger;
import com.teltevo.log.InternetReportLogger;
import com.teltevo.log.MessageFileStore;
import com.teltevo.log.NtpClock;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.model.Project;
import com.teltevo.f.model.Zone;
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
import com.teltevo.velocity.Velocity;
import com.teltevo.net.ComConnector;
import com.teltevo.net.ConnectionApi;
import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.teltevo.net.ResetCallback;
import com.teltevo.message.GetPartnersListMessage;
import com.teltevo.message.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StateMachineClient implements ResetCallback, Debugger {

	/**
	 * Callbacks the client uses both to report to the host code and to query it. Every method
	 * returns a value, but in this class only the result of onLoginScreen is checked, where 0
	 * marks the login screen as open. isBusy feeds canSample, and onAction carries every
	 * ClientAction raised here.
	 */
	public static interface StateMachineListener {
		public int onDebugMessage(String tag, String message);

		public int onChatLine(String line);

		public int takeSample(ValueHolder<byte[]> val);

		public int onVelocityChanged(Velocity velocity);

		public int onFixedInfo(Zone fixedInfo);

		public int onPartnerChanged(PartnerInfo partnerInfo);

		public int onTaskDetails(SampleList sampleList);

		public int onTaskChanged(Task task);

		public int onSampleUpdated(NoiseSample cNoiseSample);

		public int onSampleUpdated(Sample cSample);

		public int onSampleUpdated(PipeSample cPipeSample);

		public int onLeakResult(CorrelationRecord cRecord);

		public int onOnlineModeChanged(OnlineMode onlineMode,boolean msgFromServer,OpCode opCode);

		public int onAction(ClientAction action);

		public int onStateChanged(AppMode mainState, CorrelationState corState);

		public int onOpCodeSent(OpCode opCode);

		public int onOfflineAllowedUntil(long nTime);

		public int onVelocities(List<CustomVelocity> results);

		public int onWavSample(int nSampleId, SampleBlob[] acBlobs);

		public int onTasksList(List<Task> aTasks);

		public int onPartnerAccepted(PartnerInfo partner);

		public int onFixedProjects(Project[] projects);

		public int onCleanup();

		public int onLoginScreen(boolean bLogin);

		public int onPartnersList(List<PartnerInfo> aPartners);

		public String getOfflineTaskPrefix();

		public int getStatusCode();

		public int onReset();

		public String getStateText();

		public boolean isBusy();

		public int onTick();

		public int onLoginTick();

		public int onChatLineSent(boolean bSent);

		public int onPublishResult(int nSampleId, boolean bPublished);

		public int onRetry();

		public int onLoginRejected();

		public int onObsoleteVersion();

		public int onVelocitySaveFailed();

		public int onPartnerVirtual();

		public int onReconnectFailed();
	};

	/**
	 * Connection modes reported through onOnlineModeChanged, with label holding each mode's text.
	 * sendMessage queues messages during a pending send except in send-retry mode, canSample
	 * refuses in Reconnecting and SendRetry, and isOnline treats every mode but Offline as online
	 * once logged in.
	 */
	public static enum OnlineMode {
		OnlineModeOffline("Offline"), OnlineModeOnline("Online"), OnlineModeSendRetry(
				"Send Retry"), OnlineModeReconnecting("Reconnecting");
		public String label;

		private OnlineMode(String alabel) {
			this.label = alabel;
		}
	};

	public static enum ClientAction {
		/**
		 * Each constant pairs an isError flag with its message text. ActNone and most partner and
		 * task-choice cases have the flag false. toActionCode maps server NackCodes onto these
		 * constants, and the methods below hand them to onAction or store them in lastAction.
		 */
		ActUserNotActivatedYet(true,"You haven't been activated yet"), ActYouHaveDisconnected(true,"You have been disconnected"), ActSomeoneElseConnectToThisUser(
				true,"Someone else connected to this user"), ActBadParameter(true,"Bad parameter"), ActFailSendMessage(
						true,"Fail to send message"), ActLastOfOrder(true,"SQL DB write failed"), ActUnknownError(true,
								"Please contact technical support."), ActWrongState(true,"You are in wrong status"), ActChooseTask(
										false,"Please choose task"), ActChoosePartner(false,"Please choose partner"), ActInvalidLoginParameters(
												true,"Wrong user name/password"), ActPartnerAbort(false,
														"Partner abort"), ActCantChooseMyself(true,"You can`t be partner of yourself"), ActPartnerNotInCorrelation(
																false,"Partner is not in correlation status"), ActPartnerInDifferentTask(
																		false,"Partner is using a different task"), ActCantFindPartner(
																				false,"This user is disconnected"), ActPartnerDisconnect(
																						false,"Your partner disconnected"), ActMaxLoginTrys(
																								true,"Login retries expired"), ActCorrelationFaill(
																										true,"Correlation failed in server"), ActServerTimeOut(
																												true,
																												"Server communication time out - trying to reconnect..."), ActPartnerAlreadyPartnerWithElse(
																														false,
																														"This partner already has a partner"), ActCantFindTask(
																																false,
																																"This task does not exist"), ActPartnerInDifferentSensorType(
																																		true,
																																		"Partner is using a different sensor type"), ActPartnerHaveDifferentVelocity(
																																				true,
																																				"Partner is using a different velocity"), ActPartnerHaveDifferentNumberSample(
																																						true,
																																						"Partner is using a different number of samples"), ActPartnerIsAlreadyVirtual(
																																								true,
																																								"your partner is already Virtual"), ActTimeToSampleAllreadyPassed(
																																										true,
																																										"Time to sample already elapsed - start again"), ActTimeToSampleTooFar(
																																												true,
																																												"Time to sample to far in the future - start again"), ActPartnerBadTime(
																																														true,
																																														"Time to sample to far in the future - start again"), ActSampleFail(
																																																true,
																																																"Sample failed"), ActSampleResultTimeout(
																																																		true,
																																																		"Sample result timeout occurred"), AlreadyTwice(
																																																				true,
																																																				"Sample submitted twice - 2nd ignored"), ActNone(
																																																						false,
																																																						"No Action"), ActBadGps(
																																																								true,
																																																								"No GPS reception, please make sure sensor led is blinking and start over"), ActSamplingAudioFailed(
																																																										true,
																																																										"Sample audio failed"), ActSamplingBadSensor(
																																																												true,
																																																												"Sample failed because problems with the sensor"), ActPleaseRestart(
																																																														true,
																																																														"Something is wrong with your phone. Please restart your phone"), ActException(
																																																																true,
																																																																"Application exception"), ActNotGetNtpYet(
																																																																		true,
																																																																		"Time synchronization is not ready yet. Please try again"), ActCommunicationProblem(
																																																																				true,
																																																																				"Communication problem- sample could not be completed"), ActCheckSimCardOK(
																																																																						true,
																																																																						"Communication problem - Verify SIM card is in order"), ActCantDisconnectInOffline(
																																																																								true,
																																																																								"You try disconnect from partner in offline, Please became Online first"), ActObsoleteVersion(
																																																																										true,
																																																																										"Please update your version in google play"), ActSampleProcessNotEnded(
																																																																												true,
																																																																												"The sample process didn't finish yet"), ActUnsupportedAppType(
																																																																														true,
																																																																														"Please upgrade to iQ200 to use correlation"), 
																																																																														ActYouAreOffline(true,"You are offline"),
																																																																														ParsingError(true,"Parsing Error"),
																																																																														ActNoLocation(true,"No location"),
																																																																														ActGetFixedProjects(true,"Failed to load fixed projects"),
																																																																														ActBlockForSlaveAutoSample(true,"Action block for slave and auto sample"),
																																																																														ActCantSampleWhileCalibrate(true, "can't sample while calibrate"), 
																																																																														ActPartnersAttachToPipeConflict(true, "attach to pipe conflict"), 
																																																																														ActPartnersOutOfBracketsConflict(true, "out of brackets conflict");
																																	/**
																																	 * Public, non-final fields that are assigned only by
																																	 * the enum constructor in this class.
																																	 */
																																	public String description;
																	public boolean isError;
																	 
																	private ClientAction(boolean aisError,String adescription) {
																		 
																		this.description = adescription;
																		this.isError = aisError;
																	}

																};

																/**
																 * Commands accepted by takeGuiCommand and passed on
																 * unchanged, with up to three untyped parameters, to
																 * StateHandlers. getDefaultCorrelationState itself
																 * issues SetReady for an auto-sampling master.
																 */
																public static enum GuiCommand {
																	NoCommand, LoginToServer, LogoutFromServer, ChangeState, RequestUserList, RequestTaskList, PartnerSelect, PartnerDiSelect, PartnerApprove, RequestPartnerStatus, SetReady, SetNotReady, SendPipeSampleToServer, ChooseTask, ChangeOnlineState, SubmitSample, UpdateLeak, CreateTask, DeleteTask, UpdatePipeSample, UpdateNoiseSample, TakeChatLine, SetFixedInfoAuto, GetFixedInfo, GetWavSample, SetSlave, NotifyPartner, PublishSampleToFixed, SaveNewVelocity, SendWavFile, AddWavFile, AnalyzeSample
																};

																/**
																 * When this is nonzero, the next non-task
																 * sendMessage call switches the online mode to
																 * online if it is not online already, and that call
																 * then sets it back to 0. Task messages leave it
																 * untouched.
																 */
																public int messageIndex;

																private CorrelationState correlationState = CorrelationState.NOT_IN_CORRELATION;
																public boolean autoSample = false;
																/**
																 * Combined with autoSample, this makes
																 * getDefaultCorrelationState issue SetReady on
																 * entering correlation and makes canSample refuse
																 * with ActBlockForSlaveAutoSample.
																 */
																public boolean master = false;
																public boolean active = true;
																public boolean stopped = false;
																public boolean autoSubmit = true;
																public AppSetting appSetting = Constants.m_cAppSetting;
																
																/**
																 * Field initializers run before the constructor
																 * body. This connector and the two helpers below
																 * therefore receive this object while stateListener,
																 * debugLogger and the other constructor-set fields
																 * are still null.
																 */
																public ConnectionApi serverConnection = new ComConnector(this, true, this);
																/**
																 * Concurrent queue for messages that sendMessage
																 * could not send at once, either because a send was
																 * still pending or because the send returned 12.
																 * cleanup moves whatever is left into messageStore.
																 */
																public Queue<Message> pendingMessages = new ConcurrentLinkedQueue<Message>();
																public InternetReportLogger internetReporter; 
																private boolean simCardVerified = false;
																private boolean communicationFailed = false;
																/**
																 * Created on the first usable position in
																 * filterLocation and dropped again when
																 * filterLocation receives null. getFilteredLocation
																 * returns null while it is absent.
																 */
																private KalmanFilter locationFilter;

																public StateMessages stateMessages = new StateMessages(this);
																public StateHandlers stateHandlers = new StateHandlers(this);
																/**
																 * selectedUser, partner, sessionIndex and
																 * lastLoginTime are all cleared by resetSession.
																 */
																public String selectedUser = "";
																public PartnerInfo partnerSnapshot = null;
																/**
																 * Null means no partner. canSample then refuses
																 * correlation sampling with ActCantFindPartner, and
																 * getDefaultCorrelationState picks
																 * NEED_TO_CHOOSE_PARTNER.
																 */
																public PartnerInfo partner = null;
																public Date lastLoginTime = null;
																public int sessionIndex = -1;

																/**
																 * Set through setTask and cleared by resetSession. A
																 * null value blocks startSampling and canSample with
																 * ActChooseTask.
																 */
																private Task task = null;
																
																/**
																 * Both sample times are set back to null by
																 * resetSession.
																 */
																public Date sampleStartTime = null;
																public Date sampleEndTime = null;
																public boolean updated = false;
																public List<CustomVelocity> sampleResults = null;
																public boolean velocitiesChanged = false;
																public boolean waitingForVelocities = false;
																public int partnerStatusCount = 0;
																public boolean sampleRunning = false;
																public boolean submitted = false;
																/**
																 * Set only when the listener answers
																 * onLoginScreen(true) with 0, and cleared by
																 * closeLoginScreen whatever the listener did.
																 */
																public boolean loginScreenOpen = false;
																public boolean closing = false;

																/**
																 * The credentials and customer name are emptied by
																 * resetSession.
																 */
																public String customerName = "";
																public String userName = "";
																public String password = "";
																
																public int errorCode = -1;
																public int maxRetry = -1;
																public ApplicationType activationState = ApplicationType.NOT_ACTIVATE;
																/**
																 * The three pending-sample fields are always cleared
																 * together, by abortSample and by gotoStartingPoint.
																 */
																public NoiseSample pendingSample = null;
																public PipeSample pendingNoiseSample = null;
																public CorrelationRecord pendingPipeSample = null;
																/**
																 * Last accepted position. filterLocation replaces
																 * null with a GeoPoint(0, 0), and
																 * getFilteredLocation overwrites it with each
																 * blended prediction.
																 */
																public GeoPoint lastLocation = null;
																public CoordinateSystem coordinateSystem = CoordinateSystem.WGS84;
																public String deviceId = "";
																public SensorType sensorType = SensorType.ACCELEROMETER;

																public NtpClock ntpRequest;
																public StateMachineListener stateListener;

																/**
																 * Reason recorded by canSample for its last refusal.
																 * A passing check leaves the previous value in
																 * place, so a stale reason can remain after a true
																 * result.
																 */
																public ClientAction lastAction = ClientAction.ActNone;
																public Project[] fixedProjects = null;
																public AsyncFileLogger debugLogger;
																public MessageFileStore messageStore;

																/**
																 * resetSession sets startTime to 0 and
																 * loginRequestTime to the current time.
																 */
																public long startTime = System.currentTimeMillis();
																public long loginRequestTime = System.currentTimeMillis();
																public long lastTickTime = System.currentTimeMillis();

																public boolean waitingForAck = false;
																public Message pendingMessage = null;
																/**
																 * Set on each send attempt in sendMessage other than
																 * the logout path and messages put in the queue.
																 */
																public Message lastSentMessage = null;
																public GetPartnersListMessage sessionInfo = null;

																/**
																 * Created empty in the constructor.
																 */
																public Map<Long, Sample> noiseSamples = null;
																
																/**
																 * Set to one second ahead when the default
																 * correlation state is computed for PIPE_LISTENER.
																 * It is cleared for SURVEY_TESTER and CORRELATION,
																 * by abortSample, and by gotoStartingPoint outside
																 * PIPE_LISTENER.
																 */
																public Date waitUntil = null;
																
																/**
																 * A non-null value is what abortSample,
																 * abortSampleIfNeeded and gotoStartingPoint treat as
																 * a sampling run in progress. killSamplingThread
																 * only sets it back to null.
																 */
																public Thread samplingThread = null;
																
																/**
																 * Defaults to a PipeDiameterVelocity that the
																 * constructor builds from the first entry of
																 * PipeType.m_acPipeType.
																 */
																public Velocity pipe = null;
																public byte[] pendingData = null;
																/**
																 * Created in the constructor. It is cleared, never
																 * replaced, by abortSample, gotoStartingPoint and
																 * the auto-sample branch of
																 * getDefaultCorrelationState.
																 */
																public ArrayList<AudioChunk> pendingPackets = null;

																public boolean sendAllowed = true;
																public boolean receiveAllowed = true;
																public long lastServerTime = 0;
																public boolean aborted = false;
																public boolean sampleRequested = false;
																public boolean partnerReady = false;
																public int queueCount = 0;
																public int attempts = 0;
																/**
																 * startSampling copies initialPriority back into
																 * priority after each delay request that returns 0.
																 */
																public int initialPriority = 1;
																public int priority = 1;
																public int sequence = 0;
																public int lastSequence = 0;
																/**
																 * These hold the opcode and wall-clock time of the
																 * latest message handed to serverConnection outside
																 * the logout path.
																 */
																public OpCode lastOpCode = OpCode.OC_NONE;
																public long lastSendTime = 0;
																/**
																 * Zeroed by setTask when the task ID changes or
																 * either task is null, and by resetSession.
																 */
																public long lastTaskDetailsUpdate = 0;

																/**
																 * Order matters in this block. stateListener is
																 * assigned before InternetReportLogger.Init receives
																 * it, and MessageFileStore and NtpClock receive this
																 * object. Any exception is only printed, so fields
																 * assigned after the failing step keep their initial
																 * values; for example, noiseSamples and
																 * pendingPackets stay null.
																 */
																public StateMachineClient(StateMachineListener listener, String filesPath, String deviceId) {
																	try {
						
																		stateListener = listener;
																		debugLogger = AsyncFileLogger.getInstance(filesPath, "AquariusClient_");
																		internetReporter = new InternetReportLogger();
																		internetReporter.Init(filesPath, stateListener, this);
																		messageStore = MessageFileStore.getInstance(filesPath, "AquariusClient_", this);
																		this.deviceId = deviceId;
						
																		ntpRequest = new NtpClock(this);
						
																		noiseSamples = new HashMap<Long, Sample>();
																		pendingPackets = new ArrayList<AudioChunk>();
																		pipe = new PipeDiameterVelocity(PipeType.m_acPipeType[0], 6);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}

																}

																/**
																 * Only drops the reference and logs; the thread
																 * object is not touched here. abortSample calls this
																 * after notifying the listener.
																 */
																private int killSamplingThread() {
																	samplingThread = null;
																	DebugPrint("SMClient", "KillSamplingThread");
																	return 0;
																}

																/**
																 * Goes through StateHandlers with a text naming the
																 * caller. abortSample uses it to move from
																 * PIPE_LISTENER to SURVEY_TESTER.
																 */
																private int changeMainState(AppMode mainState, String where) {
																	stateHandlers.changeStateWithReason(mainState, where);
																	return 0;
																}

																/**
																 * Sends the message to the listener first, then to
																 * the file log with userName added to the tag.
																 */
																@Override
																public void DebugPrint(String first, String second) {

																	stateListener.onDebugMessage(first, second);
																	debugLogger.DebugPrint(userName + "-" + first, second);
																}

																/**
																 * Turns the throwable's full stack trace into text
																 * and sends the same text to the listener and, with
																 * userName prefixed to the tag, to the file log.
																 * takeGuiCommand, timerTick, cleanup and the other
																 * wrappers send caught errors here.
																 */
																@Override
																public void DebugPrint(String first, Throwable throwable) {
																	StringWriter errors = new StringWriter();

																	throwable.printStackTrace(new PrintWriter(errors));
																	stateListener.onDebugMessage(first, errors.toString());
																	debugLogger.DebugPrint(userName + "-" + first, errors.toString());
																}

																@Override
																public int reset() {
																	// Caps the server timeout tick count at 6 and leaves
																	// smaller values alone: 200 becomes 6 and 3 stays 3.
																	// This is the ResetCallback implementation.
																	if (stateHandlers.m_nServerComTimeoutTicks > 6)
																		stateHandlers.m_nServerComTimeoutTicks = 6;
																	return 0;
																}

																public int requestWavSample(int nSampleId) {
																	// Returns whatever stateMessages.sendInt reports for
																	// the sample ID.
																	return stateMessages.sendInt(nSampleId);
																}

																public int startSampling(long nFutureTime) {
																	int result = 0;
																	// Without a task, the delay request is not sent: the
																	// listener gets ActChooseTask and -1 is returned.
																	if (task == null) {
																		DebugPrint("SMClient", "Start Sampling: Please select a Task first.");
																		this.stateListener.onAction(ClientAction.ActChooseTask);
																		result = -1;
																	} else
																		result = stateMessages.sendDelay(nFutureTime);

																	// Only a 0 result from sendDelay restores priority
																	// to initialPriority; any other code keeps the
																	// current priority.
																	if (result == 0) {
																		priority = initialPriority;
																	}
																	return result;
																}

																public int sendMessage(Message cMsg) {
																	// Treats the message as a non-task message, so the
																	// messageIndex handling in the full overload
																	// applies.
																	return sendMessage(cMsg, false);
																}

																/**
																 * Logout is sent straight away, bypassing the queue,
																 * the online-mode switch and the timeout setup.
																 * Other messages are queued while a send is pending,
																 * unless the mode is send-retry. When not connected,
																 * the message goes to the message store and 23 is
																 * returned. Callers such as submitSample treat
																 * 23 like success.
																 */
																public int sendMessage(Message cMsg, boolean isTaskMessage) {

																	int nRet = 0;

																	// Heartbeat ticks are reset before the connection
																	// check, so a message stored while disconnected also
																	// restarts the heartbeat count.
																	stateHandlers.resetHeartbeatTicks();
																	if (isConnected()) {
																		if (cMsg.m_eOpCode == OpCode.OCC2S_ACTION_LOGOUT) {
																			nRet = serverConnection.send(cMsg);
																		} else {
																			// Only non-task messages look at messageIndex. A
																			// nonzero value switches the online mode to online,
																			// and the index is then zeroed whether or not a
																			// switch happened.
																			if (isTaskMessage == false) {
																				if (messageIndex != 0) {
																					if (getOnlineMode() != OnlineMode.OnlineModeOnline) {
																						stateHandlers.changeOnlineMode(OnlineMode.OnlineModeOnline, true);
																					}
																				}
																				messageIndex = 0;
																			}
																			// While a send is still pending, new messages wait in the queue (except in send-retry mode).
																			if (getOnlineMode() != OnlineMode.OnlineModeSendRetry && isSending() == true) {
																				pendingMessages.add(cMsg);
																			} else {
																				// Arms the answer timeout at 200 ticks before
																				// sending. The result codes below may lower it, and
																				// a 0 result for uploads or result polling raises
																				// it.
																				stateHandlers.m_nServerComTimeoutTicks = 200;
																				lastSentMessage = cMsg;

																				if (cMsg.m_eOpCode != OpCode.OCC2S_ACTION_HEARTBEAT)
																					DebugPrint("SMClient", "SendMessage " + cMsg.m_eOpCode.toString() + " " + messageIndex);

																				// The listener hears the current mode and opcode
																				// before the send result is known.
																				stateListener.onOnlineModeChanged(getOnlineMode(), true,
																						cMsg.m_eOpCode);
																				lastOpCode = cMsg.m_eOpCode;
																				lastSendTime = System.currentTimeMillis();
																				nRet = serverConnection.send(cMsg);

																				// Return code 4 reports ActBadParameter and clears
																				// the timeout. Code 12 clears it and puts the
																				// message back in the queue. Codes 51 and 5 report
																				// the opcode as sent and set 70 ticks before the
																				// next try. Any other nonzero code keeps the
																				// 200-tick timeout.
																				if (nRet == 4) {
																					stateListener.onAction(ClientAction.ActBadParameter);
																					stateHandlers.m_nServerComTimeoutTicks = 0;
																				} else if (nRet == 12) {
																					stateHandlers.m_nServerComTimeoutTicks = 0;
																					// The previous message is still being written: this one waits its turn.
																					pendingMessages.add(cMsg);
																				} else if (nRet == 51
																						|| nRet == 5) {
																					stateListener.onOpCodeSent(cMsg.m_eOpCode);
																					stateHandlers.m_nServerComTimeoutTicks = 70;
																					DebugPrint("SendMessage", "|X|> Schedule the next send try as "
																							+ stateHandlers.m_nServerComTimeoutTicks + " Ticks.");
																				}

																				// Example: a heartbeat sent in CORRELATION while
																				// WAITING_FOR_RESULT gets 600 ticks, while the same
																				// heartbeat in any other state keeps 200.
																				if (nRet == 0) {
																					// Uploads and result polling get a longer answer timeout.
																					if ((cMsg.m_eOpCode == OpCode.OCC2S_ACTION_SEND_WAVE_FILE) ||
																							(cMsg.m_eOpCode == OpCode.OCC2S_ACTION_SUBMIT_SAMPLE) ||
																							(cMsg.m_eOpCode == OpCode.OCC2S_ACTION_UPDATE_SAMPLE)||
																							(cMsg.m_eOpCode == OpCode.OCC2S_ACTION_HEARTBEAT &&
																									getMainState() == AppMode.CORRELATION && getCorrelationState() == CorrelationState.WAITING_FOR_RESULT)) {
																						stateHandlers.m_nServerComTimeoutTicks = 600;
																					}
																				}
																				// Resetting again after the attempt restarts the
																				// heartbeat count from this point, whatever the
																				// result code.
																				stateHandlers.resetHeartbeatTicks();
																			}
																		}
																	} else {
																		// Not connected: keep the message for later.
																		messageStore.saveMessage(cMsg);
																		nRet = 23;
																	}
																	return nRet;
																}

																/**
																 * Any Throwable from StateHandlers, errors included,
																 * is logged and swallowed, so the caller always gets
																 * 0.
																 */
																public int takeGuiCommand(GuiCommand eCmd, Object oParam, Object oParam2, Object oParam3) {
																	try {

																		stateHandlers.takeGuiCommand(eCmd, oParam, oParam2, oParam3);
																	} catch (Throwable tx) {
																		DebugPrint("TakeGUICommand", tx);
																	}
																	return 0;
																}

																public int analyzeSample(CorrelationSample sample) {
																	int nRet = 0;

																	// A null sample is reported as ActSampleFail and
																	// returns 3 without sending. Otherwise the result of
																	// sendData is returned as is.
																	if (sample == null) {
																		DebugPrint("SendMsgAnalyzeSample", "CorrelationSample is null");
																		this.stateListener.onAction(ClientAction.ActSampleFail);
																		nRet = 3;
																	}
																	if (nRet == 0) {
																		nRet = stateMessages.sendData(sample);
																	}
																	return nRet;
																}

																public int getFixedInfo(GeoPoint location, long projectId, long sampleTime) {
																	return stateMessages.sendRange(location, projectId, sampleTime);
																}

																public int submitSample(Sample sample) {

																	int nRet = 0;

																	// Same null handling as analyzeSample: ActSampleFail
																	// is raised, 3 is returned and no blob flags change.
																	if (sample == null) {
																		DebugPrint("SubmitNoiseSample", "Sample is null");
																		this.stateListener.onAction(ClientAction.ActSampleFail);
																		nRet = 3;
																	}
																	if (nRet == 0) {
																		nRet = stateMessages.sendTaskName(sample);
																	}

																	// Only codes 0 and 23 clear the flags; any other
																	// result leaves every blob's dirty flag untouched.
																	if (nRet == 0 || nRet == 23) {
																		// The blobs were sent or stored, so they are no longer dirty.
																		for (List<SampleBlob> list : sample.m_acBlobs.values()) {
																			for (SampleBlob cBlob : list) {
																				cBlob.m_bIsDirty = false;
																			}
																		}
																	}
																	return nRet;
																}

																public int publishSampleToFixed(Sample sample, Project sensorDataSource) {
																	// Returns the result of stateMessages.sendIdPair
																	// unchanged.
																	return stateMessages.sendIdPair(sample, sensorDataSource);
																}

																public int openLoginScreen(boolean bRemoveAllSensorData) {
																	int nRet = 0;

																	// A true flag wipes credentials, task, partner and
																	// session data through resetSession before the
																	// screen opens.
																	if (bRemoveAllSensorData) {
																		resetSession();
																	}
																	if (loginScreenOpen == true) {
																		DebugPrint("RequestToOpenLogin", "RequestToOpenLogin is already open");
																	} else {
																		DebugPrint("RequestToOpenLogin", "m_iStateMachineListener.OpenLoginScreen");
																	}
																	// The listener is asked to open the screen even when
																	// the flag already says it is open. Only a 0 reply
																	// sets loginScreenOpen.
																	nRet = stateListener.onLoginScreen(true);
																	if (nRet == 0) {
																		loginScreenOpen = true;
																	}
																	return nRet;
																}

																public int sendBytes(byte[] abData, int iLen) {
																	int nRet = 0;
																	// A null array returns 8 without sending. Otherwise
																	// 0 is returned, the result of
																	// stateMessages.sendBytes is not passed on, and iLen
																	// is handed over unchecked.
																	if (abData == null) {
																		nRet = 8;
																	} else {
																		stateMessages.sendBytes(abData, iLen);
																	}
																	return nRet;
																}

																/**
																 * Picks the correlation state a main state starts
																 * in, with side effects on waitUntil and, for an
																 * auto-sampling master, an immediate SetReady. Main
																 * states not listed keep NOT_IN_CORRELATION.
																 * NOT_LOGGED_IN and IDLE leave waitUntil as it was.
																 */
																CorrelationState getDefaultCorrelationState(AppMode eNewAppMainState) {
																	CorrelationState result = CorrelationState.NOT_IN_CORRELATION;
																	switch (eNewAppMainState) {
																	case NOT_LOGGED_IN:
																	case IDLE:
																		result = CorrelationState.NOT_IN_CORRELATION;
																		break;
																	case PIPE_LISTENER:
																		// Example: called at time T, this sets waitUntil to
																		// T + 1000 ms and the result to WAITING_TO_SAMPLE.
																		waitUntil = new Date(System.currentTimeMillis()
																				+ 1000L);
																		DebugPrint("GetDefaultCorStateForState PIPE_LISTENER",
																				"start in more " + 1000L + " millis.");
																		result = CorrelationState.WAITING_TO_SAMPLE;
																		break;
																	case SURVEY_TESTER:
																		waitUntil = null;
																		result = CorrelationState.WAITING_TO_BE_READY;
																		break;
																	case CORRELATION:
																		waitUntil = null;
																		// Both sides must be in CORRELATION to reach
																		// WAITING_TO_BE_READY. A null partner, or one in
																		// another main state, gives NEED_TO_CHOOSE_PARTNER.
																		if (partner != null && partner.MainState == AppMode.CORRELATION) {
																			result = CorrelationState.WAITING_TO_BE_READY;
																			// Old audio chunks are dropped before the master
																			// issues SetReady with the current time. The command
																			// goes through takeGuiCommand, so a failure there is
																			// only logged and the state is still returned.
																			if (getAutoSample() && master) {
																				pendingPackets.clear();
																				takeGuiCommand(GuiCommand.SetReady, System.currentTimeMillis(),
																						null, null);
																			}
																		} else {
																			result = CorrelationState.NEED_TO_CHOOSE_PARTNER;
																		}
																		break;
																	}

																	return result;
																}

																/**
																 * Maps one NackCode to a ClientAction. NackOK,
																 * NackBadNTP, NackPublishCorrelationFailed and every
																 * code not listed give ActNone. Some names differ
																 * between the two enums: NackAlreadySubmit gives
																 * AlreadyTwice, and NackJsonParsingError gives
																 * ParsingError.
																 */
																public ClientAction toActionCode(NackCode nackcode) {
																	ClientAction action = ClientAction.ActNone;

																	switch (nackcode) {
																	case NackOK:
																		action = ClientAction.ActNone;
																		break;

																	case NackUserNotActivatedYet:
																		action = ClientAction.ActUserNotActivatedYet;
																		break;

																	case NackYouHaveDisconnected:
																		action = ClientAction.ActYouHaveDisconnected;
																		break;

																	case NackSomeoneElseConnectToThisUser:
																		action = ClientAction.ActSomeoneElseConnectToThisUser;
																		break;

																	case NackBadParameter:
																		action = ClientAction.ActBadParameter;
																		break;

																	case NackFailSendMessage:
																		action = ClientAction.ActFailSendMessage;
																		break;

																	case NackLastOfOrder:
																		action = ClientAction.ActLastOfOrder;
																		break;

																	case NackUnknowError:
																		action = ClientAction.ActUnknownError;
																		break;

																	case NackWrongState:
																		action = ClientAction.ActWrongState;
																		break;

																	case NackChooseTask:
																		action = ClientAction.ActChooseTask;
																		break;

																	case NackChoosePartner:
																		action = ClientAction.ActChoosePartner;
																		break;

																	case NackInvalidLoginParameters:
																		action = ClientAction.ActInvalidLoginParameters;
																		break;

																	case NackPartnerAbort:
																		action = ClientAction.ActPartnerAbort;
																		break;

																	case NackCantChooseMyself:
																		action = ClientAction.ActCantChooseMyself;
																		break;

																	case NackPartnerNotInCorrelation:
																		action = ClientAction.ActPartnerNotInCorrelation;
																		break;

																	case NackPartnerInDifferentTask:
																		action = ClientAction.ActPartnerInDifferentTask;
																		break;

																	case NackCantFindPartner:
																		action = ClientAction.ActCantFindPartner;
																		break;

																	case NackPartnerDisconnect:
																		action = ClientAction.ActPartnerDisconnect;
																		break;

																	case NackMaxLoginTrys:
																		action = ClientAction.ActMaxLoginTrys;
																		break;

																	case NackCorrelationFaill:
																		action = ClientAction.ActCorrelationFaill;
																		break;

																	case NackServerTimeOut:
																		action = ClientAction.ActServerTimeOut;
																		break;

																	case NackPartnerAlreadyPartnerWithElse:
																		action = ClientAction.ActPartnerAlreadyPartnerWithElse;
																		break;

																	case NackCantFindTask:
																		action = ClientAction.ActCantFindTask;
																		break;
																	case NackAlreadySubmit:
																		action = ClientAction.AlreadyTwice;
																		break;
																	case NackException:
																		action = ClientAction.ActException;
																		break;
																	case NackPartnerHaveDifferentVelocity:
																		action = ClientAction.ActPartnerHaveDifferentVelocity;
																		break;
																	case NackPartnerInDifferentSensorType:
																		action = ClientAction.ActPartnerInDifferentSensorType;
																		break;
																	case NackPartnerHaveDifferentNumberSample:
																		action = ClientAction.ActPartnerHaveDifferentNumberSample;
																		break;
																	case NackPartnerIsVirtualAlready:
																		action = ClientAction.ActPartnerIsAlreadyVirtual;
																		break;
																	case NackJsonParsingError:
																		action = ClientAction.ParsingError;
																		break;
																	case NackObsoleteVersion:
																		action = ClientAction.ActObsoleteVersion;
																		break;
																	// These two codes fall through to break and keep the
																	// initial ActNone.
																	case NackBadNTP:
																	case NackPublishCorrelationFailed:
																		break;
																	case NackFailedLoadFixedProjects:
																		action = ClientAction.ActGetFixedProjects;
																		break;
																	case NackPartnersAttachToPipeConflict:
																		action = ClientAction.ActPartnersAttachToPipeConflict;
																		break;
																	case NackPartnersOutOfBracketsConflict:
																		action = ClientAction.ActPartnersOutOfBracketsConflict;
																		break;
																	default:
																		action = ClientAction.ActNone;
																		break;
																	}

																	return action;

																}

																/**
																 * Returns lastLocation, which is never null after
																 * the first check. resetFilter restarts the filter
																 * at the new position, and clearFilterOnErrorGps
																 * takes the position as is without touching the
																 * filter. Example: with a filter running and both
																 * flags false, update is called and the returned
																 * point is the previous lastLocation.
																 */
																public GeoPoint filterLocation(GeoPoint loc, boolean resetFilter,
																		boolean clearFilterOnErrorGps) {
																	if (lastLocation == null) {
																		lastLocation = new GeoPoint(0, 0);
																	}

																	// A null position discards the filter, so the next
																	// real position starts a fresh one, and the previous
																	// lastLocation is returned.
																	if (loc == null) {
																		locationFilter = null;
																	}

																	if (loc != null) {
																		// While sampling, new positions are not fed into the filter.
																		if (!CorrelationState.IsSamplingStateWithoutReady(getCorrelationState())) {
																			if (locationFilter == null) {
																				// The first position after creation resets the
																				// filter with the current wall-clock time, whereas
																				// the resetFilter branch below uses the position's
																				// own GPS time.
																				this.locationFilter = new KalmanFilter(10.0f);
																				locationFilter.reset(loc.m_nLatitude, loc.m_nLongitude,
																						loc.m_nGPSAccuracy, System.currentTimeMillis());
																				lastLocation = loc;
																			} else {
																				// clearFilterOnErrorGps is checked before
																				// resetFilter. When both are true, the position is
																				// stored and the filter is neither reset nor
																				// updated.
																				if (clearFilterOnErrorGps) {
																					lastLocation = loc;
																				} else {
																					if (resetFilter) {
																						locationFilter.reset(loc.m_nLatitude, loc.m_nLongitude,
																								loc.m_nGPSAccuracy, loc.m_nGpsTimeOfSample);
																						lastLocation = loc;
																					} else {
																						// A plain update feeds the filter but does not
																						// change lastLocation; getFilteredLocation turns the
																						// filter state into a new position.
																						locationFilter.update(loc.m_nLatitude, loc.m_nLongitude,
																								loc.m_nGPSAccuracy, 1000000);
																					}
																				}
																			}
																		}
																	}
																	return lastLocation;
																}

																/**
																 * lastTaskDetailsUpdate survives only when the same task ID is
																 * set again; a change or a null on either side
																 * resets it. Shown results are always cleared.
																 */
																public void setTask(Task task2) {
																	if (task2 == null || task == null || task2.m_nTaskID != task.m_nTaskID) {
																		lastTaskDetailsUpdate = 0;
																	}
																	this.task = task2;
																	this.stateListener.onVelocities(null);
																}

																public void abortSampleIfNeeded(String what) {
																	// This uses the with-ready sampling set, while the
																	// log check in abortSample uses the without-ready
																	// set. A live samplingThread triggers the abort in
																	// either case.
																	if (CorrelationState.IsSamplingStateWithReady(getCorrelationState()) == true
																			|| samplingThread != null)
																		abortSample(what);
																	else
																		DebugPrint("AbortSampleIfNeeded", "AbortSampleIfNeeded not in sample. Called from " + what);
																}

																public int notifyPartner(NackCode rpl) {
																	return stateMessages.sendPayload(rpl);
																}

																public int submitTask(Task task) {
																	// A null task returns 3 and sends nothing. Otherwise
																	// the result of stateMessages.sendCancel is
																	// returned.
																	if (task == null) {
																		return 3;
																	}
																	return stateMessages.sendCancel(task);
																}

																public AppMode getMainState() {
																	// Read from StateHandlers on each call; this class
																	// keeps no copy of the main state.
																	return stateHandlers.getMainState();
																}

																public void abortSample(String what) {
																	// This first check only selects the log text; the
																	// abort steps below run regardless.
																	if (CorrelationState.IsSamplingStateWithoutReady(getCorrelationState()) == true
																			|| samplingThread != null)
																		DebugPrint("AbortSample", "Called from " + what);
																	else
																		DebugPrint("AbortSample", "AbortSample not in sample. Called from " + what);
																	if (getMainState() == AppMode.CORRELATION) {
																		if (partner != null) {
																			DebugPrint("Abort Sample", "Aborted sample in Corr: partner state " + partner.MainState.DisplayName + 
																					"-" + partner.CorrelationState.DisplayName + "");
																		} else {
																			DebugPrint("Abort Sample", "Abort Sample in Corr: No partner");
																		}
																	}
																	// Listener cleanup and, in CORRELATION, the
																	// ActPartnerAbort notice happen only when a sampling
																	// thread is set.
																	if (samplingThread != null) {
																		this.stateListener.onCleanup();
						
																		if (getMainState() == AppMode.CORRELATION)
																			this.stateListener.onAction(ClientAction.ActPartnerAbort);
						
																		killSamplingThread();
																	}
						
																	// Pending data is cleared before the state changes.
																	// samplingThread is null from here on, which keeps
																	// gotoStartingPoint from calling back into
																	// abortSample.
																	waitUntil = null;
																	pendingData = null;
																	pendingPackets.clear();
																	pendingSample = null;
																	pendingNoiseSample = null;
																	pendingPipeSample = null;
																	samplingThread = null;
																	aborted = false;
																	// The move out of PIPE_LISTENER happens before
																	// gotoStartingPoint, which reads getMainState to
																	// choose the default correlation state.
																	if (getMainState() == AppMode.PIPE_LISTENER)
																		changeMainState(AppMode.SURVEY_TESTER, "HandlePacketFromServer. caller is: " + what);

																	gotoStartingPoint();
																}

																public void setReporting(boolean value) {
																	try {
																		// Failures from the reporter are logged, not thrown.
																		internetReporter.setIsReporting(value);
																	} catch (Throwable tx) {
																		DebugPrint("setIsInternetReporting", tx);
																	}
																}

																public CorrelationState getCorrelationState() {
																	// Read from StateHandlers on each call, like
																	// getMainState.
																	return stateHandlers.getCorrelationState();
																}

																public int timerTick() {
																	try {
																		// runAllTicks comes first. If it throws, the
																		// reporter's TimerTick is skipped for this tick. The
																		// result is always 0.
																		stateHandlers.runAllTicks();
																		internetReporter.TimerTick();
																	} catch (Throwable tx) {																		
																		DebugPrint("TimerTick", tx);
																	}
																	return 0;
																}

																public int loginTimerTick() {
																	try {
																		// Runs only the communication tick, not the full set
																		// that timerTick runs. The result is always 0.
																		stateHandlers.runCommTick();														
																	} catch (Throwable tx) {
																		DebugPrint("LoginTimerTick", tx);
																	}
																	return 0;
																}

																public GeoPoint getFilteredLocation() {
																	// Returns null when there is no filter or no
																	// lastLocation, or when the filter cannot predict;
																	// lastLocation is then left unchanged. On success
																	// lastLocation is replaced, so each call moves the
																	// stored position toward the prediction.
																	GeoPoint result = null;
																	if (lastLocation != null && locationFilter != null) {
																		ValueHolder<Double> dLatitude = new ValueHolder<Double>();
																		ValueHolder<Double> dLongitude = new ValueHolder<Double>();
																		ValueHolder<Float> fGPSAccuracy = new ValueHolder<Float>();
																		// The prediction is made for the GPS time stored in
																		// lastLocation.
																		if (locationFilter.predict(lastLocation.m_nGpsTimeOfSample, dLatitude, dLongitude, fGPSAccuracy)) {
						 
																			// Blend the filter prediction (41%) with the last known location (59%).
																			double d1 = ((dLatitude.value * 0.41) + (lastLocation.m_nLatitude * 0.59));
																			double d2 = ((dLongitude.value * 0.41) + (lastLocation.m_nLongitude * 0.59));
																			float f = fGPSAccuracy.value;
																			long time = System.currentTimeMillis();
																			// The new point gets the blended longitude first,
																			// then the latitude, the predicted accuracy and the
																			// current wall-clock time. Example: a predicted
																			// latitude of 10.0 and a stored one of 20.0 give
																			// 0.41*10.0 + 0.59*20.0 = 15.9.
																			lastLocation = new GeoPoint(d2, d1, f, time);
																			result = lastLocation;
																		}
																	}
																	return result;
																}

																public Task getTask() {
																	return task;
																}

																public boolean isSending() {
																	// True while StateHandlers reports a communication
																	// timeout; sendMessage then queues new messages
																	// unless the mode is send-retry.
																	return stateHandlers.hasComTimeout();
																}

																public boolean isConnected() {
																	// Connection as StateHandlers sees it. sendMessage
																	// stores messages in messageStore and returns 23
																	// when this is false.
																	return stateHandlers.isOnline();
																}

																public boolean isReporting() {
																	boolean isReporting = false;
																	// False when no reporter exists or the query throws;
																	// the error is logged.
																	try {
																		if (internetReporter != null)
																			isReporting = internetReporter.isReporting();
																	} catch (Throwable tx) {
																		DebugPrint("SMC", tx);
																	}
																	return isReporting;
																}

																public OnlineMode getOnlineMode() {
																	return stateHandlers.getOnlineMode();
																}

																public boolean isOnline() {
																	// Reconnecting and SendRetry both count as online
																	// here as long as the user is logged in. isConnected
																	// is a separate check made by StateHandlers.
																	return getMainState() != AppMode.NOT_LOGGED_IN && getOnlineMode() != OnlineMode.OnlineModeOffline;
																}

																/**
																 * Checks run in a fixed order and the first failure
																 * wins: main state, listener busy, reconnecting or
																 * send-retry mode, task, filtered location, then
																 * correlation-only partner checks. Each failure
																 * stores its reason in lastAction and returns false.
																 * Example: in CORRELATION with autoSample and master
																 * both true, the result is false with
																 * ActBlockForSlaveAutoSample even if a partner is
																 * set. Calling this also moves lastLocation through
																 * getFilteredLocation.
																 */
																public boolean canSample() {
																	boolean isReturn = true;
																	AppMode mainState = getMainState();
																	isReturn = mainState == AppMode.NOT_LOGGED_IN || mainState == AppMode.IDLE ? false : true;
																	
																	if (isReturn == true) {																																		
																		
																		if (stateListener.isBusy() == true) {
																			lastAction = ClientAction.ActCantSampleWhileCalibrate;
																			isReturn = false;																			
																		} else if (getOnlineMode() == OnlineMode.OnlineModeReconnecting || getOnlineMode() == OnlineMode.OnlineModeSendRetry) {
																			// Until a communication failure has been marked, the
																			// reason points at the SIM card; after that, the
																			// generic communication problem is reported.
																			if (communicationFailed == false) {
																				lastAction = ClientAction.ActCheckSimCardOK;																				
																			} else {
																				lastAction = ClientAction.ActCommunicationProblem;																					
																			}
																			isReturn = false;																			
																		} else if (task == null) {
																			lastAction = ClientAction.ActChooseTask;
																			isReturn = false;																			
																		} else if (getFilteredLocation() == null) {
																			lastAction = ClientAction.ActNoLocation;
																			isReturn = false;																	
																		} else if (mainState == AppMode.CORRELATION) {
																			if (autoSample == true && master == true) {
																				lastAction = ClientAction.ActBlockForSlaveAutoSample;
																				isReturn = false;																			
																			} else {
																				if (partner == null) {
																					lastAction = ClientAction.ActCantFindPartner;
																					isReturn = false;
																				} else {
																					// When the tasks differ and the state is already in
																					// the ready set, none of the checks below run and
																					// true is returned.
																					if (task.m_nTaskID != partner.nTaskID) {
																						// A different task only blocks before the ready state.
																						if (CorrelationState.IsSamplingStateWithReady(getCorrelationState()) == false) {
																							lastAction = ClientAction.ActPartnerInDifferentTask;
																							isReturn = false;
																						}
																					} else if (!isConnected()) {
																						lastAction = ClientAction.ActCommunicationProblem;
																						isReturn = false;
																					} else if (partner.MainState != AppMode.CORRELATION) {
																						lastAction = ClientAction.ActPartnerNotInCorrelation;
																						isReturn = false;
																					} else if (getCorrelationState() == CorrelationState.WAITING_FOR_RESULT ||
																							(getCorrelationState() == CorrelationState.SUBMIT_SAMPLE)) {
																						lastAction = ClientAction.ActSampleProcessNotEnded;
																						isReturn = false;
																					} else {
																						isReturn = true;
																					}
																				}
																			}
																		} else {
																			// A main state other than CORRELATION that passes
																			// the common checks returns true, with lastAction
																			// set to ActUnknownError.
																			lastAction = ClientAction.ActUnknownError;
																		}
																	} else {
																		// NOT_LOGGED_IN and IDLE always refuse; the reason
																		// depends only on whether a task is set.
																		if (task == null) {
																			lastAction = ClientAction.ActChooseTask;																			
																		} else {
																			lastAction = ClientAction.ActWrongState;																			
																		}
																	}

																	return isReturn;
																}

																public boolean isNotReadyToSample() {
																	// True whenever the current correlation state lies
																	// outside the with-ready sampling set.
																	return !CorrelationState.IsSamplingStateWithReady(getCorrelationState());
																}

																public boolean isSamplingWithoutReady() {
																	return CorrelationState.IsSamplingStateWithoutReady(getCorrelationState());
																}

																public boolean isSamplingWithoutWaitToSample() {
																	return CorrelationState.IsSamplingStateWithoutWaitToSample(getCorrelationState());
																}

																public void markSimCardVerified() {
																	// One-way flag: nothing in this class sets it back
																	// to false.
																	if (simCardVerified == false)
																		simCardVerified = true;
																}

																public void markCommunicationFailed() {
																	// One-way flag that canSample reads to choose
																	// between ActCheckSimCardOK and
																	// ActCommunicationProblem; nothing here clears it.
																	if (communicationFailed == false)
																		communicationFailed = true;
																}

																public boolean getAutoSample() {
																	return this.autoSample;
																}

																/**
																 * Clears credentials, task, partner and sample
																 * times. startTime becomes 0 while loginRequestTime
																 * is set to now. Fields such as master, autoSample,
																 * partnerSnapshot and the pending-sample fields are
																 * left as they are.
																 */
																public void resetSession() {
																	userName = "";
																	password = "";
																	customerName = "";
																	task = null;
																	lastTaskDetailsUpdate = 0;
						
																	selectedUser = "";
																	partner = null;
																	sessionIndex = -1;
																	lastLoginTime = null;
													
																	sampleStartTime = null;
																	sampleEndTime = null;
																	loginRequestTime = System.currentTimeMillis();
																	startTime = 0;
																}

																public int handleLoginResult() {
																	int nRet = stateMessages.sendLogin();
																	// Return code 4 from sendLogin reopens the login
																	// screen with all session data cleared. Other codes
																	// are only passed back.
																	if (nRet == 4) {
																		openLoginScreen(true);
																	}
																	return nRet;
																}

																public int getPendingCount() {
																	// Returns the result of stateMessages.sendReset
																	// unchanged.
																	return stateMessages.sendReset();
						
																}

																public int getSampleCount() {
																	// Returns the result of stateMessages.sendAck
																	// unchanged.
																	return stateMessages.sendAck();
						
																}

																public int closeLoginScreen() {
																	// The listener is told only when the screen is
																	// marked open, but the flag is cleared in every
																	// case.
																	if (loginScreenOpen) {
																		DebugPrint("CloseLoginScr", "CloseLoginScr");
																		this.stateListener.onLoginScreen(false);
																	} else
																		DebugPrint("CloseLoginScr", "CloseLoginScr is not open");

																	loginScreenOpen = false;
																	return 0;
																}

																public void gotoStartingPoint() {
																	// The new correlation state is computed before any
																	// abortSample call below, and
																	// getDefaultCorrelationState may already set
																	// waitUntil or issue SetReady.
																	CorrelationState newState = getDefaultCorrelationState(getMainState());
																	// Outside PIPE_LISTENER, waitUntil is cleared; in
																	// PIPE_LISTENER, the value just set by
																	// getDefaultCorrelationState is kept.
																	if (getMainState() != AppMode.PIPE_LISTENER)
																		waitUntil = null;
																	pendingData = null;
																	pendingPackets.clear();
																	pendingSample = null;
																	pendingNoiseSample = null;
																	pendingPipeSample = null;

																	// abortSample clears samplingThread before it calls
																	// back into this method, so this nesting goes only
																	// one level deep.
																	if (samplingThread != null) {
																		abortSample("GotoStateStartingPoint");
																	}
						
																	samplingThread = null;
																	aborted = false;
					
																	// The result-wait start in StateHandlers is set to 0
																	// before the state change below.
																	stateHandlers.waitForResultSince = 0;
						
																	// The final change pairs the state computed at the
																	// top with getMainState read now, which abortSample
																	// may have changed from PIPE_LISTENER to
																	// SURVEY_TESTER.
																	stateHandlers.changeState(getMainState(), newState, "GotoStateStartingPoint");
																}

																/**
																 * An error code from any step is logged but does not
																 * stop the next step. The value returned is the
																 * result of internetReporter.Cleanup, or the last
																 * result assigned before a Throwable, so earlier
																 * failures show only in the log.
																 */
																public int cleanup() {

																	int result = 0;
						
																	try {
																		// Store every message still waiting in the queue.
																		Message message = pendingMessages.poll();
																		// The queue is emptied into messageStore before its
																		// CleanUp runs further down, so every queued message
																		// reaches the store first.
																		while (message != null) {
																			messageStore.saveMessage(message);
																			message = pendingMessages.poll();																			 
																		}
																		result = stateHandlers.goOnline();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cStateMachineHandlers.Cleanup error " + result);
																		}
																		result = stateMessages.noOp();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cStateMachineMsgs.Cleanup error " + result);
																		}
																		result = ntpRequest.CleanUp();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cNtpRequest.Cleanup error " + result);
																		}
																		result = debugLogger.CleanUp();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cDebugPrintToFile.Cleanup error " + result);
																		}
																		result = messageStore.CleanUp();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cDebugPrintToFile.Cleanup error " + result);
																		}
																		result = internetReporter.Cleanup();
																		if (result != 0) {
																			DebugPrint("Cleanup", "m_cInternetReporter.Cleanup error " + result);
																		}
																	} catch (Throwable tx) {
																		DebugPrint("Cleanup", tx);
																	}
																	return result;
																}

															};
