/*
 * Request that selects a task by its int ID, sent with the client state pair; validation is the
 * base check alone.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SetTaskMessage extends StatefulMessage
{
   public int     m_nTaskID          ;

   /**
    * Delegates with task -1, IDLE and NOT_IN_CORRELATION, so the default main state differs from
    * the NOT_LOGGED_IN used by StatefulMessage(OpCode).
    */
   public SetTaskMessage()
   {  this(-1, AppMode.IDLE, CorrelationState.NOT_IN_CORRELATION );
   }

   @JsonIgnore
   public SetTaskMessage(int nTaskID, AppMode eMainState, CorrelationState eCorrelationState)
   {
      super(OpCode.OCC2S_ACTION_SET_TASK, eMainState, eCorrelationState);
      m_nTaskID = nTaskID ;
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
