/*
 * Request for the details of one task, chosen by an int ID, sent with the client main and
 * correlation states; validation is the base check alone.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetTaskDetailsMessage extends StatefulMessage
{
   public int    m_nTaskID          ;

   public GetTaskDetailsMessage()
   {
      super(OpCode.OCC2S_ACTION_GET_TASK_DETAILS) ;
      // -1 remains as the ID when no value is supplied.
      m_nTaskID = -1 ;
   }

   @JsonIgnore
   public GetTaskDetailsMessage(int nTaskID, AppMode eMainState, CorrelationState eCorrelationState)
   {
      super(OpCode.OCC2S_ACTION_GET_TASK_DETAILS, eMainState, eCorrelationState) ;
      this.m_nTaskID = nTaskID ;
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
