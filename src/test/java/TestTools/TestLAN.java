package TestTools;

import PrisaTec.Protocols;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

/**
 * The caller side that the tests play: LAN interface with UUID, source name and problem addresses,
 * and a plug-in with a universe number.
 */
public class TestLAN implements Protocols.ProtocolLANInterface, Protocols.ProtocolPlugInInterface
{
    public final byte[] m_UUID = new byte[16];
    public final String m_SourceName;
    public final ArrayList<InetAddress> m_ProblemAddresses = new ArrayList<InetAddress>();
    public int m_UniverseNumber;

    public TestLAN(String p_SourceName, int p_UniverseNumber)
    {
        m_SourceName = p_SourceName;
        m_UniverseNumber = p_UniverseNumber;
        for (int intByte = 0; intByte < 16; intByte++)
        {
            m_UUID[intByte] = (byte) (intByte + 1);
        }
    }

    public byte[] getLocalUUID()
    {
        return m_UUID;
    }

    public String getSourceName()
    {
        return m_SourceName;
    }

    public void addProblemInetAddress(InetAddress p_InetAddress)
    {
        m_ProblemAddresses.add(p_InetAddress);
    }

    public void removeProblemInetAddress(InetAddress p_InetAddress)
    {
        m_ProblemAddresses.remove(p_InetAddress);
    }

    public int getProblemInetAddressCount()
    {
        return m_ProblemAddresses.size();
    }

    public InetAddress getProblemInetAddress(int p_Index)
    {
        return m_ProblemAddresses.get(p_Index);
    }

    public int getUniverseNumber()
    {
        return m_UniverseNumber;
    }

    /**
     * @return the loopback interface lo
     */
    public static NetworkInterface loopback() throws Exception
    {
        return NetworkInterface.getByInetAddress(localhost());
    }

    /**
     * @return the IPv4 address 127.0.0.1 of lo
     */
    public static InterfaceAddress loopbackAddress() throws Exception
    {
        for (InterfaceAddress o_InterfaceAddress : loopback().getInterfaceAddresses())
        {
            if (o_InterfaceAddress.getAddress().equals(localhost()))
            {
                return o_InterfaceAddress;
            }
        }
        throw new IllegalStateException("127.0.0.1 not on lo");
    }

    /**
     * 127.0.0.1 on lo with the broadcast address of lo's broadcast route, 127.255.255.255, which
     * Java does not report for lo.
     */
    public static InterfaceAddress loopbackAddressWithBroadcast() throws Exception
    {
        Constructor<InterfaceAddress> o_Constructor = InterfaceAddress.class.getDeclaredConstructor();
        o_Constructor.setAccessible(true);
        InterfaceAddress o_InterfaceAddress = o_Constructor.newInstance();
        for (String stringField : new String[] {"address", "broadcast"})
        {
            Field o_Field = InterfaceAddress.class.getDeclaredField(stringField);
            o_Field.setAccessible(true);
            o_Field.set(o_InterfaceAddress, InetAddress.getByName(stringField.equals("address") ? "127.0.0.1" : "127.255.255.255"));
        }
        return o_InterfaceAddress;
    }

    /**
     * Connects on a free port of 127.0.0.1 while another socket holds the sACN port on the group
     * of universe 99 without address reuse, so that the group cannot be joined. A port the
     * connect left bound fails the caller's test when it is bound again here.
     *
     * @return the connection status the connect gave
     */
    public static int connectWhileGroupOfUniverse99IsHeld(IntUnaryOperator p_Connect) throws Exception
    {
        int intPort;
        try (DatagramSocket o_Free = new DatagramSocket(0, localhost()))
        {
            intPort = o_Free.getLocalPort();
        }
        int intStatus;
        try (DatagramSocket o_GroupHolder = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("239.255.0.99"), 5568)))
        {
            intStatus = p_Connect.applyAsInt(intPort);
        }
        new DatagramSocket(intPort, localhost()).close();
        return intStatus;
    }

    public static InetAddress localhost() throws Exception
    {
        return InetAddress.getByName("127.0.0.1");
    }

    /**
     * Waits up to two seconds for what an interpreter received, so a lost datagram fails a test.
     */
    public static <T> T poll(BlockingQueue<T> p_Queue) throws InterruptedException
    {
        return p_Queue.poll(2, TimeUnit.SECONDS);
    }

    public static <T> BlockingQueue<T> queue()
    {
        return new LinkedBlockingQueue<T>();
    }
}
