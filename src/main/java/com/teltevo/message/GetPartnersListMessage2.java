/*
 * Request for the partners list that carries only the opcode and client state pair. It has no
 * fields to check, so checkValidity returns the base result unchanged.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetPartnersListMessage2 extends StatefulMessage
{
   public GetPartnersListMessage2()
   {
      super(OpCode.OCC2S_ACTION_GET_PARTNERS_LIST) ;
   }

   @JsonIgnore
   public GetPartnersListMessage2(AppMode eMainState, CorrelationState eCorrelationState)
   {
      super(OpCode.OCC2S_ACTION_GET_PARTNERS_LIST,  eMainState, eCorrelationState);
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
