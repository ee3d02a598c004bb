/*
 * Extends the editable sample fields of SampleEdit with a latitude/longitude pair, a GeoPoint, a
 * collection of location fixes and a velocity. The second constructor copies id, comments,
 * address, status and velocity from a CorrelationRecord, takes the position data from its own
 * arguments, and delegates to the first constructor.
 */
package com.pelvevex.correlation;

import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.velocity.Velocity;

import java.util.Collection;

public class DetailedSample extends SampleEdit {
    public double   latitude;
    public double   longitude;
    public GeoPoint        location;
    /**
     * Stored as the reference passed in, not copied, so later changes to that collection are seen
     * here.
     */
    public Collection<LocationRecord>   fixes;
    public Velocity velocity;

    public DetailedSample(int sampleId, 
                          String comments, 
                          String address, 
                          SampleStatus status,
                          double  latitude,
                          double  longitude,
                          GeoPoint location,
                          Collection<LocationRecord> fixes,
                          Velocity   velocity) {
        super(sampleId, comments, address, status);
        
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.fixes = fixes;
        this.velocity = velocity;
    }
    
    public DetailedSample(CorrelationRecord record, 
                          double  latitude,
                          double  longitude,
                          GeoPoint location,
                          Collection<LocationRecord> fixes) {
        // The record must be non-null: its fields are read before delegation, so a null record
        // throws NullPointerException and no object is built.
        this(record.m_nId, 
             record.m_tComments,        
             record.m_tAddress, 
             record.m_eStatus,
             latitude, 
             longitude,
             location, 
             fixes, 
             record.m_cVelocity);
    }
}
