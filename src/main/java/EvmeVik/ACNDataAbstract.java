/*
 * Holds one node of a tree of ACN data objects: a list of byte-field members followed by nested
 * child data objects, each carried in its own ACN_PDU. Receiving feeds incoming bytes through the
 * members in order, then parses the rest of this PDU's bytes as child PDUs of the next layer until
 * the PDU's size is used up. Filling writes members and then children into an output array in the
 * same order. Both paths may stop early when a member or child is incomplete and resume on a later
 * call, because finished parts are skipped by their received or filled flags. resetReceive and
 * resetFilled clear those flags so the tree can be reused. Subclasses supply the next layer and
 * handle the per-member and completion events.
 */
package EvmeVik;

import java.util.ArrayList;

/**
 * Registers itself as a listener on each byte-field member, so member changes reach eventChanged.
 */
public abstract class ACNDataAbstract implements ACNData_Interface, ACN_ByteData.ACN_ByteDataListener {

    /**
     * Parent in the tree, or null at the top; setError and getParentACN_PDU both branch on it.
     */
    protected ACNData_Interface m_ParentACNData;
    protected ACNLayer_Interface m_ACNLayer;
    /**
     * PDU carrying this object; the constructor creates one when none is passed, so it is set once
     * construction ends.
     */
    protected ACN_PDU m_ACN_PDU;
    /**
     * Layer for nested PDUs, built at most once by createNextACNLayer and then reused.
     */
    protected ACNLayer_Interface m_NextACNLayer;
    /**
     * Byte fields in wire order; receive, fill and calculateSize all handle them before any child
     * object.
     */
    protected ArrayList<ACN_ByteData> m_DataACN_Members;
    /**
     * Child PDU currently being parsed; it is kept between calls so a child split across several
     * data chunks continues where it stopped.
     */
    protected ACN_PDU m_ReceivingACN_PDU;
    protected boolean m_IsReceived;
    /**
     * Set by any receive call; lets resetReceive skip all work when nothing was received since the
     * last reset.
     */
    protected boolean m_HasRecivedData;
    protected boolean m_IsFilled;
    /**
     * Set by any fill call; plays the same role for resetFilled.
     */
    protected boolean m_HasFilledData;
    protected boolean m_IsDiscarded;
    protected boolean m_IsClosed;
    protected boolean m_HasError;
    /**
     * Child data objects in order; heritage lookups, filling and size depend on this order.
     */
    protected ArrayList<ACNData_Interface> m_DataObjects;

    /**
     * The parent is assigned directly here, without addACNData, so the parent's child list is not
     * updated by construction.
     */
    public ACNDataAbstract(ACNData_Interface p_ParentACNData, ACNLayer_Interface p_ACNLayer_Interface, ACN_PDU p_ACN_PDU) {
        // Runs first so the lists exist before a new ACN_PDU may be built with this object.
        initMembers();
        m_ParentACNData = p_ParentACNData;
        m_ACNLayer = p_ACNLayer_Interface;
        if (p_ACN_PDU == null) {
            m_ACN_PDU = new ACN_PDU(m_ACNLayer, this);
        } else {
            m_ACN_PDU = p_ACN_PDU;
        }
    }

    private void initMembers() {
        m_IsClosed = false;
        m_IsReceived = false;
        m_HasRecivedData = false;
        m_ReceivingACN_PDU = null;
        m_IsFilled = false;
        m_HasFilledData = false;
        m_IsDiscarded = false;
        m_DataACN_Members = new ArrayList<>();
        m_DataObjects = new ArrayList<>();
        m_HasError = false;
    }

    @Override
    public void close() {
        if (m_IsClosed) {
            return;
        }
        m_IsClosed = true;
        // Walks backward so each removal does not shift entries not yet visited; the listener is
        // dropped first so this object stops getting change events from the member.
        for (int intMember = m_DataACN_Members.size() - 1; intMember >= 0; intMember--) {
            ACN_ByteData o_DataACN_Member = m_DataACN_Members.get(intMember);
            o_DataACN_Member.removeListener(this);
            m_DataACN_Members.remove(o_DataACN_Member);
            o_DataACN_Member.close();
        }
        // Children are closed and removed in the same backward order.
        for (int intDataObject = m_DataObjects.size() - 1; intDataObject >= 0; intDataObject--) {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intDataObject);
            o_ACNData_Interface.close();
            m_DataObjects.remove(o_ACNData_Interface);
        }
        if (m_ACN_PDU != null) {
            m_ACN_PDU.close();
        }
        m_DataACN_Members.clear();
        m_DataObjects.clear();
    }

    @Override
    public ACN_PDU getACN_PDU() {
        return m_ACN_PDU;
    }

    @Override
    public ACN_PDU getParentACN_PDU() {
        if (m_ParentACNData == null) {
            return null;
        }
        return m_ParentACNData.getACN_PDU();
    }

    @Override
    public ACN_PDU.PDU_Vector getPDUVectorHeritage(ACNData_Interface p_ACNData) {
        // Returns the vector of the child just before p_ACNData in the list; null when p_ACNData
        // is first (index 0) or absent (-1). With children [A, B, C], asking for C gives B's
        // vector.
        int intIndex = m_DataObjects.indexOf(p_ACNData);
        if (intIndex <= 0) {
            return null;
        } else {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intIndex - 1);
            if (o_ACNData_Interface == null) {
                return null;
            } else {
                return o_ACNData_Interface.getACN_PDU().getPDU_Vector();
            }
        }
    }

    @Override
    public ACN_PDU.PDU_Header getPDUHeaderHeritage(ACNData_Interface p_ACNData) {
        // Same lookup as for the vector, but returns the preceding child's header.
        int intIndex = m_DataObjects.indexOf(p_ACNData);
        if (intIndex <= 0) {
            return null;
        } else {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intIndex - 1);
            if (o_ACNData_Interface == null) {
                return null;
            } else {
                return o_ACNData_Interface.getACN_PDU().getPDU_Header();
            }
        }
    }

    @Override
    public ACNData_Interface getACNDataHeritage(ACNData_Interface p_ACNData) {
        // Same lookup, returning the preceding child's data object taken through its PDU.
        int intIndex = m_DataObjects.indexOf(p_ACNData);
        if (intIndex <= 0) {
            return null;
        } else {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intIndex - 1);
            if (o_ACNData_Interface == null) {
                return null;
            } else {
                return o_ACNData_Interface.getACN_PDU().getACNData();
            }
        }
    }

    @Override
    public ACNLayer_Interface getACNLayer() {
        return m_ACNLayer;
    }

    @Override
    public void setParentACNData(ACNData_Interface p_ACNData_Interface) {
        // The early return on an unchanged parent also ends the mutual calls with addACNData,
        // which calls back into this method. Removing from the parent does not clear the child's
        // parent field.
        if (m_ParentACNData == p_ACNData_Interface) {
            return;
        }
        if (m_ParentACNData != null) {
            m_ParentACNData.removeACNData(this);
        }
        m_ParentACNData = p_ACNData_Interface;
        if (m_ParentACNData != null) {
            m_ParentACNData.addACNData(this);
        }
    }

    @Override
    public ACNData_Interface getParentACNData() {
        return m_ParentACNData;
    }

    @Override
    public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause) {
        // The flag is set on every object the error passes through.
        m_HasError = true;
        // Errors travel up to the top-level object and then to its layer. Without a parent or
        // layer, the error is printed with the class names of the given sources.
        if (m_ParentACNData != null) {
            m_ParentACNData.setError(p_ACNData_Interface, p_ACN_PDU, p_ErrorCause);
        } else {
            if (m_ACNLayer != null) {
                m_ACNLayer.setError(p_ACNData_Interface, p_ACN_PDU, p_ErrorCause);
            } else {
                String stringACNData_Interface = "";
                String stringACN_PDU = "";
                if (p_ACNData_Interface != null) {
                    stringACNData_Interface = p_ACNData_Interface.getClass().getSimpleName();
                }
                if (p_ACN_PDU != null) {
                    stringACN_PDU = p_ACN_PDU.getClass().getSimpleName();
                }
                System.out.println(" Error: " + stringACN_PDU + " " + stringACNData_Interface + " " + p_ErrorCause);
            }
        }

    }

    @Override
    public void setDiscarded(boolean p_Discarded) {
        // No-op when the state is unchanged; otherwise the flag goes to this PDU and to each
        // child's PDU.
        if (m_IsDiscarded == p_Discarded) {
            return;
        }
        m_IsDiscarded = p_Discarded;
        m_ACN_PDU.setDiscarded(p_Discarded);
        for (int intObject = 0; intObject < m_DataObjects.size(); intObject++) {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intObject);
            o_ACNData_Interface.getACN_PDU().setDiscarded(p_Discarded);
        }
    }

    public boolean isDiscarded() {
        return m_IsDiscarded;
    }

    @Override
    public ACNLayer_Interface createNextACNLayer() {
        // Built lazily from this PDU's vector and header, then cached for the later nested PDUs.
        if (m_NextACNLayer != null) {
            return m_NextACNLayer;
        } else {
            ACN_PDU.PDU_Vector o_PDU_Vector = m_ACN_PDU.getPDU_Vector();
            ACN_PDU.PDU_Header o_PDU_Header = m_ACN_PDU.getPDU_Header();
            m_NextACNLayer = createNextACNLayer(o_PDU_Vector, o_PDU_Header);
            return m_NextACNLayer;
        }
    }

    public abstract ACNLayer_Interface createNextACNLayer(ACN_PDU.PDU_Vector p_PDU_Vector, ACN_PDU.PDU_Header p_PDU_Header);

    /**
     * Ignores null and duplicates, so a member is never listened to twice.
     */
    public void addDataACN_Member(ACN_ByteData p_ACN_ByteData) {
        if (p_ACN_ByteData == null) {
            return;
        }
        if (m_DataACN_Members.contains(p_ACN_ByteData)) {
            return;
        }
        m_DataACN_Members.add(p_ACN_ByteData);
        p_ACN_ByteData.addListener(this);
    }

    /**
     * Removing a member that is not present still detaches the listener.
     */
    public void removeDataACN_Member(ACN_ByteData p_ACN_ByteData) {
        if (p_ACN_ByteData == null) {
            return;
        }
        m_DataACN_Members.remove(p_ACN_ByteData);
        p_ACN_ByteData.removeListener(this);
    }

    @Override
    public void addACNData(ACNData_Interface p_ACNData_Interface) {
        if (p_ACNData_Interface == null) {
            return;
        }
        if (m_DataObjects.contains(p_ACNData_Interface)) {
            return;
        }
        m_DataObjects.add(p_ACNData_Interface);
        p_ACNData_Interface.setParentACNData(this);
    }

    @Override
    public void removeACNData(ACNData_Interface p_ACNData_Interface) {
        if (p_ACNData_Interface == null) {
            return;
        }
        if (!m_DataObjects.contains(p_ACNData_Interface)) {
            return;
        }
        m_DataObjects.remove(p_ACNData_Interface);
    }

    public int getACNDataObjectCount() {
        return m_DataObjects.size();
    }

    public ACNData_Interface getACNDataObject(int p_Index) {
        // Out-of-range indexes give null instead of throwing.
        if (p_Index < 0) {
            return null;
        }
        if (p_Index >= m_DataObjects.size()) {
            return null;
        }
        return m_DataObjects.get(p_Index);
    }

    @Override
    public int calculateSize() {
        int intSize = 0;
        for (int intMember = 0; intMember < m_DataACN_Members.size(); intMember++) {
            ACN_ByteData o_ACN_ByteData = m_DataACN_Members.get(intMember);
            intSize += o_ACN_ByteData.getSize();
        }
        for (int intDataObject = 0; intDataObject < m_DataObjects.size(); intDataObject++) {
            intSize += m_DataObjects.get(intDataObject).getACN_PDU().calculateSize();
        }
        return intSize;

    }

    @Override
    public void resetReceive() {
        // The error flag clears on every call, even when nothing else needs resetting.
        m_HasError = false;
        if (!m_HasRecivedData) {
            return;
        }
        m_HasRecivedData = false;
        m_ReceivingACN_PDU = null;
        m_IsReceived = false;
        for (int intMember = 0; intMember < m_DataACN_Members.size(); intMember++) {
            ACN_ByteData o_ACN_ByteData = m_DataACN_Members.get(intMember);
            o_ACN_ByteData.resetReceive();
        }
        for (int intObject = 0; intObject < m_DataObjects.size(); intObject++) {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intObject);
            o_ACNData_Interface.getACN_PDU().resetReceive();
        }
        m_ACN_PDU.resetReceive();
    }

    @Override
    public boolean isReceived() {
        return m_IsReceived;
    }

    @Override
    public int eventDataReceived(byte[] p_Data, int p_Offset, int p_Length, int p_Position) {
        m_HasRecivedData = true;
        // An already complete object consumes nothing and hands the offset back unchanged.
        if (m_IsReceived) {
            return p_Offset;
        }
        int intNewOffset = p_Offset;
        int intNewPosition = p_Position;
        int intInternalPosition = intNewPosition - m_ACN_PDU.getStartPosition();

        for (int intMember = 0; intMember < m_DataACN_Members.size(); intMember++) {
            ACN_ByteData o_ACN_ByteData = m_DataACN_Members.get(intMember);
            // Members already received are skipped, which is how a later call resumes after a
            // partial chunk.
            if (!o_ACN_ByteData.isReceived()) {
                intNewOffset = o_ACN_ByteData.eventDataReceived(p_Data, intNewOffset, p_Length);
                if (!o_ACN_ByteData.isReceived()) {
                    // Member still incomplete: the chunk is used up, so return and wait for more
                    // data.
                    return intNewOffset;
                } else {
                    intNewPosition = p_Position + intNewOffset - p_Offset;
                    eventDataMemberReceived(this, o_ACN_ByteData);
                }
            }
        }

        // Position relative to this PDU's start, recomputed after the members were read.
        intInternalPosition = intNewPosition - m_ACN_PDU.getStartPosition();

        // Remaining bytes of this PDU are parsed as nested PDUs of the next layer
        while (intInternalPosition < m_ACN_PDU.getSize()) {
            createNextACNLayer();

            // A fresh child PDU starts at the current position when none is pending or the last
            // one finished.
            if (m_ReceivingACN_PDU == null) {
                m_ReceivingACN_PDU = new ACN_PDU(intNewPosition, this, m_NextACNLayer);
            }
            if (m_ReceivingACN_PDU.isReceived()) {
                m_ReceivingACN_PDU = new ACN_PDU(intNewPosition, this, m_NextACNLayer);
            }

            intNewOffset = m_ReceivingACN_PDU.eventDataReceived(p_Data, intNewOffset, p_Length, intNewPosition);
            intNewPosition = p_Position + intNewOffset - p_Offset;
            if (!m_ReceivingACN_PDU.isReceived()) {
                return intNewOffset;
            } else {
                // Finished children are appended directly, without addACNData, in the order they
                // arrived.
                m_DataObjects.add(m_ReceivingACN_PDU.getACNData());
            }
            intInternalPosition = intNewPosition - m_ACN_PDU.getStartPosition();
        }
        // Overshoot means a child ran past this PDU's size: with a size of 20 and an internal
        // position of 22, the error is reported but the object is still marked received.
        if (intInternalPosition > m_ACN_PDU.getSize()) {

            setError(this, m_ACN_PDU, ACN_RootLayer.ERRORSTRING_WRONGPDUSIZE);
        }
        // Completion is flagged before the subclass hook runs.
        m_IsReceived = true;
        eventDataReceived(this);
        return intNewOffset;
    }

    public abstract void eventDataReceived(ACNData_Interface p_ACNData_Interface);

    public abstract void eventDataMemberReceived(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData);

    @Override
    public boolean isFilled() {
        return m_IsFilled;
    }

    @Override
    public void resetFilled() {
        // Mirrors resetReceive: the error always clears, the rest only after a fill call.
        m_HasError = false;
        if (!m_HasFilledData) {
            return;
        }
        m_HasFilledData = false;
        m_IsFilled = false;
        for (int intMember = 0; intMember < m_DataACN_Members.size(); intMember++) {
            ACN_ByteData o_ACN_ByteData = m_DataACN_Members.get(intMember);
            o_ACN_ByteData.resetFilled();
        }
        for (int intObject = 0; intObject < m_DataObjects.size(); intObject++) {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intObject);
            o_ACNData_Interface.getACN_PDU().resetFilled();
        }
        m_ACN_PDU.resetFilled();
    }

    @Override
    public int fillByteArray(byte[] p_ByteArray, int p_Offset, int p_Position) {
        m_HasFilledData = true;
        if (m_IsFilled) {
            return p_Offset;
        }
        int intNewOffset = p_Offset;
        int intNewPosition = p_Position;
        for (int intMember = 0; intMember < m_DataACN_Members.size(); intMember++) {
            ACN_ByteData o_ACN_ByteData = m_DataACN_Members.get(intMember);
            if (!o_ACN_ByteData.isFilled()) {
                intNewOffset = o_ACN_ByteData.fillByteArray(p_ByteArray, intNewOffset);
                if (!o_ACN_ByteData.isFilled()) {
                    return intNewOffset;
                } else {
                    intNewPosition = p_Position + intNewOffset - p_Offset;
                    eventDataMemberFilled(this, o_ACN_ByteData);
                }
            }
        }
        for (int intDataObject = 0; intDataObject < m_DataObjects.size(); intDataObject++) {
            ACNData_Interface o_ACNData_Interface = m_DataObjects.get(intDataObject);
            intNewOffset = o_ACNData_Interface.getACN_PDU().fillByteArray(p_ByteArray, intNewOffset, intNewPosition);
            if (!o_ACNData_Interface.getACN_PDU().isFilled()) {
                return intNewOffset;
            } else {
                // Keeps the absolute position in step with the bytes written so the next child
                // starts at the right place.
                intNewPosition = p_Position + intNewOffset - p_Offset;
            }
        }
        m_IsFilled = true;
        eventDataFilled(this);
        return intNewOffset;
    }

    public abstract void eventDataFilled(ACNData_Interface p_ACNData_Interface);

    public abstract void eventDataMemberFilled(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData);

    @Override
    public void eventChanged(ACN_ByteData p_ACN_ByteData) {
        eventDataMemberChanged(this, p_ACN_ByteData);
    }

    public abstract void eventDataMemberChanged(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData);

}
