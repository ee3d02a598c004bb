/*
 * Login request that carries a task ID, a version number, customer, user, password, partner name
 * and browser data beside the client state, and has a custom binary form. getCustomSerializer
 * selects LOGIN. serialize writes the two state ints, two ints and five strings in a fixed order,
 * with the password in a fixed 400-byte slot. The static deserialize reads them back in the same
 * order into a new LoginMessage2, and both return the first non-zero code they meet.
 */
package com.teltevo.message;

import com.teltevo.ValueHolder;
import com.teltevo.config.AppSetting;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.config.SampleEnums.CorrelationState;
import com.teltevo.net.CustomMessage;
import com.teltevo.net.CustomSerializer;
import com.teltevo.net.OpCode;
import com.teltevo.net.SerializationUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class LoginMessage2 extends StatefulMessage  implements CustomMessage
{
   public int         m_nTaskID         ;
   public int         m_nVersionNum     ;
   public String      m_tCustomerName   ;
   public String      m_tUserName       ;
   public String      m_tPassword       ;
   public String      m_tPartnerName    ;
   public String      m_tBrowserData    ;

   public LoginMessage2()
   {
      super(OpCode.OCC2S_ACTION_LOGIN) ;
      m_tCustomerName = "None"    ;
      m_tUserName     = "Nobody"  ;
      m_tPassword     = ""        ;
      m_tPartnerName  = ""        ;
      m_nTaskID       = -1        ;
   }

   @JsonIgnore
   public LoginMessage2(AppMode eMainState, CorrelationState eCorrelationState, String tCustomerName, String tUserName, String tPassword, int nTaskID, String partnerName, String browserData)
   {
      super(OpCode.OCC2S_ACTION_LOGIN,  eMainState, eCorrelationState);

      m_nTaskID      = nTaskID      ;
      m_tCustomerName= tCustomerName;
      m_tUserName    = tUserName    ;
      m_tPassword    = tPassword    ;
      // The version number comes from AppSetting.m_eVersion at construction rather than from a
      // parameter.
      m_nVersionNum  = AppSetting.m_eVersion.m_nVersion   ;
      m_tPartnerName = partnerName  ;
      m_tBrowserData = browserData  ;
   }

   @Override
   @JsonIgnore
   public int checkValidity()
   {
      // Does not call the base checkValidity, so the result depends only on this message's
      // strings: a null user name, customer name or password gives 4, otherwise 0. Partner name
      // and browser data are not checked.
      int nResultCode = 0 ;

      if(m_tUserName     == null
         || m_tUserName.length() < 0
         || m_tCustomerName == null
         || m_tCustomerName.length() < 0
         || m_tPassword    == null
         || m_tPassword.length() < 0 )
      {   nResultCode = 4;
      }

      return nResultCode;
   }

    @Override
    @JsonIgnore
    public CustomSerializer getCustomSerializer()
    {  return CustomSerializer.LOGIN;
    }


   //All fixed size strings should be written at write position and read from read position (not after the specified
   //actual size in string
   @Override
   @JsonIgnore
   public int serialize(ValueHolder<byte[]> arrDataHolder)
   {
      int  nResultCode     = 0;
      // The buffer must be exact: 8 bytes of state, two 4-byte ints, the encoded sizes of four
      // strings and a flat 400 for the password slot. If each string encoded to 10 bytes, the
      // array would be 8+4+4+40+400 = 456 bytes.
      int  nPreallocSize   =  StatefulMessage.getSizeInByte()
                              + Integer.BYTES
                              + Integer.BYTES
                              + SerializationUtil.getStringSizeInByte(m_tCustomerName)
                              + SerializationUtil.getStringSizeInByte(m_tUserName)
                              + 400
                              + SerializationUtil.getStringSizeInByte(m_tPartnerName)
                              + SerializationUtil.getStringSizeInByte(m_tBrowserData);
      int  nOldStringOffset;

      arrDataHolder.value =  new byte[nPreallocSize];

      ValueHolder<Integer> vnOffset = new ValueHolder<Integer>(0);
      // The base class writes the correlation and main state ordinals first, moving vnOffset by 8;
      // every later write continues from that shared offset.
      nResultCode = super.serialize(arrDataHolder.value, vnOffset);

      // Each write runs only while the result is still 0, so the first failing write's code is
      // returned and the remaining fields are skipped.
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeInt   (arrDataHolder.value, vnOffset, m_nTaskID            );}
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeInt   (arrDataHolder.value, vnOffset, m_nVersionNum        );}
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeString(arrDataHolder.value, vnOffset, m_tCustomerName      );}
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeString(arrDataHolder.value, vnOffset, m_tUserName          );}
      // The password is written from the slot start, and then the offset is forced to start+400
      // whatever writeString consumed, so partner name and browser data always begin at a fixed
      // distance; deserialize makes the same jump.
      if (nResultCode == 0){ nOldStringOffset = vnOffset.value; ;
                             nResultCode = SerializationUtil.writeString(arrDataHolder.value, vnOffset, m_tPassword          );
                             vnOffset.value = nOldStringOffset + 400;
                                                                                  } //String arranged in 400 length array
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeString(arrDataHolder.value, vnOffset, m_tPartnerName       );}
      if (nResultCode == 0){ nResultCode = SerializationUtil.writeString(arrDataHolder.value, vnOffset, m_tBrowserData       );}

      // 14 means the writes did not end exactly at the end of the preallocated array, which
      // catches any mismatch between the size sum above and the actual layout.
      if( nResultCode == 0 && vnOffset.value != arrDataHolder.value.length )
      {  nResultCode = 14;
      }

      return nResultCode;
   }

  @JsonIgnore
  public static int deserialize(byte[] arrData, ValueHolder<Message> messageHolder)
  {
     int nResultCode = 0;

     LoginMessage2 loginMsg = new LoginMessage2();
     ValueHolder<Integer> vnOffset = new ValueHolder<Integer>(0) ;
     ValueHolder<String> vstrValue = null ;
     ValueHolder<Integer> vnValue = null ;

    int      nOldStringOffset;

    if(arrData == null)
    {  nResultCode = 3;
     }

     // Reads the two state ints first with their range checks; a bad ordinal ends deserialization
     // with 3, as a null array already did.
     if( nResultCode == 0)
     {   nResultCode = StatefulMessage.deserialize(arrData, vnOffset, loginMsg);

     }

     // The read order must match serialize: task ID, version, customer, user, password, partner
     // name, browser data. Strings get 400 as their length argument, except browser data, which
     // gets 800.
     if( nResultCode == 0 )
     {  vnValue = new ValueHolder<Integer>();
        nResultCode = SerializationUtil.readInt(arrData, vnOffset, vnValue);
     }
     if( nResultCode == 0)
     {  loginMsg.m_nTaskID = vnValue.value ;
     }
     if( nResultCode == 0 )
     {  vnValue = new ValueHolder<Integer>();
        nResultCode = SerializationUtil.readInt(arrData, vnOffset, vnValue);
     }
     if( nResultCode == 0)
     {  loginMsg.m_nVersionNum = vnValue.value ;
     }

     if( nResultCode == 0 )
     {  vstrValue = new ValueHolder<String>();
        nResultCode = SerializationUtil.readString(arrData, vnOffset, 400, vstrValue);
     }
     if( nResultCode == 0 )
     {  loginMsg.m_tCustomerName = vstrValue.value ;
     }


     if( nResultCode == 0 )
     {  vstrValue = new ValueHolder<String>();
        nResultCode = SerializationUtil.readString(arrData, vnOffset, 400, vstrValue);
     }
     if( nResultCode == 0 )
     {  loginMsg.m_tUserName = vstrValue.value ;
     }

     if( nResultCode == 0 )
     {  vstrValue = new ValueHolder<String>();
        nOldStringOffset = vnOffset.value ;
        nResultCode = SerializationUtil.readString(arrData, vnOffset, 400, vstrValue);
        vnOffset.value = nOldStringOffset ;
        vnOffset.value += 400;
     }
     if( nResultCode == 0 )
     {  loginMsg.m_tPassword = vstrValue.value ;
     }

     if( nResultCode == 0 )
     {  vstrValue = new ValueHolder<String>();
        nResultCode = SerializationUtil.readString(arrData, vnOffset, 400, vstrValue);
     }
     if( nResultCode == 0 )
     {  loginMsg.m_tPartnerName = vstrValue.value ;
     }

     if( nResultCode == 0 )
     {  vstrValue = new ValueHolder<String>();
        nResultCode = SerializationUtil.readString(arrData, vnOffset, 800, vstrValue);
     }
     if( nResultCode == 0 )
     {  loginMsg.m_tBrowserData = vstrValue.value ;
     }

     // The message is put in the holder even when a step failed, so callers must test the returned
     // code before using fields, which may still hold their defaults.
     messageHolder.value = loginMsg;

     return nResultCode;
  }


}
