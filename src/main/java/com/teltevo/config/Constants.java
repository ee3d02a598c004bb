/*
 * Defines the program's integer error codes, fixed thresholds and length limits, message framing
 * bytes, and per-sensor-type filter settings. A static table of SensorTypeParams, one per
 * SensorType, pairs each sensor type with six filter weights and one of the frequency range lists
 * declared here. GetSensorTypeParams looks entries up by the enum's ordinal, so the table's order
 * is tied to SensorType's declaration order. All members are static, and the private constructor
 * keeps the class from being instantiated.
 */
package com.teltevo.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants containing error codes etc.
 */
public class Constants
{
    /** No error - for default results */
    public static final int EC_OK = 0;
    /** Timeout error */
    public static final int EC_Timeout = 1;
    /**
     * The error codes run 0 through 59 with no gaps or repeats; TimeOutOnServerReplay lacks the
     * EC_ prefix but holds 25 within the same sequence, so the next free value is 60.
     */
    public static final int EC_BadHeader = 2;
    /** Bad parameters supplied */
    public static final int EC_BadParams = 3;
    public static final int EC_ValidationFail = 4;

    public static final int EC_TcpConnectFail = 5;
    public static final int EC_StreamFail = 6;
    public static final int EC_TcpComFail = 7;
    public static final int EC_NotEnoughData = 8;
    public static final int EC_SQLFail = 9;
    public static final int EC_ContainerFail = 10;
    public static final int EC_ClintDisconnect = 11;
    public static final int EC_AllReadyExist = 12;

    public static final int EC_WrongState = 13;
    public static final int EC_WrongInLogic = 14;
    public static final int EC_ChooseTask = 15;
    public static final int EC_CantChooseMyself = 16;
    public static final int EC_PartnerNotInCorrelation = 17;
    public static final int EC_PartnerInDifferentTask = 18;
    public static final int EC_CantFindPartner = 19;
    public static final int EC_MaxLoginTrys = 20;
    public static final int EC_SerializationFail = 21;
    public static final int EC_ChecksumError = 22;
    public static final int EC_InOfflineMode = 23;
    public static final int EC_AllReadyHandlyMessage = 24;

    public static final int TimeOutOnServerReplay = 25;
    public static final int EC_PartnerAlreadyPartnerWithElse = 26;
    public static final int EC_CantFindTask = 27;
    public static final int EC_BadLogin = 28;
    public static final int EC_AllReadyExistInDB = 29;

    public static final int EC_UserAbourt = 30;
    public static final int EC_BadSensor = 31;
    public static final int EC_PhoneProbelmNeedRestart = 32;
    public static final int EC_SampleTimeout = 33;
    public static final int EC_NoMoreUsers = 34;
    public static final int EC_EmailFail = 35;
    public static final int EC_MemoryAllocationFail = 36;
    public static final int EC_ReadBufferNotEmpty = 37;
    public static final int EC_NoMoreSpace = 38;
    public static final int EC_ExceptionOccur = 39;
    public static final int EC_NoInit = 40;
    public static final int EC_AlreadyInit = 41;
    public static final int EC_NoLocation = 42;
    public static final int EC_NotGetNtpYet = 43;
    public static final int EC_JsonError = 44;
    public static final int EC_UserNotActivate = 45;
    public static final int EC_NotAllowToPerform = 46;
    public static final int EC_PartnersHaveDifferentVelocity = 47;
    public static final int EC_PartnerInDifferentSensorType = 48;
    public static final int EC_NoGPS = 49;
    public static final int EC_PartnerAlreadyVirtual = 50;
    public static final int EC_ServerError = 51;
    public static final int EC_ObsoleteVersion = 52;
    public static final int EC_PartnerHaveDifferentNumberOfSamples = 53;
    public static final int EC_UndefinedVelocity = 54;
    public static final int EC_NotFound = 55;
    public static final int EC_PartnersAttachToPipeConflict = 56;
    public static final int EC_PartnersOutOfBracketsConflict = 57;
    public static final int EC_AllReadyInRequest = 58;
    public static final int EC_HTTP_FAILED = 59;

    /** MADAD Properties */
    public static final int MADAD_QUALITY_THRESHOLD = 60;
    public static final int MADAD_GPS_THRESHOLD = 20;
    public static final int FIXED_RADIUS = 300;
    /**
     * Paired with MIN_ALLOWED_VELOCITY as the two ends of one range, 200 to 2000, so the minimum
     * must stay below this value.
     */
    public static final int MAX_ALLOWED_VELOCITY = 2000;
    public static final int MIN_ALLOWED_VELOCITY = 200;


    /** App configuration */
    public static final int m_nMaxMessageSerializationLength = 10485760;
    /**
     * The general ceiling above is 10485760, that is 10 × 1024 × 1024, while this one caps lengths
     * at 2048 before login; both must stay above the minimum of 10 below.
     */
    public static final int m_nMaxMessageSerializationLengthBeforeLogin = 2048;
    public static final int m_nMinMessageSerializationLength = 10;
    /**
     * Shared as a public array, so its four bytes can be changed by any caller; final only fixes
     * the reference.
     */
    public static final byte[] m_nDefaultSyncPattern = {0x55, 0x0A, 0x34, 0x21};
    public static final byte m_nDefaultSOH = 0x01;
    /**
     * Not final, so the shared AppSetting instance created at class load can be replaced by any
     * code, and every reader sees whichever instance is current.
     */
    public static AppSetting m_cAppSetting = new AppSetting();
    public final static int MAX_LEN_OF_TASK_NAME         = 200;
    public final static int MAX_LEN_OF_USER_NAME         = 100;
    public final static int MAX_LEN_OF_CUSTOMER_NAME     = 100;
    public final static int MAX_LEN_OF_BROWSER_DATA      = 200;
    public final static int MAX_LEN_OF_USER_PASSWORD     = 100;

    /**
     * Private so the class serves only as a holder of static members.
     */
    private Constants(){}

    /**
     * Pair of bounds used by the range lists below; the fields are public and mutable, and the
     * constructor does not check that lowRange is below highRange.
     */
    public static class FilterRange
    {
        public int lowRange;
        public int highRange;

        public FilterRange(int lowRange, int highRange)
        {
            this.lowRange = lowRange;
            this.highRange = highRange;
        }
    }

    /**
     * Built with double-brace initialization, an anonymous ArrayList subclass filled in its
     * instance initializer, so the list stays modifiable despite final. Its six ranges touch end
     * to end, each highRange equal to the next lowRange, covering 20 to 2000.
     */
    public static final List<FilterRange> m_naSimpleFiltersRanges = new ArrayList<FilterRange>()
    {{
        add(new FilterRange(20, 100));
        add(new FilterRange(100, 200));
        add(new FilterRange(200, 400));
        add(new FilterRange(400, 700));
        add(new FilterRange(700, 1200));
        add(new FilterRange(1200, 2000));
    }};

    private static final List<FilterRange> m_naHydrophoneFiltersRanges = new ArrayList<FilterRange>()
    {{
            add(new FilterRange(2020, 2100));
            add(new FilterRange(2100, 2200));
            add(new FilterRange(2200, 2400));
            add(new FilterRange(2400, 2700));
            add(new FilterRange(2700, 3200));
            add(new FilterRange(3200, 4000));
    }};

    /**
     * Each bound is the matching bound of m_naSimpleFiltersRanges plus 60, for example 20 to 100
     * becomes 80 to 160, so the band widths stay the same; this is the list the HYDROPHONE entry
     * uses.
     */
    private static final List<FilterRange> m_naHydrophoneFiltersRangesShift = new ArrayList<FilterRange>()
    {{
            add(new FilterRange(80, 160));
            add(new FilterRange(160, 260));
            add(new FilterRange(260, 460));
            add(new FilterRange(460, 760));
            add(new FilterRange(760, 1260));
            add(new FilterRange(1260, 2060));
    }};

    // Indexed by SensorType ordinal
    private static final SensorTypeParams[] m_caSensotTypeParameters = new SensorTypeParams[]
    {
        new SensorTypeParams(SampleEnums.SensorType.ACCELEROMETER, new double[] { 0, 1, 1, 1, 0.33f, 0.33f }, m_naSimpleFiltersRanges),
        new SensorTypeParams(SampleEnums.SensorType.LISTENING_STICK, new double[] { 0, 1, 1, 1, 0.33f, 0.1f }, m_naSimpleFiltersRanges),
        new SensorTypeParams(SampleEnums.SensorType.GROUND, new double[] { 0, 2, 2, 2, 0, 0 }, m_naSimpleFiltersRanges),
        new SensorTypeParams(SampleEnums.SensorType.WALL, new double[] { 0, 1, 1, 1, 0.33f, 0.1f }, m_naSimpleFiltersRanges),
        new SensorTypeParams(SampleEnums.SensorType.HYDROPHONE, new double[] { 2, 2, 2, 0, 0, 0 }, m_naHydrophoneFiltersRangesShift),
    };


    /**
     * Returns the table entry at the enum's ordinal, so the table must hold one entry per
     * SensorType in declaration order: with five constants and five entries, HYDROPHONE at ordinal
     * 4 gets the last one. A null argument throws NullPointerException, and a constant added to
     * SensorType without a table entry throws ArrayIndexOutOfBoundsException. Weights written as
     * float literals such as 0.33f widen to a double slightly different from 0.33.
     */
    public static SensorTypeParams GetSensorTypeParams(SampleEnums.SensorType sensorType)
    {
        return m_caSensotTypeParameters[sensorType.ordinal()];
    }
}
