package TelriFen;

import static org.junit.jupiter.api.Assertions.*;

import TestTools.TestLAN;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class SACNDirectTest
{
    /**
     * What a received frame holds: options, universe, source name, CID and the values read into an
     * array of 8 that starts filled with -1.
     */
    static Object[] read(ACN_Direct_Data_Bytes p_Frame)
    {
        int[] intValues = new int[8];
        Arrays.fill(intValues, -1);
        p_Frame.getDMP_Layer_DMXData(intValues, 8);
        return new Object[] {(int) p_Frame.getFraming_Layer_Options(), p_Frame.getFraming_Layer_UniverseNumber(),
            p_Frame.getFraming_Layer_SourceName(), p_Frame.getRoot_Layer_CID(null), intValues};
    }

    /**
     * These are the three values written, then -1 in each slot the frame did not fill, because
     * read prefills its array with -1.
     */
    static final int[] VALUES_READ = {10, 20, 30, -1, -1, -1, -1, -1};

    @Test
    void valuesReachAConfigurationJoinedOnTheUniverseAndCloseTerminatesTheStream() throws Exception
    {
        TestLAN o_LAN = new TestLAN("Direct Source", 9);
        BlockingQueue<Object[]> o_Received = TestLAN.queue();

        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Receiver = new ACN_Direct_ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Receiver.setDMXUniverseNumber(9);
        // Records every frame delivered for universe 9, both data frames and termination frames.
        o_Receiver.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> o_Received.add(read(p_Frame)));
        assertEquals(5, o_Receiver.connect(TestLAN.localhost(), 0));

        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Sender = new ACN_Direct_ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Sender.setDMXUniverseNumber(9);
        assertEquals(5, o_Sender.connect(TestLAN.localhost(), 0));

        // No target address is given, yet the frame still reaches the receiver configured on
        // universe 9.
        assertTrue(o_Sender.writeValues(o_LAN, null, 0, null, new int[] {10, 20, 30}));
        Object[] o_Data = TestLAN.poll(o_Received);
        assertNotNull(o_Data);
        // Options are 0 for a data frame. The source name and CID come from the TestLAN, whose
        // UUID holds bytes 1 to 16.
        assertEquals(0, o_Data[0]);
        assertEquals(9, o_Data[1]);
        assertEquals("Direct Source", o_Data[2]);
        assertArrayEquals(o_LAN.getLocalUUID(), (byte[]) o_Data[3]);
        assertArrayEquals(VALUES_READ, (int[]) o_Data[4]);

        o_Sender.close();
        // Closing the sender yields three more frames, each with option 0x40, the E1.31
        // stream-terminated bit.
        for (int intTerminate = 0; intTerminate < 3; intTerminate++)
        {
            Object[] o_Terminate = TestLAN.poll(o_Received);
            assertNotNull(o_Terminate);
            assertEquals(0x40, o_Terminate[0]);
        }
        o_Receiver.close();
    }

    @Test
    void nonDataAndBrokenPacketsAreDroppedAndAFollowingDataPacketDelivered()
    {
        ArrayList<Object[]> o_Received = new ArrayList<Object[]>();
        // There is no LAN and no socket here: the receiver is driven directly through
        // eventDataReceived.
        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Configuration = new ACN_Direct_ProtocolConfiguration_ACN_1_31(null);
        o_Configuration.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> o_Received.add(read(p_Frame)));
        ACN_Direct_Receiver o_Receiver = new ACN_Direct_Receiver(o_Configuration);
        o_Receiver.setActive(true);

        ACN_Direct_Data_Bytes o_Frame = ACN_Direct_Data_Bytes.poolGet();
        o_Frame.fill_Send_DMXValues(0, new byte[16], "Test Source", 1, new int[] {10, 20, 30, 40}, 4);
        // Each package array is cloned so that the later fill of the same frame cannot alter the
        // stored packet bytes.
        byte[] o_Longer = o_Frame.createPackageArray().clone();
        o_Frame.fill_Send_DMXValues(0, new byte[16], "Test Source", 1, new int[] {10, 20, 30}, 3);
        byte[] o_Good = o_Frame.createPackageArray().clone();

        // Offset 21 is the last byte of the root layer vector, 117 is the DMP layer vector, and 4
        // lies in the ACN packet identifier. Each copy breaks exactly one of these.
        byte[] o_RootVector8 = o_Good.clone();
        o_RootVector8[21] = 8;
        byte[] o_DMPVector3 = o_Good.clone();
        o_DMPVector3[117] = 3;
        byte[] o_WrongPreamble = o_Good.clone();
        o_WrongPreamble[4] = 'X';
        for (byte[] o_Packet : new byte[][] {o_Longer, o_RootVector8, o_DMPVector3, o_WrongPreamble, o_Good})
        {
            o_Receiver.eventDataReceived(new DatagramPacket(o_Packet, o_Packet.length));
        }
        // Only o_Longer and o_Good are delivered. The second entry holds the good packet's three
        // values, with no trace of the fourth value from the longer packet.
        assertEquals(2, o_Received.size());
        assertArrayEquals(VALUES_READ, (int[]) o_Received.get(1)[4]);
    }

    @Test
    void aPackageResetWhileBrokenOrHalfReadReadsThePacketInPiecesAndWritesItAgain()
    {
        ACN_Direct_Data_Bytes o_Frame = ACN_Direct_Data_Bytes.poolGet();
        o_Frame.fill_Send_DMXValues(0, new byte[16], "Test Source", 1, new int[] {10, 20, 30}, 3);
        byte[] o_Packet = o_Frame.createPackageArray().clone();
        byte[] o_WrongPreamble = o_Packet.clone();
        o_WrongPreamble[4] = 'X';

        ACN_Direct_DataPackage o_Package = new ACN_Direct_DataPackage();
        // A negative result marks the packet as rejected for its broken identifier.
        assertTrue(o_Package.eventDataReceived(o_WrongPreamble, 0, o_WrongPreamble.length) < 0);
        // 18 bytes leave the package half-read. resetReceived clears that state, so the next call
        // starts a new packet.
        o_Package.eventDataReceived(o_Packet, 0, 18);
        o_Package.resetReceived();
        // Feeding 60 bytes and then the remainder shows that the package joins a packet split
        // across calls.
        o_Package.eventDataReceived(o_Packet, 0, 60);
        o_Package.eventDataReceived(Arrays.copyOfRange(o_Packet, 60, o_Packet.length), 0, o_Packet.length - 60);
        assertTrue(o_Package.isReceived());

        // createByteArray rebuilds exactly the received bytes, both now and after resetFilled.
        assertArrayEquals(o_Packet, o_Package.createByteArray());
        assertTrue(o_Package.isFilled());
        o_Package.resetFilled();
        assertArrayEquals(o_Packet, o_Package.createByteArray());
    }

    @Test
    void aConnectThatCannotJoinTheGroupFreesItsPort() throws Exception
    {
        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Configuration = new ACN_Direct_ProtocolConfiguration_ACN_1_31(new TestLAN("Test", 99));
        o_Configuration.setDMXUniverseNumber(99);
        InetAddress o_Localhost = TestLAN.localhost();
        // The helper holds universe 99's group on port 5568, so the join fails and connect returns
        // 2. The helper then rebinds the port to show that the connect released it.
        assertEquals(2, TestLAN.connectWhileGroupOfUniverse99IsHeld(p_Port -> o_Configuration.connect(o_Localhost, p_Port)));
    }
}
