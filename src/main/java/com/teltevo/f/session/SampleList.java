/*
 * Holds one task's samples keyed by Integer, plus a list of keys to remove; both start empty.
 */
package com.teltevo.f.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SampleList implements Serializable {

	public int						m_nTaskId;
	public HashMap<Integer, Sample>	m_acSamples;
	public ArrayList<Integer>		m_anSampleToRemove;

	public SampleList() {
		m_acSamples = new HashMap<Integer, Sample>();
		m_anSampleToRemove = new ArrayList<Integer>();
	}
}
