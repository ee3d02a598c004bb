package com.teltevo.net;

import com.teltevo.ValueHolder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static utility class for serializing binary data
 * */
public class SerializationUtil
{
    /**
     * @return size of the string t
     * */
    public static int getStringSizeInByte(String t)
    {
        return (t == null ? 4 : 4 + t.getBytes(Charset.forName("UTF-8")).length);
    }
   
    /**
     * @return rList size in bytes
     * */
    public static <T extends SizedSerializable<T>> int getListSizeInByte(ArrayList<T> rList)
    {
        int nRc = 4;
        if (rList != null)
        {
            for (T rItem : rList)
            {
                nRc += rItem.getSizeInByte();
            }
        }
        return nRc;
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param d double to write 
     * @return error code
     * */
    public static int writeDouble(byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            double d)
    {
        return writeLong(arBuffer, rOffset, Double.doubleToRawLongBits(d));
    }

    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param nValue integer to write 
     * @return error code
     * */
    public static int writeInt(byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            int nValue)
    {
        int nRc = 0;

        if (arBuffer.length < rOffset.value + 4)
        {
            nRc = 38;
        }
        if (nRc == 0) 
        {
            arBuffer[rOffset.value] = (byte) ((nValue >> 24) & 0xFF);
            arBuffer[++rOffset.value] = (byte) ((nValue >> 16) & 0xFF);
            arBuffer[++rOffset.value] = (byte) ((nValue >> 8) & 0xFF);
            arBuffer[++rOffset.value] = (byte) ((nValue) & 0xFF);
            ++rOffset.value;
        }
        return nRc; 
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param nMaxStringSize size to prevent overflow 
     * @param rStr string read 
     * 
     * @return error code
     * */
    public static int readString(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            int nMaxStringSize, 
            ValueHolder<String> rStr)
    {

        ValueHolder<Integer> nSize = new ValueHolder<Integer>();
        int nRc = readInt(arBuffer, rOffset, nSize);
        if (nRc == 0)
        {
            if (nSize.value < -1 || nSize.value > nMaxStringSize || nSize.value > arBuffer.length - rOffset.value)
            {
                nRc = 3;
            }
        }
        if (nRc == 0)
        {
            if (nSize.value == -1) // Convert NULL to NULL
            {
                rStr.value = null;
            }
            else
            {  
                rStr.value = new String(arBuffer, rOffset.value, nSize.value, Charset.forName("UTF-8"));
                rOffset.value = rOffset.value + nSize.value;
            }
        }
        return nRc;
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param lValue long to write 
     * @return error code
     * */
    public static int writeLong(byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            long lValue)
    {
        int nRc = 0;
        
        if (arBuffer.length < rOffset.value + 8)
        {
            nRc = 38;
        }
        if (nRc == 0)
        {
            arBuffer[rOffset.value] = (byte)((lValue >> 56) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 48) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 40) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 32) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 24) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 16) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue >> 8) & 0xFF);
            arBuffer[++rOffset.value] = (byte)((lValue) & 0xFF);
            ++rOffset.value;
        }
        return nRc;
    }

    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rValue int read 
     * @return error code
     * */
    public static int readInt(        
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            ValueHolder<Integer> rValue)
    {
        int nRc = 0;
        if (arBuffer.length < rOffset.value + 4)
        {
            nRc = 38;
        }
        if (nRc == 0)
        {
            rOffset.value = rOffset.value + 4;
            rValue.value = 
                      (((int)arBuffer[rOffset.value - 1] & 0xFF) << 0)
                    | (((int)arBuffer[rOffset.value - 2] & 0xFF) << 8)
                    | (((int)arBuffer[rOffset.value - 3] & 0xFF) << 16)
                    | (((int)arBuffer[rOffset.value - 4] & 0xFF) << 24);
        }
        return nRc;
    }

    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rStr string to write 
     * @return error code
     * */
    public static int writeString(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            String rStr)
    {
        int nRc = 0;
        if (rStr == null)
        {
            nRc = writeInt(arBuffer, rOffset, -1); // Represent NULL with -1
        }
        else
        {
            byte[] aStrBytes = rStr.getBytes(Charset.forName("UTF-8"));
            nRc = writeBytes(arBuffer, rOffset, aStrBytes);
        }
        return nRc;
    }  
    
  
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rList list to write 
     * @return error code
     * */
    public static <T extends SizedSerializable<T>> int writeList(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            ArrayList<T> rList)
    {
        int nRc = 0;
        if (rList == null)
        {
            nRc = writeInt(arBuffer, rOffset, -1); // Represent NULL with -1
        }
        else 
        {
            nRc = writeInt(arBuffer, rOffset, rList.size());
            for (T rItem : rList)
            {
                if (nRc == 0)
                {
                    nRc = rItem.serialize(arBuffer, rOffset);
                }
            }
        }
        return nRc;
    }

    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param arValue array of bytes to write 
     * @return error code
     * */
    public static int writeBytes(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            byte[] arValue)
    {
        int nRc = 0;
        if (arValue == null)
        {
            nRc = writeInt(arBuffer, rOffset, -1); // Represent NULL with -1
        }
        else 
        {
            nRc = writeInt(arBuffer, rOffset, arValue.length);
            if (nRc == 0 && arBuffer.length - rOffset.value < arValue.length)
            {
                nRc = 38;
            }
            if (nRc == 0)
            {
                System.arraycopy(arValue, 0, arBuffer, rOffset.value, arValue.length);
                rOffset.value = rOffset.value + arValue.length;
            }
        }
        return nRc;
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rValue value read 
     * @return error code
     * */
    public static int readLong(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            ValueHolder<Long> rValue)
    {
        rValue.value = 0l;
        int nRc = 0;

        if (arBuffer.length < rOffset.value + 8)
        {
            nRc = 38;
        }    
        if (nRc == 0)
        {
            rOffset.value = rOffset.value + 8;
            rValue.value = (((long)arBuffer[rOffset.value - 8] & 0xFFL) << 56)
                    | (((long)arBuffer[rOffset.value - 7] & 0xFFL) << 48)
                    | (((long)arBuffer[rOffset.value - 6] & 0xFFL) << 40)
                    | (((long)arBuffer[rOffset.value - 5] & 0xFFL) << 32)
                    | (((long)arBuffer[rOffset.value - 4] & 0xFFL) << 24)
                    | (((long)arBuffer[rOffset.value - 3] & 0xFFL) << 16)
                    | (((long)arBuffer[rOffset.value - 2] & 0xFFL) << 8)
                    | (((long)arBuffer[rOffset.value - 1] & 0xFFL) << 0);
        }
        return nRc;
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rValue value read 
     * @return error code
     * */
    public static int readBytes(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            ValueHolder<byte[]> rValue)
    {
        ValueHolder<Integer> nSize = new ValueHolder<Integer>();
        int nRc = readInt(arBuffer, rOffset, nSize);
        if (nRc == 0)
        {
            if (nSize.value < -1 || nSize.value > arBuffer.length - rOffset.value)
            {
                nRc = 3;
            }
        }    
        if (nRc == 0)
        {
            if (nSize.value == -1) // We store null as -1
            {
                rValue.value = null;
            }   
            else
            {
                rValue.value = Arrays.copyOfRange(arBuffer, rOffset.value, rOffset.value + nSize.value);
                rOffset.value = rOffset.value + nSize.value;
            }
        }
        return nRc;
    }
    
    /**
     * @param rOffset offset in arBuffer (updated by this function)
     * @param rValue value read 
     * @return error code
     * */
    public static int readDouble(
            byte[] arBuffer,
            ValueHolder<Integer> rOffset,
            ValueHolder<Double> rValue)
    {
        ValueHolder<Long> lLong = new ValueHolder<Long>();
        int nRc = readLong(arBuffer, rOffset, lLong);
        if (nRc == 0)
        {
            rValue.value = Double.longBitsToDouble(lLong.value);
        }
        return nRc;
    }
}
