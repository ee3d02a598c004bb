/*
 * Periodic status report sent with the heartbeat opcode. Send time, location, slave flags,
 * velocity, sample count, pipe and bracket flags, the last task-details update value and
 * correlation sample settings travel together with the client state pair. checkValidity accepts
 * the message only when the base check passes and a velocity between 200 and 2000 is present.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.velocity.Velocity;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class HeartbeatMessage extends StatefulMessage
{
   /**
    * Set from System.currentTimeMillis, in milliseconds since the epoch, each time an object is
    * created, before either constructor body runs; a JSON value for this field replaces it after
    * construction.
    */
   public long        m_dSendTime                            = System.currentTimeMillis();
   public GeoPoint    m_cLocation                            ;
   public boolean     m_bIsSlave                             ;
   public boolean     m_bIsSlaveAutoSample                   ;
   public Velocity    m_cVelocity                            ;
   public int         m_nNumberOfSamples                     ;
   public boolean     m_bAttachToPipe                        ;
   public boolean     m_bIsFixOutOfBracket                   ;
   public long        m_nLastUpdateTaskDetails               ;
   public boolean     m_bIsUseCorrelationCustomSampleDuration;
   public int         m_nCorrelationSampleDuration           ;
   public boolean     m_bIsMultiMaterialsCorrelation         ;


   /**
    * Location and velocity start as null, so a message built this way fails checkValidity with 3
    * until m_cVelocity is set.
    */
   public HeartbeatMessage()
   {
      super(OpCode.OCC2S_ACTION_HEARTBEAT) ;
      m_cLocation                             = null  ;
      m_bIsSlave                              = false ;
      m_bIsSlaveAutoSample                    = false ;
      m_cVelocity                             = null  ;
      m_nNumberOfSamples                      = 0     ;
      m_bAttachToPipe                         = false ;
      m_bIsFixOutOfBracket                    = false ;
      m_nLastUpdateTaskDetails                = 0     ;
      m_bIsUseCorrelationCustomSampleDuration = false ;
      m_nCorrelationSampleDuration            = 0     ;
      m_bIsMultiMaterialsCorrelation          = false ;
   }

   /**
    * Near the end, the parameter order differs from the field order: bIsMultiMaterialsCorrelation
    * comes before nCorrelationSampleDuration, so callers must pass the boolean first.
    */
   @JsonIgnore
   public HeartbeatMessage(AppMode     eMainState,
                           CorrelationState  eCorrelationState,
                           GeoPoint    cLocation,
                           boolean     bIsSlave,
                           boolean     bIsSlaveAutoSample,
                           Velocity    cVelocity,
                           int         nNumberOfSamples,
                           boolean     bAttachToPipe,
                           boolean     bIsFixOutOfBracket,
                           long        nLastUpdateTaskDetails,
                           boolean     bIsUseCorrelationCustomSampleDuration,
                           boolean     bIsMultiMaterialsCorrelation,
                           int         nCorrelationSampleDuration )
   {
      super(OpCode.OCC2S_ACTION_HEARTBEAT, eMainState, eCorrelationState);

      m_cLocation                              = cLocation                             ;
      m_bIsSlave                               = bIsSlave                              ;
      m_bIsSlaveAutoSample                     = bIsSlaveAutoSample                    ;
      m_cVelocity                              = cVelocity                             ;
      m_nNumberOfSamples                       = nNumberOfSamples                      ;
      m_bAttachToPipe                          = bAttachToPipe                         ;
      m_bIsFixOutOfBracket                     = bIsFixOutOfBracket                    ;
      m_nLastUpdateTaskDetails                 = nLastUpdateTaskDetails                ;
      m_bIsUseCorrelationCustomSampleDuration  = bIsUseCorrelationCustomSampleDuration ;
      m_nCorrelationSampleDuration             = nCorrelationSampleDuration            ;
      m_bIsMultiMaterialsCorrelation           = bIsMultiMaterialsCorrelation          ;
   }


   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      // Velocity is checked only when the base check returned 0. A null velocity, or a getValue
      // below 200 or above 2000, gives 3. For example, 150 or 2001 gives 3, while 200 and 2000 are
      // both accepted because the bounds are inclusive.
      if( nResultCode == 0)
      {   if(  m_cVelocity == null || m_cVelocity.getValue() < 200 || m_cVelocity.getValue() > 2000 )
          {  nResultCode = 3;
          }
      }

      return nResultCode;
   }

}
