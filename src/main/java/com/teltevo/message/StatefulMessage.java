/*
 * Base for client requests. It adds two client states, an AppMode and a CorrelationState, to
 * Message and its opcode. Subclasses pass their opcode to a constructor here and chain
 * checkValidity through it. Binary serializers call serialize and the static deserialize to write
 * and read the two states as int ordinals, correlation first and main state second.
 */
package com.teltevo.message;

import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.teltevo.ValueHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class StatefulMessage extends Message
{
   public AppMode                     m_eClintMainState           ;
   public CorrelationState            m_eClientCorrelationState   ;

   public StatefulMessage()
   {
      super(OpCode.OC_NONE) ;

      m_eClintMainState         = AppMode.NOT_LOGGED_IN ;
      m_eClientCorrelationState = CorrelationState.NOT_IN_CORRELATION;
   }

   @JsonIgnore
   public StatefulMessage(OpCode eOpCode)
   {
      super(eOpCode);

      m_eClintMainState         = AppMode.NOT_LOGGED_IN ;
      m_eClientCorrelationState = CorrelationState.NOT_IN_CORRELATION;
   }

   @JsonIgnore
   public StatefulMessage(OpCode eOpCode, AppMode eClintMainState, CorrelationState eClientCorrelationState)
   {
      super(eOpCode);

      this.m_eClintMainState         = eClintMainState ;
      this.m_eClientCorrelationState = eClientCorrelationState;
   }

   /**
    * Size of the two state ints written by serialize: 2 * 4 = 8 bytes.
    */
   @JsonIgnore
   public static int getSizeInByte() { return (int)Integer.BYTES*2 ;}

   @Override
   @JsonIgnore
   public int checkValidity()
   {
      int nResultCode = super.checkValidity();
      //Validity check is done in extended class
      return nResultCode;
   }


   @JsonIgnore
   public int serialize(byte[] arrData, ValueHolder<Integer> vnOffset)
   {
        int nResultCode = 0;

        // States go on the wire as enum ordinals, so reordering or inserting enum constants
        // changes the encoding. The correlation state must precede the main state to match
        // deserialize.
        nResultCode = SerializationUtil.writeInt(arrData, vnOffset, m_eClientCorrelationState.ordinal());

        if( nResultCode == 0)
        {   nResultCode = SerializationUtil.writeInt(arrData, vnOffset, m_eClintMainState.ordinal());
        }
        
        return nResultCode;
   }

   @JsonIgnore
   public static int deserialize(byte[] arrData,
                                 ValueHolder<Integer> vnOffset,
                                 StatefulMessage clientMsg)
   {
      int nResultCode = 0;
      ValueHolder<Integer> vnValue  = new ValueHolder<Integer>();
      nResultCode = SerializationUtil.readInt(arrData, vnOffset, vnValue);

      // An ordinal outside 0 to values().length-1 gives 3. For example, with four constants, -1
      // and 4 are rejected while 3 is accepted.
      if( nResultCode == 0  
         && (vnValue.value < 0 || vnValue.value >= CorrelationState.values().length))
      {
            nResultCode = 3;
      }

      // The field is set only after the range check, so values()[] is never indexed out of bounds.
      if (nResultCode == 0)
      {  clientMsg.m_eClientCorrelationState = CorrelationState.values()[vnValue.value];
      }
      
      vnValue  = new ValueHolder<Integer>();
      if( nResultCode == 0 )
      {   nResultCode = SerializationUtil.readInt(arrData, vnOffset, vnValue);
      }

      // The same range rule applies to the main state. On a failure, the message keeps any state
      // already set plus its defaults.
      if( nResultCode == 0
         && (vnValue.value < 0 || vnValue.value >= AppMode.values().length))
      {
            nResultCode = 3;
      }

      if( nResultCode == 0)
      {  clientMsg.m_eClintMainState = AppMode.values()[vnValue.value];
      }

      return nResultCode;
   }
}
