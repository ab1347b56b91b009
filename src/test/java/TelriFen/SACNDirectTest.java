package TelriFen;

import static org.junit.jupiter.api.Assertions.*;

import TestTools.TestLAN;

import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class SACNDirectTest
{
    @Test
    void valuesSentForAUniverseReachAConfigurationJoinedOnIt() throws Exception
    {
        TestLAN o_LAN = new TestLAN("Direct Source", 9);
        BlockingQueue<int[]> o_Received = TestLAN.queue();

        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Receiver = new ACN_Direct_ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Receiver.setDMXUniverseNumber(9);
        o_Receiver.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> {
            int[] intValues = new int[8];
            p_Frame.getDMP_Layer_DMXData(intValues, 8);
            o_Received.add(intValues);
        });
        assertEquals(5, o_Receiver.connect(TestLAN.localhost(), 0));

        ACN_Direct_ProtocolConfiguration_ACN_1_31 o_Sender = new ACN_Direct_ProtocolConfiguration_ACN_1_31(o_LAN);
        o_Sender.setDMXUniverseNumber(9);
        assertEquals(5, o_Sender.connect(TestLAN.localhost(), 0));

        int[] intValues = {10, 20, 30};
        assertTrue(o_Sender.writeValues(o_LAN, null, 0, null, intValues));
        assertArrayEquals(new int[] {10, 20, 30, 0, 0, 0, 0, 0}, TestLAN.poll(o_Received));

        o_Sender.close();
        o_Receiver.close();
    }
}
