/*
 * Sends Art-Net operations as UDP datagrams through a UDP_Transport_Broadcast. send asks the
 * ArtNet_Op for its encoded bytes and passes them to whichever transport is set at that moment,
 * then reports whether the transport accepted them. The sender also registers as a transport
 * listener, so that it detaches itself when its transport closes; incoming data is ignored. Unlike
 * ArtNetReceiver, it starts active.
 */
package SolmeVan;

import NetworkTools.UDP_Transport_Broadcast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ArtNetSender
    implements UDP_Transport_Broadcast.UDPTransportListener
{
    public static int UDP_DATAGRAM_SIZE = 1472;

    protected UDP_Transport_Broadcast m_UDP_Transport;

    protected ProtocolConfiguration_ArtNet m_ProtocolConfiguration_ArtNet;

    protected String m_UsedProtocol;

    protected boolean m_IsActive;

    protected final Object m_SyncUDPTransport = new Object();

    protected final Object m_SyncPackages = new Object();


    public ArtNetSender(ProtocolConfiguration_ArtNet p_ProtocolConfiguration_ArtNet)
    {
        super();

        initMembers();

        m_ProtocolConfiguration_ArtNet = p_ProtocolConfiguration_ArtNet;
        m_IsActive = true;
    }


    private void initMembers()
    {
        m_UDP_Transport = null;
    }


    public void close()
    {
        m_IsActive = false;

        this.setUDP_Transport(null);
    }


    public void setUDP_Transport(UDP_Transport_Broadcast p_UDP_Transport)
    {
        UDP_Transport_Broadcast o_UDP_Transport;

        // The listener is removed from the old transport outside the lock, and then the new
        // transport is stored under it; a null argument simply detaches.
        synchronized (m_SyncUDPTransport)
        {
            o_UDP_Transport = m_UDP_Transport;
        }

        if (o_UDP_Transport != null)
        {
            o_UDP_Transport.removeUDPTransportListener(this);
        }

        synchronized (m_SyncUDPTransport)
        {
            m_UDP_Transport = p_UDP_Transport;
            o_UDP_Transport = m_UDP_Transport;
        }

        // The listener is added only to the transport stored in the block above, so registration
        // always follows the current reference.
        if (o_UDP_Transport != null)
        {
            o_UDP_Transport.addUDPTransportListener(this);
        }
    }


    public void setActive(boolean p_Active)
    {
        m_IsActive = p_Active;
    }


    public boolean isActive()
    {
        return m_IsActive;
    }


    public void changeProtocol(String p_Protocol)
    {
        m_UsedProtocol = p_Protocol;
    }


    public boolean send(ArtNet_Op p_ArtNet_Op, InetAddress p_InetAddress, int p_Port)
    {
        if (p_ArtNet_Op == null)
        {
            return (false);
        }

        if (p_InetAddress == null)
        {
            return (false);
        }

        byte[] o_DataArray = null;
        boolean boolSended = false;
        UDP_Transport_Broadcast o_UDP_Transport;

        // The reference is copied under the lock and used outside it, so a concurrent
        // setUDP_Transport(null) cannot clear it mid-send; the datagram goes to the transport that
        // was current at this point.
        synchronized (m_SyncUDPTransport)
        {
            o_UDP_Transport = m_UDP_Transport;
        }

        // The op is encoded even without a transport; with no transport, or with null bytes, the
        // method returns false without sending.
        o_DataArray = p_ArtNet_Op.getSendDataBytes();
        if (o_UDP_Transport != null)
        {
            if (o_DataArray != null)
            {
                boolSended = o_UDP_Transport.send(o_DataArray, o_DataArray.length, p_InetAddress, p_Port);
            }
        }

        return (boolSended);
    }


    public void eventBound(UDP_Transport_Broadcast p_UDP_Transport)
    {
    }


    public void eventClosed(UDP_Transport_Broadcast p_UDP_Transport)
    {
        // A close event detaches the sender only when it comes from the transport the sender
        // currently holds.
        if (m_UDP_Transport == p_UDP_Transport)
        {
            this.setUDP_Transport(null);
        }
    }


    public void eventError(UDP_Transport_Broadcast p_UDP_Transport, Exception p_Exception)
    {
    }


    public void eventDataReceived(UDP_Transport_Broadcast p_UDP_Transport, DatagramPacket p_DatagramPacket, InetSocketAddress p_ReceiverInetSocketAddress)
    {
        // not used
    }

}
