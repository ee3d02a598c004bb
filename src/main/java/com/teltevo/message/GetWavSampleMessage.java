package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Request for one WAV sample, chosen by an int sample ID and sent with the client state pair;
 * validation is the base check alone.
 */
public class GetWavSampleMessage extends StatefulMessage
{
   public int m_nSampleId;

   /**
    * m_nSampleId is not assigned here, so it stays at the Java default of 0.
    */
   public GetWavSampleMessage()
   {
      super(OpCode.OCC2S_ACTION_GET_WAV_SAMPLE);
   }

   @JsonIgnore
   public GetWavSampleMessage(AppMode     eMainState,
                              CorrelationState eCorrelationState,
                              int         nSampleId)
   {
      super(OpCode.OCC2S_ACTION_GET_WAV_SAMPLE, eMainState, eCorrelationState);
      m_nSampleId = nSampleId;
   }

   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      //Validity check is done in extended class
      return nResultCode;
   }

}
