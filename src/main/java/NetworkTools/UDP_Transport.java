package NetworkTools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Socket, listener and receive-thread code shared by the UDP transports. One socket sends; every
 * receive socket gets a thread that hands each datagram to all listeners.
 *
 * @param <T> the transport type that the listeners are told of
 */
public abstract class UDP_Transport<T extends UDP_Transport<T>>
{

    /**
     * Told of the datagrams and state changes of a transport.
     */
    public interface Listener<T>
    {
        public void eventDataReceived(T p_UDP_Transport, DatagramPacket p_DatagramPacket, InetSocketAddress p_ReceiverInetSocketAddress);

        public void eventClosed(T p_UDP_Transport);

        public void eventBound(T p_UDP_Transport);

        public void eventError(T p_UDP_Transport, Exception p_Exception);
    }

    /**
     * Largest UDP payload.
     */
    private static final int DATAGRAM_BUFFER_SIZE = 65535;

    protected DatagramSocket m_SendSocket;

    private final ArrayList<DatagramSocket> m_ReceiveSockets = new ArrayList<DatagramSocket>();

    private final ArrayList<Thread> m_ReceiveThreads = new ArrayList<Thread>();

    // Copy on write: listeners may add or remove themselves while they are being called.
    private final CopyOnWriteArrayList<Listener<T>> m_Listeners = new CopyOnWriteArrayList<Listener<T>>();

    private int m_SOTimeout;

    private volatile boolean m_Closed;

    private final Object m_SyncSockets = new Object();


    @SuppressWarnings("unchecked")
    private T getSelf()
    {
        return ((T) this);
    }


    public void addUDPTransportListener(Listener<T> p_Listener)
    {
        m_Listeners.addIfAbsent(p_Listener);
    }


    public void removeUDPTransportListener(Listener<T> p_Listener)
    {
        m_Listeners.remove(p_Listener);
    }


    /**
     * Read timeout of every socket in milliseconds; the receive threads look for close() as often.
     */
    public void setSOTimeout(int p_Milliseconds)
    {
        synchronized (m_SyncSockets)
        {
            m_SOTimeout = p_Milliseconds;
            for (DatagramSocket o_Socket : m_ReceiveSockets)
            {
                try
                {
                    o_Socket.setSoTimeout(p_Milliseconds);
                }
                catch (IOException e)
                {
                    fireError(e);
                }
            }
        }
    }


    /**
     * Adds a socket whose datagrams are handed to the listeners once receiving starts.
     */
    protected void addReceiveSocket(DatagramSocket p_Socket) throws IOException
    {
        synchronized (m_SyncSockets)
        {
            p_Socket.setSoTimeout(m_SOTimeout);
            m_ReceiveSockets.add(p_Socket);
        }
    }


    /**
     * Starts one receive thread for each receive socket that has none yet.
     */
    public void startReceive()
    {
        synchronized (m_SyncSockets)
        {
            for (int intSocket = m_ReceiveThreads.size(); intSocket < m_ReceiveSockets.size(); intSocket++)
            {
                final DatagramSocket o_Socket = m_ReceiveSockets.get(intSocket);
                Thread o_Thread = new Thread(() -> receive(o_Socket), getClass().getSimpleName() + "-" + o_Socket.getLocalSocketAddress());
                o_Thread.setDaemon(true);
                m_ReceiveThreads.add(o_Thread);
                o_Thread.start();
            }
        }
    }


    private void receive(DatagramSocket p_Socket)
    {
        byte[] o_Buffer = new byte[DATAGRAM_BUFFER_SIZE];
        InetSocketAddress o_ReceiverAddress = (InetSocketAddress) p_Socket.getLocalSocketAddress();

        while (!m_Closed)
        {
            DatagramPacket o_Received = new DatagramPacket(o_Buffer, o_Buffer.length);
            try
            {
                p_Socket.receive(o_Received);
            }
            catch (SocketTimeoutException e)
            {
                continue;
            }
            catch (IOException e)
            {
                if (m_Closed || p_Socket.isClosed())
                {
                    return;
                }
                fireError(e);
                continue;
            }

            // Each listener gets a packet whose array holds exactly this datagram.
            DatagramPacket o_DatagramPacket = new DatagramPacket(
                Arrays.copyOf(o_Buffer, o_Received.getLength()), o_Received.getLength(), o_Received.getSocketAddress());
            for (Listener<T> o_Listener : m_Listeners)
            {
                try
                {
                    o_Listener.eventDataReceived(getSelf(), o_DatagramPacket, o_ReceiverAddress);
                }
                catch (RuntimeException e)
                {
                    fireError(e);
                }
            }
        }
    }


    /**
     * @return false for a null address, no socket or a failed send
     */
    public boolean send(byte[] p_Data, int p_Length, InetAddress p_InetAddress, int p_Port)
    {
        DatagramSocket o_Socket = m_SendSocket;
        if (p_Data == null || p_InetAddress == null || o_Socket == null)
        {
            return (false);
        }

        try
        {
            o_Socket.send(new DatagramPacket(p_Data, p_Length, p_InetAddress, p_Port));
        }
        catch (IOException e)
        {
            fireError(e);
            return (false);
        }

        return (true);
    }


    /**
     * Closes the sockets and waits for the receive threads to end (unless called from one), so
     * the ports are free when it returns; then tells the listeners.
     */
    public void close()
    {
        ArrayList<Thread> o_Threads;

        synchronized (m_SyncSockets)
        {
            m_Closed = true;
            if (m_SendSocket != null)
            {
                m_SendSocket.close();
            }
            for (DatagramSocket o_Socket : m_ReceiveSockets)
            {
                o_Socket.close();
            }
            o_Threads = new ArrayList<Thread>(m_ReceiveThreads);
        }

        for (Thread o_Thread : o_Threads)
        {
            if (o_Thread != Thread.currentThread())
            {
                try
                {
                    o_Thread.join();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }

        for (Listener<T> o_Listener : m_Listeners)
        {
            o_Listener.eventClosed(getSelf());
        }
    }


    protected void fireBound()
    {
        for (Listener<T> o_Listener : m_Listeners)
        {
            o_Listener.eventBound(getSelf());
        }
    }


    protected void fireError(Exception p_Exception)
    {
        for (Listener<T> o_Listener : m_Listeners)
        {
            o_Listener.eventError(getSelf(), p_Exception);
        }
    }

}
