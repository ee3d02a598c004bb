/*
 * Holds the edits requested for one sample, with extra fields used only for correlation samples,
 * and formats them as one readable line for logging.
 */
package com.teltevo.log;

import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.velocity.Velocity;

import java.util.ArrayList;
import java.util.List;

public class SampleChangeRequest
{
	public Velocity m_cVelocity;
	public int m_nSampleID;
	public SampleType m_eSampleType;
	public String m_tCommentToChange;
	public String m_tAddressToChange;
	public SampleStatus m_eStatusToChange;
	public List<SampleBlob> m_acBlobsToAdd;
	
	
	// Correlation Specific
	public double m_nLengthToChange;
	/**
	 * Boxed so null can mean no value; toString reports no location unless both coordinates are
	 * set.
	 */
	public Double m_cLeakLatitude;
	public Double m_cLeakLongitude;
	public Boolean m_cIsManualLength;
	public Boolean m_cIsLocationEdited;
	
	public double  m_nDistanceToChange;
	
	public int     m_nCounterToChange;
	public double  m_nIntensityToChange;
	public double  m_nS2NToChange;
	public byte[]    m_anGraphToChange;
	
	
	/**
	 * Defaults are -1 for the ID and numeric fields, NaN for distance, empty strings, NO_LEAK
	 * status, null boxed correlation fields and an empty blob list; m_eSampleType is left null.
	 */
	public SampleChangeRequest()
	{
		m_nSampleID = -1;
		
		m_tCommentToChange = "";
		m_tAddressToChange = "";
		m_eStatusToChange = SampleStatus.NO_LEAK;
		
		m_nLengthToChange = -1;
		m_cLeakLatitude = null;
		m_cLeakLongitude = null;
		m_cIsManualLength = null;
		m_cIsLocationEdited = null;
		
		m_nDistanceToChange = Double.NaN;
		
		m_nCounterToChange = -1;
		
		m_nIntensityToChange = -1;
		
		m_nS2NToChange = -1;
		
		m_anGraphToChange = null;
		
		m_acBlobsToAdd = new ArrayList<SampleBlob>();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		try 
		{
			sb.append("ID = ").append(m_nSampleID).append(", ");
			sb.append("Type = ").append(m_eSampleType.m_tDisplayName).append(", ");
			sb.append("Comment = '").append(m_tCommentToChange).append("', ");
			sb.append("Address = '").append(m_tAddressToChange).append("', ");
			sb.append("Status = ").append(m_eStatusToChange.m_tDisplayName).append(", ");
			sb.append("Blobs count = ").append(m_acBlobsToAdd.size());
			// Correlation details are added only for CORRELATION samples; the length appears only
			// when the manual flag is set and true.
			if (m_eSampleType == SampleType.CORRELATION)
			{
				if ((m_cIsManualLength != null) && (m_cIsManualLength))
				{
					sb.append(",").append("\n");
					sb.append("Manual, Length = ").append(m_nLengthToChange);
					
				}
				if ((m_cLeakLatitude != null) && (m_cLeakLongitude != null))
				{
					sb.append(", ").append("LatLng = (").append(m_cLeakLatitude).append(",").append(m_cLeakLongitude).append(")");
				}
				else
				{
					sb.append(", ").append("No location to update");
				}
				if ((m_cIsLocationEdited != null) && (m_cIsLocationEdited))
				{
					sb.append(", ").append("m_cLocation is edited");
				}
			}
			
			sb.append(".");
		} 
		catch (Throwable e)
		{
			// Any exception, such as from a type still null, is caught and its text appended after
			// whatever was already built, so a string is always returned.
			sb.append("Exception!! ").append(e.toString());
		}
		
		return sb.toString();
	}
}
