package WelveZo;

import EvmeVik.ACNReceiver;
import EvmeVik.ACNSender;

import NetworkTools.UDP_Transport_Multicast;

import PrisaTec.Protocols;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * ACN 1.31 Implementation
 * 
 * Klasse: ProtocolConfiguration_ACN_1_31
 *    Impl.: ACN 1.31
 *  Aufgabe: Datenspeicher sowie Kommunikationsfunktionen fuer Verbindungen ueber ACN 1.31 (Multicast).
 */

public class ProtocolConfiguration_ACN_1_31
  extends Protocols.ProtocolConfiguration
  implements Protocols.ProtocolSenderInterface
{
  /************************************************************************************
   * Konstanten
   ************************************************************************************/
    
  /**
   * Software-Version der ACN 1.31 Kommunikation.
   */
  public final static int SOFTWAREVERSION  =   1;
  /**
   * Zeit in ms, nach der die Daten aufgefrischt werden.
   */
  public static int ACNRefreshTime = 2000;   
  /**
   * Lese-Timeout fuer Multicast-Sockets.
   */
  public static int SocketSOTimeout = 1000;   

  /************************************************************************************
   * Member
   ************************************************************************************/
  /**
   * DMX-Universe-Nummer.
   */
  private int m_UniverseNumber;

  /**
   * Multicast Ziel-IP-Adresse
   */
  private InetAddress m_MulticastInetAddress;        
  /**
   * Multicast Ziel-Port
   */
  private int m_MulticastPort;        
  /**
   * Timeout: in Sekunden.
   */
  private int m_TimeoutSeconds;

  /**
   * ACN-Multicast-Transport.
   */
  private UDP_Transport_Multicast m_UDP_Transport_Multicast;  
  /**
   * ACN-Sender.
   */
  private ACNSender m_ACNSender;
  /**
   * ACN-Receiver.
   */
  private ACNReceiver m_ACNReceiver;
    
  /**
   * ACN-Interpreter.
   */  
  private ACNInterpreter m_ACNInterpreter;        

  /**
   * Verbindungszustand.
   */
  private int m_ConnectionStatus;
  /**
   * Lokale IP-Adresse
   */
  private InetAddress m_LocalInetAddress;

 /************************************************************************************
  * Tools
  ************************************************************************************/
  /**
   * Konstruktor mit Angabe des LAN-Interfaces.
   * Aufgabe: Member initialisieren. 
   * @param p_ProtocolLANInterface
   */
  public ProtocolConfiguration_ACN_1_31(Protocols.ProtocolLANInterface p_ProtocolLANInterface)
  {
    // The LAN interface is kept in the base class as m_ProtocolLANInterface, which getLocalUUID
    // reads.
    super(Protocols.ACN_1_31_PROTOCOL, p_ProtocolLANInterface);
    initMembers();
    // initMembers already set the number to 0, but the multicast address is still null, so the
    // early return in setDMXUniverseNumber does not fire and the address for universe 0 is built
    // here.
    setDMXUniverseNumber(0); // Auch die Multicast-Adresse neu belegen
  }
   
  /**
   * Member initialisieren.
   * Aufgabe: Funktion, die nach allen Erzeugen der Primitiv-Member alles weitere initialisiert.
   *          Einrichtungsfunktion. 
   * Parameter: -
   */
  private void initMembers()
  {
    m_UniverseNumber          = 0;
    m_MulticastPort           = Protocols.ACN_1_31_PORT;
    m_TimeoutSeconds          = 1;
    // 2 is the "not connected" state; disconnect treats any status up to 2 as already
    // disconnected.
    m_ConnectionStatus        = 2; // Startzustand nicht verbunden
    m_LocalInetAddress        = null;
  }
  
  /**
   * Funktion: close
   * Aufgabe: Alle internen Members freigeben. Alle Bezuege auf andere Objekte loeschen.
   * Parameter: -
   */
  @Override
  public void close()
  {
    disconnect();
    m_ACNInterpreter = null;
  }

  public void setACNInterpreter(ACNInterpreter p_ACNInterpreter)
  {
    m_ACNInterpreter = p_ACNInterpreter;
  }
  
  // DMX-Werte    
  public int getDMXUniverseNumber()
  {
    return m_UniverseNumber;
  }
  /**
   * Universe-Nummer setzen und daraus die Multicast-Adresse ableiten.
   * @param p_DMXUniverseNumber
   */
  public void setDMXUniverseNumber(int p_DMXUniverseNumber)
  {
    // Rebuild only when the number changes or no address exists yet, so repeated calls with the
    // same universe cost no address lookup.
    if (m_UniverseNumber == p_DMXUniverseNumber && m_MulticastInetAddress != null) return;
    m_UniverseNumber = p_DMXUniverseNumber;
    InetAddress o_InetAddress = constructMulticastInetAddress();
    // If the address cannot be built, the previous multicast address stays in place while
    // m_UniverseNumber already holds the new number.
    if (o_InetAddress != null)
      m_MulticastInetAddress = o_InetAddress;
  }
  
  // Allgemeine Methoden
  public void setTimeout_Milliseconds(int p_Seconds)
  {
    // Negative values are clamped to 0; the value is stored in m_TimeoutSeconds without
    // conversion.
    if (p_Seconds < 0)
      m_TimeoutSeconds = 0;
    else
      m_TimeoutSeconds = p_Seconds; 
  }

  /**
   * Returns the class-wide ACNRefreshTime (2000 by default), not the per-instance
   * m_TimeoutSeconds.
   */
  public static int getTimeout_Milliseconds()
  {
    return ACNRefreshTime;
  }

  /**
   * Constructs a multicast-address from the current universe number.
   * It looks like: 239.255.<high byte>.<low byte>
   * 
   * @return : InetAddress for the universe, null on error.
   */
  private InetAddress constructMulticastInetAddress()
  {
    int intUniverse = m_UniverseNumber;
    
    int intLow     = intUniverse & 0x000000ff;
    // Verschieben um 8 Stellen nach rechts
    intUniverse >>>= 8;
    int intHigh    = intUniverse & 0x000000ff;  
    
    StringBuilder stringInetAddress = new StringBuilder();
    stringInetAddress.append("239.255.");
    stringInetAddress.append(intHigh);
    stringInetAddress.append(".");
    stringInetAddress.append(intLow);
    
    InetAddress o_InetAddress;
    try
    {
      // The string is a numeric dotted address, so getByName parses it without a name lookup.
      o_InetAddress = InetAddress.getByName(stringInetAddress.toString());
    }
    catch (Exception e)
    {
      o_InetAddress = null;
    }
    return o_InetAddress;
  }
  
  /**
   * Funktion: connect
   * Aufgabe: Multicast-Verbindung ueber ACN 1.31 herstellen.
   * Parameter:
   * p_LocalInetAddress: Lokale IP-Adresse ueber die gesendet werden soll.
   * p_LocalPort: Lokaler Port.
   * @return Status ueber die Verbindung.
   */
  public int connect(InetAddress p_LocalInetAddress, int p_LocalPort)
  {
    // Without a local address the call fails with 2 and leaves any existing connection untouched.
    if (p_LocalInetAddress == null)
    {
      return 2;
    }
    if (p_LocalPort < 0)
      p_LocalPort = 0;

    // Drops any earlier transport, sender and receiver before a new socket is bound.
    disconnect();
    m_UDP_Transport_Multicast = new UDP_Transport_Multicast();
    boolean boolSuccess = m_UDP_Transport_Multicast.bind(p_LocalInetAddress, p_LocalPort);
    if (boolSuccess)
    {      
      // The read timeout is set right after bind and before the group is joined.
      m_UDP_Transport_Multicast.setSOTimeout(SocketSOTimeout);
      // The group is taken from the current universe address at this moment. A later
      // setDMXUniverseNumber does not change the joined group until connect is called again.
      boolSuccess = m_UDP_Transport_Multicast.joinGroup(getRemoteInetAddress(), Protocols.ACN_1_31_PORT);
      // A socket that cannot join the group is closed again, as disconnect leaves it at status 2.
      if (!boolSuccess)
        m_UDP_Transport_Multicast.close();
    }
    if (boolSuccess)
    {
      // Erfolg - Adresse uebernehmen
      m_LocalInetAddress = p_LocalInetAddress; 
      m_ConnectionStatus = 5;

      // The receiver and sender share the single multicast transport.
      m_ACNReceiver = new ACNReceiver(this);
      m_ACNReceiver.setUDP_Transport(m_UDP_Transport_Multicast);
      m_ACNSender = new ACNSender(this);
      m_ACNSender.setUDP_Transport(m_UDP_Transport_Multicast);

      // Both are activated only after the transport has been handed to them.
      m_ACNSender.setActive(true);
      m_ACNReceiver.setActive(true);
      m_ConnectionStatus = 5;
    }
    else
    {
      m_ConnectionStatus = 2;
    }
    return m_ConnectionStatus;
  }

  /**
   * Funktion: disconnect
   * Aufgabe: Verbindung ueber ACN beenden.
   * @return true, falls Verbindung abgebaut werden konnte. 
   */
  @Override
  public boolean disconnect()
  {
    // The references are cleared before the status check, so even an already-disconnected object
    // lets go of them.
    boolean boolReturn = true;
    m_LocalInetAddress = null;
    UDP_Transport_Multicast o_UDP_Transport = m_UDP_Transport_Multicast;
    m_UDP_Transport_Multicast = null;
    ACNReceiver o_ACNReceiver = m_ACNReceiver;
    m_ACNReceiver = null;
    ACNSender o_ACNSender = m_ACNSender;
    m_ACNSender = null;
    // Nothing is closed here; the call returns true.
    if (m_ConnectionStatus <= 2) // Bereits nicht verbunden?
      return true;
    // The transport is closed before the receiver and sender.
    if (o_UDP_Transport != null)
    {
      o_UDP_Transport.close();
    }
    if (o_ACNReceiver != null)
      o_ACNReceiver.close();
    if (o_ACNSender != null)
      o_ACNSender.close();
    m_ConnectionStatus = 2;
    return boolReturn;
   }
  @Override
  public InetAddress getLocalInetAddress()
  {
    return m_LocalInetAddress;
  }
  /**
   * Abfragen des Verbindungsstatus.
   * @return Verbindungsstatus
   */
  @Override
  public int getConnectionStatus()
  {
    return m_ConnectionStatus;    
  }

  /**
   * Eventcall, wenn Daten empfangen wurden.
   * @param p_ACN_1_31_Frame
   * @param p_RemoteInetAddress
   */
  public void eventReceivedACN_1_31_Frame(ACN_1_31_FrameLayer.ACN_1_31_Frame p_ACN_1_31_Frame,
                                          InetAddress p_RemoteInetAddress)
  {
    if (p_ACN_1_31_Frame == null)
      return;
    // A local copy is used so that a concurrent close(), which nulls the field, cannot cause a
    // null dereference between the check and the call.
    ACNInterpreter o_ACNInterpreter = m_ACNInterpreter;
    if (o_ACNInterpreter == null)
      return;
    o_ACNInterpreter.eventReceivedACN_1_31_Frame(this, 
                                                 p_ACN_1_31_Frame,
                                                 p_RemoteInetAddress);
  }
  /************************************************************************************
   * ProtocolConfiguration
   ************************************************************************************/
  public InetAddress getRemoteInetAddress()
  {
    return m_MulticastInetAddress;
  }
  public int getRemotePort()
  {
    return m_MulticastPort;
  }
  @Override
  public byte[] getLocalUUID()
  {
    // Same local-copy pattern as for the interpreter; returns null while no LAN interface is set.
    Protocols.ProtocolLANInterface o_ProtocolLANInterface = m_ProtocolLANInterface;
    if (o_ProtocolLANInterface == null)
      return null;
    return o_ProtocolLANInterface.getLocalUUID();
  }
  
  /************************************************************************************
   * ProtocolSenderInterface
   ************************************************************************************/
  /**
   * Funktion: writeValues
   * Aufgabe: DMX-Werte des Universes senden.
   * Parameter:
   * @param p_ProtocolPlugInInterface : zu schreibendes Plug-in.
   * @param p_RemoteAddress : Ziel-Adresse
   * @param p_SequenceNumber : Laufende Nummer.
   * @param p_ChangedAddresses : Liste mit geaenderten Adressen-Daten
   * @param p_AllValues : Ausgabewerte zum Erzeugen der Pakete.
   * @return true, wenn gesendet wurde, sonst false.
   */
  @Override
  public boolean writeValues(Protocols.ProtocolPlugInInterface p_ProtocolPlugInInterface,
                             InetAddress p_RemoteAddress,
                             int p_SequenceNumber,
                             ArrayList<Integer> p_ChangedAddresses,
                             int[] p_AllValues)
  {
    boolean boolSended = false;
    // A local copy guards against a concurrent disconnect; with no sender the result is false.
    ACNSender o_ACNSender = m_ACNSender;
    if (o_ACNSender == null)
      return false;
    int intUniverseNumber = getDMXUniverseNumber();
    // Negative universe numbers are rejected before anything is sent.
    if (intUniverseNumber < 0)
      return false;
    // The target is always the multicast address derived from the universe number.
    boolSended = o_ACNSender.sendDMXUniverseValues(getRemoteInetAddress(), // Multicast-IP
                                                   intUniverseNumber, 
                                                   p_ChangedAddresses,
                                                   p_AllValues,
                                                   this.getLANProtocolType()
                                                  );
    return boolSended;
  }
  
  /************************************************************************************
   * Interface: ACNInterpreter
   * Aufgabe: Schnittstelle, die als Call-Back-Call genutzt wird.
   ************************************************************************************/
  public static interface ACNInterpreter
  {
    /**
     * @param p_ProtocolConfiguration : Empfangende Konfiguration
     * @param p_ACN_1_31_Frame : Empfangenes ACN-Frame
     * @param p_RemoteInetAddress : Absender des Pakets.
     */
    public void eventReceivedACN_1_31_Frame(ProtocolConfiguration_ACN_1_31 p_ProtocolConfiguration,
                                            ACN_1_31_FrameLayer.ACN_1_31_Frame p_ACN_1_31_Frame, 
                                            InetAddress p_RemoteInetAddress);
  }  
}
