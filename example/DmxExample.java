import PrisaTec.Protocols;
import SolmeVan.ArtNet_Op;
import SolmeVan.ArtNet_Op_ArtDMX;
import SolmeVan.ProtocolConfiguration_ArtNet;
import WelveZo.ACN_1_31_DMPLayer;
import WelveZo.ProtocolConfiguration_ACN_1_31;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

/**
 * Sends DMX values for one universe over Art-Net and sACN on this host (lo, 127.0.0.1) and prints
 * what the interpreters receive.
 *
 * Run after mvn -B test: java -cp target/classes example/DmxExample.java <universe> <value>...
 */
public class DmxExample implements Protocols.ProtocolLANInterface, Protocols.ProtocolPlugInInterface
{
    /**
     * Universe parsed from the first argument; main copies it into the sACN configuration, and
     * getUniverseNumber returns it to any caller.
     */
    private final int m_UniverseNumber;

    private DmxExample(int p_UniverseNumber)
    {
        m_UniverseNumber = p_UniverseNumber;
    }

    public byte[] getLocalUUID()
    {
        // Returns a new array holding the same 16 bytes on every call.
        return new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    }

    public String getSourceName()
    {
        return "DmxExample";
    }

    public void addProblemInetAddress(InetAddress p_InetAddress)
    {
        // Problem addresses are only printed, never stored, which is why the count below stays 0
        // and the indexed getter returns null.
        System.out.println("problem with " + p_InetAddress);
    }

    public void removeProblemInetAddress(InetAddress p_InetAddress)
    {
    }

    public int getProblemInetAddressCount()
    {
        return 0;
    }

    public InetAddress getProblemInetAddress(int p_Index)
    {
        return null;
    }

    public int getUniverseNumber()
    {
        return m_UniverseNumber;
    }

    public static void main(String[] p_Arguments) throws Exception
    {
        DmxExample o_Caller = new DmxExample(Integer.parseInt(p_Arguments[0]));
        // Every argument after the universe becomes one value; for example, the arguments 1 255 0
        // 128 give universe 1 and values [255, 0, 128]. An argument that is not a number throws
        // NumberFormatException.
        int[] intValues = Arrays.stream(p_Arguments).skip(1).mapToInt(Integer::parseInt).toArray();
        InetAddress o_Localhost = InetAddress.getByName("127.0.0.1");
        NetworkInterface o_Loopback = NetworkInterface.getByInetAddress(o_Localhost);
        InterfaceAddress o_LoopbackAddress = o_Loopback.getInterfaceAddresses().stream()
            .filter(p_Address -> o_Localhost.equals(p_Address.getAddress())).findFirst().get();

        ProtocolConfiguration_ArtNet o_ArtNet = new ProtocolConfiguration_ArtNet(o_Caller);
        o_ArtNet.setArtNetInterpreter(new ProtocolConfiguration_ArtNet.ArtNetInterpreter()
        {
            public void eventReceivedArtNet_OP(ProtocolConfiguration_ArtNet p_Configuration, ArtNet_Op p_ArtNet_Op, InetAddress p_Sender)
            {
                // Only ArtDMX operations are printed, and the length read from the op sizes the
                // array, so exactly that many values are shown.
                if (p_ArtNet_Op instanceof ArtNet_Op_ArtDMX o_ArtDMX)
                {
                    System.out.println("Art-Net universe " + o_ArtDMX.getUniverseNumber() + ": "
                        + Arrays.toString(o_ArtDMX.getDMXData(new int[o_ArtDMX.getLength()], o_ArtDMX.getLength())));
                }
                // Every received op is closed, whatever its type and whether or not it was
                // printed.
                p_ArtNet_Op.close();
            }

            // Both send hooks do nothing.
            public void sendArtNet_OP_Broadcast(ArtNet_Op p_ArtNet_Op)
            {
            }

            public void sendArtNet_OP(ArtNet_Op p_ArtNet_Op, InetAddress p_Reply, ProtocolConfiguration_ArtNet p_Configuration)
            {
            }
        });
        System.out.println("Art-Net status " + o_ArtNet.setInetAddress_ArtNet(o_Loopback, o_LoopbackAddress));

        ProtocolConfiguration_ACN_1_31 o_sACN = new ProtocolConfiguration_ACN_1_31(o_Caller);
        o_sACN.setDMXUniverseNumber(o_Caller.getUniverseNumber());
        o_sACN.setACNInterpreter((p_Configuration, p_Frame, p_Sender) -> {
            // The first ACN data object of the frame is cast to the DMP layer, so a frame whose
            // first object is of another type would throw ClassCastException here.
            ACN_1_31_DMPLayer.ACN_1_31_DMP o_DMP = (ACN_1_31_DMPLayer.ACN_1_31_DMP) p_Frame.getACNDataObject(0);
            System.out.println("sACN universe " + p_Frame.getUniverseNumber() + " from " + p_Frame.getSourceName().trim() + ": "
                + Arrays.toString(o_DMP.getDMXData(new int[o_DMP.getPropertyValueCount() - 1], 0)));
        });
        System.out.println("sACN status " + o_sACN.connect(o_Localhost, 0));

        o_ArtNet.writeValues(o_Caller, o_Localhost, 1, null, intValues);
        o_sACN.writeValues(o_Caller, null, 1, null, intValues);

        // Gives the interpreters half a second to print whatever arrives before both
        // configurations are closed.
        Thread.sleep(500);
        o_ArtNet.close();
        o_sACN.close();
    }
}
