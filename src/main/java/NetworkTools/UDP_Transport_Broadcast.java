package NetworkTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * UDP transport for unicast and broadcast on one port of one interface (Art-Net).
 */
public class UDP_Transport_Broadcast extends UDP_Transport<UDP_Transport_Broadcast>
{

    public interface UDPTransportListener extends UDP_Transport.Listener<UDP_Transport_Broadcast>
    {
    }


    /**
     * Opens a socket with broadcast allowed on the local address and port, and a second one on the
     * broadcast address where there is one, so datagrams sent to either are received.
     *
     * @return false when a socket cannot be opened, e.g. when another socket holds the port
     */
    public boolean bind(NetworkInterface p_NetworkInterface, InterfaceAddress p_InterfaceAddress,
        InetAddress p_LocalInetAddress, InetAddress p_BroadcastInetAddress, int p_Port)
    {
        try
        {
            m_SendSocket = openSocket(p_LocalInetAddress, p_Port);
            addReceiveSocket(m_SendSocket);

            if (p_BroadcastInetAddress != null && !p_BroadcastInetAddress.equals(p_LocalInetAddress))
            {
                addReceiveSocket(openSocket(p_BroadcastInetAddress, p_Port));
            }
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


    private static DatagramSocket openSocket(InetAddress p_InetAddress, int p_Port) throws IOException
    {
        DatagramSocket o_Socket = new DatagramSocket(null);
        try
        {
            o_Socket.setBroadcast(true);
            o_Socket.bind(new InetSocketAddress(p_InetAddress, p_Port));
        }
        catch (IOException e)
        {
            o_Socket.close();
            throw e;
        }
        return (o_Socket);
    }

}
