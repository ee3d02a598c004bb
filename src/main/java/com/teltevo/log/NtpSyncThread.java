/*
 * Estimates the local clock's offset from a set of NTP servers, repeating until the shared stop
 * flag turns true. getTime sends one request to a server and derives that server's offset in
 * milliseconds from the packet timestamps. run gathers one offset per answering server, drops the
 * value farthest from the mean, averages the rest and publishes the result in localClockOffset for
 * other threads to read.
 */
package com.teltevo.log;

import com.teltevo.ValueHolder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class NtpSyncThread extends Thread 
{
	public String []serverNames = {"0.pool.ntp.org","1.pool.ntp.org","2.pool.ntp.org","3.pool.ntp.org","4.pool.ntp.org"};
	public volatile double localClockOffset = 0.0;
	public volatile int serverUsed = 0;
	
	private Debugger m_iDebugPrint;
	private ValueHolder<Boolean> m_xbStopThread;
	private static final int NTP_TRIES = 6;
	
	public NtpSyncThread(ValueHolder<Boolean> xbStopThread,Debugger iDebugPrint)
	{
		m_iDebugPrint = iDebugPrint;
		m_xbStopThread = xbStopThread;
	}
	
	private double getTime(String xsServerName) throws IOException
    {
		DatagramSocket xcDateSocket = new DatagramSocket();
		try
		{
			// A silent server blocks receive for up to 10 seconds and then throws, which run
			// treats as no sample from that server.
			xcDateSocket.setSoTimeout(10000);
			InetAddress xcInetServerAddress = InetAddress.getByName(xsServerName);

			byte[] xacTimeData = new NtpPacket().toByteArray();
			DatagramPacket xcDateData = new DatagramPacket(xacTimeData, xacTimeData.length, xcInetServerAddress, 123);

			// Stamp the transmit time (NTP epoch seconds) at offset 40 of the request
			NtpPacket.encodeTimestamp(xcDateData.getData(), 40, System.currentTimeMillis() / 1000.0 + 2208988800.0);
			xcDateSocket.send(xcDateData);

			// The reply is read into the same buffer that carried the request.
			xcDateData = new DatagramPacket(xacTimeData, xacTimeData.length);
			xcDateSocket.receive(xcDateData);

			double xTransmitTime =  System.currentTimeMillis() / 1000.0 + 2208988800.0;
			NtpPacket xcNtpPacket = new NtpPacket(xcDateData.getData());

			double xDelay = (xTransmitTime - xcNtpPacket.originateTimestamp) - (xcNtpPacket.transmitTimestamp  - xcNtpPacket.receiveTimestamp);

			// Offset is the mean of the outbound and return gaps between server and local times,
			// in seconds, returned as milliseconds.
			double xOffSet = ((xcNtpPacket.receiveTimestamp - xcNtpPacket.originateTimestamp)+ (xcNtpPacket.transmitTimestamp - xTransmitTime)) / 2;

			return (xOffSet*1000);
		}
		finally
		{
			xcDateSocket.close();
		}
    }
	
	@Override
	public void run()
	{
		while (!m_xbStopThread.value)
		{
			// Six rounds back to back per cycle, each querying every server; each accepted round
			// updates the offset.
			for (int nCount = 0; nCount < NTP_TRIES; nCount++)
			{
				ArrayList <Double> offsets = new ArrayList();
				for (String server : serverNames)
				{
					try
					{
						offsets.add(getTime(server));
					}
					catch (Throwable err)
					{
					}
				}
				// Needs a majority of the listed servers: with five names 5/2 is 2, so at least
				// three answers.
				if (offsets.size() > (serverNames.length/2))
				{
					double sum = 0;
					for (Double val : offsets)
					{
						sum += val;
					}
					
					// Find the value farthest from the mean and leave it out of the average
					double mean = sum/offsets.size();
					double minValue = mean;
					double currVal;
					double minDiff;
					for (Double current : offsets)
					{
						currVal = Math.abs(current - mean);
						minDiff = Math.abs( minValue - mean);	
						if (minDiff < currVal)
						{
							minValue = current;
						}
					}

					// E.g. offsets 10, 12 and 30 have mean 17.33; 30 is farthest, so the new
					// offset is (52 - 30) / 2 = 11.
					double newOffset = (sum - minValue) / (offsets.size() -1);
					// serverUsed counts accepted rounds, so only the first accepted round
					// replaces the offset; later accepted rounds move 20% toward the new value,
					// e.g. 50 and 60 give 52.
					if (serverUsed == 0)
					{
						localClockOffset = newOffset;
					}
					else
					{
						StringBuilder offsetsResult = new StringBuilder();
						for (Double current : offsets)
						{
							offsetsResult.append(current);
							offsetsResult.append(", ");
						}
						double ntpDiff = Math.abs(localClockOffset - newOffset);
						m_iDebugPrint.DebugPrint("NtpThread", "diff in ntp - " + ntpDiff + "( " + localClockOffset + ", " + newOffset + " ) server Used - " + offsets.size() + " values :" + offsetsResult.toString());
						localClockOffset = 0.8*(localClockOffset) + 0.2*(newOffset);
						
					}
					serverUsed++;
				}
			}
			
			int nTimeToWait = 10*60000;			
			// Until a round has been accepted the cycle repeats after 10 seconds instead of 10
			// minutes; serverUsed is never reset, so after the first success the long wait always
			// applies.
			if (serverUsed == 0)
			{
				nTimeToWait = 10000;
			}
			
			try 
			{
				Thread.sleep(nTimeToWait);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
}
