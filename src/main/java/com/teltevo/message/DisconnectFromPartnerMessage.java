/*
 * Request to disconnect from a partner identified by an integer ID, sent with the client main and
 * correlation states; no validation is added beyond the base check.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class DisconnectFromPartnerMessage extends StatefulMessage
{
   public int    m_nPartnerID    ;

   public DisconnectFromPartnerMessage()
   {
      super(OpCode.OCC2S_ACTION_DISCONNECT_FROM_PARTNER) ;
      // -1 remains when the message is created through the no-arg constructor.
      m_nPartnerID    = -1 ;
   }

   @JsonIgnore
   public DisconnectFromPartnerMessage(AppMode eMainState, CorrelationState eCorrelationState, int nPartnerID)
   {
      super(OpCode.OCC2S_ACTION_DISCONNECT_FROM_PARTNER, eMainState, eCorrelationState);

      m_nPartnerID    = nPartnerID    ;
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
