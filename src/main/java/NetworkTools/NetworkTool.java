package NetworkTools;

import java.net.InetAddress;

/**
 * Small helpers for network addresses.
 */
public class NetworkTool
{

    /**
     * @return true when both addresses are null or both are equal
     */
    public static boolean isEqual(InetAddress p_InetAddress1, InetAddress p_InetAddress2)
    {
        if (p_InetAddress1 == null)
        {
            return (p_InetAddress2 == null);
        }

        return (p_InetAddress1.equals(p_InetAddress2));
    }

}
