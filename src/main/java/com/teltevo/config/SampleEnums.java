/*
 * Enumerations for application tier, sample status, sample and attachment type, sensor type,
 * correlation state and application mode, most of them carrying a display name. Several enums
 * offer a lookup that scans values() for a matching ordinal or name and falls back to a fixed
 * default instead of failing, so unmatched input never throws there. CorrelationState adds
 * predicates that group its states into nested sampling phases.
 */
package com.teltevo.config;

public class SampleEnums
{
    public enum ApplicationType
    {
        /**
         * Only IQ200 and IQ300 allow correlation, and only IQ300 allows hydrophone use;
         * NOT_ACTIVATE is also the fallback for the lookups below.
         */
        NOT_ACTIVATE("Not Activate", false, false), IQ100("iQ100", false, false), IQ200("iQ200", true, false), IQ300("iQ300", true, true);
        public String m_tDisplayName;
        public boolean m_bIsAllowCorrelation;
        public boolean m_bIsAllowHydrophone;
        private ApplicationType(String displayName, boolean bIsAllowCorrelation, boolean isAllowHydrophone)
        {
            this.m_tDisplayName = displayName;
            this.m_bIsAllowCorrelation = bIsAllowCorrelation;
            this.m_bIsAllowHydrophone = isAllowHydrophone;
        }

        /**
         * Exact, case-sensitive match on the display name; a null or unknown name such as iq100
         * yields NOT_ACTIVATE, since equals returns false for both.
         */
        public static ApplicationType getApplicationTypeByName(String name)
        {
            ApplicationType toRet = NOT_ACTIVATE;

            for(ApplicationType e: ApplicationType.values())
            {
                if (e.m_tDisplayName.equals(name))
                {
                    toRet = e;
                    break;
                }
            }
            return toRet;
        }

        /**
         * Returns display names of all constants except the last two in declaration order; with
         * four constants that gives Not Activate and iQ100, so reordering or adding constants
         * changes the result.
         */
        public static String[] getVisibleStatuses()
        {
            String[] toRet = new String[ApplicationType.values().length - 2];

            for(int ii = 0; ii < toRet.length; ii++)
            {
                toRet[ii] = ApplicationType.values()[ii].m_tDisplayName;
            }

            return toRet;
        }

        /**
         * Linear scan for the constant with this ordinal; anything outside 0 to 3, such as 7 or
         * -1, returns NOT_ACTIVATE.
         */
        public static ApplicationType sampleStatusOfOrdinal(int ordinal){
            ApplicationType toRet = NOT_ACTIVATE;

            for(ApplicationType e : ApplicationType.values()){
                if(e.ordinal() == ordinal){
                    toRet = e;
                    break;
                }
            }
            return toRet;
        }
    };


    public enum SampleStatus
    {
        /**
         * Ordinals follow this declaration order, so inserting or reordering statuses changes what
         * any held ordinal maps to and what getVisibleStatuses returns.
         */
        DETECTED("Detected"),
        SUSPECTED("Suspected"),
        CONFIRMED("Confirmed"),
        NO_LEAK("No Leak"),
        INTERFERENCE("Interference"),
        NEED_ASSISTANCE("Need assistance"),
        EMPTY(""),
        DELETED("Deleted"),
        UNKNOWN("unknown");

        SampleStatus(String displayName)
        {
            this.m_tDisplayName = displayName;
        }

        /**
         * Drops the last two constants, DELETED and UNKNOWN, returning seven names that include
         * EMPTY's display name.
         */
        public static String[] getVisibleStatuses()
        {
            String[] toRet = new String[SampleStatus.values().length - 2];

            for(int ii = 0; ii < toRet.length; ii++)
            {
                toRet[ii] = SampleStatus.values()[ii].m_tDisplayName;
            }

            return toRet;
        }

        /**
         * Any ordinal outside 0 to 8 returns UNKNOWN.
         */
        public static SampleStatus sampleStatusOfOrdinal(int ordinal){
            SampleStatus toRet = UNKNOWN;

            for(SampleStatus e : SampleStatus.values()){
                if(e.ordinal() == ordinal){
                    toRet = e;
                    break;
                }
            }
            return toRet;
        }


        public String m_tDisplayName;
    }

    /**
     * Plain constants with no display names or lookup helper; only their name and ordinal identify
     * them.
     */
    public enum AttachmentType
    {
        SAMPLE_DATA,
        SAMPLE_DATA2,
        PICTURE,
        PIPE_PATH,
        GRAPH_BIG,
        COMMENT,
        SPECTROGRAM
    }

    public enum SampleType
    {
        SURVEY("Survey"),
        PIPE_LISTENER("Pipe Listener"),
        CORRELATION("Correlation");
        private SampleType(String displayName)
        {
            this.m_tDisplayName = displayName;
        }

        /**
         * Falls back to SURVEY for ordinals outside 0 to 2.
         */
        public static SampleType sampleTypeOfOrdinal(int ordinal)
        {
            SampleType toRet = SURVEY;

            for(SampleType e : SampleType.values()){
                if(e.ordinal() == ordinal){
                    toRet = e;
                    break;
                }
            }

            return toRet;
        }

        public String m_tDisplayName;
    }

    public enum SensorType
    {
        /**
         * GROUND uses 900 as its low-pass value and every other sensor type 1900; the order of
         * these constants must match the table in Constants that GetSensorTypeParams indexes by
         * ordinal.
         */
        ACCELEROMETER("Accelerometer", 1900),
        LISTENING_STICK("Listening stick", 1900),
        GROUND("Ground", 900),
        WALL("Wall", 1900),
        HYDROPHONE("Hydrophone", 1900);

        private SensorType(String displayName, int lowPassParam)
        {
            this.m_tDisplayName = displayName;
            this.m_nLowPassParam = lowPassParam;
        }

        public String DisplayName() { return m_tDisplayName; }
        private String m_tDisplayName;

        public int getLowPassParam() { return m_nLowPassParam; }
        private int m_nLowPassParam;

        /**
         * Any ordinal outside 0 to 4 returns ACCELEROMETER rather than failing.
         */
        public static SensorType sensorTypeOfOrdinal(int ordinal)
        {
            SensorType toRet = ACCELEROMETER;

            for(SensorType e : SensorType.values())
            {
                if(e.ordinal() == ordinal)
                {
                    toRet = e;
                    break;
                }
            }

            return toRet;
        }

    }

    public enum CorrelationState
    {
        NOT_IN_CORRELATION("-"),
        NEED_TO_CHOOSE_PARTNER("Need partner"),
        WAITING_TO_BE_READY("Wait to ready"),
        READY("Ready"),
        WAITING_TO_SAMPLE("Wait to sample"),
        SAMPLING("Sampling"),
        SUBMIT_SAMPLE("Submit sample"),
        WAITING_FOR_RESULT("Wait for result");
        public String DisplayName;
        CorrelationState(String displayName)
        {
            DisplayName=displayName;
        }

        /**
         * The three predicates test nested sets: this one accepts READY through
         * WAITING_FOR_RESULT, the next drops READY and the last also drops WAITING_TO_SAMPLE, so
         * SAMPLING passes all three while READY passes only this one. They list states by name
         * rather than comparing ordinals, so a new state must be added to each switch it belongs
         * in; a null state throws NullPointerException from the switch.
         */
        public static boolean IsSamplingStateWithReady(CorrelationState state)
        {
            boolean retval=false;;
            switch (state)
            {
                case READY:
                case WAITING_TO_SAMPLE:
                case SAMPLING:
                case SUBMIT_SAMPLE:
                case WAITING_FOR_RESULT:
                    retval= true;
                    break;
            }
            return retval;
        }

        public static boolean IsSamplingStateWithoutReady(CorrelationState state)
        {
            boolean retval=false;;
            switch (state)
            {
                case WAITING_TO_SAMPLE:
                case SAMPLING:
                case SUBMIT_SAMPLE:
                case WAITING_FOR_RESULT:
                    retval= true;
                    break;
            }
            return retval;
        }

        public static boolean IsSamplingStateWithoutWaitToSample(CorrelationState state)
        {
            boolean retval=false;
            switch (state)
            {
                case SAMPLING:
                case SUBMIT_SAMPLE:
                case WAITING_FOR_RESULT:
                    retval= true;
                    break;
            }
            return retval;
        }
    }

    /**
     * PIPE_LISTENER and CORRELATION here are separate constants from the same names in SampleType,
     * so converting between the two enums needs an explicit mapping.
     */
    public enum AppMode
    {
        NOT_LOGGED_IN("Not logged in"),
        IDLE("Idle"),
        PIPE_LISTENER("Listener"),
        SURVEY_TESTER("Survey"),
        CORRELATION ("Correlation");
        public String DisplayName;
        AppMode(String displayName)
        {
            DisplayName = displayName;
        }
    }
}
