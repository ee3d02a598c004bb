/*
 * Record for a single SOP point with location, status and flags. Its integer state code is stored
 * both raw and as a SopState constant resolved in the full constructor. The shorter constructor
 * fixes three flags and forwards to the full one.
 */
package com.teltevo.f.model;

public class Sop {
    public String m_tStreetAddress;
    public int m_nObjectID;
    public int m_nSOPtype;
    public int m_nID;
    public int m_nStateValue;
    public SopState m_eState;
    public int m_nPointID;
    public String m_tComment;
    public int m_nStolen;
    public boolean m_bIsCorporationResponsibility;
    public boolean m_bIsSOP;
    public boolean m_bIsUnderGround;
    public String m_tAvizarName;
    public String m_tAssetId;

    public double m_nLongitude;
    public double m_nLatitude;

    /**
     * Each constant carries a code equal to its declaration position, except EnumNone, whose code
     * is -1.
     */
    public enum SopState {
        NotScan(0),
        OK(1),
        NoCommunication(2),
        Short(3),
        LowCommunication(4),
        Vegetation(5),
        Other(6),
        Unusable(7),
        CandidatAccelerometer(8),
        CandidatHydrophone(9),
        CandidatUninstall(10),
        Stolen(11),
        EnumNone(-1);

        private int m_nCode;

        SopState(int nCode) {
            this.m_nCode = nCode;
        }

        public int getCode() {
            return this.m_nCode;
        }

        public static SopState GetStateEnumFromInt(int nValue) {
            SopState eOut = EnumNone;
            for (SopState eS : SopState.values()) {
                // Matches by ordinal, not by getCode(): 3 gives Short, -1 or 99 give EnumNone, and
                // 12 also gives EnumNone because that is its ordinal. Inserting or reordering
                // constants changes which number maps to which state.
                if (eS.ordinal() == nValue) {
                    eOut = eS;
                    break;
                }
            }
            return eOut;
        }
    }

    /**
     * Leaves every field at its zero value, with m_eState null.
     */
    public Sop() {
    }

    public Sop(
            double nLongitude
            , double nLatitude
            , String m_tStreetAddress
            , int m_nObjectID
            , int m_nSOPtype
            , int m_nID
            , int m_nStateValue
            , int m_nPointID
            , String m_tComment
            , int m_nStolen
            , String m_tAvizarName
            , String m_tAssetId
    ) {
        // Fixes corporation responsibility to false and sets both the SOP and underground flags to
        // true.
        this(nLongitude, nLatitude, m_tStreetAddress, m_nObjectID, m_nSOPtype, m_nID, m_nStateValue, m_nPointID, m_tComment, m_nStolen, false, true, true, m_tAvizarName, m_tAssetId);
    }

    public Sop(
            double nLongitude
            , double nLatitude
            , String m_tStreetAddress
            , int m_nObjectID
            , int m_nSOPtype
            , int m_nID
            , int m_nStateValue
            , int m_nPointID
            , String m_tComment
            , int m_nStolen
            , boolean m_bIsCorporationResponsibility
            , boolean m_bIsSOP
            , boolean m_bIsUnderGround
            , String m_tAvizarName
            , String m_tAssetId) {
        this.m_nLongitude = nLongitude;
        this.m_nLatitude = nLatitude;
        this.m_tStreetAddress = m_tStreetAddress;
        this.m_nObjectID = m_nObjectID;
        this.m_nSOPtype = m_nSOPtype;
        this.m_nID = m_nID;
        this.m_nStateValue = m_nStateValue;
        // The raw value is kept as well, so an out-of-range code survives in m_nStateValue while
        // m_eState becomes EnumNone.
        this.m_eState = SopState.GetStateEnumFromInt(m_nStateValue);
        this.m_nPointID = m_nPointID;
        this.m_tComment = m_tComment;
        this.m_nStolen = m_nStolen;
        this.m_bIsCorporationResponsibility = m_bIsCorporationResponsibility;
        this.m_bIsSOP = m_bIsSOP;
        this.m_bIsUnderGround = m_bIsUnderGround;
        this.m_tAvizarName = m_tAvizarName;
        this.m_tAssetId = m_tAssetId;
    }
}
