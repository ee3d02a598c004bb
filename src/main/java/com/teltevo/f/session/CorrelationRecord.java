/*
 * Holds one correlation result between two sensors as a Sample subtype: the second user, both
 * sensor positions, the leak flag, the measured length, the leak distance from device 1, graph
 * bytes and the analysis frequencies. Constructors chain down to the widest one, which fills the
 * fields and turns each non-null raw input (comments, waves, pipe path, big graph, spectrogram)
 * into a SampleBlob through AddBlob. fromJson rebuilds a record from a JSON object along the same
 * path. The spectrogram travels as a byte blob written by serializeHistogram and read back by
 * deserializeHistogram. The leak distance is kept relative to device 1, and the per-user getters
 * and setter convert it when the caller is the second user.
 */
package com.teltevo.f.session;

import com.teltevo.ValueHolder;
import com.teltevo.velocity.Velocity;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.config.SampleEnums.SensorType;
import com.teltevo.pipe.PipeType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.charset.Charset;
import java.util.List;

public class CorrelationRecord extends Sample {
	@JsonIgnore
	public static final int PERMISSIBLE_DEVIATION = 0;
	/**
	 * MIN_GOOD_PROBABILITY and MIN_MID_PROBABILITY are the band limits that getSampleIconColor
	 * applies to the overall quality.
	 */
	@JsonIgnore
	public static final double MIN_GOOD_PROBABILITY = 70.0;
	@JsonIgnore
	public static final double MIN_MID_PROBABILITY = 40.0;
	@JsonIgnore
	public static final int DEFAULT_PIPE_DIAMETER_INCH = 8;
	public String m_tUserName2 = null;
	public GeoPoint m_cLocationUser1 = null;
	public GeoPoint m_cLocationUser2 = null;
	public SensorType m_eSensorType2 = SensorType.ACCELEROMETER;
	public boolean m_bIsLeak = false;
	/**
	 * The -1 defaults here and below mean a constructor has not set the value; m_nLength is also
	 * the span that the per-user distance methods mirror against.
	 */
	public double m_nLength = -1.0;
	public double m_nS2N = -1.0;
	public int m_nGPSQuality = -1;
	/**
	 * Always measured from device 1; the second user's view of it is m_nLength minus this value.
	 */
	public double m_nDistanceOfLeakFromDevice1 = -1.0;
	public List<LocationRecord> m_cCorrelationPath;
	public byte[] m_cGraph;
	public boolean m_bIsManuallyLength = false;
	public boolean m_bIsLocationEdited = false;
	public boolean m_bIsMultiMaterials = false;
	public double m_nAnalyzeF1;
	public double m_nAnalyzeF2;
	public double m_nAnalyzeFreqStep;
	public int m_nStartFreqMS;
	public int m_nEndFreqMS;

	public Velocity m_cVelocity;

	/**
	 * Only sets the sample type, so every other field keeps its default; the analysis-only
	 * constructor builds on this.
	 */
	public CorrelationRecord() {
		super(SampleType.CORRELATION);
	}

	/**
	 * Builds a record from analysis output alone, with no users, locations or velocity. A non-null
	 * histogram becomes a SPECTROGRAM blob with sample number 0, an empty user name, and info text
	 * made of the three analysis values joined by commas. Because the fields are doubles, f1 100,
	 * f2 200 and window 5 give the text 100.0,200.0,5.0.
	 */
	@JsonIgnore
	public CorrelationRecord(int m_nId, int f1, int f2, int freq_window_size, double intensity_, double quality_,
			double s2n_, double probability_, double levelfromDevice1_, int startFreq, int endFreq, boolean isLeak_,
			byte[] graph, byte[][] graphHistograma) {
		this();
		this.m_nId = m_nId;
		m_nAnalyzeF1 = f1;
		m_nAnalyzeF2 = f2;
		m_nAnalyzeFreqStep = freq_window_size;
		m_nIntensity = intensity_;
		m_nQuality = quality_;
		m_nS2N = s2n_;
		m_nProbability = probability_;
		m_nDistanceOfLeakFromDevice1 = levelfromDevice1_;
		m_nStartFreqMS = startFreq;
		m_nEndFreqMS = endFreq;
		m_bIsLeak = isLeak_;
		m_cGraph = graph;
		if (graphHistograma != null) {
			AddBlob(new SampleBlob(-1, serializeHistogram(graphHistograma), AttachmentType.SPECTROGRAM, false, 0, "",
					m_nAnalyzeF1 + "," + m_nAnalyzeF2 + "," + m_nAnalyzeFreqStep));
		}
	}

	@JsonIgnore
	public CorrelationRecord(int taskId_, String user1_, String user2_, GeoPoint geoPoint, String address,
			GeoPoint user1GeoPoint, GeoPoint user2GeoPoint, SensorType stype1_, SensorType stype2_, boolean chopper_,
			int duration_, long sampleTime_, SampleStatus status_, boolean isLeak_, Velocity velocity, double length_,
			List<LocationRecord> correlationPath, double intensity_, double probability_, double quality_, double s2n_,
			int gpsquality_, double levelfromDevice1_, byte[] wave, byte[] wave2, byte[] Graph, byte[] pipe,
			String comments, long updateTime, boolean bIsManuallyLength_, boolean bIsLocationEdited_,
			boolean bIsMultiMaterials_, int startFreq, int endFreq, double fs_, double analyzeF1, double analyzeF2,
			double analyzeFreqStep) {
		// Delegates without graphBig, histogram or comments and with row counter 0. The widest
		// constructor therefore adds no COMMENT, GRAPH_BIG or SPECTROGRAM blob and sets m_nCounter
		// to 1. Comments and update time are then assigned directly, without creating a blob.
		this(taskId_, user1_, user2_, geoPoint, address, user1GeoPoint, user2GeoPoint, stype1_, stype2_, chopper_,
				duration_, sampleTime_, status_, isLeak_, velocity, length_, correlationPath, intensity_, probability_,
				quality_, s2n_, gpsquality_, levelfromDevice1_, wave, wave2, Graph, pipe, null, startFreq, endFreq, fs_,
				0, "", (byte[][]) null, analyzeF1, analyzeF2, analyzeFreqStep);
		m_tComments = comments;
		m_nLastUpdateTime = updateTime;
		m_bIsManuallyLength = bIsManuallyLength_;
		m_bIsLocationEdited = bIsLocationEdited_;
		m_bIsMultiMaterials = bIsMultiMaterials_;
	}

	@JsonIgnore
	public CorrelationRecord(int taskId_, String user1_, String user2_, GeoPoint m_cLocation, String m_tAddress_,
			GeoPoint m_cLocationUser1_, GeoPoint m_cLocationUser2_, SensorType m_eSensorType1_,
			SensorType m_eSensorType2_, boolean m_bChopper_, int m_nDuration_, long m_nSampleTime, SampleStatus status,
			boolean m_bIsLeak_, Velocity m_cVelocity_, double m_nLength_, List<LocationRecord> correlationPath,
			double intensity_, double probability_, double quality_, double s2n_, int m_nGPSQuality_,
			double levelfromDevice1_, byte[] wave, byte[] wave2, byte[] Graph, byte[] pipe, byte[] graphBig,
			int startFreqMS_, int endFreqMS_, double fs_, int row_counter, String comments, byte[][] graphHistograma,
			double analyzeF1, double analyzeF2, double analyzeFreqStep) {
		super(SampleType.CORRELATION, taskId_, user1_, m_cLocation, m_eSensorType1_, m_nDuration_,
				m_nSampleTime, true);
		m_tUserName2 = user2_;
		m_cLocationUser1 = m_cLocationUser1_;
		m_cLocationUser2 = m_cLocationUser2_;
		m_eSensorType2 = m_eSensorType2_;
		m_bChopper = m_bChopper_;
		m_eStatus = status;
		m_bIsLeak = m_bIsLeak_;
		m_cVelocity = m_cVelocity_;
		m_nLength = m_nLength_;
		m_cCorrelationPath = correlationPath;
		m_nIntensity = intensity_;
		// The single intensity and quality inputs fill both the first and the second copy of each
		// field.
		m_nIntensity2 = intensity_;
		m_nProbability = probability_;
		m_nQuality = quality_;
		m_nQuality2 = quality_;
		m_nS2N = s2n_;
		m_nGPSQuality = m_nGPSQuality_;
		m_nDistanceOfLeakFromDevice1 = levelfromDevice1_;
		m_cGraph = Graph;
		m_nStartFreqMS = startFreqMS_;
		m_nEndFreqMS = endFreqMS_;
		m_nFs = fs_;
		// The stored counter is one more than row_counter, while each blob below is numbered with
		// row_counter itself: row 4 gives m_nCounter 5 and blobs numbered 4.
		m_nCounter = row_counter + 1;
		m_bIsManualPostion = false;
		m_tAddress = m_tAddress_;

		m_nAnalyzeF1 = analyzeF1;
		m_nAnalyzeF2 = analyzeF2;
		m_nAnalyzeFreqStep = analyzeFreqStep;
		// Null or empty comments add nothing; otherwise the text is encoded as UTF-8 and added as
		// a COMMENT blob tagged with the first user.
		if (comments != null && comments.isEmpty() == false) {
			m_tComments = comments;
			AddBlob(new SampleBlob(-1, comments.getBytes(Charset.forName("UTF-8")), AttachmentType.COMMENT, false,
					row_counter, user1_, ""));
		}
		// Only the first wave sets m_bHasWave; the second wave is tagged with the second user and
		// info 2.
		if (wave != null) {
			m_bHasWave = true;
			AddBlob(new SampleBlob(-1, wave, AttachmentType.SAMPLE_DATA, false, row_counter, user1_, "1"));
		}
		if (wave2 != null) {
			AddBlob(new SampleBlob(-1, wave2, AttachmentType.SAMPLE_DATA2, false, row_counter, user2_, "2"));
		}
		if (pipe != null) {
			AddBlob(new SampleBlob(-1, pipe, AttachmentType.PIPE_PATH, false, row_counter, user1_, ""));
		}
		if (graphBig != null) {
			AddBlob(new SampleBlob(-1, graphBig, AttachmentType.GRAPH_BIG, false, row_counter, user1_, "Big"));
		}
		// The info text uses the same comma-joined analysis values as the analysis-only
		// constructor.
		if (graphHistograma != null) {
			AddBlob(new SampleBlob(-1, serializeHistogram(graphHistograma), AttachmentType.SPECTROGRAM, false,
					row_counter, user1_, analyzeF1 + "," + analyzeF2 + "," + analyzeFreqStep));
		}
	}

	// copy constructor
	@JsonIgnore
	public CorrelationRecord(CorrelationRecord sample) {
		// Wave, second wave and pipe are passed as null, and the delegate leaves out the big graph
		// and spectrogram, so this chain creates no blobs. The correlation path list, velocity and
		// graph array are assigned by reference, so the copy shares them with the source.
		this(sample.m_nTaskID, sample.m_tUserName, sample.m_tUserName2, sample.m_cLocation, sample.m_tAddress,
				sample.m_cLocationUser1, sample.m_cLocationUser2, sample.m_eSensorType, sample.m_eSensorType2,
				sample.m_bChopper, sample.m_nDuration, sample.m_nSampleTime, sample.m_eStatus, sample.m_bIsLeak,
				sample.m_cVelocity, sample.m_nLength, sample.m_cCorrelationPath, sample.m_nIntensity,
				sample.m_nProbability, sample.m_nQuality, sample.m_nS2N, sample.m_nGPSQuality,
				sample.m_nDistanceOfLeakFromDevice1, null, null, sample.m_cGraph, null,
				sample.m_tComments, sample.m_nLastUpdateTime, sample.m_bIsManuallyLength, sample.m_bIsLocationEdited,
				sample.m_bIsMultiMaterials, sample.m_nStartFreqMS, sample.m_nEndFreqMS, sample.m_nFs,
				sample.m_nAnalyzeF1, sample.m_nAnalyzeF2, sample.m_nAnalyzeFreqStep);
	}

	@JsonIgnore
	public static CorrelationRecord fromJson(org.json.JSONObject record, UserSession session) throws org.json.JSONException {
		// Every key except pipeType is read with a get method, so a missing key throws
		// JSONException.
		int id = record.getInt("id");
		PipeType pipeType = null;
		// pipeType is optional and stays null when the key is absent; it is then handed to
		// Velocity.loadVelocity together with the record id.
		if (record.has("pipeType")) {
			pipeType = PipeType.pipeTypeOfOrdinal(record.getInt("pipeType"));
		}

		org.json.JSONArray graphObj = record.getJSONArray("graph");
		// Each JSON integer is narrowed to a byte by the cast, so 200 is stored as -56.
		byte[] graph = new byte[graphObj.length()];
		for (int i = 0; i < graph.length; i++) {
			graph[i] = (byte) graphObj.getInt(i);
		}

		org.json.JSONArray graphBigObj = record.getJSONArray("graphBig");
		byte[] graphBig = new byte[graphBigObj.length()];
		for (int i = 0; i < graphBig.length; i++) {
			graphBig[i] = (byte) graphBigObj.getInt(i);
		}

		org.json.JSONArray histogramObj = record.getJSONArray("histograma");
		// Rows keep their own lengths here, but serializeHistogram uses the width of row 0 for
		// every row. An empty list gives null, so no spectrogram blob is added.
		byte[][] histogram = histogramObj.length() > 0 ? new byte[histogramObj.length()][] : null;
		for (int i = 0; i < histogramObj.length(); i++) {
			org.json.JSONArray rowObj = histogramObj.getJSONArray(i);
			histogram[i] = new byte[rowObj.length()];
			for (int j = 0; j < rowObj.length(); j++) {
				histogram[i][j] = (byte) rowObj.getInt(j);
			}
		}

		// The JSON clarity value fills the probability argument. The path list, waves and pipe are
		// null, and the sampling rate is fixed at 8000.0. The stored frequency step is half of
		// nFStep, so 10 becomes 5.0.
		CorrelationRecord correlationRecord = new CorrelationRecord(
				record.getInt("taskId"),
				record.getString("userName1"), 
				record.getString("userName2"), 
				new GeoPoint(record.getDouble("longitude"), record.getDouble("latitude")),
				record.getString("address"), 
				new GeoPoint(record.getDouble("longitudeUser1"), record.getDouble("latitudeUser1")),
				new GeoPoint(record.getDouble("longitudeUser2"), record.getDouble("latitudeUser2")),
				SensorType.sensorTypeOfOrdinal(record.getInt("sensorType")),
				SensorType.sensorTypeOfOrdinal(record.getInt("sensorType2")),
				record.getBoolean("chopper"),
				record.getInt("duration"),
				record.getLong("sampleTimeNum"),
				SampleStatus.sampleStatusOfOrdinal(record.getInt("status")),
				record.getBoolean("isLeak"),
				Velocity.loadVelocity(pipeType, record.getDouble("velocityValue"), record.getString("velocityName"), record.getDouble("diameterInch"), id, session),
				record.getDouble("length"), 
				null, 
				record.getDouble("intensity"), 
				record.getDouble("clarity"),
				record.getDouble("quality"),
				record.getDouble("s2n"), 
				record.getInt("GPSaccuracy"),
				record.getDouble("distanceOfLeakFromDevice1"), 
				null,
				null, 
				graph, 
				null, 
				graphBig,
				record.getInt("startFreqMS"),
				record.getInt("endFreqMS"), 
				8000.0, 
				record.getInt("counter"), 
				record.getString("comments"), 
				histogram, 
				record.getDouble("nF1"), 
				record.getDouble("nF2"), 
				record.getDouble("nFStep")/2);

		// The widest constructor never sets m_nId, so the JSON id is applied after construction.
		correlationRecord.m_nId = id;
		
		return correlationRecord;
	}

	// true when the distance lies between 0 and the full length
	@JsonIgnore
	private boolean isBetweenSensors(double length_, double distance) {
		// Both ends count as inside: with length 50, distances 0 and 50 give true and -0.1 gives
		// false. NaN passes, because both tests are negated less-than comparisons.
		boolean betweenSensor = !(distance < 0.0) && !(length_ - distance < 0.0);
		return betweenSensor;
	}

	@JsonIgnore
	public static byte[] serializeHistogram(byte[][] histograma) {
		// The layout is four header bytes, rows then columns, each a big-endian 16-bit count,
		// followed by the cells row by row; 3 rows of 5 give 19 bytes starting 0,3,0,5. The width
		// comes from row 0. An empty outer array throws, a later row shorter than row 0 throws an
		// index error, and a longer row is cut to row 0's width.
		byte[] byteArray = new byte[histograma.length * histograma[0].length + 4];
		byteArray[0] = (byte) ((histograma.length >> 8) & 0xFF);
		byteArray[1] = (byte) (histograma.length & 0xFF);
		byteArray[2] = (byte) ((histograma[0].length >> 8) & 0xFF);
		byteArray[3] = (byte) (histograma[0].length & 0xFF);
		for (int i = 0; i < histograma.length; i++) {
			for (int j = 0; j < histograma[0].length; j++) {
				byteArray[(histograma[0].length * i) + 4 + j] = histograma[i][j];
			}
		}
		return byteArray;
	}

	@JsonIgnore
	public static byte[][] deserializeHistogram(byte[] byteArray) {
		byte[][] final_histograma = null;
		// Reads the two 16-bit big-endian counts back from the header; an array shorter than four
		// bytes throws. If the total length is not rows times columns plus 4, null is returned
		// instead of an array.
		final int rows = (int) (byteArray[1] & 0xFF) | ((int) (byteArray[0] & 0xFF) << 8);
		final int cols = (int) (byteArray[3] & 0xFF) | ((int) (byteArray[2] & 0xFF) << 8);
		if (byteArray.length == rows * cols + 4) {

			final_histograma = new byte[rows][cols];

			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					final_histograma[i][j] = byteArray[(i * cols) + 4 + j];
				}
			}
		}
		return final_histograma;
	}

	@Override
	@JsonIgnore
	public Sample cloneSample() {
		// Goes through the copy constructor, so the clone carries only the fields that constructor
		// passes on and gets no blobs from the constructor chain.
		CorrelationRecord clone = new CorrelationRecord(this);
		return clone;
	}
	@JsonIgnore
	public double getOverallQuality() {
		// GPS quality is doubled before the comparison and the result is capped at 100.
		// Probability 85 with GPS 40 gives min(85, 80) = 80; GPS left at -1 gives -2.
		double overallQuality = Math.min(m_nProbability, (m_nGPSQuality * 2));

		overallQuality = Math.min(100.0, overallQuality);

		return overallQuality;
	}

	@JsonIgnore
	public void getSampleIconColor(ValueHolder<Double> inoutColorRed, ValueHolder<Double> inoutColorGreen,
			ValueHolder<Double> inoutColorBlue) {
		// There are three bands. Above 70, each channel moves from its value at 70 toward a second
		// set as progress runs over 70 to 100. From just above 40 up to 70, it moves from 0.6118
		// toward the values at 70. At 40 or less, every channel is a flat 0.6118. The two blends
		// meet at 70, so the colour has no jump there. For quality 80, progress is (80-70)/30 =
		// 0.333 and red is 0.8824 + (0.2235 - 0.8824) * 0.333 ≈ 0.663.
		double overallQuality = getOverallQuality();

		if (overallQuality > MIN_GOOD_PROBABILITY) {
			final double height = MIN_GOOD_PROBABILITY;
			double maxHeight = 100.0;
			double gradient_progress = (overallQuality - height) / (maxHeight - height);
			inoutColorRed.value = 0.8823529411764706 + (0.2235294117647059 - 0.8823529411764706) * gradient_progress;
			inoutColorGreen.value = 0.8823529411764706 + (0.4549019607843137 - 0.8823529411764706) * gradient_progress;
			// Blue stays at 0.0588 across this band because its start and end values are equal.
			inoutColorBlue.value = 0.058823529411764705
					+ (0.058823529411764705 - 0.058823529411764705) * gradient_progress;

		} else if (overallQuality > MIN_MID_PROBABILITY) {

			final double height = MIN_MID_PROBABILITY;
			double maxHeight = MIN_GOOD_PROBABILITY;
			double gradient_progress = (overallQuality - height) / (maxHeight - height);
			inoutColorRed.value = 0.611764705882353 + (0.8823529411764706 - 0.611764705882353) * gradient_progress;
			inoutColorGreen.value = 0.611764705882353 + (0.8823529411764706 - 0.611764705882353) * gradient_progress;
			inoutColorBlue.value = 0.611764705882353 + (0.058823529411764705 - 0.611764705882353) * gradient_progress;

		} else {

			inoutColorRed.value = 0.611764705882353;
			inoutColorGreen.value = 0.611764705882353;
			inoutColorBlue.value = 0.611764705882353;

		}

	}
	@JsonIgnore
	public void setDistanceFromUser(String userName, double dis1) {
		try {
			// A null name or any name other than the second user is treated as device 1. For the
			// second user the value is mirrored, so length 100 with dis1 30 stores 70.
			if (userName == null || userName.equals(m_tUserName2) != true) {
				m_nDistanceOfLeakFromDevice1 = dis1;
			} else {
				m_nDistanceOfLeakFromDevice1 = m_nLength - dis1;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@JsonIgnore
	public double getDistanceFromUser(String userName) {
		double dis;
		dis = m_nDistanceOfLeakFromDevice1;
		try {
			// Inverse of setDistanceFromUser: with length 100 and a stored 70, the second user
			// reads 30 and anyone else reads 70.
			if (userName != null && userName.equals(m_tUserName2) == true) {
				dis = m_nLength - m_nDistanceOfLeakFromDevice1;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return dis;
	}
	@JsonIgnore
	public GeoPoint getUser1LocationFromUser(String userName) {
		GeoPoint loc = m_cLocationUser1;
		try {
			// For the second user the two positions swap, so that user sees their own sensor as
			// user 1; null or any other name gets the stored order.
			if (userName != null && userName.equals(m_tUserName2) == true) {
				loc = m_cLocationUser2;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return loc;
	}
	@JsonIgnore
	public GeoPoint getUser2LocationFromUser(String userName) {
		GeoPoint loc = m_cLocationUser2;
		try {
			// Mirrors getUser1LocationFromUser, returning the other sensor's position for the same
			// caller.
			if (userName != null && userName.equals(m_tUserName2) == true) {
				loc = m_cLocationUser1;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return loc;
	}
	@JsonIgnore
	public boolean isBetweenSensors() {
		// Uses the stored length and device-1 distance; with both at their -1 defaults the
		// distance is negative and the result is false.
		boolean entryExists = true;
		try {
			entryExists = isBetweenSensors(m_nLength, m_nDistanceOfLeakFromDevice1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return entryExists;
	}

	@JsonIgnore
	public CorrelationRecord mergeSample(CorrelationRecord correlationSample) {
		// The base merge runs even for a null argument. Only a non-null sample replaces the
		// correlation path, and its list is taken by reference.
		super.mergeSample(correlationSample);
		if (correlationSample != null) {
			m_cCorrelationPath = correlationSample.m_cCorrelationPath;
		}
		return this;
	}

}
