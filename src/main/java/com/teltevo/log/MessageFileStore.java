/*
 * Persists selected messages to disk through a singleton store and hands them back later.
 * saveMessage queues only messages whose opcode IsToSave accepts. A background thread started in
 * the constructor polls that queue, serializes each message and writes it to its own .aqs file.
 * getAllMessage reads, deserializes and deletes those files, then drains anything still queued.
 * File writes and the read-and-delete pass share one static lock, and CleanUp stops the writer and
 * clears the singleton so the next getInstance builds a new store.
 */
package com.teltevo.log;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.message.Message;
import com.teltevo.net.JacksonSerializer;
import com.teltevo.net.Serializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageFileStore
{
	/**
	 * Static, so every instance shares it; held while writing a file and while getAllMessage
	 * lists, reads and deletes files, so a read never overlaps a write made through this class.
	 */
	private static Object m_cLockMessageFile = new Object();
	/**
	 * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
	 * store.
	 */
	private static volatile MessageFileStore m_cInstance = null;
	private static final Object m_cLock = new Object();
	
	private volatile String m_tMessageFileDirectory = null;
	private ConcurrentLinkedQueue<Message> m_atMessageToWrite;
	private Thread m_cWriteToMessageThread = null;
	private ValueHolder<Boolean> m_xbIsRun;
	private Serializer m_cSerializer;
	private String m_tName;

	private MessageFileStore(String tMessageFileDirectory,String tName, Debugger xiDebugPrint) 
	{
		m_tMessageFileDirectory = tMessageFileDirectory;
		m_tName = tName;
		
		m_atMessageToWrite = new ConcurrentLinkedQueue<Message>();
		
		m_cSerializer = new JacksonSerializer(xiDebugPrint);
		m_cSerializer.connect();
		
		
		m_xbIsRun = new ValueHolder<Boolean>(true);
		m_cWriteToMessageThread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				// Keeps looping after CleanUp clears the run flag until the queue is empty, so
				// messages queued before shutdown are still written.
				while (m_xbIsRun.value  || m_atMessageToWrite.isEmpty() == false)
				{
					try
					{
						while (m_atMessageToWrite.isEmpty() == false)
						{
							Message tMessage = m_atMessageToWrite.poll();
							ValueHolder<byte[]> xatMessage = new ValueHolder();
							m_cSerializer.serialize(tMessage, xatMessage);
							WriteToMessageFile(xatMessage.value);
						}
						try
						{
							// Polls every 2 seconds; CleanUp interrupts this sleep so the final
							// drain starts without waiting.
							Thread.sleep(2000);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
					catch (Throwable error)
					{
						StringWriter sw = new StringWriter();
						error.printStackTrace(new PrintWriter(sw));
					}
				}
			}
		});
		
		m_cWriteToMessageThread.start();
	}
	
	/**
	 * Only the six listed opcodes return true; for any other opcode saveMessage drops the message.
	 */
	private boolean IsToSave(Message tMessage)
	{
		boolean bToSave = false;
		switch (tMessage.m_eOpCode)
		{
			case OCC2S_ACTION_UPDATE_SAMPLE:
			case OCC2S_ACTION_CREATE_TASK:
			case OCC2S_ACTION_CREATE_USER:
			case OCC2S_ACTION_DELETE_TASK:
			case OCC2S_ACTION_SEND_WAVE_FILE:
			case OCC2S_ACTION_SUBMIT_SAMPLE:
			{
				bToSave = true;
				break;
			}
		}
		
		return bToSave;		
	}

	private int WriteToMessageFile(byte[] tText) 
	{
		try
		{
			synchronized (m_cLockMessageFile)
			{
				// Name is the store name plus the current millisecond time, e.g. directory logs,
				// name q and time 1234 give logs/q1234.aqs; a null directory means the working
				// directory.
				String tPath = (m_tMessageFileDirectory == null ? "" : (m_tMessageFileDirectory + File.separatorChar))+ m_tName + String.valueOf(System.currentTimeMillis()) + ".aqs";
				File xcFile =new File(tPath);
				for (int nSuffix = 1; xcFile.exists(); ++nSuffix)
				{
					// Strips the four-character .aqs extension and adds a counter until the name
					// is free, so two writes in the same millisecond give q1234.aqs then
					// q1234_1.aqs.
					xcFile = new File(tPath.substring(0, tPath.length() - 4) + "_" + nSuffix + ".aqs");
				}
					
				// Counts from 50 down to 0, so up to 51 attempts 30 ms apart; if all fail the
				// message is not written and 0 is still returned.
				for (		int nRetries = 50;
						nRetries >= 0; 
						--nRetries)
				{
					try (FileOutputStream out = new FileOutputStream(xcFile))
					{
						out.write(tText);
						break;
					}
					catch (IOException e) 
					{
						try 
						{
							Thread.sleep(30);
						} 
						catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						continue;
					}
				}
			}			
		}
		catch (Throwable error)
		{
			error.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Arguments are used only when the instance is first created; later calls get that instance
	 * whatever they pass, until CleanUp clears it.
	 */
	public static MessageFileStore getInstance(String tMessageFileDirectory,String tName, Debugger xiDebugPrint)
	{
		if (m_cInstance == null) 
		{
            synchronized (m_cLock) 
            {
                if (m_cInstance == null) 
                {
                	m_cInstance = new MessageFileStore(tMessageFileDirectory,tName, xiDebugPrint);
                }
            }
        }
    	return m_cInstance;
	}
	
	private static byte[] readAllBytes(File xcFile)
	{
		byte[] bytes = new byte[(int) xcFile.length()];
		BufferedInputStream bis = null;
		try 
		{
			bis = new BufferedInputStream(new FileInputStream(xcFile));
			int nOffset = 0;
			// read may return fewer bytes than asked, so the offset advances until the array is
			// full; end of stream before then counts as failure and yields null, which
			// getAllMessage skips.
			while (nOffset < bytes.length)
			{
				int nRead = bis.read(bytes, nOffset, bytes.length - nOffset);
				if (nRead < 0)
				{
					throw new IOException("Unexpected end of file");
				}
				nOffset += nRead;
			}
			
		} 
		catch (Throwable e1) 
		{
			e1.printStackTrace();
			bytes = null;
		}
		finally
		{
			if (bis != null)
			{
				try 
				{
					bis.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}
	
	public int CleanUp()
	{
		try
		{
			// Clearing the flag lets the writer finish the queue and interrupt only cuts its sleep
			// short; this call does not wait for the thread to end.
			m_xbIsRun.value = false;
			m_cWriteToMessageThread.interrupt();
			m_cWriteToMessageThread = null;
			synchronized (m_cLock)
			{
				m_cInstance = null;
			}
		}
		catch (Throwable arg)
		{
			
		}
		
		return 0;
	}
	
	/**
	 * Returns 0, or the last failing status seen: EC_ExceptionOccur when a file cannot be deleted,
	 * or the serializer's non-zero result when a file fails to deserialize.
	 */
	public int getAllMessage(ValueHolder<ArrayList<Message>> xatRestResults)
	{
		int nResult = 0;
		xatRestResults.value = new ArrayList<Message>();
		synchronized (m_cLockMessageFile)
		{
			File xcFiles = new File(m_tMessageFileDirectory == null ? "." : m_tMessageFileDirectory);
			
			File files[] = xcFiles.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) 
				{
					// Prefix match, so any .aqs file whose name begins with m_tName is picked up.
					return(name.startsWith(m_tName) && name.endsWith(".aqs"));
				}
			});
			
			if (files != null)
			{
				for (File currentFile : files)
				{
					try
					{
						ValueHolder<Message> xcMessage = new ValueHolder();
						byte[] xacBytes = readAllBytes(currentFile);
						if (xacBytes == null)
						{
							continue;
						}
						int nStat = m_cSerializer.deserialize(xacBytes, xcMessage);
						
						// The file is deleted before its status is checked, so a file that fails
						// to deserialize is removed and its message is not returned.
						if (currentFile.delete() == false)
						{
							nResult = Constants.EC_ExceptionOccur;
						}
						
						if (nStat == 0)
						{
							xatRestResults.value.add(xcMessage.value);
						}
						else
						{
							nResult = nStat;
						}
					}
					catch (Throwable err)
					{
						err.printStackTrace();
					}
				}
			}
			// Also takes messages the writer has not yet polled; removed from the queue, they are
			// never written to a file.
			Message xcMessage = null;
			do 
			{
				xcMessage = m_atMessageToWrite.poll();
				if (xcMessage != null)
				{
					xatRestResults.value.add(xcMessage);
				}
			}
			while (xcMessage != null);				
		}
		return nResult;
	}
	
	public String getName()
	{
		return m_tName;
	}
	
	public int saveMessage(Message xiMessage)
	{
		if (IsToSave(xiMessage))
		{
			m_atMessageToWrite.add(xiMessage);
		}

		return 0;
	}
}
