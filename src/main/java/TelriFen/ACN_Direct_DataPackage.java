package TelriFen;

import EvmeVik.ACNData_Interface;
import EvmeVik.ACN_ByteData;
import EvmeVik.ACN_PDU;
import EvmeVik.ACN_RootLayer;

import java.util.ArrayList;

/**
 * Klasse: ACN_Direct_DataPackage
 *    Impl.: ACN_Direct
 *  Aufgabe: Aufnahme der Preamble, der Nutzdaten und der Postamble des ACN Direct.
 */

public class ACN_Direct_DataPackage
{
  /************************************************************************************
   * Konstanten
   ************************************************************************************/
  /**
   * Error string in case the package preample is wrong.
   */  
  public static String ERRORSTRING_WRONGPREAMBLE = "Wrong Preamble";

  /************************************************************************************
   * Member
   ************************************************************************************/
  /**
   * Preample: Daten, die dem ACN-Paket voran geschrieben werden.
   */
  private Preample m_Preample;
  /**
   * Postamble: Daten, die dem ACN-Paket angehaengt werden.
   */
  private Postample m_Postample;

  /**
   * Position, die bereits aus den Bytes entnommen worden ist.
   */
  private int m_BytePositionReceived;
  /**
   * Position, die bereits in den Bytes hinterlegt worden ist.
   */
  private int m_BytePositionFilled;
  /**
   * Flag, das ankuendigt, das das Objekt bereits in der Aufnahme gestartet ist.
   */
  private boolean m_HasReceivedData;
  /**
   * Flag, das ankuendigt, das das Objekt bereits im Schreiben begonnen ist.
   */
  private boolean m_HasFilledData;

  /**
   * Flag, das ankuendigt, das das Objekt vollstaendig gelesen ist.
   */
  private boolean m_IsReceived;
  /**
   * Flag, das ankuendigt, das das Objekt vollstaendig geschrieben ist.
   */
  private boolean m_IsFilled;
  
  /**
   * ACN-Pakete.
   */  
  protected ArrayList<ACN_PDU> m_ACN_PDUs;

  /************************************************************************************
   * Tools
   ************************************************************************************/
  /**
   * Konstruktor.
   * Aufgabe: Member initialisieren. 
   */
  public ACN_Direct_DataPackage()
  {
    initMembers();
  }
  
  /**
   * Member initialisieren.
   * Aufgabe: Funktion, die nach allen Erzeugen der Primitiv-Member alles weitere initialisiert.
   *          Einrichtungsfunktion. 
   * Parameter: -
   */
  private void initMembers()
  {
    m_BytePositionReceived = 0;
    m_BytePositionFilled = 0;
    m_IsReceived       = false;
    m_HasReceivedData  = false;
    m_IsFilled       = false;
    m_HasFilledData  = false;

    m_Preample = new Preample(this);
    m_Postample = new Postample(0);
    m_ACN_PDUs = new ArrayList<ACN_PDU>();
  }
  
  /**
   * Funktion: close
   * Aufgabe: Alle internen Members freigeben. Alle Bezuege auf andere Objekte loeschen.
   * Parameter: -
   */
  public void close()
  {
    if (m_Preample != null)
      m_Preample.close();
    int intPDU;
    // The list is walked from the end so that removing an entry does not shift entries not yet
    // visited.
    for (intPDU = m_ACN_PDUs.size() - 1; intPDU >= 0; intPDU--)
    {
      ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intPDU);
      m_ACN_PDUs.remove(o_ACN_PDU);
      o_ACN_PDU.close();
    }
    if (m_Postample != null)
      m_Postample.close();
  }

  public Preample getPreample()
  {
    return m_Preample;
  }
  public Postample getPostample()
  {
    return m_Postample;
  }

  /**
   * Eventcall from receiving bytes.
   * @param p_Data
   * @param p_Offset
   * @param p_Length
   * @return new position of bytearray (ERROR if < 0).
   */
  public int eventDataReceived(byte[] p_Data,
                               int p_Offset,
                               int p_Length)
  {
    int intNewOffset = p_Offset;
    int intPDUOffset;
    m_HasReceivedData = true;
    // The preamble is read first. Until it is complete, no PDU bytes are consumed.
    if (!m_Preample.isReceived())
    {
      // Preample extrahieren.
      intNewOffset = m_Preample.eventDataReceived(p_Data,
                                                    intNewOffset,
                                                    p_Length);
      // A negative offset signals a failed preamble; the receive state is reset and the error
      // offset is passed on.
      if (intNewOffset < 0)
      { // Aufnahme fehlgeschlagen
        resetReceived();
        return intNewOffset;
      }
      // An incomplete preamble returns the consumed offset so the next call can continue where
      // this one stopped.
      if (!m_Preample.isReceived())
        return intNewOffset;
      
      // Postample ausfuellen.
      if (m_Preample.getPostampleSize() > 0)
        m_Postample.setSize(m_Preample.getPostampleSize());
    }
    // PDUs are read up to where the trailing postample begins. For example, with an end of 100 and
    // a 4-byte postample, PDUs are read while the offset is below 96.
    while (intNewOffset < p_Length - m_Preample.getPostampleSize())
    {
      // Alle ACN Mehrfachpakete abarbeiten.
      // Paket ACN erzeugen und setzen.
      ACN_PDU o_ACN_PDU = null;
      // The last PDU is resumed if a previous call left it incomplete; otherwise a new one is
      // started.
      if (m_ACN_PDUs.size() > 0)
      {
        o_ACN_PDU = m_ACN_PDUs.get(m_ACN_PDUs.size() - 1);
        if (o_ACN_PDU.isReceived())
          o_ACN_PDU = null;
      }
      if (o_ACN_PDU == null)
      {
        // A new PDU starts at the running byte position, has no parent and uses the root layer.
        o_ACN_PDU = new ACN_PDU(m_BytePositionReceived, // Byteindex
                                        null, // Uebergeordnetes Objekt
                                        ACN_RootLayer.getInstance());
        m_ACN_PDUs.add(o_ACN_PDU);
      }

      intPDUOffset = intNewOffset;
      intNewOffset = o_ACN_PDU.eventDataReceived(p_Data,
                                                     intNewOffset,
                                                     p_Length,
                                                     m_BytePositionReceived);
      // Only the bytes this PDU took.
      m_BytePositionReceived += intNewOffset - intPDUOffset;
      // A partly received PDU ends this call; the next call picks it up again through the last
      // list entry.
      if (!o_ACN_PDU.isReceived()) // Packet noch nicht voellig empfangen?
        return intNewOffset;
    }
    // A postample is read only if the preamble announced a non-zero size.
    if (m_Postample.getSize() > 0)
    {
      // Postample wird benoetigt.
      if (!m_Postample.isReceived())
      {
        intNewOffset = m_Postample.eventDataReceived(p_Data, intNewOffset, p_Length);
        if (!m_Postample.isReceived())
          return intNewOffset;
      }
    }
    // Complete only after the preamble, all PDUs and any postample are done.
    m_IsReceived = true;
    return intNewOffset;
  }

  /**
   * Funktion: isReceived()
   * Aufgabe: Abfrage, ob Paket vollstaendig empfangen wurde.
   * Parameter: -
   * @return true, falls Paket vollstaendig empfangen war.
   */
  public boolean isReceived()
  {
    return m_IsReceived;
  }

  /**
   * Funktion: resetReceived
   * Aufgabe: Datum im Puffer als ungelesen markieren.
   * Parameter: -
   */
  public void resetReceived()
  {
    // Only acts when m_HasReceivedData is set. The flag is cleared first, so a repeated call does
    // nothing.
    if (!m_HasReceivedData)
      return;
    m_HasReceivedData = false;
    m_BytePositionReceived = 0;
    m_Preample.resetReceive();
    int intPDU;
    for (intPDU = 0; intPDU < m_ACN_PDUs.size(); intPDU++)
    {
      m_ACN_PDUs.get(intPDU).resetReceive();
    }
    m_Postample.resetReceive();
    m_IsReceived = false;
  }

  /**
   * Abfragen der Zahl der Root-Packete. 
   * @return Datensatzanzahl
   */
  public int getACNRootCount()
  {
    return m_ACN_PDUs.size();
  }

  /**
   * Abfragen des Roots nach Position
   * @return ACN_Root
   */
  public ACN_RootLayer.ACN_Root getACN_Root(int p_Index)
  {
    if (p_Index < 0)
      return null;
    if (p_Index >= m_ACN_PDUs.size())
      return null;
    // The cast assumes every PDU carries an ACN_Root; other data would throw ClassCastException.
    // An out-of-range index returns null.
    return (ACN_RootLayer.ACN_Root)m_ACN_PDUs.get(p_Index).getACNData();
  }

  /**
   * Add an ACN Root to the data.
   * @param p_ACN_Root
   */
  public void addACNRoot(ACN_RootLayer.ACN_Root p_ACN_Root)
  {
    if (p_ACN_Root == null)
      return;
    ACN_PDU o_ACN_PDU = p_ACN_Root.getACN_PDU();
    // The same PDU is never added twice.
    if (m_ACN_PDUs.contains(o_ACN_PDU))
      return;
    m_ACN_PDUs.add(o_ACN_PDU);
  }
  
  /**
   * Abfragen der Bytegroesse.
   * @return Summe aus Preample, ACN-Paketen und Postample.
   */
  public int getByteSize()
  {
    int intByteSize = 0;

    // Preample.
    if (m_Preample != null)
    {
      intByteSize += m_Preample.getSize();
    }
    
    // Packete, welche real vorhanden sind.
    int intPDU;
    for (intPDU = 0; intPDU < m_ACN_PDUs.size(); intPDU++)
    {
      ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intPDU);
      intByteSize += o_ACN_PDU.calculateSize();
    }
    
    // Postample.
    if (m_Postample != null)
    {
      intByteSize += m_Postample.getSize();
    }
    return intByteSize;
  }
  
  /**
   * Creating a byte-array and fill it with preample, all packages and postample.
   * 
   * @return The filled bytearray.
   */
  public byte[] createByteArray()
  {
    // The array is sized exactly to preamble plus PDUs plus postample, so each part must write
    // exactly its own size.
    byte[] o_ByteArray = new byte[getByteSize()];
    
    int intOffset = 0;

    // Preample.
    if (m_Preample != null)
    {
      intOffset = m_Preample.fillByteArray(o_ByteArray,
                                           intOffset);
    }

    // Packete, welche real vorhanden sind.
    int intNewOffset = fillByteArray(o_ByteArray,
                                     intOffset,
                                     m_BytePositionFilled);
    // m_BytePositionFilled grows only by the PDU bytes; the preamble and postample are not
    // counted.
    m_BytePositionFilled += intNewOffset - intOffset;
    intOffset = intNewOffset;
    
    // Postample.
    if (m_Postample != null)
    {
      intOffset = m_Postample.fillByteArray(o_ByteArray,
                                            intOffset);
    }
    return o_ByteArray;
  }
  /**
   * @param p_ByteArray : To filled byte array
   * @param p_Offset : Initial start position in buffer
   * @param p_Position : Start index of data
   * @return new offset position in p_ByteArray
   */
  public int fillByteArray(byte[] p_ByteArray,
                           int p_Offset, int p_Position)
  {
    int intNewOffset = p_Offset;
    int intNewPosition = p_Position;
    m_HasFilledData = true;

    // Packete, welche real vorhanden sind.
    int intObject;
    for (intObject = 0; intObject < m_ACN_PDUs.size(); intObject++)
    {
      ACN_PDU o_ACN_PDU = m_ACN_PDUs.get(intObject);
      intNewOffset = o_ACN_PDU.fillByteArray(p_ByteArray,
                                             intNewOffset,
                                             intNewPosition);
      // Stops at the first PDU that is not fully written and returns its offset, so filling can
      // resume from there.
      if (!o_ACN_PDU.isFilled())
        return intNewOffset;
      // The data position advances by the bytes written so far. For example, with p_Position 0,
      // p_Offset 16 and a first PDU of 38 bytes, the offset is 54 and the position 38.
      intNewPosition = p_Position + intNewOffset - p_Offset;
    }
    m_IsFilled = true;
    return intNewOffset;
  }
  /**
   * Funktion: isFilled()
   * Aufgabe: Abfrage, ob Paket vollstaendig geschrieben wurde.
   * Parameter: -
   * @return true, falls Paket vollstaendig geschrieben war.
   */
  public boolean isFilled()
  {
    return m_IsFilled;
  }

  /**
   * Funktion: resetFilled
   * Aufgabe: Datum im Puffer als ungeschrieben markieren.
   * Parameter: -
   */
  public void resetFilled()
  {
    if (!m_HasFilledData)
      return;
    m_HasFilledData = false;
    m_BytePositionFilled = 0;
    m_Preample.resetFilled();
    int intPDU;
    for (intPDU = 0; intPDU < m_ACN_PDUs.size(); intPDU++)
    {
      m_ACN_PDUs.get(intPDU).resetFilled();
    }
    m_Postample.resetFilled();
    m_IsFilled = false;
  }

  /**
   * Hook for a receiving error in the package; currently does nothing.
   * @param p_ACNData_Interface : Interface of the ACNData that has an error
   * @param p_ACN_PDU : PDU, of that the error happens
   * @param p_ErrorCause : Reason for the error
   */
  public void setError(ACNData_Interface p_ACNData_Interface,
                       ACN_PDU p_ACN_PDU,
                       String p_ErrorCause)
  {
  }
  
  /************************************************************************************
   * Interface: DataPackageListener
   ************************************************************************************/  
  public static interface DataPackageListener
  {
    /**
     * Mark an error in a whole package.
     * @param p_ACN_Direct_DataPackage : The package, in that the error happens
     * @param p_ACNData_Interface : Interface of the ACNData that has an error
     * @param p_ACN_PDU : PDU, of that the error happens
     * @param p_ErrorCause : Reason for the error
     */
    public void setError(ACN_Direct_DataPackage p_ACN_Direct_DataPackage,
                         ACNData_Interface p_ACNData_Interface,
                         ACN_PDU p_ACN_PDU,
                         String p_ErrorCause);
  }
  
  /**
   * Vorspann eines ACN-Direct-Pakets.
   */
  public static class Preample
  extends ACN_ByteData
  {
    /**
     * Referenz zum Paket.
     */
    private ACN_Direct_DataPackage m_DataPackage;
    
    /************************************************************************************
     * Member
     ************************************************************************************/
    /**
     * Laenge des Postampels.
     */
    private int m_PostampleSize;
    /************************************************************************************
     * Tools
     ************************************************************************************/
    /**
     * Generelle Konstruktor.
     * Mit Angabe des Elternobjektes; Groesse fest 16 Bytes.
     * @param p_DataPackage
     */
    public Preample(ACN_Direct_DataPackage p_DataPackage)
    {
      // The preamble is always 16 bytes.
      super(16);
      initMembers();
      m_DataPackage = p_DataPackage;
    }
    
    /**
     * Initialisieren der internen Member.
     * Aufgabe: Bevorzugte Methode zum Einrichten/Initialisieren der internen Member.
     *          Kann mehfach gerufen werden! Dann immer Initialisierung neu durchgefuehrt werden.
     *          i.d.R. nach allgemeiner Erzeugung eines Objektes oder wiederverwertung von Objekten.
     */
    private void initMembers()
    {
      // Fixed header written for sending; analyze() checks every byte except 2 and 3 against these
      // same values.
      m_Data[ 0] = 0;
      // Bytes 0 and 1 read as a big-endian 16, the same value as the fixed preamble size.
      m_Data[ 1] = 16;
      // Sending always writes a postample length of 0.
      m_Data[ 2] = 0; // obere 8 Bit der Laenge in m_PostampleSize.
      m_Data[ 3] = 0; // untere 8 Bit der Laenge in m_PostampleSize.
      // Paket-Kennung
      m_Data[ 4] = 65;
      m_Data[ 5] = 83;
      m_Data[ 6] = 67;
      m_Data[ 7] = 45;
      m_Data[ 8] = 69;
      m_Data[ 9] = 49;
      m_Data[10] = 46;
      m_Data[11] = 49;
      m_Data[12] = 55;
      m_Data[13] = 0;
      m_Data[14] = 0;
      m_Data[15] = 0;
    }  
    /**
     * close
     */
    @Override
    public void close()
    {
      super.closeByExtendedClass();
    }    
    /**
     * Nachtraegliches Ueberpruefen des Inhaltes
     * @return : true, Objekt ist Konsistent - false, Problem
     */
    @Override
    public boolean analyze()
    {
      // Checking is refused until all 16 bytes have arrived.
      if (m_DataReceiveRestCount > 0)
        return false; // Vollstaendig?
      boolean boolError = false;
      if (m_Data[0] != 0)
        boolError = true;
      if (m_Data[1] != 16)
        boolError = true;
      
      // The length is read as big-endian and unsigned; the masks stop sign extension. For example,
      // 0x01 and 0x02 give 258, and 0x80 0x00 gives 32768, not a negative number. It is taken even
      // when other bytes are wrong.
      m_PostampleSize = ((m_Data[2] & 0xFF) << 8) | (m_Data[3] & 0xFF);
      
      if (m_Data[ 4] != 65)
        boolError = true;
      if (m_Data[ 5] != 83)
        boolError = true;
      if (m_Data[ 6] != 67)
        boolError = true;
      if (m_Data[ 7] != 45)
        boolError = true;
      if (m_Data[ 8] != 69)
        boolError = true;
      if (m_Data[ 9] != 49)
        boolError = true;
      if (m_Data[10] != 46)
        boolError = true;
      if (m_Data[11] != 49)
        boolError = true;
      if (m_Data[12] != 55)
        boolError = true;
      if (m_Data[13] != 0)
        boolError = true;
      if (m_Data[14] != 0)
        boolError = true;
      if (m_Data[15] != 0)
        boolError = true;
      // All bytes are checked first, so at most one error is reported per preamble.
      if (boolError)
        m_DataPackage.setError(null, null, ERRORSTRING_WRONGPREAMBLE);
      return !boolError;
    }
    /**
     * Get the size of the postample.
     * @return
     */
    public int getPostampleSize()
    {
      return m_PostampleSize;
    }
  }
  
  /**
   * Informationen nach den Sending-Data.
   */
  public static class Postample
  extends ACN_ByteData
  {
    /**
     * Generelle Konstruktor.
     * Mit Angabe der eigenen Ziel-Groesse.
     * @param p_Size : Bytegroesse des zu ladenden Objektes.
     */
    public Postample(int p_Size)
    {
      super(p_Size);
      initMembers();
      // m_Data is replaced by a zeroed array of p_Size bytes. A negative size keeps what the base
      // constructor set up.
      if (p_Size >= 0)
        m_Data = new byte[p_Size];
    }
    
    /**
     * Initialisieren der internen Member.
     * Aufgabe: Bevorzugte Methode zum Einrichten/Initialisieren der internen Member.
     *          Kann mehfach gerufen werden! Dann immer Initialisierung neu durchgefuehrt werden.
     *          i.d.R. nach allgemeine Erzeugung eines Objektes oder wiederverwertung von Objekten.
     */
    private void initMembers()
    {
    }  
    /**
     * close
     */
    @Override
    public void close()
    {
      super.closeByExtendedClass();
    }    
    /**
     * Nachtraegliches Ueberpruefen des Inhaltes
     * @return : true, Objekt ist Konsistent - false, Problem
     */
    @Override
    public boolean analyze()
    {
      // Postample content is never checked; any bytes are accepted.
      return true;
    }
  }
}
