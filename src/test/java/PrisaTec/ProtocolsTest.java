/*
 * Checks that Protocols maps each of its three protocol ids to a name and back. An unknown id must
 * give an empty name, and an unknown, wrongly cased or null name must give 0.
 */
package PrisaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProtocolsTest
{
    @Test
    void idsAndNamesMapBothWaysAndUnknownsGiveEmptyOrZero()
    {
        int[] intIds = {Protocols.ARTNET_PROTOCOL, Protocols.ACN_1_31_PROTOCOL, Protocols.ACN_1_17_PROTOCOL};
        String[] stringNames = {"ArtNet", "sACN", "ACN_1_17"};
        for (int intIndex = 0; intIndex < intIds.length; intIndex++)
        {
            assertEquals(stringNames[intIndex], Protocols.getProtocolName(intIds[intIndex]));
            assertEquals(intIds[intIndex], Protocols.getProtocolFromName(stringNames[intIndex]));
        }
        assertEquals("", Protocols.getProtocolName(2));
        // Name lookup is case-sensitive: "artnet" differs from "ArtNet" only in case and still
        // gives 0.
        assertEquals(0, Protocols.getProtocolFromName("artnet"));
        assertEquals(0, Protocols.getProtocolFromName(null));
    }
}
