/*
 * Round-trip tests for the Art-Net codec. Each op is filled, encoded with getSendDataBytes,
 * decoded from a copy of those bytes through ArtNetData_Bytes and ArtNet.eventReceived, and its
 * fields are compared with the values that were set. Further tests check that pooled ops taken
 * again after close encode zeros where earlier data was, and that copies reaching past the buffer
 * end are zero-filled. They also check that datagrams with a wrong id, too few bytes or an unknown
 * type decode to null.
 */
package SolmeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ArtNetCodecTest
{
    static ArtNet_Op decode(byte[] p_Bytes)
    {
        // The buffer is sized to the datagram and fed the bytes as one received datagram; the
        // decoded op, or null, is returned.
        ArtNetData_Bytes o_ArtNetData_Bytes = new ArtNetData_Bytes(p_Bytes.length);
        o_ArtNetData_Bytes.eventDataReceived(p_Bytes, 0, p_Bytes.length);
        return ArtNet.eventReceived(o_ArtNetData_Bytes);
    }

    static ArtNet_Op roundTrip(ArtNet_Op p_ArtNet_Op)
    {
        byte[] o_Bytes = p_ArtNet_Op.getSendDataBytes();
        // A null encoding fails here instead of failing inside decode.
        assertNotNull(o_Bytes);
        return decode(o_Bytes.clone());
    }

    @Test
    void artPollRoundTrip()
    {
        ArtNet_Op_ArtPoll o_Sent = ArtNet_Op_ArtPoll.getFromPool();
        o_Sent.setTalkToMe((byte) 6);
        o_Sent.setPrieority((byte) 0x40);

        ArtNet_Op_ArtPoll o_Received = (ArtNet_Op_ArtPoll) roundTrip(o_Sent);
        // The revision is never set by the test, yet 14 is expected after decoding.
        assertEquals(14, o_Received.getProtocolRevision());
        assertEquals(6, o_Received.getTalkToMe());
        assertEquals(0x40, o_Received.getPriority());
    }

    @Test
    void artPollReplyRoundTrip() throws Exception
    {
        ArtNet_Op_ArtPollReply o_Sent = ArtNet_Op_ArtPollReply.getFromPool();
        o_Sent.setRemoteInetAddress(InetAddress.getByName("192.168.1.20"));
        o_Sent.setRemotePort(6454);
        o_Sent.setShortName("Node");
        o_Sent.setLongName("Node with a long name");
        o_Sent.setMacAddress("00:ab:99:17:f4:2b");
        o_Sent.setStatus1((byte) 0xD2);
        o_Sent.setStatus2((byte) 8);
        o_Sent.setPlugInCount(4);

        byte[] o_Bytes = o_Sent.getSendDataBytes();
        // The full ArtPollReply encoding is 239 bytes.
        assertEquals(239, o_Bytes.length);
        ArtNet_Op_ArtPollReply o_Received = (ArtNet_Op_ArtPollReply) decode(o_Bytes.clone());
        assertEquals("192.168.1.20", o_Received.getRemoteInetAddress().getHostAddress());
        assertEquals(6454, o_Received.getRemotePort());
        assertEquals("Node", o_Received.getShortName());
        assertEquals("Node with a long name", o_Received.getLongName());
        // The MAC is set with colons in lower case but read back with dashes in upper case.
        assertEquals("00-AB-99-17-F4-2B", o_Received.getMacAddress());
        assertEquals((byte) 0xD2, o_Received.getStatus1());
        assertEquals(8, o_Received.getStatus2());
        assertEquals(4, o_Received.getPlugInCount());

        // A plug-in count changed after one encoding must appear in the next getSendDataBytes.
        o_Sent.setPlugInCount(2);
        o_Received = (ArtNet_Op_ArtPollReply) decode(o_Sent.getSendDataBytes().clone());
        assertEquals(2, o_Received.getPlugInCount());
    }

    @Test
    void artDMXRoundTripWithAFullAndAShortUniverse()
    {
        // One full 512-value universe and one short one. (index * 7) & 255 keeps every value in
        // 0..255; for example, index 40 gives 280 & 255 = 24.
        for (int intCount : new int[] {512, 24})
        {
            int[] intValues = new int[intCount];
            for (int intIndex = 0; intIndex < intCount; intIndex++)
            {
                intValues[intIndex] = (intIndex * 7) & 255;
            }
            ArtNet_Op_ArtDMX o_Sent = ArtNet_Op_ArtDMX.getFromPool();
            o_Sent.setSequence((byte) 200);
            o_Sent.setUniverseNumber(0x123);
            o_Sent.setLength(intCount);
            o_Sent.setDMXData(intValues);

            byte[] o_Bytes = o_Sent.getSendDataBytes();
            // 18 header bytes come before the values: 530 bytes for 512 values and 42 for 24.
            assertEquals(18 + intCount, o_Bytes.length);
            ArtNet_Op_ArtDMX o_Received = (ArtNet_Op_ArtDMX) decode(o_Bytes.clone());
            assertEquals(14, o_Received.getProtocolRevision());
            // 200 does not fit a signed byte, so both sides are compared as (byte) 200, which is
            // -56.
            assertEquals((byte) 200, o_Received.getSequence());
            // 0x123 is 291, which needs more than 8 bits, so the universe number must survive
            // across more than one byte.
            assertEquals(0x123, o_Received.getUniverseNumber());
            assertEquals(intCount, o_Received.getLength());
            assertArrayEquals(intValues, o_Received.getDMXData(new int[intCount], intCount));
            // Closed before the next round takes an op from the pool.
            o_Sent.close();
        }
    }

    @Test
    void artDMXSentOnceTakesNewValuesIntoTheNextPacket()
    {
        // Values set after a first encoding must appear in the next one, not the first encoding's
        // {1, 2}.
        ArtNet_Op_ArtDMX o_Sent = ArtNet_Op_ArtDMX.getFromPool();
        o_Sent.setLength(2);
        o_Sent.setDMXData(new int[] {1, 2});
        o_Sent.getSendDataBytes();
        o_Sent.setDMXData(new int[] {3, 4});

        ArtNet_Op_ArtDMX o_Received = (ArtNet_Op_ArtDMX) roundTrip(o_Sent);
        assertArrayEquals(new int[] {3, 4}, o_Received.getDMXData(new int[2], 2));
    }

    @Test
    void artAddressRoundTrip()
    {
        ArtNet_Op_ArtAddress o_Sent = ArtNet_Op_ArtAddress.getFromPool();
        // These values all have the high bit set, so each byte field must come back bit for bit.
        o_Sent.setNetSwitch((byte) 0x81);
        o_Sent.setBindIndex((byte) 2);
        o_Sent.setName("Short");
        o_Sent.setLongName("Long name");
        o_Sent.setSWIn(1, (byte) 0x82);
        o_Sent.setSWOut(3, (byte) 0x83);
        o_Sent.setSubSwitch((byte) 0x84);
        o_Sent.setSWVideo((byte) 1);
        o_Sent.setCommand((byte) 0x90);

        ArtNet_Op_ArtAddress o_Received = (ArtNet_Op_ArtAddress) roundTrip(o_Sent);
        assertEquals(14, o_Received.getProtocolRevision());
        assertEquals((byte) 0x81, o_Received.getNetSwitch());
        assertEquals(2, o_Received.getBindIndex());
        assertEquals("Short", o_Received.getName());
        assertEquals("Long name", o_Received.getLongName());
        assertEquals((byte) 0x82, o_Received.getSWIn(1));
        assertEquals((byte) 0x83, o_Received.getSWOut(3));
        assertEquals((byte) 0x84, o_Received.getSubSwitch());
        assertEquals(1, o_Received.getSWVideo());
        assertEquals((byte) 0x90, o_Received.getCommand());
    }

    @Test
    void artIPProgRoundTripReadsTheRevisionUnsigned() throws Exception
    {
        ArtNet_Op_ArtIPProg o_Sent = ArtNet_Op_ArtIPProg.getFromPool();
        o_Sent.setCommand_IPSubNet();
        o_Sent.setIP4Address(InetAddress.getByName("10.0.0.7"));
        o_Sent.setSubNetMask((byte) 255, (byte) 255, (byte) 0, (byte) 0);

        byte[] o_Bytes = o_Sent.getSendDataBytes().clone();
        // Byte 11 is the low byte of the protocol revision; 0xC8 must read as 200 and not as -56.
        o_Bytes[11] = (byte) 0xC8;
        ArtNet_Op_ArtIPProg o_Received = (ArtNet_Op_ArtIPProg) decode(o_Bytes);
        assertEquals(200, o_Received.getProtocolRevision());
        // The decoded command must equal (byte) 0x86, the value that setCommand_IPSubNet wrote.
        assertEquals((byte) 0x86, o_Received.getCommand());
        assertEquals("10.0.0.7", o_Received.getIP4Address().getHostAddress());
        assertArrayEquals(new byte[] {(byte) 255, (byte) 255, 0, 0}, o_Received.getSubNetMask());
    }

    @Test
    void artIPProgReplyRoundTrip() throws Exception
    {
        ArtNet_Op_ArtIPProgReply o_Sent = ArtNet_Op_ArtIPProgReply.getFromPool();
        o_Sent.setIP4Address(InetAddress.getByName("10.0.0.7"));
        o_Sent.setSubNetMask((byte) 255, (byte) 255, (byte) 255, (byte) 0);
        o_Sent.setStatus((byte) 0x40);

        ArtNet_Op_ArtIPProgReply o_Received = (ArtNet_Op_ArtIPProgReply) roundTrip(o_Sent);
        assertEquals(14, o_Received.getProtocolRevision());
        assertEquals("10.0.0.7", o_Received.getIP4Address().getHostAddress());
        assertArrayEquals(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0}, o_Received.getSubNetMask());
        assertEquals(0x40, o_Received.getStatus());
    }

    @Test
    void pooledOpsReusedAfterCloseStartBlank()
    {
        ArtNet_Op_ArtIPProg o_IPProg = ArtNet_Op_ArtIPProg.getFromPool();
        o_IPProg.setCommand_Reset();
        o_IPProg.close();
        // A closed ArtIPProg taken again from the pool must have command 0, not the reset command
        // that was set before close.
        assertEquals(0, ArtNet_Op_ArtIPProg.getFromPool().getCommand());

        ArtNet_Op_ArtIPProgReply o_IPProgReply = ArtNet_Op_ArtIPProgReply.getFromPool();
        byte[] o_Bytes = o_IPProgReply.getSendDataBytes().clone();
        // Offsets 12 to 33 of a decoded IPProgReply are set to 5; after close, an op from the pool
        // must encode zeros there.
        Arrays.fill(o_Bytes, 12, 34, (byte) 5);
        decode(o_Bytes).close();
        assertArrayEquals(new byte[34 - 12], Arrays.copyOfRange(ArtNet_Op_ArtIPProgReply.getFromPool().getSendDataBytes(), 12, 34));

        o_Bytes = ArtNet_Op_ArtPollReply.getFromPool().getSendDataBytes().clone();
        // Three ranges of a decoded PollReply are set to 5; after close, each listed offset must
        // be 0 when a pooled op is encoded.
        Arrays.fill(o_Bytes, 18, 26, (byte) 5);
        Arrays.fill(o_Bytes, 172, 174, (byte) 5);
        Arrays.fill(o_Bytes, 194, 212, (byte) 5);
        decode(o_Bytes).close();
        byte[] o_Reused = ArtNet_Op_ArtPollReply.getFromPool().getSendDataBytes();
        for (int intOffset : new int[] {18, 19, 20, 21, 22, 24, 25, 172, 173, 194, 195, 196, 200, 211})
        {
            assertEquals(0, o_Reused[intOffset], "offset " + intOffset);
        }
    }

    @Test
    void bytesCopiedFromTheBufferAreZeroFilledPastItsEnd()
    {
        ArtNetData_Bytes o_ArtNetData_Bytes = new ArtNetData_Bytes(4);
        // A buffer of four bytes holds 1 to 4, so a 4-byte read from offset 2 finds only 3 and 4
        // and must write the other two as 0.
        o_ArtNetData_Bytes.setByteArray(new byte[] {1, 2, 3, 4}, 0, 0, 4);

        byte[] o_Bytes = {9, 9, 9, 9, 9, 9};
        // Traced: target slots 2 to 5 receive 3, 4, 0, 0, and the first two 9s stay.
        assertTrue(o_ArtNetData_Bytes.getByteData(2, o_Bytes, 2, 4));
        assertArrayEquals(new byte[] {9, 9, 3, 4, 0, 0}, o_Bytes);

        ArrayList<Integer> o_Integers = new ArrayList<Integer>(Arrays.asList(9, 9, 9, 9, 9, 9));
        assertTrue(o_ArtNetData_Bytes.getByteDataInt(2, o_Integers, 2, 4));
        assertEquals(Arrays.asList(9, 9, 3, 4, 0, 0), o_Integers);

        byte[] o_Short = {9, 9, 9};
        // The target has only 3 slots, so it gets 3, 4 and 0, and the call still returns true.
        assertTrue(o_ArtNetData_Bytes.getByteData(2, o_Short, 0, 4));
        assertArrayEquals(new byte[] {3, 4, 0}, o_Short);
        ArrayList<Integer> o_ShortList = new ArrayList<Integer>(Arrays.asList(9, 9, 9));
        assertTrue(o_ArtNetData_Bytes.getByteDataInt(2, o_ShortList, 0, 4));
        assertEquals(Arrays.asList(3, 4, 0), o_ShortList);
    }

    @Test
    void wrongIdShortOrUnknownDatagramsDecodeToNull()
    {
        byte[] o_Poll = ArtNet_Op_ArtPoll.getFromPool().getSendDataBytes().clone();
        assertNotNull(decode(o_Poll.clone()));

        byte[] o_WrongId = o_Poll.clone();
        // A valid poll decodes. A changed first id byte, a cut to 9 or 12 bytes, or byte 9 set to
        // 0x7F must each decode to null.
        o_WrongId[0] = 'B';
        assertNull(decode(o_WrongId));
        assertNull(decode(Arrays.copyOf(o_Poll, 9)));
        assertNull(decode(Arrays.copyOf(o_Poll, 12)));

        byte[] o_Unknown = o_Poll.clone();
        o_Unknown[9] = 0x7F;
        assertNull(decode(o_Unknown));
    }
}
