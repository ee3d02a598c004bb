/*
 * Describes one task (name, customer, creation time, position and sample count) and writes it to
 * or reads it from a flat byte buffer through SerializationUtil. serialize and deserialize must
 * visit the fields in the same order and share a ValueHolder offset. getSizeInByte gives the
 * buffer space serialize needs. Identity is the task id alone.
 */
package com.teltevo.f.session;

import com.teltevo.ValueHolder;
import com.teltevo.net.SerializationUtil;
import com.teltevo.net.SizedSerializable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

public class Task implements SizedSerializable<Task>, Serializable {

	/**
	 * -2 is the same value as Sample.OFFLINE_ID and is distinct from -1, which the constructors
	 * use for an unassigned id.
	 */
	public static final int OFFLINE_TASK_ID = -2;

	public int		m_nTaskID;
	public String	m_tTaskName;
	public int		m_nCustomerID;
	public long		m_cCreationTime;
	public double	m_nLatitude;
	public double	m_nLongitude;
	public int		m_nSampleCount;

	public Task() {
		m_nTaskID		= -1;
		m_tTaskName		= "";
		m_nCustomerID	= -1;
		m_cCreationTime	= 0;
		m_nLatitude		= -1;
		m_nLongitude	= -1;
		m_nSampleCount	= -1;
	}

	@JsonIgnore
	public Task(
			final int	nTaskID,
			final String		tTaskName,
			final int		nCustomerID,
			final Date			cCreationTime,
			final double	nLatitude,
			final double	nLongitude,
			final int	nSampleCount) {
		m_nTaskID		= nTaskID;
		m_tTaskName		= tTaskName;
		m_nCustomerID	= nCustomerID;
		// Stored as epoch milliseconds; a null cCreationTime throws NullPointerException.
		m_cCreationTime	= cCreationTime.getTime();
		m_nLatitude		= nLatitude;
		m_nLongitude	= nLongitude;
		m_nSampleCount	= nSampleCount;
	}

	@JsonIgnore
	public Task(final String tTaskName, final int nCustomerID, final GeoPoint cLoc) {
		// A new task has no id yet (-1), a creation time of now and zero samples. Its position is
		// copied from cLoc, which must be non-null.
		m_nTaskID		= -1;
		m_tTaskName		= tTaskName;
		m_nCustomerID	= nCustomerID;
		m_cCreationTime	= new Date().getTime();
		m_nLatitude		= cLoc.m_nLatitude;
		m_nLongitude	= cLoc.m_nLongitude;
		m_nSampleCount	= 0;
	}

	@Override
	@JsonIgnore
	public int getSizeInByte() {
		int nSizeInByte;

		// 36 fixed bytes: three ints at 4 each, one long at 8 and two doubles at 8 each (12 + 8 +
		// 16 = 36), plus what SerializationUtil counts for the name.
		nSizeInByte = SerializationUtil.getStringSizeInByte(m_tTaskName) + 36;

		return nSizeInByte;
	}

	@Override
	@JsonIgnore
	public int serialize(final byte[] pnBuffer, final ValueHolder<Integer> pnBufferOffset) {
		int nRetVal = 0;

		/*
		 * Assumptions:
		 * 1. pnBuffer is not null.
		 * 2. pnBuffer has the capacity required for serialization.
		 */

		// The serialization format is - (nTaskID, tTaskName, nCustomerID, pnCreationTime, nLatitude, nLongitude, nSampleCount).

		if (nRetVal == 0) {
			// Each write runs only while every earlier one returned 0, so the first non-zero
			// status stops the chain and is returned.
			nRetVal = SerializationUtil.writeInt(pnBuffer, pnBufferOffset, m_nTaskID);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeString(pnBuffer, pnBufferOffset, m_tTaskName);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeInt(pnBuffer, pnBufferOffset, m_nCustomerID);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeLong(pnBuffer, pnBufferOffset, m_cCreationTime);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeDouble(pnBuffer, pnBufferOffset, m_nLatitude);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeDouble(pnBuffer, pnBufferOffset, m_nLongitude);
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.writeInt(pnBuffer, pnBufferOffset, m_nSampleCount);
		}

		return nRetVal;
	}

	@JsonIgnore
	public static int deserialize(final byte[] pnBuffer, final ValueHolder<Integer> pnBufferOffset, Task pcTask) {
		int nRetVal = 0;
		ValueHolder<Integer> pnVal = new ValueHolder<>();

		/*
		 * Assumptions:
		 * 1. pnBuffer is not null.
		 * 2. pnBuffer has the capacity required for deserialization.
		 * 3. pcTask is not null.
		 */

		// The serialization format is - (nTaskID, tTaskName, nCustomerID, pnCreationTime, nLatitude, nLongitude, nSampleCount).

		if (nRetVal == 0) {
			// Fields fill pcTask as they are read, so a failing read leaves the earlier fields
			// updated and the later ones unchanged.
			nRetVal = SerializationUtil.readInt(pnBuffer, pnBufferOffset, pnVal);
		}

		if (nRetVal == 0) {
			// pnVal is reused for all three int fields, and each value is copied out before the
			// next read.
			pcTask.m_nTaskID = pnVal.value;
		}

		ValueHolder<String> pnValStr = new ValueHolder<>();

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readString(pnBuffer, pnBufferOffset, 200, pnValStr);
		}

		if (nRetVal == 0) {
			pcTask.m_tTaskName = pnValStr.value;
		}
		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readInt(pnBuffer, pnBufferOffset, pnVal);
		}

		if (nRetVal == 0) {
			pcTask.m_nCustomerID = pnVal.value;
		}

		ValueHolder<Long> pnValLong = new ValueHolder<>();

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readLong(pnBuffer, pnBufferOffset, pnValLong);
		}

		if (nRetVal == 0) {
			pcTask.m_cCreationTime = pnValLong.value;
		}

		ValueHolder<Double> pnValDouble = new ValueHolder<>();

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readDouble(pnBuffer, pnBufferOffset, pnValDouble);
		}

		if (nRetVal == 0) {
			pcTask.m_nLatitude = pnValDouble.value.doubleValue();
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readDouble(pnBuffer, pnBufferOffset, pnValDouble);
		}

		if (nRetVal == 0) {
			pcTask.m_nLongitude = pnValDouble.value.doubleValue();
		}

		if (nRetVal == 0) {
			nRetVal = SerializationUtil.readInt(pnBuffer, pnBufferOffset, pnVal);
		}

		if (nRetVal == 0) {
			pcTask.m_nSampleCount = pnVal.value;
		}

		return nRetVal;
	}

	@Override
	@JsonIgnore
	public String toString() {
		return String.valueOf(this.m_nTaskID) + " - " + this.m_tTaskName;
	}

	@Override
	@JsonIgnore
	public boolean equals(final Object pcOther) {
		// Only ids count, so two unsaved tasks that both have id -1 are equal. hashCode returns
		// the id to stay consistent with this.
		return pcOther instanceof Task && ((Task) pcOther).m_nTaskID == this.m_nTaskID;
	}

	@Override
	@JsonIgnore
	public int hashCode() {
		return m_nTaskID;
	}
}
