/*
 * Request with the check-partner-status opcode. It carries only the client main and correlation
 * states from StatefulMessage, so its validity is just the base check; the two-argument
 * constructor records the caller's current states.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CheckPartnerStatusMessage2 extends StatefulMessage
{
   public CheckPartnerStatusMessage2()
   {
      super(OpCode.OCC2S_ACTION_CHECK_PARTNER_STATUS) ;
   }

   @JsonIgnore
   public CheckPartnerStatusMessage2(AppMode eMainState, CorrelationState eCorrelationState)
   {
      super(OpCode.OCC2S_ACTION_CHECK_PARTNER_STATUS,  eMainState, eCorrelationState);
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
