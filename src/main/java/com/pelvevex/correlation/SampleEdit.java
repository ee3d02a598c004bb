/*
 * Holds one pending edit of a sample: its id and the comments, address and status typed in
 * SampleDialog, which stores it and restores fields from it when ids match.
 */
package com.pelvevex.correlation;

import com.teltevo.config.SampleEnums.SampleStatus;

public class SampleEdit {
    public int            sampleId;
    public String         comments;
    public String         address;
    public SampleStatus   status;
    
    public SampleEdit(int sampleId, 
               String comments, 
               String address, 
               SampleStatus status) {
        this.sampleId = sampleId;
        this.comments = comments;
        this.address = address;
        this.status = status;
    }
}
