package PrisaTec;

import TelriFen.ACN_Direct_Data_Bytes;

import SolmeVan.ArtNet_Op_ArtDMX;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Protokoll-Konstanten und Schnittstellen für LAN-Protokolle.
 */
public class Protocols
{

  /**
   * Maximale Anzahl an Protokollen.
   */
  public static int PROTOCOL_COUNT = 4;

  /**
   * Defined IDs are 0, 1, 3 and 4; no ID 2 exists.
   */
  public static final int UNKNOWN_PROTOCOL = 0;
  private static final String UNKNOWN_PROTOCOLNAME = "";

  public static final int ARTNET_PROTOCOL = 1;
  /**
   * getProtocolName and getProtocolFromName map names and IDs both ways, so names must stay
   * distinct.
   */
  private static final String ARTNET_PROTOCOLNAME = "ArtNet";
  // ArtNet-Port:
  public static int ARTNET_PORT = 6454;

  // ACN E1.31: Streaming ACN (sACN)
  public static final int ACN_1_31_PROTOCOL = 3;
  private static final String ACN_1_31_PROTOCOLNAME = "sACN";
  // ACN E1.17
  public static final int ACN_1_17_PROTOCOL = 4;
  private static final String ACN_1_17_PROTOCOLNAME = "ACN_1_17";

  public static int ACN_1_31_PORT = 5568; // ACN 1.31: Streaming-ACN.
  public static String ACN_1_31_SubnetMask = "255.255.0.0";

  /**
   * Sucht mit der Protokoll-ID den Namen des Protokolls.
   *
   * @param p_Protocol
   * @return
   */
  public static String getProtocolName(int p_Protocol)
  {
    // An unknown ID yields an empty name, not null.
    switch (p_Protocol) {
      case ARTNET_PROTOCOL:
        return ARTNET_PROTOCOLNAME;

      case ACN_1_31_PROTOCOL:
        return ACN_1_31_PROTOCOLNAME;

      case ACN_1_17_PROTOCOL:
        return ACN_1_17_PROTOCOLNAME;

      default:
    }

    return UNKNOWN_PROTOCOLNAME;
  }

  public static int getProtocolFromName(String p_ProtocolName)
  {
    if (p_ProtocolName == null) {
      return UNKNOWN_PROTOCOL;
    }

    // The match is exact and case-sensitive. Null or any unmatched name gives UNKNOWN_PROTOCOL.
    switch (p_ProtocolName) {
      case ARTNET_PROTOCOLNAME:
        return ARTNET_PROTOCOL;

      case ACN_1_31_PROTOCOLNAME:
        return ACN_1_31_PROTOCOL;

      case ACN_1_17_PROTOCOLNAME:
        return ACN_1_17_PROTOCOL;
    }

    return UNKNOWN_PROTOCOL;
  }

  /**
   * Schnittstelle für die Sende-Aktion eines Adapters.
   */
  public static interface ProtocolSenderInterface
  {

    /**
     * Eindeutige Kennung des lokalen Systems.
     *
     * @return
     */
    byte[] getLocalUUID();
  }

  /**
   * Schnittstelle für das Lesen von ArtDMX- und ACN-Datensätzen.
   */
  public static interface ProtocolReaderInterface
  {

    void interpreteArtDMX(ArtNet_Op_ArtDMX p_ArtNet_Op_ArtDMX, InetAddress p_InetAddress);

    void interpreteACN(ACN_Direct_Data_Bytes p_ACN_Direct_Data_Bytes, InetAddress p_InetAddress);
  }

  /**
   * Schnittstelle für ein Plugin, das seine Universe-Nummer liefert.
   */
  public static interface ProtocolPlugInInterface
  {

    int getUniverseNumber();
  }

  /**
   * Schnittstelle zu einem LAN-Protokoll.
   */
  public static interface ProtocolLANInterface
  {

    /**
     * @return Die UUID des lokalen Systems.
     */
    byte[] getLocalUUID();

    String getSourceName();

    /**
     * Merkt sich eine Adresse, mit der es Verbindungsprobleme gab.
     *
     * @param p_InetAddress
     */
    void addProblemInetAddress(InetAddress p_InetAddress);

    /**
     * Removing an address that was never added must be tolerated. ArtNet configurations remove on
     * every successful bind and on close.
     */
    void removeProblemInetAddress(InetAddress p_InetAddress);

    int getProblemInetAddressCount();

    InetAddress getProblemInetAddress(int p_Index);
  }

  /**
   * Grundstruktur für den Datengehalt und Verhalten einer LAN-Protokollübertragung.
   */
  public static abstract class ProtocolConfiguration
  {

    protected int m_LANProtocolType;

    /**
     * May be null; subclasses check it before use.
     */
    protected ProtocolLANInterface m_ProtocolLANInterface;

    public ProtocolConfiguration(int p_LANProtocol, ProtocolLANInterface p_ProtocolLANInterface)
    {
      m_LANProtocolType = p_LANProtocol;
      m_ProtocolLANInterface = p_ProtocolLANInterface;
    }

    public int getLANProtocolType()
    {
      return m_LANProtocolType;
    }

    public ProtocolLANInterface getProtocolLANInterface()
    {
      return m_ProtocolLANInterface;
    }

    /**
     * Verbindungsstatus.
     *
     * @return
     */
    public abstract int getConnectionStatus();

    public abstract void close();

    public abstract InetAddress getLocalInetAddress();

    public abstract boolean disconnect();

    /**
     * Returns false when the data cannot be addressed. p_AllValues carries the full value set, one
     * int per slot.
     */
    public abstract boolean writeValues(Protocols.ProtocolPlugInInterface p_ProtocolPlugInInterface,
        InetAddress p_RemoteInetAddress,
        int p_SequenceNumber,
        ArrayList<Integer> p_ChangedAddresses,
        int[] p_AllValues);

    /**
     * Eine eindeutige Bezeichnung vom lokalen System.
     *
     * @return
     */
    public abstract byte[] getLocalUUID();
  }
}
