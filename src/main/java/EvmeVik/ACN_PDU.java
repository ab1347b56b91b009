/*
 * Reads and writes one PDU as a chain of parts: a byte holding four flag bits and the high length
 * nibble, a low length byte, an optional extra length byte, an optional vector, an optional header
 * and an optional data object supplied by the layer. Incoming bytes go through eventDataReceived
 * and outgoing bytes through fillByteArray. Both walk the parts in wire order, skip the parts
 * whose flag is clear, and stop at the first part that is not yet complete, so a later call
 * resumes where the last one stopped. setSize and calculateSize write the length back into the
 * first three parts. resetReceive and resetFilled clear that progress so the same object can be
 * read or written again.
 */
package EvmeVik;

public class ACN_PDU
  {

    /**
     * First byte of a PDU. Bits 7 to 4 are the flags L, V, H and D, and bits 3 to 0 are the top of
     * the length. The flag getters and setters work directly on the raw byte, so they are valid
     * whether or not analyze ran, while getLengthH only reflects the nibble as of the last analyze
     * call.
     */
    public static class PDU_FlagsLengthH extends ACN_ByteData
      {
        private ACN_PDU m_ACN_PDU;
        private byte m_LengthHigh;
        
        public PDU_FlagsLengthH(ACN_PDU p_ACN_PDU)
          {
            super(1);
            m_ACN_PDU = p_ACN_PDU;
          }
          
        public ACN_PDU getACN_PDU()
          {
            return m_ACN_PDU;
          }
          
        public void close()
          {
            super.closeByExtendedClass();
          }
          
        public boolean analyze()
          {
            // Keeps only the low nibble. For a byte 0x73 the flags V, H and D are set (0x70) and
            // the nibble is 3.
            m_LengthHigh = (byte) (m_Data[0] & 0x0f);
            return true;
          }
          
        /**
         * Each setter changes one bit through setByte and leaves the other flags and the length
         * nibble as they are. Setting L on 0x73 gives 0xF3, and clearing it again gives 0x73.
         */
        public void flag_L(boolean p_IsSet)
          {
            if(p_IsSet)
              setByte(0, (byte) (m_Data[0] | 0x80));
            else
              setByte(0, (byte) (m_Data[0] & 0x7f));
          }
          
        public boolean flag_L()
          {
            // The byte is promoted to int before masking, but the mask keeps a single bit, so the
            // sign of the byte does not matter and the result is either 0 or the mask value.
            if((m_Data[0] & 0x80) > 0)
              return true;
            else
              return false;
          }
          
        public void flag_V(boolean p_IsSet)
          {
            if(p_IsSet)
              setByte(0, (byte) (m_Data[0] | 0x40));
            else
              setByte(0, (byte) (m_Data[0] & 0xbf));
          }
          
        public boolean flag_V()
          {
            if((m_Data[0] & 0x40) > 0)
              return true;
            else
              return false;
          }
          
        public void flag_H(boolean p_IsSet)
          {
            if(p_IsSet)
              setByte(0, (byte) (m_Data[0] | 0x20));
            else
              setByte(0, (byte) (m_Data[0] & 0xdf));
          }
          
        public boolean flag_H()
          {
            if((m_Data[0] & 0x20) > 0)
              return true;
            else
              return false;
          }
          
        public void flag_D(boolean p_IsSet)
          {
            if(p_IsSet)
              setByte(0, (byte) (m_Data[0] | 0x10));
            else
              setByte(0, (byte) (m_Data[0] & 0xef));
          }
          
        public boolean flag_D()
          {
            if((m_Data[0] & 0x10) > 0)
              return true;
            else
              return false;
          }
          
        public byte getLengthH()
          {
            return m_LengthHigh;
          }
      }
      
    /**
     * Second byte of a PDU: the low 8 bits of a short length, or the middle 8 bits of a long one.
     */
    public static class PDU_LengthL extends ACN_ByteData
      {
        private ACN_PDU m_ACN_PDU;
        private byte m_LengthLow;
        
        public PDU_LengthL(ACN_PDU  p_ACN_PDU)
          {
            super(1);
            initMembers();
            m_ACN_PDU = p_ACN_PDU;
          }
          
        private void initMembers()
          {
            m_LengthLow = 0;
          }
          
        public void close()
          {
            super.closeByExtendedClass();
          }
          
        public ACN_PDU getACN_PDU()
          {
            return m_ACN_PDU;
          }
          
        public boolean analyze()
          {
            // Without data the stored value stays at 0 from initMembers.
            if(m_Data != null)
              m_LengthLow = m_Data[0];
            return true;
          }
          
        public byte getLengthL()
          {
            return m_LengthLow;
          }
      }
      
    /**
     * Third length byte, present on the wire only when flag L is set; it then carries the lowest 8
     * bits of the length.
     */
    public static class PDU_LengthXH extends ACN_ByteData
      {
        private ACN_PDU m_ACN_PDU;
        private byte m_LengthXH;
        
        public PDU_LengthXH(ACN_PDU  p_ACN_PDU)
          {
            super(1);
            m_ACN_PDU = p_ACN_PDU;
          }
          
        private void initMembers()
          {
            m_LengthXH = 0;
          }
          
        public void close()
          {
            super.closeByExtendedClass();
          }
          
        public ACN_PDU getACN_PDU()
          {
            return m_ACN_PDU;
          }
          
        public boolean analyze()
          {
            m_LengthXH = m_Data[0];
            return true;
          }
          
        public byte getLengthXH()
          {
            return m_LengthXH;
          }
      }
      
    public static class PDU_Vector extends ACN_ByteData
      {
        private ACN_PDU m_ACN_PDU;
        
        public PDU_Vector(int p_VectorSize, ACN_PDU  p_ACN_PDU)
          {
            super(p_VectorSize);
            m_ACN_PDU = p_ACN_PDU;
          }
          
        /**
         * Needs a PDU whose layer is already set, since the byte count is read from it.
         */
        public PDU_Vector(ACN_PDU  p_ACN_PDU)
          {
            super(p_ACN_PDU.getACNLayer().getACN_Vector_Size());
            m_ACN_PDU = p_ACN_PDU;
          }
          
        public void close()
          {
            super.closeByExtendedClass();
          }
          
        public ACN_PDU getACN_PDU()
          {
            return m_ACN_PDU;
          }
          
        public boolean analyze()
          {
            return true;
          }
          
        /**
         * The value comes from getInt on the raw bytes; analyze does no decoding of its own here.
         */
        public int getVectorValue()
          {
            return getInt();
          }
      }
      
    /**
     * Header part made of an optional length prefix followed by content. When the prefix has a
     * nonzero size, the content size is not fixed: on receive it comes from the decoded prefix,
     * and on fill from the prefix's length value, so the prefix is always handled before the
     * content.
     */
    public static class PDU_Header
      {
        private ACN_PDU m_ACN_PDU;
        private PDUHeaderLength m_PDUHeaderLength;
        private PDUHeaderContent m_PDUHeaderContent;
        private boolean m_IsReceived;
        private boolean m_IsFilled;
        
        public PDU_Header(int p_HeaderLengthSize, int p_HeaderSize, ACN_PDU  p_ACN_PDU)
          {
            initMembers();
            m_ACN_PDU = p_ACN_PDU;
            m_PDUHeaderLength = new PDUHeaderLength(p_HeaderLengthSize, this);
            m_PDUHeaderContent = new PDUHeaderContent(p_HeaderSize, this);            
          }
          
        private void initMembers()
          {
            m_IsReceived = false;
            m_IsFilled = false;
          }
          
        private void initMembersFurther()
          {            
          }
          
        public void close()
          {
            if(m_PDUHeaderLength != null)
              m_PDUHeaderLength.close();
            if(m_PDUHeaderContent != null)
              m_PDUHeaderContent.close();
          }
          
        public ACN_PDU getACN_PDU()
          {
            return m_ACN_PDU;
          }
          
        public PDUHeaderLength getHeaderLength()
          {
            return m_PDUHeaderLength;
          }
          
        public PDUHeaderContent getHeaderContent()
          {
            return m_PDUHeaderContent;
          }
          
        /**
         * Returns the offset just past the bytes consumed. If it returns while isReceived is still
         * false, more data is expected in a later call, and a step that already completed is
         * skipped then.
         */
        public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length)
          {
            int intContentSize = 0;

            if(m_IsReceived)
              return p_Offset;        
    
            int intOffset = p_Offset;
            // A header without prefix (size 0) keeps the content size given at construction.
            if(m_PDUHeaderLength.getSize() > 0)
              if(!m_PDUHeaderLength.isReceived())
                {
                  intOffset = m_PDUHeaderLength.eventDataReceived(p_Data, intOffset, p_Length);
                  if(!m_PDUHeaderLength.isReceived())
                    return intOffset;
                  intContentSize = m_PDUHeaderLength.getLength();
                  // A length that is negative or larger than the whole PDU is treated as no
                  // content. Example: with a PDU size of 40, a prefix value of 60 gives content
                  // size 0, while 12 gives 12.
                  if(intContentSize < 0 || intContentSize > m_ACN_PDU.getSize())
                    intContentSize = 0;
                  m_PDUHeaderContent.setSize(intContentSize);
                }
                
            if(!m_PDUHeaderContent.isReceived())
              {
                intOffset = m_PDUHeaderContent.eventDataReceived(p_Data, intOffset, p_Length);
                if(!m_PDUHeaderContent.isReceived())
                  return intOffset;  
              }
                
            // Marked received only after both parts are complete, so the early returns above leave
            // it open for the next call.
            m_IsReceived = true;
            
            analyze();
            
            return intOffset;
          }
          
        public boolean isReceived()
          {
            return m_IsReceived;
          }
          
        public void resetReceive()
          {
            m_PDUHeaderLength.resetReceive();
            m_PDUHeaderContent.resetReceive();
            m_IsReceived = false;
          }
          
        public boolean analyze()
          {
            return true;
          }
          
        /**
         * Counts the prefix and the content, using whatever content size was last set.
         */
        public int getSize()
          {
            int intSize = 0;
            
            intSize += m_PDUHeaderLength.getSize();
            intSize += m_PDUHeaderContent.getSize();
            
            return intSize;
          }
          
        /**
         * Writes in the same order as eventDataReceived reads. Once complete, further calls return
         * the given offset without writing anything.
         */
        public int fillByteArray(byte[] p_ByteArray, int p_Offset)
          {
            if(m_IsFilled)
              return p_Offset;     

            int intNewOffset = p_Offset;            
             
            if(m_PDUHeaderLength.getSize() > 0)
              if(!m_PDUHeaderLength.isFilled())
                {
                  intNewOffset = m_PDUHeaderLength.fillByteArray(p_ByteArray, intNewOffset);
                  if(!m_PDUHeaderLength.isFilled())
                    return intNewOffset;
                  // The content is resized to the length the prefix reports, so that value has to
                  // be in place before filling.
                  m_PDUHeaderContent.setSize(m_PDUHeaderLength.getLength());
                }                  
                
            if(m_PDUHeaderContent != null)
              if(!m_PDUHeaderContent.isFilled())
                {
                  intNewOffset = m_PDUHeaderContent.fillByteArray(p_ByteArray, intNewOffset);
                  if(!m_PDUHeaderContent.isFilled())
                    return intNewOffset;
                }
            
            m_IsFilled = true;
            return intNewOffset;
          }
          
        public void resetFilled()
          {
            m_PDUHeaderLength.resetFilled();
            m_PDUHeaderContent.resetFilled();
            m_IsFilled = false;
          }
          
        public boolean isFilled()
          {
            return m_IsFilled;
          }            
          
        /**
         * Length prefix of the header; analyze turns its bytes into m_Length through getInt.
         */
        public static class PDUHeaderLength extends ACN_ByteData
          {
            private PDU_Header m_PDU_Header;
            private int m_Length;
            
            public PDUHeaderLength(int p_HeaderLengthSize, PDU_Header  p_PDU_Header)
              {
                super(p_HeaderLengthSize);
                m_PDU_Header = p_PDU_Header;
              }
              
            public void close()
              {
                super.closeByExtendedClass();
              }
              
            public boolean analyze()
              {
                m_Length = getInt();
                return true;
              }
              
            public int getLength()
              {
                return m_Length;
              }
          }
        
        /**
         * Header content bytes, kept raw; analyze does nothing with them.
         */
        public static class PDUHeaderContent extends ACN_ByteData
          {
            private PDU_Header m_PDU_Header;
            
            public PDUHeaderContent(int p_HeaderContentSize, PDU_Header  p_PDU_Header)
              {
                super(p_HeaderContentSize);
                m_PDU_Header = p_PDU_Header;
              }
              
            public void close()
              {
                super.closeByExtendedClass();
              }
              
            public boolean analyze()
              {
                return true;
              }
          }
      }
        
    /**
     * Not read by the parsing or filling methods, which work from their own position argument.
     */
    private int m_StartPosition;
  
    /**
     * Stays null when the first constructor is used.
     */
    private ACNData_Interface m_ParentACNData;
    private ACNLayer_Interface m_ACNLayer;
    
    /**
     * Payload, either handed to the first constructor or created by the layer when parsing first
     * reaches the data step.
     */
    private ACNData_Interface m_ACNData;
  
    private PDU_FlagsLengthH m_PDU_FlagsLengthH;
    private PDU_LengthL m_PDU_LengthL;
    private PDU_LengthXH m_PDU_LengthXH;
    private PDU_Vector m_PDU_Vector;
    private PDU_Header m_PDU_Header;
  
    /**
     * Total PDU length, as decoded from the length bytes or as last stored by setSize.
     */
    private int m_Size;

    /**
     * m_IsReceived and m_IsFilled mark completion. The m_Has flags mark that a receive or fill
     * call happened since the last reset, so the resets can return at once when there is nothing
     * to clear.
     */
    private boolean m_IsReceived;
    private boolean m_HasReceivedData;
    private boolean m_IsFilled;
    private boolean m_HasFilledData;
    private boolean m_IsDiscarded;  
    private boolean m_IsClosed;
    
    
    /**
     * Builds a PDU for sending. Flags V, H and D start set and L clear, so the short two-byte
     * length is used until setSize needs the long form. The layer must not be null, since the
     * vector and header sizes are read from it.
     */
    public ACN_PDU(ACNLayer_Interface p_ACNLayer_Interface, ACNData_Interface p_ACNData_Interface)
      {
        initMembers();              
        
        // initMembers has to run first because it creates the flag byte these calls change.
        m_PDU_FlagsLengthH.flag_L(false);
        m_PDU_FlagsLengthH.flag_V(true);
        m_PDU_FlagsLengthH.flag_H(true);
        m_PDU_FlagsLengthH.flag_D(true);

        m_ACNLayer = p_ACNLayer_Interface;
  
        m_PDU_Vector = new PDU_Vector(m_ACNLayer.getACN_Vector_Size(), this);  
        m_PDU_Header = new PDU_Header(m_ACNLayer.getACN_PDU_HeaderLengthBytesCount(), m_ACNLayer.getACN_PDU_HeaderSize(), this);
        
        m_ACNData = p_ACNData_Interface;
      }

    /**
     * Builds a PDU that is read at a given position inside a parent. The flag byte is not preset
     * here; eventDataReceived takes it from the incoming data. Without a layer the vector is one
     * byte and the header has no prefix and one content byte, and no data object can be created.
     */
    public ACN_PDU(int p_StartPosition, ACNData_Interface p_ParentACNData, ACNLayer_Interface p_ACNLayer)
      {
        initMembers();
        
        m_StartPosition = p_StartPosition;
        m_ParentACNData = p_ParentACNData;
        m_ACNLayer = p_ACNLayer;
        if(p_ACNLayer != null)
          {
            m_PDU_Vector = new PDU_Vector(p_ACNLayer.getACN_Vector_Size(), this);
          }
        else
          {
            m_PDU_Vector = new PDU_Vector(1, this);
          }
        
        if(p_ACNLayer != null)
          {
            m_PDU_Header = new PDU_Header(p_ACNLayer.getACN_PDU_HeaderLengthBytesCount(), p_ACNLayer.getACN_PDU_HeaderSize(), this);
          }
        else
          {
            m_PDU_Header = new PDU_Header(0, 1, this);
          }
        
      }
      
    /**
     * Shared by both constructors. It creates only the three length parts and leaves the vector,
     * header and data null for the constructor to set.
     */
    private void initMembers()
      {
        m_IsReceived = false;
        m_HasReceivedData = false;
        m_IsFilled = false;  
        m_HasFilledData = false;
        m_IsClosed = false;  
        m_IsDiscarded = false;  
                    
        m_PDU_FlagsLengthH = new PDU_FlagsLengthH(this);
        m_PDU_LengthL = new PDU_LengthL(this);
        m_PDU_LengthXH = new PDU_LengthXH(this);
        m_PDU_Vector = null;
        m_PDU_Header = null;
        
        m_Size = 0;
  
        m_ACNData = null;
      }
      
    private void initMembersFurther()
      {        
      }
      
    /**
     * Runs only once; later calls return at once. The data object is closed first, then the parts
     * from last to first.
     */
    public void close()
      {
        if(m_IsClosed)
          return;
        m_IsClosed = true;

        if(m_ACNData != null)
          m_ACNData.close();
          
        if(m_PDU_Header != null)
          m_PDU_Header.close();
          
        if(m_PDU_Vector != null)
          m_PDU_Vector.close();
          
        if(m_PDU_LengthXH != null)
          m_PDU_LengthXH.close();
          
        if(m_PDU_LengthL != null)
          m_PDU_LengthL.close();
          
        if(m_PDU_FlagsLengthH != null)
          m_PDU_FlagsLengthH.close();
      }
  
    public void setStartPosition(int p_StartPosition)
      {
        m_StartPosition = p_StartPosition;
      }
      
    public int getStartPosition()
      {
        return m_StartPosition;
      }
      
    public ACNData_Interface getParentACNData()
      {
        return m_ParentACNData;
      }

    public ACNLayer_Interface getACNLayer()
      {
        return m_ACNLayer;
      }
        
    public void setACNLayer(ACNLayer_Interface p_ACNLayer_Interface)
      {
        if(m_ACNLayer == p_ACNLayer_Interface)
          return;

        m_ACNLayer = p_ACNLayer_Interface;
      }

    /**
     * Reads the parts in wire order. Each part consumes bytes from the current offset and returns
     * the next one; when a part is incomplete, the method returns that offset and keeps its state,
     * so the next call resumes at that part. p_Position is the stream position of p_Offset and is
     * advanced by the bytes consumed, so the data object gets the position of its own first byte.
     */
    public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length, int p_Position)
      {
        // Set before the completion check, so resetReceive also clears a PDU that was already
        // complete.
        m_HasReceivedData = true;

        if(m_IsReceived)
          return p_Offset;        

        int intNewOffset = p_Offset;
        int intNewPosition = p_Position;
        if(!m_PDU_FlagsLengthH.isReceived())
          {
            intNewOffset = m_PDU_FlagsLengthH.eventDataReceived(p_Data, intNewOffset, p_Length);
            if(!m_PDU_FlagsLengthH.isReceived())
              return intNewOffset;
          }

        // The position of the current offset is p_Position plus the bytes consumed in this call.
        // Example: called with offset 10 and position 100, after three bytes the offset is 13 and
        // the position is 103.
        intNewPosition = p_Position + intNewOffset - p_Offset;
        if(!m_PDU_LengthL.isReceived())
          {
            intNewOffset = m_PDU_LengthL.eventDataReceived(p_Data, intNewOffset, p_Length);
            if(!m_PDU_LengthL.isReceived())
              return intNewOffset;
            // Short form: a 12-bit length made from the nibble and the low byte. Example: nibble
            // 0x1 and low byte 0x2C give 0x12C = 300. With flag L the size waits for the third
            // byte.
            if(!m_PDU_FlagsLengthH.flag_L())
              m_Size = ((m_PDU_FlagsLengthH.getLengthH() & 0x0f) << 8) | (m_PDU_LengthL.getLengthL() & 0xff);
          }

        intNewPosition = p_Position + intNewOffset - p_Offset;
        if(m_PDU_FlagsLengthH.flag_L())
          if(!m_PDU_LengthXH.isReceived())
            {
              intNewOffset = m_PDU_LengthXH.eventDataReceived(p_Data, intNewOffset, p_Length);
              if(!m_PDU_LengthXH.isReceived())
                return intNewOffset;
              // Long form: a 20-bit length with the nibble on top. Example: 0x1, 0x23 and 0x45
              // give 0x12345 = 74565.
              m_Size = ((m_PDU_FlagsLengthH.getLengthH() & 0x0f) << 16) | ((m_PDU_LengthL.getLengthL() & 0xff) << 8) | (m_PDU_LengthXH.getLengthXH() & 0xff);
            }

        intNewPosition = p_Position + intNewOffset - p_Offset;
        // With flag V clear no vector bytes are read; getPDU_Vector then takes the vector from the
        // parent data.
        if(m_PDU_FlagsLengthH.flag_V())
          if(!m_PDU_Vector.isReceived())
            {
              intNewOffset = m_PDU_Vector.eventDataReceived(p_Data, intNewOffset, p_Length);
              if(!m_PDU_Vector.isReceived())
                return intNewOffset;
            }

        intNewPosition = p_Position + intNewOffset - p_Offset;
        if(m_PDU_FlagsLengthH.flag_H())
          if(m_PDU_Header != null)
            if(!m_PDU_Header.isReceived())
              {
                intNewOffset = m_PDU_Header.eventDataReceived(p_Data, intNewOffset, p_Length);
                if(!m_PDU_Header.isReceived())
                  return intNewOffset;
              }

        intNewPosition = p_Position + intNewOffset - p_Offset;
        // The data object is created once, even when flag D is clear. Then it is only kept, not
        // fed, and the PDU counts as received; otherwise only once its data is complete.
        if(m_ACNData == null && m_ACNLayer != null)
          m_ACNData = m_ACNLayer.createACNData(this);
        // No layer or no data object for this vector: the PDU cannot be read.
        if(m_ACNData == null)
          return -1;
        if(m_PDU_FlagsLengthH.flag_D())
          {
            intNewOffset = m_ACNData.eventDataReceived(p_Data, intNewOffset, p_Length, intNewPosition);
            if(!m_ACNData.isReceived())
              return intNewOffset;
          }
      
        intNewPosition = p_Position + intNewOffset - p_Offset;
        // Reached only when every part the flags select is complete.
        m_IsReceived = true;

        return intNewOffset;
      }
  
    public boolean isReceived()
      {
        return m_IsReceived;
      }
  
    /**
     * Does nothing if no data arrived since the last reset. Otherwise it expects the vector and
     * header objects to exist; the data object exists only once the PDU got that far.
     */
    public void resetReceive()
      {
        if(!m_HasReceivedData)
          return;
        m_HasReceivedData = false;
        
        m_PDU_FlagsLengthH.resetReceive();
        m_PDU_LengthL.resetReceive();
        m_PDU_LengthXH.resetReceive();
        m_PDU_Vector.resetReceive();
        m_PDU_Header.resetReceive();
        if(m_ACNData != null)
          m_ACNData.resetReceive();
        
        m_IsReceived = false;
      }
    
    public boolean isFilled()
      {
        return m_IsFilled;
      }
      
    /**
     * Does nothing if nothing was filled since the last reset. Otherwise it expects the vector and
     * header objects to exist; a PDU without data object is filled without one.
     */
    public void resetFilled()
      {
        if(!m_HasFilledData)
          return;
        m_HasFilledData = false;

        m_PDU_FlagsLengthH.resetFilled();
        m_PDU_LengthL.resetFilled();
        m_PDU_LengthXH.resetFilled();
        m_PDU_Vector.resetFilled();
        m_PDU_Header.resetFilled();
        if(m_ACNData != null)
          m_ACNData.resetFilled();

        m_IsFilled = false;
      }              

    /**
     * Writes the parts in the same order and under the same flags as eventDataReceived reads them,
     * and resumes at the first incomplete part on later calls. The length bytes are written first,
     * so they must already hold the final size, as calculateSize leaves them. Unlike receiving, a
     * missing data object is skipped rather than ending with -1.
     */
    public int fillByteArray(byte[] p_ByteArray, int p_Offset, int p_Position)
      {
        int intNewOffset = p_Offset;
        int intNewPosition = p_Position;
        
        m_HasFilledData = true;

        if(m_IsFilled)
          return p_Offset;     
      
        if(m_PDU_FlagsLengthH != null)
          if(!m_PDU_FlagsLengthH.isFilled())
            {
              intNewOffset = m_PDU_FlagsLengthH.fillByteArray(p_ByteArray, intNewOffset);
              if(!m_PDU_FlagsLengthH.isFilled())
                return intNewOffset;
            }

        if(m_PDU_LengthL != null)
          if(!m_PDU_LengthL.isFilled())
            {
              intNewOffset = m_PDU_LengthL.fillByteArray(p_ByteArray, intNewOffset);
              if(!m_PDU_LengthL.isFilled())
                return intNewOffset;
            }
        
        // The extra length byte is written only in long form; in short form its buffered value is
        // never emitted.
        if(m_PDU_FlagsLengthH.flag_L())
          if(m_PDU_LengthXH != null)
            if(!m_PDU_LengthXH.isFilled())
              {
                intNewOffset = m_PDU_LengthXH.fillByteArray(p_ByteArray, intNewOffset);
                if(!m_PDU_LengthXH.isFilled())
                  return intNewOffset;
              }
            
        if(m_PDU_FlagsLengthH.flag_V())
          if(m_PDU_Vector != null)
            if(!m_PDU_Vector.isFilled())
              {
                intNewOffset = m_PDU_Vector.fillByteArray(p_ByteArray, intNewOffset);
                if(!m_PDU_Vector.isFilled())
                  return intNewOffset;
              }
            
        if(m_PDU_FlagsLengthH.flag_H())
          if(m_PDU_Header != null)
            if(!m_PDU_Header.isFilled())
              {
                intNewOffset = m_PDU_Header.fillByteArray(p_ByteArray, intNewOffset);
                if(!m_PDU_Header.isFilled())
                  return intNewOffset;
              }
              
        // The data object is handed the stream position of its first byte, computed the same way
        // as in eventDataReceived.
        intNewPosition = p_Position + intNewOffset - p_Offset;
        if(m_PDU_FlagsLengthH.flag_D())
          if(m_ACNData != null)
            if(!m_ACNData.isFilled())
              {
                intNewOffset = m_ACNData.fillByteArray(p_ByteArray, intNewOffset, intNewPosition);
                if(!m_ACNData.isFilled())
                  return intNewOffset;
              }
            
        m_IsFilled = true;      

        return intNewOffset;
      }  
      
    /**
     * Forwards to the data object only when the value changes, so repeated calls with the same
     * value do nothing. The data object has to exist whenever the value does change.
     */
    public void setDiscarded(boolean p_Discarded)
      {
        if(m_IsDiscarded == p_Discarded)
          return;
        m_IsDiscarded = p_Discarded;

        m_ACNData.setDiscarded(p_Discarded);
      }
      
    public boolean isDiscarded()
      {
        return m_IsDiscarded;
      }
  
  
    /**
     * Returns the PDU's own vector when flag V is set. Otherwise the vector is inherited: the data
     * object's parent is asked for the one that applies to this data. The result is null if there
     * is no data object or no parent.
     */
    public PDU_Vector getPDU_Vector()
      {
        PDU_Vector o_PDU_Vector = null;
        if(m_PDU_FlagsLengthH.flag_V())
          o_PDU_Vector = m_PDU_Vector;
        else
          {
            if(m_ACNData != null)
              {
                ACNData_Interface o_ParentACNData_Interface = m_ACNData.getParentACNData();
                if(o_ParentACNData_Interface != null)
                  o_PDU_Vector = o_ParentACNData_Interface.getPDUVectorHeritage(m_ACNData);
              }
          }
        return o_PDU_Vector;
      }
      
    /**
     * Same rule for the header, under flag H.
     */
    public PDU_Header getPDU_Header()
      {
        PDU_Header o_PDU_Header = null;
        if(m_PDU_FlagsLengthH.flag_H())
          o_PDU_Header = m_PDU_Header;
        else
          {
            if(m_ACNData != null)
              {
                ACNData_Interface o_ParentACNData_Interface = m_ACNData.getParentACNData();
                if(o_ParentACNData_Interface != null)
                  o_PDU_Header = o_ParentACNData_Interface.getPDUHeaderHeritage(m_ACNData);
              }
          }          
        return o_PDU_Header;
      }
      
    /**
     * Same rule for the data, under flag D. With D clear, the PDU's own data object serves only as
     * the key for the parent lookup.
     */
    public ACNData_Interface getACNData()
      {
        ACNData_Interface o_ACNData_Interface = null;
        if(m_PDU_FlagsLengthH.flag_D())
          o_ACNData_Interface = m_ACNData;
        else
          {
            if(m_ACNData != null)
              {
                ACNData_Interface o_ParentACNData_Interface = m_ACNData.getParentACNData();
                if(o_ParentACNData_Interface != null)
                  o_ACNData_Interface = o_ParentACNData_Interface.getACNDataHeritage(m_ACNData);
              }
          }                    
        return o_ACNData_Interface;
      }
  
    public int getSize()
      {
        return m_Size;
      }
  
    /**
     * Writes a length into the three length bytes, keeps the four flag bits of the first byte
     * through the 0xf0 mask, and stores the length as the PDU size.
     */
    public void setSize(int p_Size)
      {
        int intSize = p_Size;
        byte byteFlagsLengthH;
        // 4095 is the largest value that fits 12 bits. Example: 74565 = 0x12345 gives extra byte
        // 0x45, low byte 0x23 and nibble 0x1. This long form needs flag L, and with it the extra
        // length byte, which the size then counts.
        if(p_Size > 4095)
          {
            // The extra byte is counted only when L is first set, so calling again with the new
            // total does not add it twice.
            if(!m_PDU_FlagsLengthH.flag_L())
              {
                m_PDU_FlagsLengthH.flag_L(true);
                p_Size += m_PDU_LengthXH.getSize();
                intSize = p_Size;
              }
            m_PDU_LengthXH.setByte(0, (byte) (intSize & 0xff));
            intSize = intSize >>> 8;
            m_PDU_LengthL.setByte(0, (byte) (intSize & 0xff));
            intSize = intSize >>> 8;
            byteFlagsLengthH = m_PDU_FlagsLengthH.getByte(0);
            byteFlagsLengthH = (byte) ((byteFlagsLengthH & 0xf0) + (intSize & 0x0f));
            m_PDU_FlagsLengthH.setByte(0, byteFlagsLengthH);
          }
        else
          {
            // Short form: the extra byte is zeroed, and the value is split into nibble and low
            // byte. For example, 300 = 0x12C gives low byte 0x2C and nibble 0x1.
            m_PDU_LengthXH.setByte(0, (byte) 0);
            m_PDU_LengthL.setByte(0, (byte) (intSize & 0xff));
            intSize = intSize >>> 8;
            byteFlagsLengthH = m_PDU_FlagsLengthH.getByte(0);
            byteFlagsLengthH = (byte) ((byteFlagsLengthH & 0xf0) + (intSize & 0x0f));
            m_PDU_FlagsLengthH.setByte(0, byteFlagsLengthH);            
          }
        
        m_Size = p_Size;
      }
      
    /**
     * Adds up the sizes of the parts the flags select, plus the size the data object computes for
     * itself, so the flags must be final before this runs.
     */
    public int calculateSize()
      {
        int intSize = 0;
        
        intSize += m_PDU_FlagsLengthH.getSize();
        intSize += m_PDU_LengthL.getSize();
        
        if(m_PDU_FlagsLengthH.flag_L())
          intSize += m_PDU_LengthXH.getSize();
        
        if(m_PDU_FlagsLengthH.flag_V())
          intSize += m_PDU_Vector.getSize();
          
        if(m_PDU_FlagsLengthH.flag_H())
          intSize += m_PDU_Header.getSize();
        
        if(m_PDU_FlagsLengthH.flag_D())
          if(m_ACNData != null)
            intSize += m_ACNData.calculateSize();
        
        // Stores the result into the length bytes, so call this after flags and contents are final
        // and before filling. A length that needs the long form adds its extra byte there.
        setSize(intSize);
        
        return m_Size;
      }

  }
