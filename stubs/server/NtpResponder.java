/*
 * Stand-in for the time servers that the app's NtpSyncThread asks (stubs/server): answers SNTP
 * requests on UDP with this machine's clock.
 */
package server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpResponder extends Thread
{
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final DatagramSocket m_cSocket;

    public NtpResponder(int nPort) throws Exception
    {
        // Binds to loopback only, unlike a public time server.
        m_cSocket = new DatagramSocket(nPort, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    static void writeTimestamp(byte[] buf, int offset, long millis)
    {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++)
        {
            buf[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buf[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    @Override
    public void run()
    {
        byte[] buf = new byte[48];
        while (!m_cSocket.isClosed())
        {
            try
            {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                m_cSocket.receive(request);
                long received = System.currentTimeMillis();
                byte[] reply = new byte[48];
                int version = (buf[0] >> 3) & 7;
                reply[0] = (byte) ((version << 3) | 4); // no leap warning, the client's version, server mode
                reply[1] = 1;                           // stratum 1: own clock
                reply[2] = buf[2];
                // Root delay, root dispersion and reference identifier stay zero and precision is
                // fixed, where a real stratum-1 server names its clock source and reports measured
                // values.
                reply[3] = (byte) -20;
                System.arraycopy(buf, 40, reply, 24, 8); // originate = the client's transmit time
                writeTimestamp(reply, 16, received);    // reference
                writeTimestamp(reply, 32, received);    // receive
                writeTimestamp(reply, 40, System.currentTimeMillis()); // transmit
                m_cSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
            catch (Throwable t)
            {
                if (!m_cSocket.isClosed())
                    System.err.println("NTP: " + t);
            }
        }
    }

    public void close()
    {
        m_cSocket.close();
    }
}
