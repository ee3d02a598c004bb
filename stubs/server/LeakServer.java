/*
 * Stand-in for the app's back-end server (stubs/server), which can't be had. A small TCP server on
 * 127.0.0.1 that speaks the app's protocol with the project's own message classes and does the
 * work for real on the data of seed.json, kept in memory: logins, tasks and samples, partners,
 * chat, correlation of both partners' recordings, and the catalogue requests.
 * Run: java -cp <classes> server.LeakServer [port=10001] [seed=stubs/server/seed.json] [ntpPort=123]
 */
package server;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.ApplicationType;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.f.model.Leak;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Project;
import com.teltevo.f.model.Sensor;
import com.teltevo.f.model.Sop;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.f.session.SampleList;
import com.teltevo.f.session.Task;
import com.teltevo.log.Debugger;
import com.teltevo.log.SampleChangeRequest;
import com.teltevo.message.*;
import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.teltevo.pipe.PipeType;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.Velocity;
import com.teltevo.velocity.VelocityAttributes;
import com.teltevo.velocity.VelocityPreset;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeakServer
{
    static final long ALLOW_OFFLINE_MS = 7L * 24 * 3600 * 1000;
    static final long SESSION_TIMEOUT_MS = 30000;
    static final long SAMPLE_DELAY_MS = 5000;

    static class User
    {
        int id, customerId;
        String customer, name, password;
        ApplicationType type;
    }

    static class TaskData
    {
        Task task;
        Map<Integer, Sample> samples = new LinkedHashMap<Integer, Sample>();
        ArrayList<Integer> removed = new ArrayList<Integer>();
        long lastUpdate = 1;
    }

    /** One logged-in user on one connection. */
    class Session
    {
        final Socket socket;
        final OutputStream out;
        User user;
        TaskData task;
        Session partner;
        boolean slave;
        final PartnerInfo info = new PartnerInfo();
        long lastSeen = System.currentTimeMillis();
        boolean ready;
        final Map<Integer, byte[]> chunks = new HashMap<Integer, byte[]>();

        Session(Socket socket) throws IOException
        {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Message message)
        {
            try
            {
                frames.write(out, message);
            }
            catch (IOException e)
            {
                log("send to " + (user == null ? "?" : user.name) + " failed: " + e);
            }
        }

        PartnerInfo snapshot()
        {
            info.m_tUserName = user.name;
            info.nID = user.id;
            info.nTaskID = task == null ? -1 : task.task.m_nTaskID;
            info.m_tTaskName = task == null ? "NA" : task.task.m_tTaskName;
            info.m_tPartnerName = partner == null ? null : partner.user.name;
            return info;
        }
    }

    final Frames frames;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, TaskData> tasks = new LinkedHashMap<Integer, TaskData>();
    final Map<Integer, List<CustomVelocity>> velocities = new HashMap<Integer, List<CustomVelocity>>();
    final Map<Integer, Project[]> projects = new HashMap<Integer, Project[]>();
    final Zone network = new Zone();
    final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    int nextId = 1000;
    /** The lowest client version that may log in: the seed's optional "minVersion", else 150. */
    final int minVersion;
    ServerSocket serverSocket;

    public LeakServer(File seed) throws IOException
    {
        frames = new Frames(new Debugger()
        {
            public void DebugPrint(String tCaption, String tMessage)
            {
                log(tCaption + ": " + tMessage);
            }

            public void DebugPrint(String tCaption, Throwable th)
            {
                log(tCaption + ": " + th);
            }
        });
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JsonNode root = mapper.readTree(seed);
        minVersion = root.path("minVersion").asInt(150);
        for (JsonNode c : root.get("customers"))
        {
            int customerId = c.get("id").asInt();
            for (JsonNode u : c.get("users"))
            {
                User user = new User();
                user.id = u.get("id").asInt();
                user.customerId = customerId;
                user.customer = c.get("name").asText();
                user.name = u.get("name").asText();
                user.password = u.get("password").asText();
                user.type = ApplicationType.valueOf(u.get("type").asText());
                users.put(user.id, user);
            }
            List<CustomVelocity> list = new ArrayList<CustomVelocity>();
            for (JsonNode v : c.get("velocities"))
                list.add(new CustomVelocity(v.get("name").asText(), v.get("value").asDouble()));
            velocities.put(customerId, list);
            projects.put(customerId, mapper.treeToValue(c.get("projects"), Project[].class));
        }
        for (JsonNode t : root.get("tasks"))
        {
            TaskData data = new TaskData();
            data.task = mapper.treeToValue(t, Task.class);
            tasks.put(data.task.m_nTaskID, data);
        }
        network.m_caSOP = new ArrayList<Sop>(List.of(mapper.treeToValue(root.get("sops"), Sop[].class)));
        network.m_caLeak = new ArrayList<Leak>(List.of(mapper.treeToValue(root.get("leaks"), Leak[].class)));
        network.m_caSensors = new ArrayList<Sensor>(List.of(mapper.treeToValue(root.get("sensors"), Sensor[].class)));
        network.m_caPipeLine = new ArrayList<PipeLine>();
        for (JsonNode p : root.get("pipes"))
        {
            PipeLine pipe = mapper.treeToValue(p, PipeLine.class);
            pipe.m_ePipeType = PipeType.m_acPipeType[p.get("pipeType").asInt()];
            pipe.m_nLengthM = GeoPoint.distFrom(pipe.m_nY1, pipe.m_nX1, pipe.m_nY2, pipe.m_nX2);
            network.m_caPipeLine.add(pipe);
        }
    }

    static void log(String text)
    {
        System.out.println("[server] " + text);
    }

    public void start(int nPort) throws IOException
    {
        serverSocket = new ServerSocket(nPort, 50, InetAddress.getByName("127.0.0.1"));
        log("listening on 127.0.0.1:" + serverSocket.getLocalPort());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed())
            {
                try
                {
                    Socket socket = serverSocket.accept();
                    log("connection from " + socket.getRemoteSocketAddress());
                    Thread t = new Thread(() -> serve(socket));
                    t.setDaemon(true);
                    t.start();
                }
                catch (IOException e)
                {
                    if (!serverSocket.isClosed())
                        log("accept: " + e);
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        Thread reaper = new Thread(() -> {
            while (!serverSocket.isClosed())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                List<Session> stale = new ArrayList<Session>();
                synchronized (this)
                {
                    for (Session s : sessions.values())
                        if (System.currentTimeMillis() - s.lastSeen > SESSION_TIMEOUT_MS)
                            stale.add(s);
                }
                for (Session s : stale)
                {
                    log(s.user.name + " timed out");
                    end(s);
                    try { s.socket.close(); } catch (IOException ignored) { }
                }
            }
        });
        reaper.setDaemon(true);
        reaper.start();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException
    {
        serverSocket.close();
        synchronized (this)
        {
            for (Session s : new ArrayList<Session>(sessions.values()))
                s.socket.close();
            sessions.clear();
        }
    }

    void serve(Socket socket)
    {
        Session session = null;
        try
        {
            session = new Session(socket);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true)
            {
                Message message = frames.read(in);
                if (message == null)
                {
                    log("dropped a malformed frame");
                    continue;
                }
                synchronized (this)
                {
                    handle(session, message);
                }
            }
        }
        catch (IOException e)
        {
            log("connection closed: " + e.getMessage());
        }
        finally
        {
            if (session != null && session.user != null)
                synchronized (this)
                {
                    if (sessions.get(session.user.id) == session)
                        end(session);
                }
        }
    }

    /** Ends a user's session: unlinks the partner and tells it. */
    synchronized void end(Session s)
    {
        if (s.user == null || sessions.get(s.user.id) != s)
            return;
        sessions.remove(s.user.id);
        unlink(s);
    }

    void unlink(Session s)
    {
        Session other = s.partner;
        s.partner = null;
        if (other != null && other.partner == s)
        {
            other.partner = null;
            PartnerInfo none = new PartnerInfo();
            none.nID = -1;
            other.send(new CheckPartnerStatusMessage(none));
        }
    }

    void handle(Session s, Message m)
    {
        s.lastSeen = System.currentTimeMillis();
        if (m instanceof LoginMessage2)
        {
            login(s, (LoginMessage2) m);
            return;
        }
        if (s.user == null || sessions.get(s.user.id) != s)
        {
            s.send(new GeneralNackMessage(-1, m.m_eOpCode, NackCode.NackYouHaveDisconnected));
            return;
        }
        if (m instanceof StatefulMessage && !(m instanceof HeartbeatMessage))
            updateState(s, (StatefulMessage) m);

        if (m instanceof HeartbeatMessage)
            heartbeat(s, (HeartbeatMessage) m);
        else if (m instanceof LogoutMessage)
        {
            s.send(new GeneralAckMessage(m.m_eOpCode, 0));
            end(s);
        }
        else if (m instanceof GetTasksListMessage)
        {
            ArrayList<Task> list = new ArrayList<Task>();
            for (TaskData t : tasks.values())
                if (t.task.m_nCustomerID == s.user.customerId)
                {
                    t.task.m_nSampleCount = t.samples.size();
                    list.add(t.task);
                }
            s.send(new GetTasksMessage(list));
        }
        else if (m instanceof CreateTaskMessage)
        {
            CreateTaskMessage c = (CreateTaskMessage) m;
            TaskData t = createTask(s, c.m_tTaskName, c.m_nLatitude, c.m_nLongitude);
            s.send(new GeneralAckMessage(m.m_eOpCode, t.task.m_nTaskID));
        }
        else if (m instanceof DeleteTaskMessage)
        {
            tasks.remove(((DeleteTaskMessage) m).m_nTaskIDToDelete);
            s.send(new GeneralAckMessage(m.m_eOpCode, ((DeleteTaskMessage) m).m_nTaskIDToDelete));
        }
        else if (m instanceof SetTaskMessage)
        {
            TaskData t = tasks.get(((SetTaskMessage) m).m_nTaskID);
            if (t == null || t.task.m_nCustomerID != s.user.customerId)
                s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackCantFindTask));
            else
            {
                s.task = t;
                log(s.user.name + " works on task " + t.task.m_tTaskName);
                s.send(new GeneralAckMessage(m.m_eOpCode, t.task.m_nTaskID));
                pushState(s);
            }
        }
        else if (m instanceof GetPartnersListMessage2)
        {
            ArrayList<PartnerInfo> list = new ArrayList<PartnerInfo>();
            for (Session other : sessions.values())
                if (other != s && other.user.customerId == s.user.customerId)
                    list.add(other.snapshot());
            s.send(new GetPartnersListMessage(list));
        }
        else if (m instanceof SetPartnerMessage)
            setPartner(s, (SetPartnerMessage) m);
        else if (m instanceof DisconnectFromPartnerMessage)
        {
            unlink(s);
            s.send(new GeneralAckMessage(m.m_eOpCode, 0));
        }
        else if (m instanceof PartnerSetSlaveMessage)
        {
            s.send(new GeneralAckMessage(m.m_eOpCode, 0));
            if (s.partner != null)
            {
                PartnerSetSlaveMessage relay = new PartnerSetSlaveMessage();
                relay.m_bBecomeSlave = ((PartnerSetSlaveMessage) m).m_bBecomeSlave;
                relay.m_eClintMainState = s.info.MainState;
                relay.m_eClientCorrelationState = s.info.CorrelationState;
                s.partner.send(relay);
            }
        }
        else if (m instanceof CheckPartnerStatusMessage2)
            s.send(new CheckPartnerStatusMessage(partnerInfo(s)));
        else if (m instanceof TakeChatLineMessage)
        {
            if (s.partner == null)
                s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackChoosePartner));
            else
            {
                s.send(new GeneralAckMessage(m.m_eOpCode, 0));
                s.partner.send(new TakeChatLineMessage2(s.user.id, ((TakeChatLineMessage) m).m_tChatLine));
            }
        }
        else if (m instanceof NotifyErrorToPartnerMessage)
        {
            s.send(new GeneralAckMessage(m.m_eOpCode, 0));
            if (s.partner != null)
                s.partner.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, ((NotifyErrorToPartnerMessage) m).m_eNackResultCode));
        }
        else if (m instanceof SubmitSampleMessage)
            submit(s, (SubmitSampleMessage) m);
        else if (m instanceof UpdateSampleMessage)
            update(s, (UpdateSampleMessage) m);
        else if (m instanceof GetWavSampleMessage)
        {
            int id = ((GetWavSampleMessage) m).m_nSampleId;
            Sample sample = findSample(id);
            List<SampleBlob> blobs = new ArrayList<SampleBlob>();
            if (sample != null && sample.m_acBlobs != null)
            {
                for (AttachmentType type : new AttachmentType[] { AttachmentType.SAMPLE_DATA, AttachmentType.SAMPLE_DATA2 })
                    if (sample.m_acBlobs.get(type) != null)
                        blobs.addAll(sample.m_acBlobs.get(type));
            }
            s.send(new SendWavSampleMessage(id, blobs.toArray(new SampleBlob[0])));
        }
        else if (m instanceof GetEnumsMessage2)
            s.send(new GetEnumsMessage(PipeType.m_acPipeType, VelocityAttributes.m_acVelocityAttributes, VelocityPreset.m_acVelocityPreset));
        else if (m instanceof GetTaskVelocitiesMessage)
            s.send(new GetVelocitiesMessage(s.user.id, velocities.get(s.user.customerId)));
        else if (m instanceof SaveVelocityMessage)
        {
            SaveVelocityMessage v = (SaveVelocityMessage) m;
            CustomVelocity velocity = new CustomVelocity(v.m_tName, v.m_nValue);
            velocities.get(s.user.customerId).add(velocity);
            s.send(new AcceptVelocityMessage(velocity));
        }
        else if (m instanceof GetMyFixedProjectsListMessage)
            s.send(new GotFixedProjectsMessage(projects.get(s.user.customerId)));
        else if (m instanceof PublishSampleToFixedMessage)
        {
            PublishSampleToFixedMessage p = (PublishSampleToFixedMessage) m;
            log(s.user.name + " published sample " + p.m_nSampleId + " to project " + p.m_nProjectID);
            s.send(new GeneralAckMessage(OpCode.OCS2C_ACTION_PUBLISH_SAMPLE_TO_FIXED, p.m_nSampleId));
        }
        else if (m instanceof GetFixedInfoMessage2)
        {
            GetFixedInfoMessage2 f = (GetFixedInfoMessage2) m;
            s.send(new GetFixedInfoMessage(s.user.id, zoneAround(f.m_cLocation, f.m_nRadius), f.m_nX, f.m_nY));
        }
        else if (m instanceof SetStatusReadyMessage)
            ready(s);
        else if (m instanceof SetStatusNotReadyMessage || m instanceof SetStatusSamplingMessage)
        {
            s.ready = false;
            s.send(new GeneralAckMessage(m.m_eOpCode, 0));
        }
        else if (m instanceof SendWaveFileMessage)
            chunk(s, (SendWaveFileMessage) m);
        else if (m instanceof AnalyzeCorrelationSampleMessage)
            analyze(s, (AnalyzeCorrelationSampleMessage) m);
        else
            s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackBadParameter));
    }

    void login(Session s, LoginMessage2 m)
    {
        User user = null;
        for (User u : users.values())
            if (u.customer.equalsIgnoreCase(m.m_tCustomerName) && u.name.equalsIgnoreCase(m.m_tUserName))
                user = u;
        if (user == null || !user.password.equals(m.m_tPassword))
        {
            log("login refused for " + m.m_tCustomerName + "/" + m.m_tUserName);
            s.send(new GeneralNackMessage(-1, m.m_eOpCode, NackCode.NackInvalidLoginParameters));
            return;
        }
        if (m.m_nVersionNum < minVersion)
        {
            log("login refused for " + user.name + ": version " + m.m_nVersionNum + " is below " + minVersion);
            s.send(new GeneralNackMessage(user.id, m.m_eOpCode, NackCode.NackObsoleteVersion));
            return;
        }
        Session old = sessions.get(user.id);
        if (old != null && old != s)
        {
            old.send(new GeneralNackMessage(user.id, OpCode.OC_NONE, NackCode.NackSomeoneElseConnectToThisUser));
            old.user = null;
            sessions.remove(user.id);
            if (old.partner != null)
            {
                s.partner = old.partner;
                old.partner.partner = s;
            }
        }
        s.user = user;
        sessions.put(user.id, s);
        TaskData t = tasks.get(m.m_nTaskID);
        s.task = t != null && t.task.m_nCustomerID == user.customerId ? t : null;
        if (s.partner == null && m.m_tPartnerName != null)
            for (Session other : sessions.values())
                if (other != s && other.user.name.equalsIgnoreCase(m.m_tPartnerName) && other.partner == null
                        && other.user.customerId == user.customerId)
                {
                    s.partner = other;
                    other.partner = s;
                }
        s.info.MainState = m.m_eClintMainState;
        s.info.CorrelationState = m.m_eClientCorrelationState;
        s.info.LoginUpdated = System.currentTimeMillis();
        log(user.name + " logged in (" + user.customer + ")");
        s.send(new LoginMessage(user.customerId, user.id, ALLOW_OFFLINE_MS, s.task == null ? null : s.task.task,
                s.partner == null ? null : s.partner.snapshot(), user.type));
    }

    void updateState(Session s, StatefulMessage m)
    {
        boolean changed = s.info.MainState != m.m_eClintMainState || s.info.CorrelationState != m.m_eClientCorrelationState;
        s.info.MainState = m.m_eClintMainState;
        s.info.CorrelationState = m.m_eClientCorrelationState;
        if (changed)
            pushState(s);
    }

    void pushState(Session s)
    {
        if (s.partner != null)
            s.partner.send(new CheckPartnerStatusMessage(s.snapshot()));
    }

    PartnerInfo partnerInfo(Session s)
    {
        if (s.partner != null)
            return s.partner.snapshot();
        PartnerInfo none = new PartnerInfo();
        none.nID = -1;
        return none;
    }

    void heartbeat(Session s, HeartbeatMessage h)
    {
        boolean changed = s.info.MainState != h.m_eClintMainState || s.info.CorrelationState != h.m_eClientCorrelationState;
        s.info.MainState = h.m_eClintMainState;
        s.info.CorrelationState = h.m_eClientCorrelationState;
        s.info.m_cLocation = h.m_cLocation;
        s.info.m_cVelocity = h.m_cVelocity;
        s.info.m_nCorrelationNumOfSamples = h.m_nNumberOfSamples;
        s.info.m_bIsSlave = h.m_bIsSlave;
        s.info.m_bIsSlaveAutoSample = h.m_bIsSlaveAutoSample;
        s.info.m_bAttachToPipe = h.m_bAttachToPipe;
        s.info.m_bIsFixOutOfBracket = h.m_bIsFixOutOfBracket;
        s.info.m_bIsMultiMaterialsCorrelation = h.m_bIsMultiMaterialsCorrelation;
        s.info.m_bIsUseCorrelationCustomSampleDuration = h.m_bIsUseCorrelationCustomSampleDuration;
        s.info.m_nCorrelationSampleDuration = h.m_nCorrelationSampleDuration;
        if (s.partner != null)
            s.send(new CheckPartnerStatusMessage(s.partner.snapshot()));
        else
            s.send(new GeneralAckMessage(h.m_eOpCode, 0));
        if (changed)
            pushState(s);
        if (s.task != null && h.m_nLastUpdateTaskDetails < s.task.lastUpdate)
        {
            SampleList list = new SampleList();
            list.m_nTaskId = s.task.task.m_nTaskID;
            list.m_acSamples = new HashMap<Integer, Sample>(s.task.samples);
            list.m_anSampleToRemove = new ArrayList<Integer>(s.task.removed);
            s.send(new SendTaskDetailsMessage(list, s.task.lastUpdate));
        }
    }

    void setPartner(Session s, SetPartnerMessage m)
    {
        Session other = sessions.get(m.m_nPartnerID);
        NackCode nack = null;
        if (m.m_nPartnerID == s.user.id)
            nack = NackCode.NackCantChooseMyself;
        else if (other == null || other.user.customerId != s.user.customerId)
            nack = NackCode.NackCantFindPartner;
        else if (other.partner != null && other.partner != s)
            nack = NackCode.NackPartnerAlreadyPartnerWithElse;
        if (nack != null)
        {
            s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, nack));
            return;
        }
        if (s.partner != null && s.partner != other)
            unlink(s);
        s.partner = other;
        other.partner = s;
        log(s.user.name + " and " + other.user.name + " are partners");
        s.send(new GeneralAckMessage(m.m_eOpCode, other.user.id));
        other.send(new AcceptPartnerMessage(s.snapshot()));
    }

    Sample findSample(int id)
    {
        for (TaskData t : tasks.values())
            if (t.samples.containsKey(id))
                return t.samples.get(id);
        return null;
    }

    TaskData createTask(Session s, String tName, double nLatitude, double nLongitude)
    {
        TaskData t = new TaskData();
        t.task = new Task();
        t.task.m_nTaskID = nextId++;
        t.task.m_tTaskName = tName;
        t.task.m_nCustomerID = s.user.customerId;
        t.task.m_cCreationTime = System.currentTimeMillis();
        t.task.m_nLatitude = nLatitude;
        t.task.m_nLongitude = nLongitude;
        tasks.put(t.task.m_nTaskID, t);
        log(s.user.name + " created task " + t.task.m_tTaskName);
        return t;
    }

    /** The task for a user's offline samples, named as the app names its offline task (user and date); made once. */
    TaskData offlineTask(Session s, Sample sample)
    {
        String name = s.user.name + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(sample.m_nSampleTime)) + " ";
        for (TaskData t : tasks.values())
            if (t.task.m_nCustomerID == s.user.customerId && t.task.m_tTaskName.equals(name))
                return t;
        GeoPoint at = sample.m_cLocation == null ? new GeoPoint(0, 0) : sample.m_cLocation;
        return createTask(s, name, at.m_nLatitude, at.m_nLongitude);
    }

    void submit(Session s, SubmitSampleMessage m)
    {
        Sample sample = m.m_cSample;
        TaskData t = sample.m_nTaskID == Task.OFFLINE_TASK_ID ? offlineTask(s, sample) : tasks.get(sample.m_nTaskID);
        if (t == null)
            t = s.task;
        if (t == null)
        {
            s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackChooseTask));
            return;
        }
        for (Sample other : t.samples.values())
            if (other.m_nSampleTime == sample.m_nSampleTime && s.user.name.equals(other.m_tUserName))
            {
                s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackAlreadySubmit));
                return;
            }
        sample.m_nId = nextId++;
        sample.m_nTaskID = t.task.m_nTaskID;
        sample.m_tUserName = s.user.name;
        sample.m_bIsConfirm = true;
        for (SampleBlob blob : sample.getBlobs())
            blob.m_bIsDirty = false;
        t.samples.put(sample.m_nId, sample);
        t.lastUpdate = System.currentTimeMillis();
        log(s.user.name + " submitted sample " + sample.m_nId + " (" + sample.getClass().getSimpleName()
                + ", intensity " + Math.round(sample.m_nIntensity) + ")");
        s.send(new SampleTimeResponseMessage(m.m_eOpCode, sample.m_nId, sample.m_nSampleTime));
    }

    void update(Session s, UpdateSampleMessage m)
    {
        SampleChangeRequest r = m.m_cUpdateSampleDetiels;
        for (TaskData t : tasks.values())
        {
            Sample sample = t.samples.get(r.m_nSampleID);
            if (sample == null)
                continue;
            if (r.m_tCommentToChange != null)
                sample.m_tComments = r.m_tCommentToChange;
            if (r.m_tAddressToChange != null)
                sample.m_tAddress = r.m_tAddressToChange;
            if (r.m_eStatusToChange != null)
                sample.m_eStatus = r.m_eStatusToChange;
            if (r.m_acBlobsToAdd != null)
                sample.AddBlobs(r.m_acBlobsToAdd);
            if (sample instanceof CorrelationRecord)
            {
                CorrelationRecord rec = (CorrelationRecord) sample;
                if (r.m_nLengthToChange > 0)
                    rec.m_nLength = r.m_nLengthToChange;
                if (r.m_nDistanceToChange >= 0)
                    rec.m_nDistanceOfLeakFromDevice1 = r.m_nDistanceToChange;
                if (r.m_cLeakLatitude != null && r.m_cLeakLongitude != null)
                    rec.m_cLocation = new GeoPoint(r.m_cLeakLongitude, r.m_cLeakLatitude);
                if (r.m_cVelocity != null)
                    rec.m_cVelocity = r.m_cVelocity;
            }
            if (r.m_eStatusToChange == SampleStatus.DELETED)
            {
                t.samples.remove(sample.m_nId);
                t.removed.add(sample.m_nId);
            }
            t.lastUpdate = System.currentTimeMillis();
            log(s.user.name + " updated sample " + sample.m_nId + (sample.m_tComments == null ? "" : ": " + sample.m_tComments));
        }
        s.send(new GeneralAckMessage(m.m_eOpCode, r.m_nSampleID));
    }

    Zone zoneAround(GeoPoint center, int nRadius)
    {
        Zone zone = new Zone(center);
        zone.m_caPipeLine = new ArrayList<PipeLine>();
        zone.m_caSOP = new ArrayList<Sop>();
        zone.m_caLeak = new ArrayList<Leak>();
        zone.m_caSensors = new ArrayList<Sensor>();
        if (center == null)
            return zone;
        for (PipeLine p : network.m_caPipeLine)
            if (GeoPoint.distFrom(center.m_nLatitude, center.m_nLongitude, p.m_nY1, p.m_nX1) <= nRadius
                    || GeoPoint.distFrom(center.m_nLatitude, center.m_nLongitude, p.m_nY2, p.m_nX2) <= nRadius)
                zone.m_caPipeLine.add(p);
        for (Sop p : network.m_caSOP)
            if (GeoPoint.distFrom(center.m_nLatitude, center.m_nLongitude, p.m_nLatitude, p.m_nLongitude) <= nRadius)
                zone.m_caSOP.add(p);
        for (Leak p : network.m_caLeak)
            if (GeoPoint.distFrom(center.m_nLatitude, center.m_nLongitude, p.m_nLatitude, p.m_nLongitude) <= nRadius)
                zone.m_caLeak.add(p);
        for (Sensor p : network.m_caSensors)
            if (p.m_cSOP != null
                    && GeoPoint.distFrom(center.m_nLatitude, center.m_nLongitude, p.m_cSOP.m_nLatitude, p.m_cSOP.m_nLongitude) <= nRadius)
                zone.m_caSensors.add(p);
        return zone;
    }

    void ready(Session s)
    {
        Session other = s.partner;
        NackCode nack = null;
        if (other != null && other.ready)
        {
            Velocity v1 = s.info.m_cVelocity, v2 = other.info.m_cVelocity;
            if (s.task != other.task)
                nack = NackCode.NackPartnerInDifferentTask;
            else if (s.info.m_nCorrelationNumOfSamples != other.info.m_nCorrelationNumOfSamples)
                nack = NackCode.NackPartnerHaveDifferentNumberSample;
            else if (v1 != null && v2 != null && Math.abs(v1.getValue() - v2.getValue()) > 0.5)
                nack = NackCode.NackPartnerHaveDifferentVelocity;
        }
        if (nack != null)
        {
            s.send(new GeneralNackMessage(s.user.id, OpCode.OCC2S_ACTION_SET_STATUS_READY, nack));
            return;
        }
        s.ready = true;
        s.chunks.clear();
        s.send(new GeneralAckMessage(OpCode.OCC2S_ACTION_SET_STATUS_READY, 0));
        if (other != null && other.ready)
        {
            long sampleTime = System.currentTimeMillis() + SAMPLE_DELAY_MS;
            s.ready = other.ready = false;
            other.chunks.clear();
            log("sample time for " + s.user.name + " and " + other.user.name + ": " + sampleTime);
            s.send(new GetSampleTimeMessage(sampleTime, 0, other.snapshot()));
            other.send(new GetSampleTimeMessage(sampleTime, 0, s.snapshot()));
        }
    }

    void chunk(Session s, SendWaveFileMessage m)
    {
        s.chunks.put(m.m_nNmber, m.m_cWavFile);
        s.send(new GeneralAckMessage(m.m_eOpCode, m.m_nNmber));
        Session other = s.partner;
        if (other == null || !other.chunks.containsKey(m.m_nNmber))
            return;
        Session first = s.user.id < other.user.id ? s : other;
        Session second = first == s ? other : s;
        CorrelationRecord rec = new CorrelationRecord();
        rec.m_nTaskID = s.task == null ? -1 : s.task.task.m_nTaskID;
        rec.m_tUserName = first.user.name;
        rec.m_tUserName2 = second.user.name;
        rec.m_cLocationUser1 = first.info.m_cLocation;
        rec.m_cLocationUser2 = second.info.m_cLocation;
        rec.m_cVelocity = first.info.m_cVelocity;
        rec.m_nSampleTime = System.currentTimeMillis();
        rec.m_nCounter = m.m_nNmber + 1;
        rec.m_eStatus = SampleStatus.values()[0];
        rec.AddBlob(blob(AttachmentType.SAMPLE_DATA, first.chunks.get(m.m_nNmber), first.user.name));
        rec.AddBlob(blob(AttachmentType.SAMPLE_DATA2, second.chunks.get(m.m_nNmber), second.user.name));
        compute(rec, rec);
        if (s.task != null)
        {
            rec.m_nId = nextId++;
            s.task.samples.put(rec.m_nId, rec);
            s.task.lastUpdate = System.currentTimeMillis();
        }
        log("correlation " + rec.m_tUserName + "/" + rec.m_tUserName2 + ": leak at "
                + Math.round(rec.m_nDistanceOfLeakFromDevice1 * 10) / 10.0 + " m of " + Math.round(rec.m_nLength) + " m, probability "
                + Math.round(rec.m_nProbability));
        first.send(new GetLeakInfoMessage(rec));
        second.send(new GetLeakInfoMessage(rec));
    }

    static SampleBlob blob(AttachmentType type, byte[] data, String userName)
    {
        SampleBlob blob = new SampleBlob();
        blob.m_eBlobType = type;
        blob.m_acblob = data;
        blob.m_tUserName = userName;
        return blob;
    }

    /** The pipe length is the distance between the two devices unless a length was set by hand; source holds the recordings. */
    static void compute(CorrelationRecord rec, Sample source)
    {
        double length = rec.m_bIsManuallyLength && rec.m_nLength > 0 ? rec.m_nLength
                : GeoPoint.distFrom(rec.m_cLocationUser1, rec.m_cLocationUser2);
        if (length <= 0)
            length = 100;
        double velocity = rec.m_cVelocity == null ? 1200 : rec.m_cVelocity.getValue();
        // The path between the devices is the straight line that the length is measured on.
        if (rec.m_cCorrelationPath == null)
            rec.m_cCorrelationPath = new ArrayList<>(Arrays.asList(new LocationRecord(rec.m_cLocationUser1, 0, rec.m_cVelocity),
                    new LocationRecord(rec.m_cLocationUser2, length / velocity, rec.m_cVelocity)));
        Correlator.correlate(source.m_acBlobs.get(AttachmentType.SAMPLE_DATA).get(0).m_acblob,
                source.m_acBlobs.get(AttachmentType.SAMPLE_DATA2).get(0).m_acblob, length, velocity, rec);
    }

    void analyze(Session s, AnalyzeCorrelationSampleMessage m)
    {
        Sample sample = findSample(m.m_cAnalyzeDetails.m_nSampleId);
        if (!(sample instanceof CorrelationRecord) || sample.m_acBlobs.get(AttachmentType.SAMPLE_DATA) == null
                || sample.m_acBlobs.get(AttachmentType.SAMPLE_DATA2) == null)
        {
            s.send(new GeneralNackMessage(s.user.id, m.m_eOpCode, NackCode.NackCorrelationFaill));
            return;
        }
        CorrelationRecord rec = new CorrelationRecord((CorrelationRecord) sample);
        rec.m_nId = sample.m_nId;
        // A band limit below zero is not given: the stored one stays.
        if (m.m_cAnalyzeDetails.m_nF1 >= 0)
            rec.m_nAnalyzeF1 = m.m_cAnalyzeDetails.m_nF1;
        if (m.m_cAnalyzeDetails.m_nF2 > 0)
            rec.m_nAnalyzeF2 = m.m_cAnalyzeDetails.m_nF2;
        if (m.m_cAnalyzeDetails.m_nLength > 0)
        {
            rec.m_nLength = m.m_cAnalyzeDetails.m_nLength;
            rec.m_bIsManuallyLength = true;
        }
        if (m.m_cAnalyzeDetails.m_nVelocity > 0)
            rec.m_cVelocity = new CustomVelocity("analyze", m.m_cAnalyzeDetails.m_nVelocity);
        if (m.m_cAnalyzeDetails.m_nFreqWindowSize > 0)
            rec.m_nAnalyzeFreqStep = m.m_cAnalyzeDetails.m_nFreqWindowSize;
        compute(rec, sample);
        // Without a window size from the request or the record the bands are 100 Hz wide.
        if (rec.m_nAnalyzeFreqStep <= 0)
            rec.m_nAnalyzeFreqStep = 100;
        byte[][] grid = Correlator.spectrogram(sample.m_acBlobs.get(AttachmentType.SAMPLE_DATA).get(0).m_acblob,
                sample.m_acBlobs.get(AttachmentType.SAMPLE_DATA2).get(0).m_acblob, rec.m_nAnalyzeF1, rec.m_nAnalyzeF2,
                rec.m_nAnalyzeFreqStep, rec.m_nLength, rec.m_cVelocity == null ? 1200 : rec.m_cVelocity.getValue());
        rec.AddBlob(new SampleBlob(-1, CorrelationRecord.serializeHistogram(grid), AttachmentType.SPECTROGRAM, false, 0,
                rec.m_tUserName, rec.m_nAnalyzeF1 + "," + rec.m_nAnalyzeF2 + "," + rec.m_nAnalyzeFreqStep));
        rec.m_bIsConfirm = false;
        s.send(new GetLeakInfoMessage(rec));
    }

    public static void main(String[] args) throws Exception
    {
        int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 10001;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        int nNtpPort = args.length > 2 ? Integer.parseInt(args[2]) : 123;
        LeakServer server = new LeakServer(seed);
        server.start(nPort);
        try
        {
            new NtpResponder(nNtpPort).start();
            log("answering NTP on 127.0.0.1:" + nNtpPort);
        }
        catch (Exception e)
        {
            log("no NTP on port " + nNtpPort + ": " + e);
        }
        Thread.currentThread().join();
    }
}
