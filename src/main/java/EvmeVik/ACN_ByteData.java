package EvmeVik;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grundklasse für alle ACN-Daten-Schichten.
 * Hiermit ist möglich, dass gleicher, serialisierter Code für alle Schichten verwendet wird. Gespeichert wird in der zuerst
 * eingelesenen Form. Werte werden in Big-Endian übernommen und zurückgesendet, so dass keine Konvertierung
 * vorgenommen werden muss.
 * Nachdem die Rohdaten empfangen worden sind, erfolgt das Analysieren. Optional können Strings und Integer's extrahiert
 * werden. Beim Senden können alle Daten in ein Byte-Array zusammengefasst werden.
 *
 */
public class ACN_ByteData
{

/*Statische Attribute*/



  /**
   * Leere Daten-Objekten Speichern (lineare Liste), gruppiert nach Größenangabe in Byte.
   */
  public static HashMap<Integer, ArrayList<ACN_ByteData>> s_Pool = new HashMap<Integer, ArrayList<ACN_ByteData>>();


  /**
   * Synchronisations-Objekt.
   */
  public static final Object s_SyncPool = new Object();


  /**
   * Maximale Anzahl von Listen, um Speicher zu begrenzen.
   */
  public static int s_MaxPoolSIze = 100;


  /**
   * Maximale Anzahl von freien Objekten pro Listen, um Speicher zu begrenzen.
   */
  public static int s_MaxPoolListSize = 200;




/*Statische Methoden*/



  /**
   * Übergebenes Daten-Objekt in freier Liste speichern.
   * @param p_ACN_ByteData  Freies Daten-Objekt
   */
  public static void poolAddEmpty(ACN_ByteData p_ACN_ByteData)
  {
    if(p_ACN_ByteData == null)
      return;


    //Größe verwenden:
    int intSize = p_ACN_ByteData.getSize();


    // Objects are grouped by getSize(), the current data length, which setSize keeps equal to
    // m_Size.
    synchronized(s_SyncPool)
    {
      //Liste definieren:
      ArrayList<ACN_ByteData> o_ListACN_ByteData = s_Pool.get(intSize);

      // At most s_MaxPoolSIze size groups and s_MaxPoolListSize objects per group are kept. Beyond
      // that the object is not stored and is left to garbage collection.
      if(o_ListACN_ByteData == null)
      {
        //Speicher begrenzen:
        if(s_Pool.size() >= s_MaxPoolSIze)
          return;

        o_ListACN_ByteData = new ArrayList<ACN_ByteData>();
        s_Pool.put(intSize, o_ListACN_ByteData);
      }
      else
      {
        //Speicher begrenzen:
        if(o_ListACN_ByteData.size() >= s_MaxPoolListSize)
          return;
      }


      //Zuordnen:
      o_ListACN_ByteData.add(p_ACN_ByteData);
    }

  }



  /**
   * Ein leeres Daten-Objekt aus der Liste zurückerhalten, wenn es nicht existiert, wird ein neu angelegt.
   * Es ist keine Garantie, da der Speicherplatz begrenzt ist.
   * @param p_Size  Größenangabe in Byte
   * @return  Daten-Objekt, wird nie null erhalten
   */
  public static ACN_ByteData poolGet(int p_Size)
  {
    // Negative sizes are clamped to 0, as in the constructor.
    if(p_Size < 0)
      p_Size = 0;

    ACN_ByteData o_ACN_ByteData = null;

    // The last entry is taken and removed, so reuse is last in, first out and removal needs no
    // shifting. Once removed, no other poolGet can return the same object, so refresh below runs
    // outside the lock.
    synchronized(s_SyncPool)
    {
      //Liste definieren:
      ArrayList<ACN_ByteData> o_ListACN_ByteData = s_Pool.get(p_Size);

      // With no group or an empty group a new object is created, so the result is never null.
      if(o_ListACN_ByteData == null)
        return new ACN_ByteData(p_Size); //Neuanlage erforderlich.

      if(o_ListACN_ByteData.size() <= 0)
        return new ACN_ByteData(p_Size);  //Neuanlage erforderlich.


      //Einen Eintrag verwenden:
      o_ACN_ByteData = o_ListACN_ByteData.get(o_ListACN_ByteData.size() - 1);

      //Erhaltenen Eintrag markieren, den ist nicht mehr im Pool.
      o_ListACN_ByteData.remove(o_ListACN_ByteData.size() - 1);
    }

    //Zurückgegebenes Daten-Objekt zurücksetzen.
    o_ACN_ByteData.refresh();

    return o_ACN_ByteData;
  }




/*Attribute*/



  /**
   * Größe in Byte.
   */
  protected int m_Size;


  /**
   * Daten.
   */
  protected byte[] m_Data;


  /**
   * Anzahl bereits empfangener Daten.
   */
  protected int m_DataReceivedCount;


  /**
   * Restliche Anzahl an empfangen Daten.
   */
  protected int m_DataReceiveRestCount;


  /**
   * Gefüllte Anzahl an Daten für Byte-Array
   */
  protected int m_DataFilledCount;


  /**
   * Übrige Anzahl an Daten für Byte-Array
   */
  protected int m_DataFilledRestCount;


  /**
   * Wenn true, wurde dieses Objekt geschlossen.
   */
  protected boolean m_Closed;


  /**
   * Datenlistener.
   */
  protected ArrayList<ACN_ByteDataListener> m_Listeners;


  /**
   * Listeners-Liste-Synchronisationobjekt.
   */
  protected final Object m_SyncListeners;




  /**
   * Konstruktor.
   * @param p_Size    Größenangabe in Byte
   */
  public ACN_ByteData(int p_Size)
  {
    m_SyncListeners = new Object();

    initMembers();

    // A negative size gives an empty, zero-length object.
    if(p_Size < 0)
      p_Size = 0;
    m_Size = p_Size;

    initMembersFurther();
  }



  /**
   * Initialisieren aller Attribute.
   * Beinhaltet nicht die Daten.
   */
  private void initMembers()
  {
    m_DataReceivedCount = 0;
    m_DataFilledCount = 0;

    m_Listeners = new ArrayList<ACN_ByteDataListener>();
  }



  /**
   * Initialisiert die Daten und das Verhalten.
   * m_Size muss bereits gesetzt sein.
   */
  private void initMembersFurther()
  {
    m_Data = new byte[m_Size];
    for(int intByte = 0; intByte < m_Size; intByte++)
      m_Data[intByte] = 0;

    // Both rest counts start at the full size, since nothing has been received or serialized yet.
    m_DataReceiveRestCount = m_Size;
    m_DataFilledRestCount = m_Size;

    //Closed-Funktion.
    m_Closed = false;
  }



  /**
   * Gesamtes Zurücksetzen.
   */
  public void refresh()
  {
    // An object taken from the pool returns to its unused state: counters back to m_Size, bytes
    // zeroed, listeners dropped and the closed flag cleared.
    m_DataReceivedCount = 0;
    m_DataFilledCount = 0;

    for(int intByte = 0; intByte < m_Data.length; intByte++)
      m_Data[intByte] = 0;

    m_DataReceiveRestCount = m_Size;
    m_DataFilledRestCount = m_Size;

    synchronized(m_SyncListeners)
    {
      m_Listeners.clear();
    }

    //Closed-Funktion.
    m_Closed = false;
  }



  /**
   * Schliessen.
   * Geladene Daten bleiben erhalten, jedoch dürfen keine Schreibzugriffe vorgenommen werden.
   * Das Objekt wird im Daten-Pool abgelegt und ist somit für Neuverwendung freigegeben.
   * Wenn aus einer erbenden Klasse die Close-Methode aufgerufen wird, muss diese in jedem
   * Fall auch close() oder closeByExtendedClass() aufrufen. Damit wird festgelegt, ob
   * Daten wiederverwendet werden können.
   */
  public void close()
  {
    //Schliessen-Status anzeigen.
    if(m_Closed == true)
      return;

    // The flag makes close idempotent, so a second call does not put the same object into the pool
    // twice.
    m_Closed = true;


    // Listeners are dropped before pooling, so the next user of this object does not notify them.
    synchronized(m_SyncListeners)
    {
      m_Listeners.clear();
    }

    //Wird wieder im Pool freigegeben.
    poolAddEmpty(this);
  }



  /**
   * Schliessen, ohne das Objekt im Daten-Pool abzulegen.
   * Geladene Daten bleiben erhalten, jedoch dürfen keine Schreibzugriffe vorgenommen werden.
   */
  public void closeByExtendedClass()
  {
    //Schliessen-Status anzeigen.
    if(m_Closed == true)
      return;

    // Once this marks the object closed, a later close() returns early, so this object never
    // reaches the pool.
    m_Closed = true;

    synchronized(m_SyncListeners)
    {
      m_Listeners.clear();
    }
  }



  /**
   * Einzelnen Wert auslesen.
   * @param p_Index  Index des Wertes beginnend mit 0
   * @return Gelesener Wert, bei ungültigem Index 0
   */
  public byte getByte(int p_Index)
  {
    // Out-of-range reads return 0, which cannot be told apart from a stored 0.
    if(p_Index < 0)
      return 0;

    if(p_Index >= m_Data.length)
      return 0;

    return m_Data[p_Index];
  }



  /**
   * Einzelnen Wert setzen.
   * @param p_Index  Index des Wertes beginnend mit 0
   * @param p_Byte Neuer Wert, wenn Index ungültig, wird er ignoriert
   */
  public void setByte(int p_Index, byte p_Byte)
  {
    if(p_Index < 0)
      return;

    if(p_Index >= m_Data.length)
      return;

    // The change event fires on every valid write, even if the value is unchanged. An ignored
    // index fires nothing.
    m_Data[p_Index] = p_Byte;

    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Ein Byte-Array aus analysierten Daten zurückerhalten.
   * @param p_StartByte  Start-Index, beginnend mit 0
   * @param p_Length     Anzahl der zu ermittelnden Bytes
   * @return Feld mit p_Length Bytes, fehlende Bytes sind 0
   */
  public byte[] getByteArray(int p_StartByte, int p_Length)
  {
    int intBytesToCopy = p_Length;

    // A range past the end is shortened and the rest is zero-filled. With 10 data bytes, start 8
    // and length 4, 2 bytes are copied and 2 zeros follow. p_StartByte must lie between 0 and the
    // data length, otherwise arraycopy throws IndexOutOfBoundsException.
    if(p_StartByte + p_Length > m_Data.length)
      intBytesToCopy = m_Data.length - p_StartByte;


    byte[] o_Bytes = new byte[p_Length];
    System.arraycopy(m_Data, p_StartByte, o_Bytes, 0, intBytesToCopy);


    //Restliche Felder mit 0 initialisieren.
    for(int intByte = intBytesToCopy; intByte < p_Length; intByte++)
      o_Bytes[intByte] = 0;


    return o_Bytes;
  }



  /**
   * Byte-Array in bestimmten Bereich setzen.
   * @param p_ByteArray  Quelle, darf nicht null sein
   * @param p_Offset     Offset in Quelle, beginnend mit 0
   * @param p_StartByte  Start-Index innerhalb der analysierten Bytes, beginnend mit 0
   * @param p_Length     Anzahl der zu setzenden Bytes
   */
  public void setByteArray(byte[] p_ByteArray, int p_Offset, int p_StartByte, int p_Length)
  {
    // The count is clipped to both the source and the free target space. 16 source bytes from
    // offset 0 into 10 data bytes at start 4 copy 6. A null source throws NullPointerException.
    int intBytesToCopy = p_Length;

    //Byte-Array prüfen:
    if(p_Offset + p_Length > p_ByteArray.length)
      intBytesToCopy = p_ByteArray.length - p_Offset;

    //Zeichen in gefundenem Bereich anpassen.
    if(intBytesToCopy > (m_Data.length - p_StartByte))
      intBytesToCopy = m_Data.length - p_StartByte;


    //In Ziel schreiben.
    System.arraycopy(p_ByteArray, p_Offset, m_Data, p_StartByte, intBytesToCopy);


    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Ein Integer-Array aus analysierten Daten zurückerhalten.
   * @param p_StartByte  Start-Index, beginnend mit 0
   * @param p_Length     Anzahl der zu ermittelnden Bytes
   * @return Feld mit den verfügbaren Bytes als Werte von 0 bis 255
   */
  public int[] getIntegerArray(int p_StartByte, int p_Length)
  {
    int intBytesToCopy = p_Length;

    if(p_StartByte + p_Length > m_Data.length)
      intBytesToCopy = m_Data.length - p_StartByte;


    // Unlike getByteArray, the result holds only the bytes available. With 10 data bytes, start 8
    // and length 4, the result has 2 values.
    int[] o_Bytes = new int[intBytesToCopy];
    for(int intByte = 0; intByte < intBytesToCopy; intByte++)
    {
      // Masking stops sign extension, so byte 0xFF becomes 255 rather than -1.
      o_Bytes[intByte] = (0xFF & m_Data[p_StartByte + intByte]); //Aus Byte wird 32 Bit.
    }

    //Restliche Felder mit 0 initialisieren.
    for(int intByte = intBytesToCopy; intByte < o_Bytes.length; intByte++)
      o_Bytes[intByte] = 0;


    return o_Bytes;
  }



  /**
   * Integer-Array in bestimmten Bereich setzen, je Wert wird das niederwertigste Byte übernommen.
   * @param p_IntegerArray  Quelle, darf nicht null sein
   * @param p_Offset     Offset in Quelle, beginnend mit 0
   * @param p_StartByte  Start-Index innerhalb der analysierten Bytes, beginnend mit 0
   * @param p_Length     Anzahl der zu setzenden Bytes
   */
  public void setIntegerArray(int[] p_IntegerArray, int p_Offset, int p_StartByte, int p_Length)
  {
    int intBytesToCopy = p_Length;

    //Byte-Array prüfen:
    if(p_Offset + p_Length > p_IntegerArray.length)
      intBytesToCopy = p_IntegerArray.length - p_Offset;

    //Zeichen in gefundenem Bereich anpassen.
    if(intBytesToCopy > (m_Data.length - p_StartByte))
      intBytesToCopy = m_Data.length - p_StartByte;


    //In Ziel schreiben.
    for(int intByte = 0; intByte < intBytesToCopy; intByte++)
    {
      // Only the low byte is kept, so 300 is stored as 44 and 256 as 0.
      m_Data[p_StartByte + intByte] = (byte)(0xFF & p_IntegerArray[p_Offset + intByte]);
    }


    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Integer-Wert zurückerhalten.
   * Bei mehr als 32 Byte werden nur die ersten 32 Byte verarbeitet.
   * Werden weniger als 4 Bytes verwendet, ist der Wert nie negativ.
   * @return Wert
   */
  public int getInt()
  {
    if(m_Data == null)
      return 0;

    if(m_Data.length == 0)
      return 0;

    int intValue = 0;
    int intLength;
    // Up to 32 bytes are read, but an int holds 4, so with more bytes only the last 4 read remain.
    if(m_Data.length >= 32)
      intLength = 32;
    else
      intLength = m_Data.length;


    //Big-Endian:
    for(int intByte = 0; intByte < intLength; intByte++)
    {
      intValue += m_Data[intByte] & 0xFF;
      // Shifting before every byte but the last gives big-endian order, so bytes 01 02 give 258.
      // With 4 or more bytes the top bit can make the result negative.
      if(intByte < intLength - 1)
        intValue <<= 8;
    }

    return intValue;
  }



  /**
   * Integer-Wert setzen.
   * Die Byte-Anzahl bleibt unverändert. Wenn der Wert nicht in die verfügbaren Bytes passt, werden
   * nur die niederwertigen Bytes übernommen.
   * @param p_Int Neuer Wert
   */
  public void setInt(int p_Int)
  {
    int intParam = p_Int;
    int intLength = m_Data.length;

    // Bytes are filled from the last one backwards in big-endian order. 258 in 2 bytes gives 01
    // 02, and 70000 in 2 bytes keeps only 11 70. Bytes from index 32 on are zeroed, so the value
    // sits within the 32 bytes getInt reads.
    for(int intByte = intLength - 1; intByte >= 0; intByte--)
    {
      //Big-Endian.
      if(intByte < 32)
      {
        m_Data[intByte] = (byte)(intParam & 0xFF);
        // The shift is arithmetic, so in fields longer than 4 bytes the leading bytes become 0xFF
        // for negative values and 0 otherwise.
        intParam >>= 8;
      }
      else
        m_Data[intByte] = 0;
    }

    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Enthaltenen String mit der Kodierung "UTF-8" zurückerhalten.
   * @return  gefundener String oder null bei Fehler
   */
  public String getString()
  {
    return getString("UTF-8");
  }



  /**
   * String mittels bestimmtem Zeichensatz zurückerhalten.
   * @param p_CharsetName  Kodierung, z.B. "UTF-8"
   * @return  entsprechender String oder null bei Fehler
   */
  public String getString(String p_CharsetName)
  {
    try
    {
      // The whole array is decoded, including zero padding written by setString. An unknown
      // charset name ends in the catch and returns null.
      return new String(m_Data, p_CharsetName);
    }
    catch (Exception ex)
    {
      return null;
    }
  }



  /**
   * String setzen, dazu wird die Kodierung "UTF-8" benutzt.
   * String wird ohne Zusatzbytes übernommen, die Länge der Daten bleibt unverändert.
   * Wenn Daten größer sind, werden die ersten verwenden.
   * Verbleiben Byte im Array, werden diese mit 0 belegt.
   * @param p_String Zu setzender String
   */
  public void setString(String p_String)
  {
    setString(p_String, "UTF-8");
  }



  /**
   * String setzen.
   * String wird ohne Zusatzbytes übernommen, die Länge der Daten bleibt unverändert.
   * Wenn Daten größer sind, werden die ersten verwenden.
   * Verbleiben Byte im Array, werden diese mit 0 belegt.
   * @param p_String Zu setzender String
   * @param p_CharsetName  Kodierung, z.B. "UTF-8"
   */
  public void setString(String p_String, String p_CharsetName)
  {
    byte[] o_StringArray = new byte[0];
    int intLength = 0;

    // A null string or an encoding failure leaves zero bytes to copy, so the field ends up all
    // zeros.
    if(p_String != null)
    {
      try
      {
        o_StringArray = p_String.getBytes(p_CharsetName);
        intLength = o_StringArray.length;
      }
      catch (Exception ex)
      {
        intLength = 0;
        o_StringArray = new byte[0];
      }
    }

    //Ziel - Übertragen:
    int intLengthMax = intLength;
    // Longer strings are cut at the byte level, which can split a multibyte UTF-8 character.
    // Shorter ones are zero-padded, so "AB" into 4 bytes gives 41 42 00 00.
    if(intLength > m_Data.length)
      intLengthMax = m_Data.length;
    System.arraycopy(o_StringArray, 0, m_Data, 0, intLengthMax);


    //Verbleibende Daten mit 0 initialisieren:
    for(int intByte = intLengthMax; intByte < m_Data.length; intByte++)
    {
      m_Data[intByte] = 0;
    }


    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Ankommende Benutzer-Daten analysieren.
   * Es kann sein, dass nur Teile von Daten übergeben wurden. Der neue Offset nach den gelesenen Bytes wird zurückgegeben.
   * Wenn ein Fehler auftritt, wird -1 zurückgegeben, die weitere Analyse-Arbeit ist sinnlos.
   * @param p_Data  Daten, müssen groß genug sein
   * @param p_Offset  Startpunkt für Analyse in den Daten, beginnend mit 0
   * @param p_Length  Ende der gültigen Daten (exklusiv)
   * @return  p_Offset plus Anzahl der gelesenen Bytes, bei Fehler -1
   */
  public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length)
  {
    // Once the data is complete, further calls consume nothing and analyze does not run again.
    if(m_DataReceiveRestCount == 0)
      return p_Offset;


    // The rest is recomputed from the array length, so a setSize since the last call is taken into
    // account. p_Length is an exclusive end index, not a count. With size 10 and 4 received,
    // offset 0 and end 8 read 6 bytes and return 6.
    m_DataReceiveRestCount = m_Data.length - m_DataReceivedCount;
    int intBytesToRead;

    //Maximal den Rest möglicher Eingabedaten verwenden.
    if(p_Length - p_Offset >= m_DataReceiveRestCount)
      intBytesToRead = m_DataReceiveRestCount;
    else
      intBytesToRead = p_Length - p_Offset;


    //Die gefundenen Daten übernehmen.
    System.arraycopy(p_Data, p_Offset, m_Data, m_DataReceivedCount, intBytesToRead);

    //Übergebene Daten sind bereits verwendet:
    m_DataReceivedCount += intBytesToRead;
    m_DataReceiveRestCount -= intBytesToRead;

    // analyze runs once, when the last missing byte arrives. A false result makes the return value
    // -1.
    if(m_DataReceiveRestCount == 0)
    {
      //Es ist kein weiterer Empfang von Daten notwendig.

      //Implementierung:
      if(analyze() == false)
      {
        return -1;
      }
    }


    //Beim nächsten Offset beginnen:
    return p_Offset + intBytesToRead;
  }



  /**
   * Hiermit wird abgefragt, ob alle Daten abgeholt worden sind.
   * @return  true, wenn alle Daten abgeholt wurden
   */
  public boolean isReceived()
  {
    if(m_DataReceiveRestCount <= 0)
      return true;

    return  false;
  }



  /**
   * Empfang der Daten neu starten.
   */
  public void resetReceive()
  {
    // Counts restart from m_Size, the size set last.
    m_DataReceivedCount = 0;
    m_DataReceiveRestCount = m_Size;
  }



  /**
   * Fehlerstatus setzen, evtl. Reste von Zusatzzeichen entfernen.
   */
  protected void setError()
  {
  }



  /**
   * Größe setzen.
   * Werden bereits weniger Daten empfangen als neu gesetzt wird, werden die neuen Bytes wie noch nicht empfangen betrachtet
   * und müssen noch nachgeladen werden.
   * Wurden bereits mehr Daten eingelesen, wird kein doppeltes Setzen verlangt.
   * @param p_Size Neue Anzahl der Bytes
   */
  public void setSize(int p_Size)
  {
    if(p_Size < 0)
      return;

    if(p_Size == m_Data.length)
      return;


    //Puffer vergrössern bzw. verkleinern:
    byte[] o_NewByteArray = new byte[p_Size];

    //Daten kopieren:
    int intBytesToCopy;
    if(o_NewByteArray.length > m_Data.length)
      intBytesToCopy = m_Data.length;
    else
      intBytesToCopy = o_NewByteArray.length;

    System.arraycopy(m_Data, 0, o_NewByteArray, 0, intBytesToCopy);


    //Initialisieren.
    for(int intByte = intBytesToCopy; intByte < o_NewByteArray.length; intByte++)
      o_NewByteArray[intByte] = 0;


    //Nun sind erst Teile der Arbeit getan:
    m_DataReceiveRestCount += o_NewByteArray.length - m_Data.length;
    // The rest count moves by the size difference and is clamped at 0. 10 bytes with 6 received
    // (rest 4) grown to 16 give rest 10. Shrunk to 4, they give rest 0 and received 4.
    if(m_DataReceiveRestCount < 0)
      m_DataReceiveRestCount = 0;

    if(m_DataReceivedCount > o_NewByteArray.length)
      m_DataReceivedCount = o_NewByteArray.length;



    // The serialization counts get the same adjustment, so fillByteArray continues from
    // m_DataFilledCount.
    m_DataFilledRestCount += o_NewByteArray.length - m_Data.length;
    if(m_DataFilledRestCount < 0)
      m_DataFilledRestCount = 0;

    if(m_DataFilledCount > o_NewByteArray.length)
      m_DataFilledCount = o_NewByteArray.length;


    // m_Size follows, so refresh, resetReceive and resetFilled go back to the new size.
    m_Data = o_NewByteArray;
    m_Size = p_Size;


    //Event auslösen.
    fireEventChanged();
  }



  /**
   * Größe auslesen.
   * @return Größenangabe
   */
  public int getSize()
  {
    // Returns the current array length, not m_Size.
    if(m_Data == null)
      return 0;

    return m_Data.length;
  }



  /**
   * Liefert Netzwerkdaten-spezifische Daten.
   * @return Daten
   */
  public byte[] getData()
  {
    // The internal array is returned, not a copy. Writes through it fire no change event.
    return m_Data;
  }



  /**
   * Analysieren der empfangenen Daten.
   * Wird aufgerufen, wenn alle Daten empfangen wurden. Erbende Klassen können diese Methode überschreiben,
   * um ihre Strukturen aus den Daten zu setzen.
   * Hier wird immer true zurückgegeben.
   * @return true bei Erfolg, im Fehlerfall false
   */
  public boolean analyze()
  {
    return true;
  }



  /**
   * Abfragen, ob alle Daten in ein Byte-Array übertragen wurden.
   * @return Wenn true, wurden alle Daten in das Byte-Array übertragen
   */
  public boolean isFilled()
  {
    if(m_DataFilledRestCount <= 0)
      return true;

    return  false;
  }



  /**
   * Byte-Array mit Daten-spezifischen Daten füllen.
   * Es kann sein, dass nur Teile in das Feld gesetzt werden können. Das Füllen wird ab p_Offset
   * des Byte-Array's vorgenommen und beim nächsten Aufruf an der erreichten Stelle der Daten fortgesetzt.
   * @param p_ByteArray Ausgabe-Daten, zu denen die Serialisierung erfolgt, evtl. nicht in Länge ausreichend.
   *          Ist null, wird nichts geschrieben.
   * @param p_Offset  Offset, dort wird das Ausgeben beginnen
   * @return  Offset + Anzahl der geschriebenen Bytes, bei Fehler oder wenn nichts geschrieben wurde p_Offset
   */
  public int fillByteArray(byte[] p_ByteArray, int p_Offset)
  {
    if(p_ByteArray == null)
      return p_Offset;

    if(m_DataFilledRestCount <= 0)
      return p_Offset;

    int intByteArrayOffset = p_Offset;
    // Partial fills are allowed. With 10 data bytes and 4 free target bytes, 4 are written,
    // p_Offset + 4 is returned and the next call continues at data byte 4.
    int intBytesToFill = m_Data.length - m_DataFilledCount;

    //Maximal den Rest möglicher Eingabedaten verwenden.
    if(p_ByteArray.length - intByteArrayOffset < intBytesToFill)
      intBytesToFill = p_ByteArray.length - intByteArrayOffset;


    try
    {
      //Die gefundenen Daten übernehmen.
      System.arraycopy(m_Data, m_DataFilledCount, p_ByteArray, intByteArrayOffset, intBytesToFill);
      intByteArrayOffset += intBytesToFill;

      //Übergebene Daten sind bereits verwendet:
      m_DataFilledCount += intBytesToFill;
      m_DataFilledRestCount -= intBytesToFill;
    }
    catch(Exception e)
    {
      // If arraycopy throws, e.g. for p_Offset beyond the target, the counts stay unchanged and
      // p_Offset is returned.
      return intByteArrayOffset;
    }


    return intByteArrayOffset;
  }



  /**
   * Hiermit den Fill-Status zurücksetzen.
   */
  public void resetFilled()
  {
    m_DataFilledCount = 0;
    // Serialization restarts with m_Size bytes to go, the size set last.
    m_DataFilledRestCount = m_Size;
  }




/*Listener*/



  /**
   * Listener hinzufügen.
   * @param p_ACN_ByteDataListener Zuzuordnender Listener
   */
  public void addListener(ACN_ByteDataListener p_ACN_ByteDataListener)
  {
    if(p_ACN_ByteDataListener == null)
      return;

    synchronized(m_SyncListeners)
    {
      // Each listener is registered at most once.
      if(m_Listeners.contains(p_ACN_ByteDataListener) == true)
        return;

      m_Listeners.add(p_ACN_ByteDataListener);
    }
  }



  /**
   * Listener entfernen.
   * @param p_ACN_ByteDataListener Zu entfernender Listener
   */
  public void removeListener(ACN_ByteDataListener p_ACN_ByteDataListener)
  {
    if(p_ACN_ByteDataListener == null)
      return;

    synchronized(m_SyncListeners)
    {
      if(m_Listeners.contains(p_ACN_ByteDataListener) == false)
        return;

      m_Listeners.remove(p_ACN_ByteDataListener);
    }
  }



  /**
   * Änderung an Listener melden.
   */
  protected void fireEventChanged()
  {
    ArrayList<ACN_ByteDataListener> o_ACN_ByteDataListeners;
    synchronized(m_SyncListeners)
    {
      if(m_Listeners.size() <= 0)
        return;

      // Listeners are called on a copy outside the lock, so a listener can add or remove listeners
      // during eventChanged without a ConcurrentModificationException.
      o_ACN_ByteDataListeners = new ArrayList<ACN_ByteDataListener>(m_Listeners.size());
      o_ACN_ByteDataListeners.addAll(m_Listeners);
    }

    for(int intListener = 0; intListener < o_ACN_ByteDataListeners.size(); intListener++)
    {
      ACN_ByteDataListener o_ACN_ByteDataListener = o_ACN_ByteDataListeners.get(intListener);
      o_ACN_ByteDataListener.eventChanged(this);
    }
  }



  /**
   * Zeigt Veränderungen an.
   */
  public interface ACN_ByteDataListener
  {
    /**
     * Veränderungen übermitteln.
     * @param p_ByteData Veränderte Daten
     */
    public void eventChanged(ACN_ByteData p_ByteData);
  }



}
