/*
 * Request to create a task. It carries a user name, a task name and a latitude/longitude pair
 * beside the client state from StatefulMessage, and checkValidity adds string checks on top of the
 * base result.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CreateTaskMessage extends StatefulMessage
{
   public String     m_tUserName ;
   public String     m_tTaskName ;
   public double     m_nLatitude ;
   public double     m_nLongitude;

   public CreateTaskMessage()
   {
      super(OpCode.OCC2S_ACTION_CREATE_TASK) ;

      // Empty names and -1 coordinates are the starting values, so a message built without
      // arguments still passes the null checks below.
      m_tUserName = "" ;
      m_tTaskName = "" ;
      m_nLatitude = -1 ;
      m_nLongitude= -1 ;
   }

   @JsonIgnore
   public CreateTaskMessage(AppMode eMainState, CorrelationState eCorrelationState, String tUserName, String tTaskName, double nLatitude, double nLongitude)
   {
      super(OpCode.OCC2S_ACTION_CREATE_TASK, eMainState, eCorrelationState);

      m_tUserName = tUserName ;
      m_tTaskName = tTaskName ;
      m_nLatitude = nLatitude ;
      m_nLongitude =nLongitude;
   }

   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      // Field checks run only when the base check returned 0, so a base failure code is passed on
      // unchanged; a null user or task name gives 4.
      if( nResultCode == 0)
      {   if(  m_tUserName  == null
            || m_tUserName.length() < 0
            || m_tTaskName  == null
            || m_tTaskName.length() < 0 )
          {   nResultCode = 4;
          }
      }
      
      return nResultCode;
   }

}
