/*
 * Request to delete one task, identified by an int ID sent with the client state pair; validation
 * is the base check alone.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class DeleteTaskMessage extends StatefulMessage
{
  public  int    m_nTaskIDToDelete ;

  public DeleteTaskMessage()
  {
     super(OpCode.OCC2S_ACTION_DELETE_TASK) ;
     // -1 is what the ID holds when the message is built without arguments.
     m_nTaskIDToDelete = -1 ;
  }

   /**
    * The three leading int arguments are not stored; only the two states and nTaskIDToDelete are
    * used.
    */
   @JsonIgnore
  public DeleteTaskMessage(int nDummy1, int nDummy2, int nDummy3, AppMode eMainState, CorrelationState eCorrelationState, int nTaskIDToDelete)
  {
     super(OpCode.OCC2S_ACTION_DELETE_TASK, eMainState, eCorrelationState);

     m_nTaskIDToDelete = nTaskIDToDelete ;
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
