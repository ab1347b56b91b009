package EvmeVik;

import static org.junit.jupiter.api.Assertions.*;

import TelriFen.ACN_Direct_Data_Bytes;
import TestTools.TestLAN;
import WelveZo.ACN_1_31_DMPLayer;
import WelveZo.ProtocolConfiguration_ACN_1_31;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ACNReceiverTest
{
    final ArrayList<Object[]> m_Received = new ArrayList<Object[]>();
    final ACNReceiver m_Receiver;

    ACNReceiverTest()
    {
        ProtocolConfiguration_ACN_1_31 o_Configuration = new ProtocolConfiguration_ACN_1_31(new TestLAN("Receiver", 7));
        o_Configuration.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> {
            ACN_1_31_DMPLayer.ACN_1_31_DMP o_DMP = (ACN_1_31_DMPLayer.ACN_1_31_DMP) p_Frame.getACNDataObject(0);
            m_Received.add(new Object[] {p_Frame.getUniverseNumber(), p_Frame.getSourceName().trim(), o_DMP.getDMXData(new int[3], 3)});
        });
        m_Receiver = new ACNReceiver(o_Configuration);
        m_Receiver.setActive(true);
    }

    /**
     * A standard E1.31 data packet with three values, 129 bytes.
     */
    static byte[] packet(int p_Universe, int... p_Values)
    {
        ACN_Direct_Data_Bytes o_Bytes = ACN_Direct_Data_Bytes.poolGet();
        o_Bytes.fill_Send_DMXValues(1, new byte[16], "Test Source", p_Universe, p_Values, p_Values.length);
        return o_Bytes.createPackageArray().clone();
    }

    void feed(byte[] p_Data)
    {
        m_Receiver.eventDataReceived(new DatagramPacket(p_Data, p_Data.length));
    }

    void assertReceived(int p_Universe, int... p_Values)
    {
        assertEquals(1, m_Received.size());
        Object[] o_Received = m_Received.remove(0);
        assertEquals(p_Universe, o_Received[0]);
        assertEquals("Test Source", o_Received[1]);
        assertArrayEquals(p_Values, (int[]) o_Received[2]);
    }

    @Test
    void brokenOrNonDataDatagramsAreDroppedAndTheNextDelivered()
    {
        feed(packet(7, 1, 2, 3));
        assertReceived(7, 1, 2, 3);

        byte[] o_WrongPreamble = packet(7, 4, 5, 6);
        o_WrongPreamble[4] = 'X';
        byte[] o_RootOneByteShort = packet(7, 4, 5, 6);
        o_RootOneByteShort[17]--;
        byte[] o_RootVector8 = packet(7, 4, 5, 6);
        o_RootVector8[21] = 8;
        for (byte[] o_Broken : new byte[][] {o_WrongPreamble, o_RootOneByteShort, o_RootVector8})
        {
            feed(o_Broken);
            assertTrue(m_Received.isEmpty());
            feed(packet(8, 7, 8, 9));
            assertReceived(8, 7, 8, 9);
        }
    }

    @Test
    void aPacketFedInTwoPiecesIsDeliveredOnce()
    {
        byte[] o_Packet = packet(7, 10, 20, 30);
        assertEquals(129, o_Packet.length);
        for (int intCut : new int[] {5, 20, 60, 127})
        {
            feed(Arrays.copyOf(o_Packet, intCut));
            assertTrue(m_Received.isEmpty(), "cut " + intCut);
            feed(Arrays.copyOfRange(o_Packet, intCut, o_Packet.length));
            assertReceived(7, 10, 20, 30);
        }
    }
}
