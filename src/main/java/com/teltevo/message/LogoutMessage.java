/*
 * Logout request whose only constructor fixes the states to NOT_LOGGED_IN and NOT_IN_CORRELATION,
 * so callers cannot stamp their current state; validation is the base check alone.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class LogoutMessage extends StatefulMessage
{
    public LogoutMessage()
    {  super(OpCode.OCC2S_ACTION_LOGOUT, AppMode.NOT_LOGGED_IN, CorrelationState.NOT_IN_CORRELATION) ; }

   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      //Validity check is done in extended class

      return nResultCode;
   }

}
