/*
 * Checks that an ACNReceiver passes each complete E1.31 data packet to its interpreter exactly
 * once, drops broken datagrams without losing the next good one, and joins a packet that is fed in
 * two pieces. Further tests cover resets of ACN_ByteData and ACNDataPackage, and the long length
 * form of ACN_PDU. Packets are built with packet() and handed over with feed(), as if they came
 * from the network. The capture list is then checked with assertReceived, which expects exactly
 * one entry and removes it.
 */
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
    /**
     * Each entry holds the universe, the trimmed source name and the first three DMX values of one
     * delivered frame.
     */
    final ArrayList<Object[]> m_Received = new ArrayList<Object[]>();
    final ACNReceiver m_Receiver;

    ACNReceiverTest()
    {
        ProtocolConfiguration_ACN_1_31 o_Configuration = new ProtocolConfiguration_ACN_1_31(new TestLAN("Receiver", 7));
        o_Configuration.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> {
            ACN_1_31_DMPLayer.ACN_1_31_DMP o_DMP = (ACN_1_31_DMPLayer.ACN_1_31_DMP) p_Frame.getACNDataObject(0);
            // Only three values are read, which matches the three-value packets that the tests
            // build.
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
        // The clone gives each test its own array, so it can corrupt bytes without touching the
        // builder's array.
        return o_Bytes.createPackageArray().clone();
    }

    void feed(byte[] p_Data)
    {
        // Wraps the bytes as one datagram with no sender address.
        m_Receiver.eventDataReceived(new DatagramPacket(p_Data, p_Data.length));
    }

    void assertReceived(int p_Universe, int... p_Values)
    {
        // Exactly one frame must have arrived since the last check; removing it leaves the list
        // empty for the next assertion.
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
        // Each copy breaks one root-layer field, as the variable names say: the preamble, a root
        // length one byte short, and the last root vector byte set to 8.
        o_WrongPreamble[4] = 'X';
        byte[] o_RootOneByteShort = packet(7, 4, 5, 6);
        o_RootOneByteShort[17]--;
        byte[] o_RootVector8 = packet(7, 4, 5, 6);
        o_RootVector8[21] = 8;
        // After each broken datagram nothing may be delivered, and a good universe-8 packet must
        // still arrive, so a bad datagram must leave no state behind that swallows the next one.
        for (byte[] o_Broken : new byte[][] {o_WrongPreamble, o_RootOneByteShort, o_RootVector8})
        {
            feed(o_Broken);
            assertTrue(m_Received.isEmpty());
            feed(packet(8, 7, 8, 9));
            assertReceived(8, 7, 8, 9);
        }
    }

    @Test
    void byteDataShrunkThenResetOrPooledIsFilledWithItsNewSize()
    {
        // A buffer made for 1300 bytes is shrunk to 1299 and reset. Filling 1299 bytes must then
        // mark it filled, and the same must hold for a buffer taken from the pool at 1299 after
        // close.
        ACN_ByteData o_Data = new ACN_ByteData(1300);
        o_Data.setSize(1299);
        o_Data.resetFilled();
        o_Data.fillByteArray(new byte[1299], 0);
        assertTrue(o_Data.isFilled());

        o_Data.close();
        ACN_ByteData o_Pooled = ACN_ByteData.poolGet(1299);
        o_Pooled.fillByteArray(new byte[1299], 0);
        assertTrue(o_Pooled.isFilled());
    }

    @Test
    void aPackageResetWhileBrokenOrHalfReadReadsThePacketInPiecesAndWritesItAgain()
    {
        byte[] o_Packet = packet(7, 10, 20, 30);
        byte[] o_WrongPreamble = o_Packet.clone();
        o_WrongPreamble[4] = 'X';

        ACNDataPackage o_Package = new ACNDataPackage();
        // A wrong preamble returns a negative result. Then 18 bytes are read before resetReceived,
        // so the reset is tried both after an error and halfway through a packet.
        assertTrue(o_Package.eventDataReceived(o_WrongPreamble, 0, o_WrongPreamble.length) < 0);
        o_Package.eventDataReceived(o_Packet, 0, 18);
        o_Package.resetReceived();
        // After the reset the packet is read in two pieces, 60 bytes and then the remaining 69 of
        // its 129, and the two pieces must complete it.
        o_Package.eventDataReceived(o_Packet, 0, 60);
        o_Package.eventDataReceived(Arrays.copyOfRange(o_Packet, 60, o_Packet.length), 0, o_Packet.length - 60);
        assertTrue(o_Package.isReceived());

        // The bytes written back must equal the original, both at once and again after resetFilled
        // forces a second write.
        assertArrayEquals(o_Packet, o_Package.createByteArray());
        assertTrue(o_Package.isFilled());
        o_Package.resetFilled();
        assertArrayEquals(o_Packet, o_Package.createByteArray());
    }

    @Test
    void aPDULongerThan4095BytesIsWrittenInTheLongForm()
    {
        // A size of 5000 is more than 4095, the largest length that 12 bits hold, so the receiving
        // PDU must read back the same size from the long form.
        ACN_PDU o_Sent = new ACN_PDU(ACN_RootLayer.getInstance(), null);
        o_Sent.setSize(5000);
        byte[] o_Bytes = new byte[o_Sent.getSize()];
        o_Sent.fillByteArray(o_Bytes, 0, 0);

        ACN_PDU o_Received = new ACN_PDU(0, null, ACN_RootLayer.getInstance());
        o_Received.eventDataReceived(o_Bytes, 0, o_Bytes.length, 0);
        assertEquals(o_Sent.getSize(), o_Received.getSize());
    }

    @Test
    void aPacketFedInTwoPiecesIsDeliveredOnce()
    {
        byte[] o_Packet = packet(7, 10, 20, 30);
        assertEquals(129, o_Packet.length);
        // The cuts run from inside the preamble to two bytes before the end (129 - 127).
        for (int intCut : new int[] {5, 20, 60, 127})
        {
            // The first piece alone must deliver nothing; the remainder must complete exactly one
            // frame.
            feed(Arrays.copyOf(o_Packet, intCut));
            assertTrue(m_Received.isEmpty(), "cut " + intCut);
            feed(Arrays.copyOfRange(o_Packet, intCut, o_Packet.length));
            assertReceived(7, 10, 20, 30);
        }
    }
}
