/*
 * Receives UDP datagrams as a listener of a UDP_Transport_Broadcast and copies each one into a
 * pooled ArtNetData_Bytes buffer. Once the buffer reports a complete packet, ArtNet.eventReceived
 * decodes it into an ArtNet_Op, which is handed to the ProtocolConfiguration_ArtNet given at
 * construction. setUDP_Transport moves the listener registration from one transport to another,
 * and eventClosed drops a transport when it closes. Datagrams are ignored until setActive(true) is
 * called, because m_IsActive starts false. m_SyncUDPTransport guards the transport reference and
 * also serialises the copying of bytes into buffers.
 */
package SolmeVan;

import NetworkTools.UDP_Transport_Broadcast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ArtNetReceiver
    implements UDP_Transport_Broadcast.UDPTransportListener
{
    protected UDP_Transport_Broadcast m_UDP_Transport;

    protected ProtocolConfiguration_ArtNet m_ProtocolConfiguration_ArtNet;

    protected String m_UsedProtocol;

    /**
     * The constructor leaves this at its default of false, so incoming datagrams are dropped until
     * setActive(true) is called; close sets it back to false.
     */
    protected boolean m_IsActive;

    /**
     * Lock for reading and writing m_UDP_Transport; eventDataReceived also holds it while bytes
     * are copied into a buffer.
     */
    protected final Object m_SyncUDPTransport = new Object();


    public ArtNetReceiver(ProtocolConfiguration_ArtNet p_ProtocolConfiguration_ArtNet)
    {
        super();

        initMembers();

        m_ProtocolConfiguration_ArtNet = p_ProtocolConfiguration_ArtNet;
    }


    private void initMembers()
    {
        m_UDP_Transport = null;
    }


    public void close()
    {
        this.setUDP_Transport(null);

        m_IsActive = false;
    }


    public void setUDP_Transport(UDP_Transport_Broadcast p_UDP_Transport)
    {
        UDP_Transport_Broadcast o_UDP_Transport;

        // The old transport is read under the lock, but its listener is removed outside it, so the
        // transport's own code never runs while this lock is held.
        synchronized (m_SyncUDPTransport)
        {
            o_UDP_Transport = m_UDP_Transport;
        }

        if (o_UDP_Transport != null)
        {
            o_UDP_Transport.removeUDPTransportListener(this);
        }

        // The new transport is stored and read back under one lock, so the listener is added to
        // exactly the transport just stored; passing null leaves the receiver detached from every
        // transport.
        synchronized (m_SyncUDPTransport)
        {
            m_UDP_Transport = p_UDP_Transport;
            o_UDP_Transport = m_UDP_Transport;
        }

        if (o_UDP_Transport != null)
        {
            o_UDP_Transport.addUDPTransportListener(this);
        }
    }


    public UDP_Transport_Broadcast getUDP_Transport_Broadcast()
    {
        return m_UDP_Transport;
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


    // get all received data which comply with the art-Net protocol
    public int eventDataReceived(DatagramPacket p_DatagramPacket)
    {
        int intOffset = 0;
        ArtNetData_Bytes o_ArtNetData_Bytes = null;

        // The buffer is requested with the datagram's length, so a 530-byte datagram asks the pool
        // for a 530-byte buffer.
        o_ArtNetData_Bytes = ArtNetData_Bytes.getPoolArtNetData_Bytes(p_DatagramPacket.getLength());

        synchronized (m_SyncUDPTransport)
        {
            intOffset = eventDataReceived(o_ArtNetData_Bytes, p_DatagramPacket.getData(), intOffset, p_DatagramPacket.getLength());
        }

        // Decoding runs outside the lock and only when the buffer reports it was filled; otherwise
        // the caller gets only the returned offset.
        if (o_ArtNetData_Bytes.isReceived() == true)
        {
            computeArtNetDataPackage(o_ArtNetData_Bytes, p_DatagramPacket.getAddress());
        }

        return (intOffset);
    }


    // feed the raw received data into the given Art-Net data buffer
    public int eventDataReceived(ArtNetData_Bytes p_ArtNetData_Bytes, byte[] p_Data, int p_Offset, int p_Length)
    {
        int intNewOffset = p_Offset;

        if (p_ArtNetData_Bytes == null)
        {
            return (intNewOffset);
        }

        intNewOffset = p_ArtNetData_Bytes.eventDataReceived(p_Data, intNewOffset, p_Length);

        return (intNewOffset);
    }


    public void computeArtNetDataPackage(ArtNetData_Bytes p_ArtNetData_Bytes, InetAddress p_RemoteInetAddress)
    {
        if (p_ArtNetData_Bytes == null)
        {
            return;
        }

        ProtocolConfiguration_ArtNet o_ProtocolConfiguration_ArtNet = m_ProtocolConfiguration_ArtNet;

        if (o_ProtocolConfiguration_ArtNet == null)
        {
            return;
        }

        ArtNet_Op o_ArtNet_Op = null;

        // A null result means the bytes were not recognised as an Art-Net operation, so nothing is
        // forwarded.
        o_ArtNet_Op = ArtNet.eventReceived(p_ArtNetData_Bytes);
        if (o_ArtNet_Op == null)
        {
            return;
        }

        o_ProtocolConfiguration_ArtNet.eventReceivedArtNet_OP(o_ArtNet_Op, p_RemoteInetAddress);
    }


    public void eventBound(UDP_Transport_Broadcast p_UDP_Transport)
    {
    }


    public void eventClosed(UDP_Transport_Broadcast p_UDP_Transport)
    {
        // The check compares references, so a close event from any transport other than the
        // current one leaves the registration untouched.
        if (m_UDP_Transport == p_UDP_Transport)
        {
            this.setUDP_Transport(null);
        }
    }


    public void eventError(UDP_Transport_Broadcast p_UDP_Transport, Exception p_Exception)
    {
    }


    @Override
    public void eventDataReceived(UDP_Transport_Broadcast p_UDP_Transport, DatagramPacket p_DatagramPacket, InetSocketAddress p_ReceiverInetSocketAddress)
    {
        // An inactive receiver drops the datagram here, before any buffer is taken from the pool.
        if (m_IsActive == false)
        {
            return;
        }

        eventDataReceived(p_DatagramPacket);
    }

}
