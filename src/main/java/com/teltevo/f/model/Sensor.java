/*
 * Sensor record with public fields and four nested enums that translate between stored values and
 * enum constants. Fields start at -1, null or a default enum constant, so an unset value can be
 * told apart. Each lookup method falls back to a fixed default constant when nothing matches,
 * instead of failing. Constructors either take the SOP as an object or build one from its raw
 * fields, and the two long forms share the same field assignments.
 */
package com.teltevo.f.model;

/**
 * Model class for Sensor domain
 *
 */
public class Sensor
{
	// MEMBERS
	public int m_nID = -1;
	public int m_nDaysInactive = -1;
	public String m_nSampleTime1 = null;
	public String m_nSampleTime2 = null;
	public String m_nSampleTime3 = null;
	public long m_nSampleTime1StartDate = -1L;
	public long m_nSampleTime2StartDate = -1L;
	public long m_nSampleTime3StartDate = -1L;

	public  long m_nLastActiveTime = -1;
	public  long m_nLastCommunicationTime = -1L;

	public String m_tDeviceID = null;
	public  String m_tTemplateFileName = null;
	public String m_tCurrentConfigVersion = null;

	/**
	 * Stays null unless a constructor supplies or builds one.
	 */
	public Sop m_cSOP = null;

	/**
	 * These defaults apply after the no-argument or two-argument constructor, and the enum lookups
	 * below fall back to these same constants.
	 */
	public SensorType m_eType = SensorType.ACCELEROMETER;
	public InstallationType m_eInstallationType = InstallationType.OVER_GROUND;
	public SyncType m_eSyncType = SyncType.GPS;
	public SensorStatus m_eStatus = SensorStatus.INACTIVE;
	/**
	 * Unlike the neighbouring fields, these have no -1 default and start at 0.
	 */
	public long m_nDeviceInstallationDateInMillis;
	public long m_nSensorInstallationDateInMillis;

	/**
	 * Each constant carries a stored name and a numeric code, and can be looked up by either.
	 */
	public enum SensorType
	{
		ACCELEROMETER(("Accelerometer"),0),
		HYDROPHONE(("Hydrophone"),1);

		public static final String KEY_FIELD = "SensorType";

		private String m_tSQLName;
		private int m_nSqlValue;

		private SensorType(String tDbValue, int nSqlValue)
		{
			m_tSQLName = tDbValue;
			m_nSqlValue = nSqlValue;
		}

		public String sqlValue()
		{
			return m_tSQLName;
		}

		/**
		 * Returns the numeric code as text, so HYDROPHONE gives "1".
		 */
		public String val()
		{
			return String.valueOf(m_nSqlValue);
		}

		public static SensorType getTypeForName(String tSensorTypeName)
		{
			for (int i = 0; i < values().length; i++)
			{
				SensorType eType = values()[i];
				// Case-sensitive exact match on the stored name; null or an unknown name never
				// matches, and the loop ends at the ACCELEROMETER fallback.
				if (eType.m_tSQLName.equals(tSensorTypeName))
				{
					return eType;
				}
			}

			return SensorType.ACCELEROMETER;
		}

		public static SensorType getTypeValue(int nSN_Type)
		{
			for (int i = 0; i < values().length; i++)
			{
				SensorType eType = values()[i];
				// Unknown codes such as 5 also fall back to ACCELEROMETER, so callers cannot tell
				// a miss from a real match.
				if (eType.m_nSqlValue == nSN_Type)
				{
					return eType;
				}
			}

			return SensorType.ACCELEROMETER;
		}
	}
	public enum SensorStatus
	{
		UNINSTALLED("Not Installed"), READY("Ready"), ACTIVE("Active"), INACTIVE("Non Active");

		public static final String KEY_FIELD = "SensorStatus";

		private String m_tStatus;

		private SensorStatus(String tStatus)
		{
			m_tStatus = tStatus;
		}

		public String sqlValue()
		{
			return m_tStatus;
		}

		public static SensorStatus getStatusForName(String tStatusName)
		{
			for (SensorStatus eStatus: SensorStatus.values())
			{
				// Compares the stored label, not the constant name, so passing "ACTIVE" misses
				// "Active" and yields INACTIVE by fallback.
				if (eStatus.sqlValue().equals(tStatusName))
				{
					return eStatus;
				}
			}

			return SensorStatus.INACTIVE;
		}

	}
	public enum SyncType
	{
		GPS(("GPS"),0),
		RADIO(("Radio"),1);

		public static final String KEY_FIELD = "SyncMethod";

		private String m_tSyncMethod;
		private int m_nSqlValue;

		private SyncType(String tDbValue, int nSqlValue )
		{
			m_tSyncMethod = tDbValue;
			m_nSqlValue = nSqlValue;
		}

		public static SyncType getSyncTypeForName(String tSyncTypeName )
		{
			for (SyncType eSyncType: SyncType.values())
			{
				// Matches the label "GPS" or "Radio" exactly; anything else, null included, gives
				// GPS.
				if (eSyncType.sqlValue().equals(tSyncTypeName))
				{
					return eSyncType;
				}
			}

			return SyncType.GPS;
		}

		public static SyncType getSyncTypeForValue(int nSNR_SYNC_TYPE)
		{
			for (SyncType eSyncType: SyncType.values())
			{
				// Code 1 gives RADIO; every other code gives GPS.
				if (eSyncType.m_nSqlValue == nSNR_SYNC_TYPE)
				{
					return eSyncType;
				}
			}

			return SyncType.GPS;
		}

		public String sqlValue()
		{
			return m_tSyncMethod;
		}

		public String val()
		{
			return String.valueOf(m_nSqlValue);
		}
	}
	public enum InstallationType
	{
		OVER_GROUND(0)
		, UNDER_GROUND(1)
		;

		private int m_nSqlValue;

		private InstallationType(int nSqlValue)
		{
			this.m_nSqlValue = nSqlValue;
		}

		public String sqlValue()
		{
			// Returns "0" or "1" as text for storage.
			return String.valueOf(m_nSqlValue);
		}

		public static InstallationType getInstallationType(Boolean isUnderGround)
		{
			InstallationType installationType = InstallationType.OVER_GROUND;
			// Null is skipped here and leaves OVER_GROUND; true gives UNDER_GROUND and false gives
			// OVER_GROUND.
			if(isUnderGround != null) {
				try {
					installationType = isUnderGround ? InstallationType.UNDER_GROUND : InstallationType.OVER_GROUND;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			return installationType;
		}
	}
	
	// Constructor
	public Sensor()
	{
		
	}
	
	// Constructor
	public Sensor(int nID,
			int nDaysInactive,
			long nDeviceInstallationDateInMillis,
			long nSensorInstallationDateInMillis,
			String nSampleTime1,
			String nSampleTime2,
			String nSampleTime3,
			long nSampleTime1StartDate,
			long nSampleTime2StartDate,
			long nSampleTime3StartDate,
			long nLastActiveTime,
			long nLastCommunicationTime,
			String tDeviceID,
			String tCurrentConfigVersion,
			String tTemplateFileName,
			SensorType eType,
			InstallationType eInstallationType,
			SyncType eSyncType,
			SensorStatus eStatus,
			double longitude,
	        double latitude,
	        String streetAddress,
	        int objectID,
	        int SOPtype,
	        int m_nID,
	        int m_nStateValue,
			int m_nPointID,
			String m_tComment,
			int m_nStolen,
			boolean m_bIsCorporationResponsibility,
			boolean m_bIsSOP,
			boolean m_bIsUnderGround,
			String m_tAvizarName)
	{
		// The parameters prefixed m_ belong to the SOP and shadow the fields of the same name, so
		// m_nID in this body is the SOP id passed on below, while nID becomes the sensor id.
		this.m_nID = nID;
		this.m_nDaysInactive = nDaysInactive;
		this.m_nDeviceInstallationDateInMillis = nDeviceInstallationDateInMillis;
		this.m_nSensorInstallationDateInMillis = nSensorInstallationDateInMillis;
		this.m_nSampleTime1 = nSampleTime1;
		this.m_nSampleTime2 = nSampleTime2;
		this.m_nSampleTime3 = nSampleTime3;
		this.m_nSampleTime1StartDate = nSampleTime1StartDate;
		this.m_nSampleTime2StartDate = nSampleTime2StartDate;
		this.m_nSampleTime3StartDate = nSampleTime3StartDate;

		this.m_nLastActiveTime = nLastActiveTime;
		this.m_nLastCommunicationTime = nLastCommunicationTime;
		this.m_tDeviceID = tDeviceID;
		this.m_tCurrentConfigVersion = tCurrentConfigVersion;
		this.m_tTemplateFileName = tTemplateFileName;
		this.m_eType = eType;
		this.m_eInstallationType = eInstallationType;
		this.m_eSyncType = eSyncType;
		this.m_eStatus = eStatus;
		// Builds the SOP with its full constructor and a null asset id; the SOP derives its state
		// enum from m_nStateValue.
		this.m_cSOP = new Sop(longitude, latitude, streetAddress, objectID, SOPtype, m_nID, m_nStateValue, m_nPointID, m_tComment, m_nStolen, m_bIsCorporationResponsibility, m_bIsSOP, m_bIsUnderGround, m_tAvizarName,null);
	}



	// Constructor
	public Sensor(int nID, int nDaysInactive,

			   long nDeviceInstallationDateInMillis,
			   long nSensorInstallationDateInMillis,
		       String nSampleTime1,
		      String nSampleTime2,
		       String nSampleTime3,
		       long nSampleTime1StartDate,
		      long nSampleTime2StartDate,
			   long nSampleTime3StartDate,
			   long nLastActiveTime,
			   long nLastCommunicationTime,
			   String tDeviceID,
		      String tCurrentConfigVersion,
		      String tTemplateFileName,
			  Sop cSOP,
			  SensorType eType,
			  InstallationType eInstallationType,
			  SyncType eSyncType,
			  SensorStatus eStatus)
	{
		// Sets the id and SOP first, then overwrites every remaining field, so no default survives
		// this constructor.
		this(nID, cSOP);
		this.m_nDaysInactive = nDaysInactive;

		this.m_nDeviceInstallationDateInMillis = nDeviceInstallationDateInMillis;
		this.m_nSensorInstallationDateInMillis = nSensorInstallationDateInMillis;


		this.m_nSampleTime1 = nSampleTime1;
		this.m_nSampleTime2 = nSampleTime2;
		this.m_nSampleTime3 = nSampleTime3;
		this.m_nSampleTime1StartDate = nSampleTime1StartDate;
		this.m_nSampleTime2StartDate = nSampleTime2StartDate;
		this.m_nSampleTime3StartDate = nSampleTime3StartDate;

		this.m_nLastActiveTime = nLastActiveTime;
		this.m_nLastCommunicationTime = nLastCommunicationTime;
		this.m_tDeviceID = tDeviceID;
		this.m_tCurrentConfigVersion = tCurrentConfigVersion;
		this.m_tTemplateFileName = tTemplateFileName;
		this.m_eType = eType;
		this.m_eInstallationType = eInstallationType;
		this.m_eSyncType = eSyncType;
		this.m_eStatus = eStatus;

	}

	// Constructor
	public Sensor(int nID,Sop cSOP)
	{
		// Only the id and SOP are set; all other fields keep their declared defaults.
		this.m_nID = nID;

		this.m_cSOP = cSOP;
	}

}
