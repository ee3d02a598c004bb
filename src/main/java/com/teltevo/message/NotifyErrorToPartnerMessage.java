/*
 * Carries a NackCode for reporting an error to a partner, together with the client state pair;
 * validation adds nothing to the base check.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.NackCode;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class NotifyErrorToPartnerMessage extends StatefulMessage
{
   public NackCode       m_eNackResultCode    ;

    /**
     * m_eNackResultCode stays null here; only the three-argument constructor sets it.
     */
    public NotifyErrorToPartnerMessage()
    {  super(OpCode.OCC2S_ACTION_NOTIFY_ERROR_TO_PARTNER) ;
    }

    @JsonIgnore
    public NotifyErrorToPartnerMessage(AppMode eMainState, CorrelationState eCorrelationState, NackCode eNackResultCode)
    {
       super(OpCode.OCC2S_ACTION_NOTIFY_ERROR_TO_PARTNER, eMainState, eCorrelationState);

       m_eNackResultCode    = eNackResultCode ;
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
