package EvmeVik;

import WelveZo.ACN_1_31_DMPLayer;
import WelveZo.ACN_1_31_FrameLayer;
import WelveZo.ProtocolConfiguration_ACN_1_31;

import NetworkTools.UDP_Transport_Multicast;

import PrisaTec.Protocols;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * ACNSender-Implementierung.
 *
 */
public class ACNSender implements UDP_Transport_Multicast.UDPTransportListener
{

/*Konstanten*/



    /**
     * Maximale Größe eines Datagramms in Byte
     */
    public static int UDP_DATAGRAM_SIZE = 1472; //IPv4: MTU (1500Byte) - IP Header (20 Byte) - UDP Header (8 Byte) = 1472 Byte



/*Attribute*/



  /**
   * ACN-RootSchicht
   */
  protected ACN_RootLayer m_ACN_RootLayer_Actual;


  /**
   * UDP-Betriebsmittel
   */
  protected UDP_Transport_Multicast m_UDP_Transport;


  /**
   * ACN 1_31-Konfiguration
   */
  protected ProtocolConfiguration_ACN_1_31 m_ProtocolConfiguration_ACN_1_31;


  /**
   * Sequenznummer für Senden.
   */
  protected int m_SequenceNumber;


  /**
   * Liste von Datenpaketen, werden gerade versendet.
   */
  protected ArrayList<ACNDataPackage> m_DataPackages;


  /**
   * Verwendetes Protokoll.
   */
  protected String m_UsedProtocol;


  /**
   * Wenn true, wird gesendet.
   */
  protected boolean m_IsActive;


  /**
   * Letzte Zieladresse, an die erfolgreich gesendet wurde.
   */
  protected InetAddress m_LastRemoteAddress;



  /**
   * Synchronisations-Aktionsobjekt, auf das gewartet wird, um auf Änderungen am UDP-Betriebsmittel zu prüfen.
   */
  protected final Object m_SyncUDPTransport;


  /**
   * Synchronisations-Aktionsobjekt, auf das gewartet wird, um Änderungen an Listen vorzunehmen.
   */
  protected final Object m_SyncPackages;



  /**
   * Konstruktor. Es wird die Sendephase gestartet.
   * @param p_ProtocolConfiguration_ACN_1_31  ACN 1_31-Konfiguration, darf null sein
   */
  public ACNSender(ProtocolConfiguration_ACN_1_31 p_ProtocolConfiguration_ACN_1_31)
  {

    m_SyncUDPTransport = new Object();
    m_SyncPackages = new Object();

    // A new sender starts with no transport, sequence number 0 and no last remote address.
    initMembers();


    m_ProtocolConfiguration_ACN_1_31 = p_ProtocolConfiguration_ACN_1_31;

    // A new sender is active at once. sendDMXUniverseValues refuses to build packets only after
    // setActive(false) or close().
    m_IsActive = true;
  }



  /**
   * Attribute initialisieren.
   */
  private void initMembers()
  {

    m_ACN_RootLayer_Actual = null;

    m_UDP_Transport = null;

    m_SequenceNumber = 0;
    m_DataPackages = new ArrayList<ACNDataPackage>();

    m_LastRemoteAddress = null;
  }



  /**
   * Schließen.
   */
  public void close()
  {
    // The flag is cleared before the transport is detached, so sendDMXUniverseValues rejects new
    // packets from this point on.
    m_IsActive = false;
    setUDP_Transport(null);

    ArrayList<ACNDataPackage> o_DataPackages;
    // Pending packages are copied and the list is emptied under the lock. They are closed
    // afterwards outside it, newest first.
    synchronized(m_SyncPackages)
    {
      if(m_DataPackages == null)
        return;

      if(m_DataPackages.size() <= 0)
        return;

      o_DataPackages = new ArrayList<ACNDataPackage>(m_DataPackages.size());
      o_DataPackages.addAll(m_DataPackages);

      m_DataPackages.clear();
    }

    ACNDataPackage o_DataPackage;
    for(int intPackage = o_DataPackages.size() - 1; intPackage >= 0; intPackage--)
    {
      o_DataPackage = o_DataPackages.get(intPackage);
      o_DataPackage.close();
    }
    o_DataPackages.clear();

  }



  /**
   * Setzen von UDP-Transport.
   */
  public void setUDP_Transport(UDP_Transport_Multicast p_UDP_Transport)
  {

    // The old transport is read under the lock, but its listener is removed outside the lock, so
    // no call into the transport holds m_SyncUDPTransport. Passing null only detaches.
    UDP_Transport_Multicast o_UDP_Transport;
    synchronized(m_SyncUDPTransport)
    {
      o_UDP_Transport = m_UDP_Transport;
    }
    if(o_UDP_Transport != null)
      o_UDP_Transport.removeUDPTransportListener(this);


    synchronized(m_SyncUDPTransport)
    {
      m_UDP_Transport = p_UDP_Transport;
      o_UDP_Transport = m_UDP_Transport;
    }

    if(o_UDP_Transport != null)
      o_UDP_Transport.addUDPTransportListener(this);

  }



  /**
   * Setzen des Senden-Modus.
   */
  public void setActive(boolean p_Active)
  {
    m_IsActive = p_Active;
  }



  /**
   * Abfragen des Senden-Modus.
   */
  public boolean isActive()
  {
    return m_IsActive;
  }



  /**
   * Nutztes Protokoll ändern.
   */
  public void changeProtocol(String p_Protocol)
  {
    m_UsedProtocol = p_Protocol;
  }



  /**
   * Senden.
   * @param p_DataPackage  Datenpaket, darf nicht null sein und wird geschlossen
   * @param p_InetAddress  Adresse des Empfängers
   * @param p_Port         Port des Empfängers
   * @return  true bei Erfolg
   */
  public boolean send(ACNDataPackage p_DataPackage, InetAddress p_InetAddress, int p_Port)
  {
    if(p_DataPackage == null)
      return false;


    byte[] o_DataArray = null;
    boolean boolSended = false;


    // A package that is already being sent is rejected with false. It is then neither sent nor
    // closed here.
    synchronized(m_SyncPackages)
    {
      if(m_DataPackages.contains(p_DataPackage))
        return false;

      m_DataPackages.add(p_DataPackage);
    }


    //Transport-Objekt:
    UDP_Transport_Multicast o_UDP_Transport;
    synchronized(m_SyncUDPTransport)
    {
      o_UDP_Transport = m_UDP_Transport;
    }

    //Daten senden:
    p_DataPackage.resetFilled();
    // The fill state was reset just before this, so serialization starts again at byte 0 even if
    // the package was filled earlier.
    o_DataArray = p_DataPackage.createByteArray();
    // Without a transport or a byte array nothing is sent and false is returned, but the package
    // is still removed and closed below.
    if((o_UDP_Transport != null) && (o_DataArray != null))
    {
      boolSended = o_UDP_Transport.send(o_DataArray, o_DataArray.length, p_InetAddress, p_Port);
    }

    synchronized(m_SyncPackages)
    {
      m_DataPackages.remove(p_DataPackage);
    }
    // Every package that passed the duplicate check is closed here, whether or not it was sent.
    // Callers must not reuse it.
    p_DataPackage.close();

    return boolSended;
  }



  /**
   * Zeigt an, dass Daten empfangen wurden.
   * @param p_UDP_Transport           Sender (UDP-Betriebsmittel)
   * @param p_DatagramPacket          Datagramm-Paket
   * @param p_ReceiverInetSocketAddress    Empfänger UDP-Socket (Adresse + Port)
   */
  @Override
    public void eventDataReceived(UDP_Transport_Multicast p_UDP_Transport, DatagramPacket p_DatagramPacket, InetSocketAddress p_ReceiverInetSocketAddress)
  {
    //Es findet keine Verarbeitung von empfangenen Netzwerkdaten statt.
  }



  /**
   * Wird ausgelöst, wenn der UDP-Socket geschlossen wird.
   * @param p_UDP_Transport UDP-Transport-Objekt
   */
  @Override
    public void eventClosed(UDP_Transport_Multicast p_UDP_Transport)
  {
    // Only the transport currently in use is detached. A close event from any other transport is
    // ignored.
    if(m_UDP_Transport == p_UDP_Transport)
    {
      setUDP_Transport(null);
    }
  }



  /**
   * Wird ausgelöst, wenn der UDP-Socket gebunden wurde.
   * @param p_UDP_Transport UDP-Transport-Objekt
   */
  public void eventBound(UDP_Transport_Multicast p_UDP_Transport)
  {
    //Nicht verwendet.
  }



  /**
   * Wird bei einem Fehler des UDP-Transportes ausgelöst.
   * @param p_UDP_Transport UDP-Transport-Objekt
   * @param p_Exception         Fehler-Angabe
   */
  @Override
    public void eventError(UDP_Transport_Multicast p_UDP_Transport, Exception p_Exception)
  {
    //IGNORE
  }



  /**
   * Auffrischen aller DMX-Werte an die letzte Zieladresse.
   * @param p_DMXUniverseNumber  Nummer des Universums, beginnend bei 0
   * @param p_AllValues          Alle DMX-Werte
   * @param  p_ProtocolType Protokoll-Typ
   * @return true, wenn eine letzte Zieladresse vorhanden war
   */
  public boolean sendRefresh(int p_DMXUniverseNumber, int[] p_AllValues, int p_ProtocolType)
  {
    // Only a successful send sets m_LastRemoteAddress. The result of the resend is not checked, so
    // true means only that such an address existed.
    if(m_LastRemoteAddress == null)
      return false;

    sendDMXUniverseValues(m_LastRemoteAddress, p_DMXUniverseNumber, null, p_AllValues, p_ProtocolType);

    return true;
  }



  /**
   * Senden eine Liste von geänderten DMX-Daten.
   * @param p_RemoteInetAddress  Zieladresse
   * @param p_DMXUniverseNumber  Nummer des Universums, beginnend bei 0
   * @param p_ChangedAddresses   Geänderte DMX-Adressen, darf null sein
   * @param p_AllValues          Alle DMX-Werte
   * @param  p_ProtocolType Protokoll-Typ
   * @return false bei ungültigen Angaben, sonst true
   */
  public boolean sendDMXUniverseValues(InetAddress p_RemoteInetAddress , int p_DMXUniverseNumber, ArrayList<Integer> p_ChangedAddresses, int[] p_AllValues, int p_ProtocolType)
  {
    if(p_RemoteInetAddress == null)
      return false;

    if(p_AllValues == null)
      return false;

    if(p_AllValues.length <= 0)
      return false;

    if(m_IsActive == false)
      return false;


    int intChangedArrayOffset = 0;
    int intChangedArrayLength = 0;
    int intHighestAddress = -1;
    int intLowestAddress = -1;


    boolean boolSended = false;

      // Only ACN 1.31 and ACN 1.17 pass. ACN 1.17 reaches the final true without building a packet.
      if(Protocols.ACN_1_17_PROTOCOL != p_ProtocolType)
      {
        if(Protocols.ACN_1_31_PROTOCOL != p_ProtocolType)
          return false;
      }

    if(p_DMXUniverseNumber < 0)
      return false;


    //Versendet werden immer alle Adressen.
    if(p_ChangedAddresses != null)
    {
      intChangedArrayLength = p_ChangedAddresses.size();
      // An empty change list counts as nothing to do and reports success without sending.
      if(intChangedArrayLength <= 0)
      {
        intChangedArrayLength = 0;
        intChangedArrayOffset = 0;
        intLowestAddress = 0;
        intHighestAddress = 0;

        //Es ist nichts zu tun!
        return true;
      }

      // The range runs from the first to the last list entry, e.g. entries 5 and 9 give length 5.
      // The packet below still carries all values.
      intHighestAddress = p_ChangedAddresses.get(p_ChangedAddresses.size() - 1);
      intLowestAddress = p_ChangedAddresses.get(0);
      intChangedArrayLength = intHighestAddress - intLowestAddress + 1;
      intChangedArrayOffset = 0;
    }
    else
    {
      intChangedArrayLength = p_AllValues.length;
      intChangedArrayOffset = 0;
      intHighestAddress = p_AllValues.length - 1;
      intLowestAddress = intChangedArrayOffset;
    }


    //Nur ACN 1.31 wird versendet.
    if(Protocols.ACN_1_31_PROTOCOL == p_ProtocolType)
        {
          // Without a configuration there is no local UUID for the root header, so nothing is
          // sent.
          if(m_ProtocolConfiguration_ACN_1_31 == null)
            return false;

          //Linearisierte Konfiguration.
          ACN_1_31_DMPLayer.ACN_1_31_DMP o_ACN_1_31_DMP = new ACN_1_31_DMPLayer.ACN_1_31_DMP();

          int intPropertyValuesOffset = 0;
          int intPropertyValuesLength = p_AllValues.length;
          int intPropertyValuesLowestAddress = intPropertyValuesOffset;

          //Daten extrahieren.
          int[] intValues = new int[intPropertyValuesLength];
          try
          {
            System.arraycopy(p_AllValues, intPropertyValuesOffset, intValues, 0, intPropertyValuesLength);
          }
          catch(Exception e)
          {
            return false;
          }

          //Aktuelle Werte.
          o_ACN_1_31_DMP.setPropertyValueCount(intPropertyValuesLength);
          // The lowest address is always 0 here, so the start code is 0.
          o_ACN_1_31_DMP.setStartCode(intPropertyValuesLowestAddress); //DMX-Start-Kanal-Daten
          o_ACN_1_31_DMP.setPropertyValues(intValues);


          ACN_1_31_FrameLayer.ACN_1_31_Frame o_ACN_1_31_Frame = new ACN_1_31_FrameLayer.ACN_1_31_Frame();
          o_ACN_1_31_Frame.setUniverseNumber(p_DMXUniverseNumber);
          // The current number is sent. It advances only after a successful send.
          o_ACN_1_31_Frame.setSequenceNumber(m_SequenceNumber);
          o_ACN_1_31_Frame.addACNData(o_ACN_1_31_DMP);


          ACN_RootLayer.ACN_Root o_ACN_Root = new ACN_RootLayer.ACN_Root();
          o_ACN_Root.getACN_PDU().getPDU_Vector().setInt(4); //Datenschicht
          // Copies 16 bytes of the local UUID to the start of the header content. setByteArray
          // clips the count to both arrays.
          o_ACN_Root.getACN_PDU().getPDU_Header().getHeaderContent().setByteArray(m_ProtocolConfiguration_ACN_1_31.getLocalUUID(), 0, 0, 16); //UUID
          o_ACN_Root.addACNData(o_ACN_1_31_Frame);


          //Paket anlegen.
          ACNDataPackage o_DataPackage = new ACNDataPackage();
          o_DataPackage.addACNRoot(o_ACN_Root);


          //Paket senden.
          boolSended = send(o_DataPackage, p_RemoteInetAddress, Protocols.ACN_1_31_PORT);
          o_DataPackage.close();

          //Aktuelle Sequenznummer zuordnen.
          if(boolSended)
          {
            // The address is remembered for sendRefresh only on success. A failed send still ends
            // in true below, because the return value reports only invalid arguments.
            m_LastRemoteAddress = p_RemoteInetAddress;

            m_SequenceNumber++;
            // The number wraps after 255, so it always fits in one byte: 254, 255, 0, 1.
            if(m_SequenceNumber > 255)
              m_SequenceNumber = 0;
          }

        }


    //Erfolg, bislang:
    return true;
  }

}
