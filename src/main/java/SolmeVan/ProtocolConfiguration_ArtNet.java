/*
 * Manages one ArtNet UDP endpoint on a local interface address. connectArtNet binds a broadcast
 * UDP transport to the ArtNet port, then creates a receiver and a sender that share that
 * transport, and records status 5 (connected) or 2 (disconnected). Outgoing ops go through the
 * sender, either to the stored broadcast address or to a given remote address, and writeValues
 * packs DMX values into a pooled ArtDMX op. Incoming ops arrive through eventReceivedArtNet_OP and
 * are passed to the registered interpreter under a lock. A failed bind reports its local address
 * to the LAN interface as a problem address, and a successful bind or close removes it.
 */
package SolmeVan;

import NetworkTools.NetworkTool;
import NetworkTools.UDP_Transport_Broadcast;

import PrisaTec.Protocols;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;

public class ProtocolConfiguration_ArtNet extends Protocols.ProtocolConfiguration implements Protocols.ProtocolSenderInterface
{

  /**
   * Die Software-Version von ArtNet.
   */
  public static final int SOFTWAREVERSION = 1;

  /**
   * Vorgabe-Timeout für alle Sockets in Millisekunden. 0 bedeutet unendlich.
   */
  public static int SocketSOTimeout = 1000;

  /**
   * When false, both send methods do nothing and received ops are closed at once; initMembers sets
   * it to true and no shown code changes it.
   */
  private boolean m_Enabled_ArtNet;

  /**
   * setInetAddress_ArtNet stores this even when it fails its null check, and connectArtNet binds
   * with this field, so a direct call to connectArtNet uses whatever the last
   * setInetAddress_ArtNet stored.
   */
  private InterfaceAddress m_InterfaceAddress;
  private InetAddress m_InetAddress_ArtNet; // Lokale
  private InetAddress m_InetAddress_ArtNetBroadcast;
  private UDP_Transport_Broadcast m_UDP_Transport_ArtNet;
  private ArtNetSender m_SenderArtNet;
  private ArtNetReceiver m_ReceiverArtNet;
  /**
   * 2 means disconnected and 5 means connected; initMembers, connectArtNet and disconnectArtNet
   * are the only writers.
   */
  private int m_ConnectionStatus_ArtNet;

  private ArtNetInterpreter m_ArtNetInterpreter;
  /**
   * Guards reading and calling the interpreter in eventReceivedArtNet_OP; setArtNetInterpreter and
   * close write the field without taking this lock.
   */
  private final Object m_SyncInterpreter = new Object();

  /**
   * Zeigt an, ob diese Configuration im Verlauf einer Netzwerk-Suche
   * gefunden wurde.
   */
  private boolean m_Detected;

  /**
   * Taken from the pool at construction and returned to it by close.
   */
  private ArtNet_Op_ArtPoll m_ArtNet_Op_ArtPoll;

  public ProtocolConfiguration_ArtNet(Protocols.ProtocolLANInterface p_ProtocolLANInterface)
  {
    super(Protocols.ARTNET_PROTOCOL, p_ProtocolLANInterface);

    initMembers();
  }

  private void initMembers()
  {
    m_Detected = true;
    m_ConnectionStatus_ArtNet = 2; // Getrennt
    m_Enabled_ArtNet = true;
    m_InterfaceAddress = null;
    m_InetAddress_ArtNet = null;
    m_InetAddress_ArtNetBroadcast = null;

    // The poll op belongs to this instance until close returns it.
    m_ArtNet_Op_ArtPoll = ArtNet_Op_ArtPoll.getFromPool();
  }

  @Override
  public void close()
  {
    if (m_ProtocolLANInterface != null) {
      // Clears any problem entry a failed connectArtNet left for this local address.
      m_ProtocolLANInterface.removeProblemInetAddress(m_InetAddress_ArtNet);
    }

    disconnect();

    m_ArtNetInterpreter = null;

    if (m_ArtNet_Op_ArtPoll != null) {
      m_ArtNet_Op_ArtPoll.close();
      m_ArtNet_Op_ArtPoll = null;
    }
  }

  /**
   * Setzt den Empfänger für eingehende ArtNet-Pakete.
   *
   * @param p_ArtNetInterpreter
   */
  public void setArtNetInterpreter(ArtNetInterpreter p_ArtNetInterpreter)
  {
    m_ArtNetInterpreter = p_ArtNetInterpreter;
  }

  /**
   * Setzt ArtNet.ArtNetRefreshTime. Negative Werte werden ignoriert.
   *
   * @param p_Milliseconds
   */
  public static void setTimeout_Milliseconds(int p_Milliseconds)
  {
    if (p_Milliseconds < 0) {
      return;
    }

    // Zero is accepted and only negative values are dropped; the value lives in a static field, so
    // it applies to every instance.
    ArtNet.ArtNetRefreshTime = p_Milliseconds;
  }

  public static int getTimeout_Milliseconds()
  {
    return ArtNet.ArtNetRefreshTime;
  }

  @Override
  public byte[] getLocalUUID()
  {
    // Reading the field once makes the null check and the call use the same reference.
    Protocols.ProtocolLANInterface o_ProtocolLANInterface = m_ProtocolLANInterface;
    if (o_ProtocolLANInterface == null) {
      return null;
    }

    return o_ProtocolLANInterface.getLocalUUID();
  }

  public void setDetected(boolean p_Detected)
  {
    m_Detected = p_Detected;
  }

  public boolean getDetected()
  {
    return m_Detected;
  }

  /**
   * Die Configuration verbindet sich mit der angegebenen InetAddress.
   *
   * @param p_NetworkInterface
   * @param p_InterfaceAddress Die anzuwählenden InetAddress für ArtNet.
   * @return Verbindungsstatus
   */
  public int setInetAddress_ArtNet(NetworkInterface p_NetworkInterface, InterfaceAddress p_InterfaceAddress)
  {
    m_InterfaceAddress = p_InterfaceAddress;
    // m_InterfaceAddress is already overwritten at this point, so a call with a null argument also
    // clears the stored interface address.
    if (p_NetworkInterface == null || p_InterfaceAddress == null) {
      return 2;
    }

    // The same local and broadcast address pair, when connected, returns the status without
    // rebinding; when not connected, it binds again.
    if (m_ConnectionStatus_ArtNet == 5
        && NetworkTool.isEqual(p_InterfaceAddress.getAddress(), m_InetAddress_ArtNet)
        && NetworkTool.isEqual(p_InterfaceAddress.getBroadcast(), m_InetAddress_ArtNetBroadcast)) {
      // Bereits verwendet.

      return m_ConnectionStatus_ArtNet;
    }

    // Every other case, such as status 2 with the same addresses or status 5 with a different
    // broadcast address, goes through a full disconnect and rebind.
    return connectArtNet(p_NetworkInterface, p_InterfaceAddress);
  }

  /**
   * Verbindung wird aufgenommen.
   *
   * @param p_NetworkInterface
   * @param p_InterfaceAddress_ArtNet
   * @return
   */
  public int connectArtNet(NetworkInterface p_NetworkInterface, InterfaceAddress p_InterfaceAddress_ArtNet)
  {
    // Disconnecting first closes any earlier transport, sender and receiver before the fields are
    // replaced; it also sets status 2, so a null address returns 2 with nothing bound.
    disconnectArtNet(); // Falls schon verbunden.

    if (p_InterfaceAddress_ArtNet == null) {
      return 2;
    }

    // Both addresses are stored before the bind, so after a failed bind they still hold the
    // attempted pair and the problem entry uses this local address.
    m_InetAddress_ArtNet = p_InterfaceAddress_ArtNet.getAddress();
    m_InetAddress_ArtNetBroadcast = p_InterfaceAddress_ArtNet.getBroadcast();

    // Verbindung aufnehmen:
    m_UDP_Transport_ArtNet = new UDP_Transport_Broadcast();

    // Binds with m_InterfaceAddress rather than the parameter; the two are the same when the call
    // comes from setInetAddress_ArtNet.
    boolean boolSuccess = m_UDP_Transport_ArtNet.bind(p_NetworkInterface,
        m_InterfaceAddress,
        m_InetAddress_ArtNet,
        m_InetAddress_ArtNetBroadcast,
        Protocols.ARTNET_PORT);

    if (boolSuccess) {
      // Socket Timeout setzen:
      m_UDP_Transport_ArtNet.setSOTimeout(SocketSOTimeout);
    }

    if (boolSuccess) {
      m_ConnectionStatus_ArtNet = 5; // Verbunden

      // Jetzt steht die Netzwerkverbindung. Sender und Empfänger erstellen:
      m_ReceiverArtNet = new ArtNetReceiver(this);
      // Receiver and sender share one transport, so closing it in disconnectArtNet affects both.
      m_ReceiverArtNet.setUDP_Transport(m_UDP_Transport_ArtNet);

      m_SenderArtNet = new ArtNetSender(this);
      m_SenderArtNet.setUDP_Transport(m_UDP_Transport_ArtNet);

      // Sender und Empfänger aktivieren:
      m_SenderArtNet.setActive(true);
      m_ReceiverArtNet.setActive(true);

      m_ConnectionStatus_ArtNet = 5;

      if (m_ReceiverArtNet.getUDP_Transport_Broadcast() != null) {
        // Receiving starts last, after the sender and the receiver have been activated.
        m_ReceiverArtNet.getUDP_Transport_Broadcast().startReceive();
      }

      // Arbeitet, also nicht mehr nach Problemen suchen:
      if (m_ProtocolLANInterface != null) {
        m_ProtocolLANInterface.removeProblemInetAddress(m_InetAddress_ArtNet);
      }

    } else {
      // Problem-Aufzeichnung:
      if (m_ProtocolLANInterface != null) {
        m_ProtocolLANInterface.addProblemInetAddress(m_InetAddress_ArtNet);
      }

      m_ConnectionStatus_ArtNet = 2;
    }

    return m_ConnectionStatus_ArtNet;
  }

  public void disconnectArtNet()
  {
    // The copies are taken before the fields are nulled, so the close calls below still reach the
    // old objects while readers of the fields already see null.
    UDP_Transport_Broadcast o_UDP_Transport = m_UDP_Transport_ArtNet;
    ArtNetReceiver o_ArtNetReceiver = m_ReceiverArtNet;
    ArtNetSender o_ArtNetSender = m_SenderArtNet;

    m_ConnectionStatus_ArtNet = 2;

    // Zuerst die Felder löschen und danach schließen:
    m_UDP_Transport_ArtNet = null;
    m_ReceiverArtNet = null;
    m_SenderArtNet = null;

    if (o_UDP_Transport != null) {
      // The transport is closed first, then the receiver, then the sender.
      o_UDP_Transport.close();
    }
    if (o_ArtNetReceiver != null) {
      o_ArtNetReceiver.close();
    }

    if (o_ArtNetSender != null) {
      o_ArtNetSender.close();
    }
  }

  @Override
  public boolean disconnect()
  {
    disconnectArtNet();
    // Always reports true, whether or not anything was connected.
    return true;
  }

  /**
   * Die Info, über die man sich mit ArtNet verbindet.
   *
   * @return
   */
  public InterfaceAddress getInterfaceAddress_ArtNet()
  {
    return m_InterfaceAddress;
  }

  public InetAddress getInetAddress_ArtNet()
  {
    return m_InetAddress_ArtNet;
  }

  public InetAddress getInetAddress_ArtNetBroadcast()
  {
    return m_InetAddress_ArtNetBroadcast;
  }

  @Override
  public InetAddress getLocalInetAddress()
  {
    return m_InetAddress_ArtNet;
  }

  @Override
  public int getConnectionStatus()
  {
    return m_ConnectionStatus_ArtNet;
  }

  /**
   * ArtNet-Broadcast verwenden.
   *
   * @param p_ArtNet_Op
   */
  public void sendArtNet_OP_Broadcast(ArtNet_Op p_ArtNet_Op)
  {
    if (p_ArtNet_Op == null) {
      return;
    }

    // Uses a local copy of the sender so a disconnect that nulls the field meanwhile does not
    // affect this call; without a sender the op is dropped silently.
    if (m_Enabled_ArtNet == true) {
      ArtNetSender o_ArtNetSender = m_SenderArtNet;
      if (o_ArtNetSender != null) {
        o_ArtNetSender.send(p_ArtNet_Op, m_InetAddress_ArtNetBroadcast, Protocols.ARTNET_PORT);
      }
    }
  }

  public void sendArtNet_OP(ArtNet_Op p_ArtNet_Op, InetAddress p_RemoteAddress)
  {
    if (p_ArtNet_Op == null) {
      return;
    }

    if (m_Enabled_ArtNet == true) {
      ArtNetSender o_ArtNetSender = m_SenderArtNet;
      if (o_ArtNetSender != null) {
        o_ArtNetSender.send(p_ArtNet_Op, p_RemoteAddress, Protocols.ARTNET_PORT);
      }
    }

  }

  @Override
  public boolean writeValues(Protocols.ProtocolPlugInInterface p_ProtocolPlugInInterface,
      InetAddress p_RemoteInetAddress,
      int p_SequenceNumber,
      ArrayList<Integer> p_ChangedAddresses,
      int[] p_AllValues)
  {
    if (p_ProtocolPlugInInterface == null) {
      return false;
    }

    int intUniverseNumber = p_ProtocolPlugInInterface.getUniverseNumber();
    // Negative universe numbers are rejected; zero is allowed.
    if (intUniverseNumber < 0) {
      return false;
    }

    ArtNetSender o_ArtNetSender = m_SenderArtNet;
    if (o_ArtNetSender != null) {
      ArtNet_Op_ArtDMX o_ArtNet_Op_ArtDMX = ArtNet_Op_ArtDMX.getFromPool();

      o_ArtNet_Op_ArtDMX.setPhysical((byte) 0); // physical
      // Only the low 8 bits of the sequence number are sent, e.g. 257 & 255 = 1, so the counter
      // wraps at 256.
      o_ArtNet_Op_ArtDMX.setSequence((byte) (p_SequenceNumber & 255)); // p_SequenceNumber
      o_ArtNet_Op_ArtDMX.setUniverseNumber(intUniverseNumber); // p_UniverseNumber
      // The length is that of the full value array; p_ChangedAddresses is not read, and
      // p_AllValues must not be null once a sender exists.
      o_ArtNet_Op_ArtDMX.setLength(p_AllValues.length);
      o_ArtNet_Op_ArtDMX.setDMXData(p_AllValues);

      sendArtNet_OP(o_ArtNet_Op_ArtDMX, p_RemoteInetAddress);

      // The op goes back to the pool as soon as the send call returns.
      o_ArtNet_Op_ArtDMX.close();
    }

    // Returns true even when no sender exists and nothing was sent.
    return true;
  }

  /**
   * @param p_ArtNet_Op Wird eingereicht. Muss zum Pool zurückgegeben werden!!!
   * @param p_InetAddress
   */
  public void eventReceivedArtNet_OP(ArtNet_Op p_ArtNet_Op, InetAddress p_InetAddress)
  {
    if (p_ArtNet_Op == null) {
      return;
    }

    // When disabled or without an interpreter, this method returns the op to the pool itself.
    // Otherwise ownership passes to the interpreter, which must return it.
    if (m_Enabled_ArtNet == false) {
      p_ArtNet_Op.close();
      return;
    }

    // The lock is held during the interpreter call, so ops are handed over one at a time.
    synchronized (m_SyncInterpreter) {
      ArtNetInterpreter o_ArtNetInterpreter = m_ArtNetInterpreter;
      if (o_ArtNetInterpreter != null) {
        o_ArtNetInterpreter.eventReceivedArtNet_OP(this, p_ArtNet_Op, p_InetAddress);
      } else {
        p_ArtNet_Op.close();
      }
    }
  }

  /**
   * Handles every op this configuration accepts, and its send methods take a configuration so a
   * reply can go out through the endpoint that received the request.
   */
  public interface ArtNetInterpreter
  {

    public void eventReceivedArtNet_OP(ProtocolConfiguration_ArtNet p_ProtocolConfiguration_ArtNet, ArtNet_Op p_ArtNet_Op, InetAddress p_InetAddress);

    public void sendArtNet_OP_Broadcast(ArtNet_Op p_ArtNet_Op);

    public void sendArtNet_OP(ArtNet_Op p_ArtNet_Op, InetAddress p_Reply, ProtocolConfiguration_ArtNet p_ProtocolConfiguration_ArtNet);
  }

}
