/*
 * Request for fixed information around a location. It carries a GeoPoint, a radius and two long
 * values beside the client state, and adds no field checks.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.net.OpCode;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetFixedInfoMessage2 extends StatefulMessage
{
   public GeoPoint       m_cLocation;
   public int            m_nRadius  ;
   public long           m_nX       ;
   public long           m_nY       ;


   /**
    * Delegates with a null location, IDLE and NOT_IN_CORRELATION states, radius 100 and zeros, so
    * the default main state here is IDLE rather than the NOT_LOGGED_IN set by
    * StatefulMessage(OpCode).
    */
   public GetFixedInfoMessage2()
   {  this( null, AppMode.IDLE, CorrelationState.NOT_IN_CORRELATION, 100, 0, 0);
   }


   @JsonIgnore
   public GetFixedInfoMessage2(GeoPoint cLocation, AppMode eMainState, CorrelationState eCorrelationState, int nRadius, long nX, long nY)
   {
      super(OpCode.OCC2S_ACTION_GET_FIXED_INFO,  eMainState, eCorrelationState);

      m_cLocation = cLocation;
      m_nRadius   = nRadius  ;
      m_nX        = nX ;
      m_nY        = nY ;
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
