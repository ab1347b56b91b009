package SolmeVan;

import static org.junit.jupiter.api.Assertions.*;

import TestTools.TestLAN;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class ArtNetConnectionTest
{
    /**
     * Only receiving is recorded: both send methods are empty, so a test sees just what the
     * configuration passes to eventReceivedArtNet_OP.
     */
    static class Interpreter implements ProtocolConfiguration_ArtNet.ArtNetInterpreter
    {
        /**
         * Drained with TestLAN.poll, which gives null after two seconds, so a lost datagram fails
         * an assertion instead of hanging the test.
         */
        final BlockingQueue<ArtNet_Op> m_Received = TestLAN.queue();

        public void eventReceivedArtNet_OP(ProtocolConfiguration_ArtNet p_Configuration, ArtNet_Op p_ArtNet_Op, InetAddress p_InetAddress)
        {
            m_Received.add(p_ArtNet_Op);
        }

        public void sendArtNet_OP_Broadcast(ArtNet_Op p_ArtNet_Op)
        {
        }

        public void sendArtNet_OP(ArtNet_Op p_ArtNet_Op, InetAddress p_Reply, ProtocolConfiguration_ArtNet p_Configuration)
        {
        }
    }

    @Test
    void connectSendsDMXToItselfAndDisconnectFreesThePort() throws Exception
    {
        TestLAN o_LAN = new TestLAN("Test", 3);
        Interpreter o_Interpreter = new Interpreter();
        ProtocolConfiguration_ArtNet o_Configuration = new ProtocolConfiguration_ArtNet(o_LAN);
        o_Configuration.setArtNetInterpreter(o_Interpreter);

        assertEquals(5, o_Configuration.setInetAddress_ArtNet(TestLAN.loopback(), TestLAN.loopbackAddress()));
        try (DatagramSocket o_Socket = new DatagramSocket(0, TestLAN.localhost()))
        {
            // The three packets have a wrong identifier, too few bytes, and the right identifier
            // with further bytes. None may reach the interpreter, because the first op polled
            // below is cast to ArtNet_Op_ArtDMX.
            for (byte[] o_Bad : new byte[][] {"Not-Net\0\0\u0050".getBytes(), {'A', 'r', 't'}, "Art-Net\0\0\u0077\0\16".getBytes()})
            {
                o_Socket.send(new DatagramPacket(o_Bad, o_Bad.length, TestLAN.localhost(), 6454));
            }
        }
        int[] intValues = {10, 20, 30, 255};
        assertTrue(o_Configuration.writeValues(o_LAN, TestLAN.localhost(), 300, null, intValues));

        ArtNet_Op_ArtDMX o_ArtDMX = (ArtNet_Op_ArtDMX) TestLAN.poll(o_Interpreter.m_Received);
        assertNotNull(o_ArtDMX);
        assertEquals(3, o_ArtDMX.getUniverseNumber());
        assertEquals(44, o_ArtDMX.getSequence());
        assertEquals(4, o_ArtDMX.getLength());
        assertArrayEquals(intValues, o_ArtDMX.getDMXData(new int[4], 4));
        o_ArtDMX.close();

        ArtNet_Op_ArtPollReply o_Reply = ArtNet_Op_ArtPollReply.getFromPool();
        o_Reply.setShortName("Reply");
        o_Configuration.sendArtNet_OP(o_Reply, TestLAN.localhost());
        assertEquals("Reply", ((ArtNet_Op_ArtPollReply) TestLAN.poll(o_Interpreter.m_Received)).getShortName());

        o_Configuration.close();
        assertEquals(2, o_Configuration.getConnectionStatus());
        // Binding port 6454 again throws if close left it bound, which fails the test.
        new DatagramSocket(new InetSocketAddress(TestLAN.localhost(), 6454)).close();
    }

    @Test
    void broadcastReachesTheInterfaceBroadcastAddress() throws Exception
    {
        Interpreter o_Interpreter = new Interpreter();
        ProtocolConfiguration_ArtNet o_Configuration = new ProtocolConfiguration_ArtNet(new TestLAN("Test", 0));
        o_Configuration.setArtNetInterpreter(o_Interpreter);
        assertEquals(5, o_Configuration.setInetAddress_ArtNet(TestLAN.loopback(), TestLAN.loopbackAddressWithBroadcast()));

        ArtNet_Op_ArtPoll o_ArtPoll = ArtNet_Op_ArtPoll.getFromPool();
        o_ArtPoll.setTalkToMe((byte) 2);
        o_Configuration.sendArtNet_OP_Broadcast(o_ArtPoll);
        assertEquals(2, ((ArtNet_Op_ArtPoll) TestLAN.poll(o_Interpreter.m_Received)).getTalkToMe());
        o_Configuration.close();
    }

    @Test
    void failedBindRecordsTheProblemAddressUntilAGoodBind() throws Exception
    {
        TestLAN o_LAN = new TestLAN("Test", 0);
        ProtocolConfiguration_ArtNet o_Configuration = new ProtocolConfiguration_ArtNet(o_LAN);

        try (DatagramSocket o_Holder = new DatagramSocket(new InetSocketAddress(TestLAN.localhost(), 6454)))
        {
            assertEquals(2, o_Configuration.connectArtNet(TestLAN.loopback(), TestLAN.loopbackAddress()));
        }
        assertEquals(2, o_Configuration.getConnectionStatus());
        assertEquals(TestLAN.localhost(), o_LAN.getProblemInetAddress(0));

        // The holder is closed by now, and binding twice to the same address returns 5 both times.
        assertEquals(5, o_Configuration.setInetAddress_ArtNet(TestLAN.loopback(), TestLAN.loopbackAddress()));
        assertEquals(5, o_Configuration.setInetAddress_ArtNet(TestLAN.loopback(), TestLAN.loopbackAddress()));
        assertEquals(5, o_Configuration.getConnectionStatus());
        assertEquals(5, o_Configuration.connectArtNet(TestLAN.loopback(), TestLAN.loopbackAddress()));
        // The good bind removes the problem address, leaving none.
        assertEquals(0, o_LAN.getProblemInetAddressCount());
        o_Configuration.disconnect();
    }
}
