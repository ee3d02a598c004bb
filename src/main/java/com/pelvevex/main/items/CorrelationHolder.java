package com.pelvevex.main.items;

import com.teltevo.f.session.CorrelationRecord;

/**
 * The map item of a correlation result; its record is the CorrelationRecord.
 */
public class CorrelationHolder extends SampleItem<CorrelationRecord> {

	public CorrelationHolder(CorrelationRecord record, SampleCallback callback) {
		super(record, callback);
	}
}
