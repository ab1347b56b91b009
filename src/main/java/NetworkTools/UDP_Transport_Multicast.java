package NetworkTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;

/**
 * UDP transport for multicast groups (sACN): one socket sends from the local address through its
 * network interface, and each joined group gets a receiving socket on that interface.
 */
public class UDP_Transport_Multicast extends UDP_Transport<UDP_Transport_Multicast>
{

    public interface UDPTransportListener extends UDP_Transport.Listener<UDP_Transport_Multicast>
    {
    }

    private NetworkInterface m_NetworkInterface;


    /**
     * Binds the sending socket to the local address and port (0 for any free port). Multicast
     * leaves through the interface holding the local address, looped back to this host.
     */
    public boolean bind(InetAddress p_LocalInetAddress, int p_LocalPort)
    {
        try
        {
            MulticastSocket o_Socket = new MulticastSocket(null);
            m_SendSocket = o_Socket;
            o_Socket.bind(new InetSocketAddress(p_LocalInetAddress, p_LocalPort));
            m_NetworkInterface = NetworkInterface.getByInetAddress(p_LocalInetAddress);
            if (m_NetworkInterface != null)
            {
                o_Socket.setNetworkInterface(m_NetworkInterface);
            }
            o_Socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
        }
        catch (IOException e)
        {
            fireError(e);
            close();
            return (false);
        }

        fireBound();
        return (true);
    }


    /**
     * Joins the group on the interface of the local address and starts receiving what is sent to
     * group:port. Other sockets on this host may join the same group and port.
     */
    public boolean joinGroup(InetAddress p_GroupInetAddress, int p_Port)
    {
        MulticastSocket o_Socket = null;
        try
        {
            o_Socket = new MulticastSocket(null);
            o_Socket.setReuseAddress(true);
            // Bound to the group, the socket gets no datagrams of other groups on the same port.
            o_Socket.bind(new InetSocketAddress(p_GroupInetAddress, p_Port));
            o_Socket.joinGroup(new InetSocketAddress(p_GroupInetAddress, p_Port), m_NetworkInterface);
            addReceiveSocket(o_Socket);
        }
        catch (IOException | RuntimeException e)
        {
            if (o_Socket != null)
            {
                o_Socket.close();
            }
            fireError(e);
            return (false);
        }

        startReceive();
        return (true);
    }

}
