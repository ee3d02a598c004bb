/*
 * Request to create a user. It carries the new user name, password and email beside the client
 * state from StatefulMessage, and checkValidity adds null checks on these strings on top of the
 * base result.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CreateUserMessage  extends StatefulMessage
{
   public String     m_tNewUserName ;
   public String     m_tNewPassword ;
   public String     m_tEmail       ;

   public CreateUserMessage()
   {
      super(OpCode.OCC2S_ACTION_CREATE_USER) ;

      // Empty-string defaults let a message built with the no-arg constructor pass the field
      // checks in checkValidity.
      m_tNewUserName = "" ;
      m_tNewPassword = "" ;
      m_tEmail       = "" ;
   }

   @JsonIgnore
   public CreateUserMessage(AppMode eMainState, CorrelationState eCorrelationState, String tNewUserName, String tNewPassword, String tEmail)
   {
      super(OpCode.OCC2S_ACTION_CREATE_USER,  eMainState, eCorrelationState);

      m_tNewUserName = tNewUserName;
      m_tNewPassword = tNewPassword;
      m_tEmail       = tEmail      ;
   }


   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      // Runs only if the base check returned 0; a null name, password or email turns the result
      // into 4, otherwise 0 is kept.
      if( nResultCode == 0)
      {   if(  m_tNewUserName  == null
            || m_tNewUserName.length() < 0
            || m_tNewPassword  == null
            || m_tNewPassword.length() < 0
            || m_tEmail        == null
            || m_tEmail.length() < 0 )
         {   nResultCode = 4;
         }
      }

      return nResultCode;
   }
}
