/*
 * A serializable attachment holding raw bytes with its attachment type, owner user, free-text info
 * and sample number, plus dirty and delete flags. Its creation time is stamped when the object is
 * built.
 */
package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.AttachmentType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SampleBlob implements Serializable {

	public int m_nID;
	public byte[] m_acblob;
	public AttachmentType m_eBlobType;
	public long m_nCreateTime = System.currentTimeMillis();
	public boolean m_bIsDirty = false;
	public boolean m_bIsDelete = false;
	public String m_tUserName;
	public String m_tAdditionalInfo;
	public int m_nSampleNum = 0;

	public SampleBlob() {
	}

	/**
	 * Sets every field except the creation time and the delete flag, which keep their initial
	 * values.
	 */
	@JsonIgnore
	public SampleBlob(int nid_, byte[] blob, AttachmentType btype, boolean bisdirty, int sampleNum, String userName,
			String additionalInfo) {
		m_nID = nid_;
		m_acblob = blob;
		m_eBlobType = btype;
		m_bIsDirty = bisdirty;
		m_tUserName = userName;
		m_tAdditionalInfo = additionalInfo;
		m_nSampleNum = sampleNum;
	}

}
