/*
 * Carries a sample ID and a project ID under the publish-sample-to-fixed opcode, along with the
 * client main and correlation states; no field checks are added beyond the base result.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class PublishSampleToFixedMessage extends StatefulMessage
{
   public int m_nSampleId;
   public int m_nProjectID;


   /**
    * Neither ID is assigned here, so both stay at the Java default of 0.
    */
   public PublishSampleToFixedMessage()
   {
      super(OpCode.OCS2C_ACTION_PUBLISH_SAMPLE_TO_FIXED);
   }

   @JsonIgnore
   public PublishSampleToFixedMessage(AppMode     eMainState,
                                      CorrelationState  eCorrelationState,
                                      int         nSampleId,
                                      int         nProjectID)
   {
      super(OpCode.OCS2C_ACTION_PUBLISH_SAMPLE_TO_FIXED,  eMainState, eCorrelationState);
      m_nSampleId = nSampleId;
      m_nProjectID = nProjectID;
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
