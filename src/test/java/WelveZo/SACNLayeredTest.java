package WelveZo;

import static org.junit.jupiter.api.Assertions.*;

import EvmeVik.ACNSender;
import NetworkTools.UDP_Transport_Multicast;
import TestTools.TestLAN;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class SACNLayeredTest
{
    @Test
    void valuesSentAndRefreshedForAUniverseReachAConfigurationJoinedOnIt() throws Exception
    {
        TestLAN o_LAN = new TestLAN("Layered Source", 7);
        BlockingQueue<Object[]> o_Received = TestLAN.queue();

        ProtocolConfiguration_ACN_1_31 o_Receiver = new ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Receiver.setDMXUniverseNumber(7);
        o_Receiver.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> {
            ACN_1_31_DMPLayer.ACN_1_31_DMP o_DMP = (ACN_1_31_DMPLayer.ACN_1_31_DMP) p_Frame.getACNDataObject(0);
            o_Received.add(new Object[] {p_Frame.getUniverseNumber(), p_Frame.getSequenceNumber(), o_DMP.getDMXData(new int[3], 3)});
        });
        assertEquals(5, o_Receiver.connect(TestLAN.localhost(), 0));

        ProtocolConfiguration_ACN_1_31 o_Sender = new ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Sender.setDMXUniverseNumber(7);
        assertEquals(5, o_Sender.connect(TestLAN.localhost(), 0));
        // The multicast address is 239.255 followed by the universe split into two bytes, giving
        // 0.7 for universe 7.
        assertEquals("239.255.0.7", o_Sender.getRemoteInetAddress().getHostAddress());

        int[] intValues = {10, 20, 30};
        assertTrue(o_Sender.writeValues(o_LAN, null, 0, null, intValues));
        assertTrue(o_Sender.writeValues(o_LAN, null, 0, null, intValues));

        Object[] o_First = TestLAN.poll(o_Received);
        Object[] o_Second = TestLAN.poll(o_Received);
        assertNotNull(o_Second);
        assertEquals(7, o_First[0]);
        // Sequence numbers start at 0 and rise by one for each frame written.
        assertEquals(0, o_First[1]);
        assertEquals(1, o_Second[1]);
        assertArrayEquals(intValues, (int[]) o_First[2]);

        UDP_Transport_Multicast o_Transport = new UDP_Transport_Multicast();
        assertTrue(o_Transport.bind(TestLAN.localhost(), 0));
        ACNSender o_ACNSender = new ACNSender(o_Sender);
        o_ACNSender.setUDP_Transport(o_Transport);
        // Refresh returns false while this ACNSender has not yet sent values for universe 7.
        assertFalse(o_ACNSender.sendRefresh(7, intValues, 3));
        assertTrue(o_ACNSender.sendDMXUniverseValues(o_Sender.getRemoteInetAddress(), 7, null, intValues, 3));
        // After a send, refresh succeeds and carries the new values. The first poll discards the
        // frame from the send itself.
        assertTrue(o_ACNSender.sendRefresh(7, new int[] {4, 5, 6}, 3));
        TestLAN.poll(o_Received);
        assertArrayEquals(new int[] {4, 5, 6}, (int[]) TestLAN.poll(o_Received)[2]);
        o_Transport.close();

        o_Sender.close();
        o_Receiver.close();
    }

    @Test
    void aConnectThatCannotJoinTheGroupFreesItsPort() throws Exception
    {
        ProtocolConfiguration_ACN_1_31 o_Configuration = new ProtocolConfiguration_ACN_1_31(new TestLAN("Test", 99));
        o_Configuration.setDMXUniverseNumber(99);
        InetAddress o_Localhost = TestLAN.localhost();
        // As in the direct test, joining universe 99's held group fails with status 2, and the
        // port must be free afterwards.
        assertEquals(2, TestLAN.connectWhileGroupOfUniverse99IsHeld(p_Port -> o_Configuration.connect(o_Localhost, p_Port)));
    }
}
