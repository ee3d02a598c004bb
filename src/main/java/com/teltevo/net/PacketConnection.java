/*
 * Frames a socket stream into header-plus-body packets, sending serialized messages and reading
 * only bytes already available. connect lazily opens the socket, its streams and a serializer, and
 * each read or send calls it first; exceptions caught in the I/O and parsing methods end in
 * killSocketAndStream, which closes everything, clears receive state and calls the ResetCallback.
 * Receiving is a two-stage state machine over buffer, bytesBuffered and currentHeader: call
 * getPacket until a header is parsed and hasMessage turns true, then readMessageBody until it
 * stops returning 8, after which the state is cleared for the next header. Methods return int
 * codes, 0 for success.
 */
package com.teltevo.net;

import com.teltevo.ValueHolder;
import com.teltevo.config.AppSetting;
import com.teltevo.config.Constants;
import com.teltevo.log.Debugger;
import com.teltevo.message.Message;
import com.teltevo.message.MessageHeader;
import com.teltevo.net.Serializer.SerializerType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

public class PacketConnection
{
	/**
	 * Fixed at JACKSON, so connect builds a JacksonSerializer; the JAVA and default branches run
	 * only if this constant changes.
	 */
	private static final SerializerType serializerType = SerializerType.JACKSON;

	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	/**
	 * Receive buffer: null until getPacket sizes it to the header, then replaced by an array of
	 * the body length; killSocketAndStream and readMessageBody set it back to null.
	 */
	private byte[] buffer = null;
	/**
	 * Bytes already stored in buffer for the current stage; reads append at this offset, so
	 * partial arrivals accumulate across calls, and it returns to 0 when a stage completes or is
	 * discarded.
	 */
	private int bytesBuffered = 0;
	/**
	 * Largest accepted body length; getPacket rejects a longer header with 46, and at exactly 2048
	 * it accepts only LOGIN messages.
	 */
	private int bufferCapacity = 2048;

	/**
	 * No code in this class assigns it, so it stays false: connect opens a socket whenever none
	 * exists, and killSocketAndStream closes any open one.
	 */
	private boolean keepSocketOpen = false;
	private Debugger logger = null;
	private Serializer serializer = null;

	/**
	 * Supplies the server IP and port that connect uses when it opens the socket.
	 */
	private AppSetting settings = Constants.m_cAppSetting;
	private ResetCallback resetCallback;
	
	/**
	 * Counts down on UnknownHostException to limit logging: it starts at 1, so the first failure
	 * logs and resets it to 100, and after that failures 101, 201 and so on are logged.
	 */
	public int retryCount = 1;
	
	/**
	 * Holds the parsed header between getPacket and readMessageBody; a non-null value means a body
	 * is pending, which is what hasMessage reports.
	 */
	private ValueHolder<MessageHeader> currentHeader;
	
	/**
	 * bBigCapacity raises bufferCapacity to 10485760 bytes (10 MiB). No connection is opened here;
	 * connect does that on first use. Any error is logged through the passed debugger.
	 */
	public PacketConnection(Debugger debugger,boolean bBigCapacity, ResetCallback _resetCallback){
        try{
            this.logger = debugger;

            if (bBigCapacity)
                bufferCapacity = 10485760;

            this.bytesBuffered = 0;
            
            this.resetCallback = _resetCallback;

            currentHeader =  new ValueHolder<MessageHeader>();
        }
        catch(Throwable e)
        {
            debugger.DebugPrint("ComPackets", e);
        }
    }
	
	// <editor-fold defaultstate="collapsed" desc="Connection Helpers">
    /**************************************************************************************
      'FUNCTION:	IsHaveDataFromServer(ByRef bDataExist As Boolean) As Integer
      '
      'PURPOSE:		 check if there is waiting data in input Stream
      'RETURNS: 		 error code and bDataExist = true if there is data
       **************************************************************************************/
    private int isHaveDataFromServer(ValueHolder<Boolean> bDataExist)
    {
   
        int nRC = 0;
        try
        {
            // Connecting first means a poll also reopens a dropped connection. When no bytes are
            // waiting and nothing fails, the holder keeps whatever value the caller gave it.
            nRC = connect();
            if(nRC == 0)
            {
                int iMsgSize = inputStream.available();
                if (iMsgSize > 0)
                    bDataExist.value = true;
            }

        }
        catch (IOException e)
        {
            logger.DebugPrint("IsHaveDataFromServer" , e);
            // Returns 7 for I/O errors and EC_ExceptionOccur for anything else; both paths force
            // the flag false and tear down, so the next call reconnects from scratch.
            nRC= 7;
            bDataExist.value = false;
            killSocketAndStream();
        }
        catch (Throwable e)
        {
            nRC = Constants.EC_ExceptionOccur;
            logger.DebugPrint("IsHaveDataFromServer" , e);
            bDataExist.value = false;
            killSocketAndStream();

        }

        return nRC;
    }
    // </editor-fold>

    /**************************************************************************************
      'Function:		MakeSocketAndStreamAlive()
      'PURPOSE:		   Check if Socket and streams are exist and alive and if not connect them.
                       connect to the server
      '**************************************************************************************/
    public int connect()
    {
        int nRC = 0;
        try
        {
            // A socket is opened only when none exists. It is a plain Socket to the configured IP
            // and port, and its constructor connects, so this call blocks during setup.
            if(socket == null && keepSocketOpen == false)
            {
                SSLSocketFactory factory=(SSLSocketFactory)SSLSocketFactory.getDefault(); 
                socket = new Socket(settings.m_tServerIP, settings.m_nServerPort);
                
                logger.DebugPrint("MakeSocketAndStreamAlive" , "create new socket");
            }
            if (socket != null)
            {
                // Streams are fetched once per socket and cached until teardown nulls them.
                if (inputStream == null)
                    inputStream = socket.getInputStream();
                if (outputStream == null)
                    outputStream = socket.getOutputStream();
            }
            // The serializer lives as long as the connection: teardown nulls it, so each reconnect
            // builds and connects a fresh one here.
            if (serializer == null)
            {
            	switch (serializerType) {
    			case JAVA:
    				serializer = new JavaSerializer(logger);
    				break;
    			case JACKSON:
    				serializer = new JacksonSerializer(logger);
    				break;
    			default:
    				serializer = new JavaSerializer(logger);
    				break;
    			}
    	        serializer.connect();
            }
            nRC = 0;

        }
        catch (ConnectException e)
        {
            // The specific IOException subclasses are caught before IOException itself, as Java
            // requires; each path returns its own code and tears everything down.
            logger.DebugPrint("MakeSocketAndStreamAlive" , "ConnectException: " + e.getMessage());
            nRC = 51;
            killSocketAndStream();
        }		
        catch (UnknownHostException e)
        {
          	// retryCount is shared across calls, so after the first unknown-host failure only
          	// every hundredth one reaches the log.
          	retryCount--;
           	if (retryCount <= 0 || keepSocketOpen) // log only once the retries are used up
           	{
        		logger.DebugPrint("MakeSocketAndStreamAlive" , "UnknownHostException: " + e.getMessage());
        		retryCount = 100; //reset counter
        	}
           	
            nRC = 5;
            killSocketAndStream();
        }
        catch (IOException e)
        {
            logger.DebugPrint("MakeSocketAndStreamAlive" , "IOException: " + e.getMessage());
            nRC = 5;
            killSocketAndStream();
        }
        catch (Throwable e)
        {
            nRC = Constants.EC_ExceptionOccur;
            logger.DebugPrint("MakeSocketAndStreamAlive" , e);
            killSocketAndStream();
        }

        return nRC;
    }

    /**
     * Appends up to bytesToRead bytes at buffer[bytesBuffered], reading only when available()
     * reports waiting bytes, so a quiet socket gives 0 with no progress. Callers detect completion
     * by comparing bytesBuffered with the size they expect. buffer must already be allocated by
     * getPacket.
     */
    public int readFromStream(int bytesToRead)
    {
        int nRC = connect();

        if (nRC == 0)
        {
            try
            {
                int nAvailable = inputStream.available();
                if (nAvailable > 0)
                {
                    // This only logs the shortfall, and the read stays limited by bytesToRead; for
                    // example, capacity 2048 with 100 buffered and 2000 available logs "buffer
                    // need more 52".
                    if (nAvailable + bytesBuffered >= bufferCapacity)
                    {
                        logger.DebugPrint("ReadFromInputStream" , "buffer need more " +  (nAvailable+bytesBuffered-bufferCapacity));
                    }
                    // read may return fewer bytes than requested; the rest is fetched on a later
                    // call.
                    int nread = inputStream.read(buffer,bytesBuffered,bytesToRead);
                    if (nread > 0){
                        bytesBuffered = bytesBuffered + nread;
  
                    }

                }
            }
            catch (IOException e) {
                logger.DebugPrint("ReadFromInputStream" ,  e);
                nRC = 7;
                killSocketAndStream();
            }
            catch (Throwable e) {
                nRC = Constants.EC_ExceptionOccur;
                logger.DebugPrint("ReadFromInputStream" ,  e);
                killSocketAndStream();
            }
        }
        return nRC;
    }

    /**
     * A CustomMessage encodes itself; every other message goes through serializer, which only
     * connect assigns. Non-zero codes are logged and returned unchanged, while any throwable
     * returns 6 and tears the connection down.
     */
    public int serializeMessage(Message message, ValueHolder<byte[]> bytesWrapper)
    {
        int nRC;
        try {
        	
            if (message instanceof CustomMessage) 
            	nRC = ((CustomMessage)message).serialize(bytesWrapper);
        
            else
                nRC = serializer.serialize(message, bytesWrapper);
                
            if (nRC != 0)
                logger.DebugPrint("StreamMessageToBuffer" , "serialize error " + nRC);
        } catch (Throwable e) {
            logger.DebugPrint("Exception IO" , e);
            nRC = 6;
            killSocketAndStream();
        }
        return nRC;
    }

    /**************************************************************************************
          'FUNCTION:	ReadIsHaveData(ByRef bDataExist As Boolean) As Integer
          '
          'PURPOSE:		 Check if there is waiting data in input Stream
          'RETURNS: 		error code and bDataExist = true if there is data
           **************************************************************************************/
    public int readIsHaveData(ValueHolder<Boolean> bDataExist)
    {
        int nRC = 0;
        try{
            nRC = isHaveDataFromServer(bDataExist);
            // With nothing new on the socket, 10 or more bytes already in buffer still count as
            // data waiting.
            if (nRC == 0 && bDataExist.value == false)
            {
                if (bytesBuffered >= 10)
                    bDataExist.value = true;
                else
                    bDataExist.value = false;
            }
            
        }
        catch(Throwable e)
        {
            logger.DebugPrint("ReadIsHaveData" , e);
            killSocketAndStream();
        }

        return nRC;
    }

    /**
     * The parameter shadows the receive buffer field, which stays untouched. The method connects,
     * then writes the whole array; SocketException is caught before its superclass and returns 5,
     * while other I/O errors return 7.
     */
    public int sendPacket(byte[] buffer)
    {
        int nRC = connect();
        if (nRC == 0)
        {
            try {
                outputStream.write(buffer);
            } catch (SocketException e) {
                logger.DebugPrint("sendPacket" , "SocketException: " + e.getMessage());
                nRC = 5;
                killSocketAndStream();
            } catch (IOException e) {
                logger.DebugPrint("sendPacket" , "IOException: " + e);
                nRC = 7;
                killSocketAndStream();
            } catch (Throwable e) {
                nRC = Constants.EC_ExceptionOccur;
                logger.DebugPrint("sendPacket" , e);
                killSocketAndStream();
            }               
        }
        
        return nRC;
    }

    /**
     * Thin wrapper over MessageHeader.deserialize that tears the connection down if parsing
     * throws.
     */
    public int deserializeHeader(byte[] buffer, ValueHolder<MessageHeader> header)
    {
        int nRC = 0;
        try{
            nRC = MessageHeader.deserialize(buffer,header);
            
        }
        catch(Throwable e)
        {
            logger.DebugPrint("StreamMessageFromReadBuffer" , e);
            killSocketAndStream();
        }
        return nRC;

    }

    /**
     * Runs the reset callback first, then closes serializer, output stream, input stream and
     * socket in that order, continuing past each failure. The last failure wins: a nonzero
     * callback code is replaced by EC_ExceptionOccur if any close throws.
     */
    public int killSocketAndStream()
    {
        int nRC = 0;
        int m_nRC = resetCallback.reset();
        if (m_nRC != 0)
            nRC = m_nRC;
        //here we close the serializer if it's open

        if (serializer != null) {
            try {
                serializer.close();
            } catch (Throwable e) {
                logger.DebugPrint("Exception IO" , e);
                nRC = Constants.EC_ExceptionOccur;
            }
        }

        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (Throwable e)
            {
                logger.DebugPrint("Exception IO" , e);
                nRC = Constants.EC_ExceptionOccur;
            }
        }

        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (Throwable e)
            {
                logger.DebugPrint("Exception IO" , e);
                nRC = Constants.EC_ExceptionOccur;
            }
        }

        if (keepSocketOpen == false)
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (Throwable e)
                {
                    logger.DebugPrint("Exception IO" , e);
                    nRC = Constants.EC_ExceptionOccur;
                }
            }
            socket = null;
        }
        // Clearing buffer, bytesBuffered and currentHeader discards any half-read header or body,
        // so after reconnecting getPacket starts on a fresh header.
        bytesBuffered = 0;
        currentHeader.value = null;
        buffer = null;
        if (nRC != 0)
            logger.DebugPrint("KillSocketAndStream" , "Error on try to close socket and streams.");
        else
            logger.DebugPrint("KillSocketAndStream" , "The socket has closed successful.");

        // Nulling these makes the next connect rebuild the streams and the serializer against the
        // new socket.
        serializer = null;
        inputStream = null;
        outputStream = null;

        return nRC;

    }
	
	/**
	 * Second receive stage. It needs hasMessage() true, meaning getPacket has parsed a header and
	 * sized buffer to its m_nMsgLen. It returns 8 while bytes are missing and keeps the partial
	 * body for the next call; once the body is complete it deserializes and verifies it, then
	 * clears the stage state.
	 */
	public int readMessageBody(ValueHolder<Message> messageWrapper)
	{
		int nRC = 0;
		try
		{
			// Requests only the missing remainder; for example, m_nMsgLen 500 with 320 bytes
			// buffered asks for 180.
			nRC=this.readFromStream(currentHeader.value.m_nMsgLen - bytesBuffered);
			
			
			//if we cant read message size and then body 
	        if(nRC == 0 && this.bytesBuffered != currentHeader.value.m_nMsgLen)
	        {
	            if(bytesBuffered > currentHeader.value.m_nMsgLen)
	                nRC = 14; // more data than expected
	            else
	                nRC = 8; // body not complete yet
	        }      
	        if(nRC == 0)
			{
				//code to handle the full buffer now
				
				if (currentHeader.value.m_eCustomSerializer == CustomSerializer.DEFUALT)
				{
					// DEFUALT routes to the connection's own serializer rather than the enum
					// constant's deserialize; every other constant deserializes through its mapped
					// message class.
					nRC = this.serializer.deserialize(buffer,messageWrapper);
				}
				// test if this message can be handled by a custom deserializer
				else
				{
					
					nRC = currentHeader.value.m_eCustomSerializer.deserialize(buffer, messageWrapper);
				}

	            // check crc for body
				if (nRC == 0)
				{
					// Runs only after deserialization succeeded, passing the body and m_nMsgLen
					// and comparing the result with the header's body checksum.
					long m_nCrc = MessageHeader.getnChecksumHeader(buffer,currentHeader.value.m_nMsgLen);
					if (m_nCrc != currentHeader.value.m_bChecksumBody)
					{
						nRC = 22; // checksum mismatch
					}
				}

	            // check if current Message of something is correct:
				if (nRC == 0)
				{
					// Validity is checked last, so a message that failed deserialization or the
					// checksum is never validated.
					nRC = messageWrapper.value.checkValidity();
				}
				// State is cleared after each completed body, good or bad, so the next getPacket
				// reads a new header instead of reparsing this one.
				this.bytesBuffered = 0;
				currentHeader.value = null;
				this.buffer = null;
			
				if (nRC != 0)
					this.logger.DebugPrint("StreamMessageFromReadBuffer" ,"@@@ Got error and through all RxBuff data");						
			}
			
		}
		catch(Throwable e)
		{
			this.logger.DebugPrint("StreamMessageFromReadBuffer",e);
			nRC = Constants.EC_ExceptionOccur;
			killSocketAndStream();
		}
		
		return nRC;
	}

	/**
	 * First receive stage: it accumulates MessageHeader.SIZE_HEDER bytes and returns 8 until all
	 * have arrived. With a full header it parses into currentHeader, checks the body length and
	 * swaps in a body-sized buffer, so readMessageBody starts at offset 0.
	 */
	public int getPacket() 
	{
	    // Allocated only when null, so a partly received header survives between calls.
	    if(buffer == null)
	        buffer = new byte[MessageHeader.SIZE_HEDER];
	    
	    int nRC = readFromStream(MessageHeader.SIZE_HEDER- bytesBuffered);
	
		if (this.bytesBuffered != MessageHeader.SIZE_HEDER)
	    {
	        if(this.bytesBuffered > MessageHeader.SIZE_HEDER)
	            nRC = 14; // more data than expected
	        else
	            nRC = 8; // header not complete yet
	    }
	   
	    // FOR HEADER
	   if (nRC == 0 && this.bytesBuffered == MessageHeader.SIZE_HEDER)
	   {
            nRC = deserializeHeader(buffer, currentHeader);
            
            if(nRC == 0)
            {
                try{
                    if (currentHeader.value == null)
                    {
                        nRC = 2;
                        this.logger.DebugPrint("getPacket" ,"Got message without header or null");                                                
                    }
                    
                    int nMsgLen = 0;
                    if (nRC == 0)
                    {
                        nMsgLen = currentHeader.value.m_nMsgLen;
                        // Example: with the default 2048-byte capacity, a header announcing 5000
                        // bytes gets 46.
                        if (this.bufferCapacity < nMsgLen)
                        {
                            // If there is not enough Buffer we get error
                            nRC = 46;
                        }
                    }

                    // With the small buffer this must be login message, otherwise we get error:
                    if (nRC == 0 && bufferCapacity == 2048 && currentHeader.value.m_eCustomSerializer != CustomSerializer.LOGIN)
                    {
                        // Example: a 300-byte body tagged ACT still gets 46 on a small-capacity
                        // connection; only LOGIN passes.
                        nRC = 46;
                    }

                    if (nRC == 0){
                        // The body array replaces the header bytes and bytesBuffered restarts at
                        // 0, while currentHeader stays set so hasMessage turns true.
                        buffer = new byte[nMsgLen];
                        this.bytesBuffered = 0;
                    }
                }
                catch(Throwable e)
                {
                    this.logger.DebugPrint("Exception IO" , e);
                    nRC = 7;
                    killSocketAndStream();
                }
            }

            // Any other error discards the buffered bytes and the header, keeping the header-sized
            // array for the next attempt; 8 is excluded because it only means more header bytes
            // are due.
            if (nRC != 0 && nRC != 8)
            {
                //we get gorbage in the rx buffer
                this.bytesBuffered = 0;
                this.currentHeader.value = null;
                this.logger.DebugPrint("getPacket" ,"@@@ Got error and through all RxBuff data");                                        
            }
		}
		
		return nRC;
	}
	

	/**
	 * True from a successfully parsed header until readMessageBody finishes the body or teardown
	 * clears it.
	 */
	public boolean hasMessage() {
		return currentHeader.value!=null;
	}
}
