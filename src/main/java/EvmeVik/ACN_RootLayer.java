/*
 * Describes the outermost PDU layer as one shared instance with a 4-byte vector, a 16-byte header
 * and no header length bytes, and wraps any non-null PDU in an ACN_Root with no parent. The
 * ACN_Root object picks the layer for nested PDUs by vector value: 1 goes to the SDT base layer
 * singleton, 4 goes to the frame layer singleton, and any other value gives null. The static
 * m_SelfReference is built when the class is initialised, getInstance returns it, and both
 * ACN_Root constructors bind to it. Errors go to the base class first and are then printed to
 * standard output, and the ACN_Root version also closes the object.
 */
package EvmeVik;

import WelveZo.ACN_1_31_FrameLayer;

// ############################################################################

public class ACN_RootLayer extends ACNLayerAbstract {
    
    // ########################################################################
    // ########################################################################
    // Singleton Pattern
    
    public static ACN_RootLayer getInstance() {
        // Returns the instance held in the static m_SelfReference field, which is the layer that
        // every ACN_Root passes to its base constructor.
        return m_SelfReference;
    }
    
    // ########################################################################

    public ACN_RootLayer() {
        super();
        // initMembers is empty, so the layer holds no state of its own beyond what the base
        // constructor sets up.
        initMembers();
    }
    
    private void initMembers() {
    }
    
    public void close() {
        
        // Nothing is owned here, so closing is left wholly to the base class.
        super.close();
    }
    
    // ########################################################################
    // ########################################################################
    // Constants
    
    public static String ERRORSTRING_WRONGPDUSIZE = "Wrong PDU size";
    
    // ########################################################################
    // ########################################################################
    // Common
    
    // ########################################################################
    // PDU
    
    public int getACN_Vector_Size() {
        
        // Returns 4, the byte width of this layer's vector field.
        return ACN_RootLayer.PDUVECTORSIZE;
    }
    
    public int getACN_PDU_HeaderSize() {
        
        // Returns 16, the header size in bytes for a PDU at this layer.
        return ACN_RootLayer.PDUHEADERSIZE;
    }
    
    public int getACN_PDU_HeaderLengthBytesCount() {
        
        // Returns 0: no bytes of this layer's header are counted as length bytes.
        return ACN_RootLayer.PDUHEADERLENGTHSIZE;
    }
    
    // ########################################################################
    // Data
    
    public boolean computeRootObject(ACN_Root p_ACN_Root) {
        
        // Any non-null root passes without further checks, and only null gives false.
        if(p_ACN_Root == null) return false;

        return true;
    }
    
    public ACNData_Interface createACNData(ACN_PDU p_ACN_PDU) {
        
        if(p_ACN_PDU == null) return null;
        ACNData_Interface o_ACNData_Interface;
        
        // This is the top layer, so every non-null PDU becomes a root with a null parent, whatever
        // its vector holds; the other layers switch on the vector instead.
        o_ACNData_Interface = new ACN_Root(null, p_ACN_PDU);

        return o_ACNData_Interface;
    }
    
    // ########################################################################

    public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause) {
        // The base handling runs first and the cause is then printed, but unlike ACN_Root.setError
        // this layer-level version closes nothing.
        super.setError(p_ACNData_Interface, p_ACN_PDU, p_ErrorCause);
        
        // own error handling
        System.out.println(" Error: ACN_RootLayer " + p_ErrorCause);
    }
    
    // ########################################################################
    // ########################################################################
    // Constants
    
    public static int PDUVECTORSIZE = 4;
    
    /**
     * A zero count of length bytes, returned by getACN_PDU_HeaderLengthBytesCount.
     */
    public static int PDUHEADERLENGTHSIZE = 0;
    /**
     * The 16-byte header size returned by getACN_PDU_HeaderSize.
     */
    public static int PDUHEADERSIZE = 16;
    
    // ########################################################################
    // ########################################################################
    // Local Classes
    
    public static class ACN_Root extends ACNDataAbstract {
        
        // ####################################################################
        // ####################################################################
        
        public ACN_Root() {
            // Builds a root with no parent and no PDU, bound to the shared layer instance.
            super(null, ACN_RootLayer.getInstance(), null);
            initMembers();
        }

        public ACN_Root(ACNData_Interface p_ParentACNData, ACN_PDU p_ACN_PDU) {
            // The parent may be null, as it is when createACNData builds the root.
            super(p_ParentACNData, ACN_RootLayer.getInstance(), p_ACN_PDU);
            initMembers();
        }

        private void initMembers() {
        }
        
         public void close() {
            super.close();
        }
         
        // ####################################################################
        // ####################################################################
        
        // ####################################################################
        // ACNLayer_Interface
        
        public ACNLayer_Interface createNextACNLayer(ACN_PDU.PDU_Vector p_PDU_Vector, ACN_PDU.PDU_Header p_PDU_Header) {
            
            ACNLayer_Interface o_ACNLayer_Interface;
            // The vector is dereferenced without a check, so a null p_PDU_Vector throws
            // NullPointerException.
            int intVectorValue = p_PDU_Vector.getVectorValue();
            
            // For example, vector value 4 selects the frame layer, 1 selects the SDT base layer,
            // and 2 falls to default, so no next layer is known.
            switch(intVectorValue) {
                case 1: o_ACNLayer_Interface = ACN_SDT_BaseLayer.getInstance(); break;
                case 4: o_ACNLayer_Interface = ACN_1_31_FrameLayer.getInstance(); break;
                default: o_ACNLayer_Interface = null; break;
            }
            
            return o_ACNLayer_Interface;
        }
        
        // ####################################################################
        // ACNData_Interface

        public void setError(ACNData_Interface p_ACNData_Interface, ACN_PDU p_ACN_PDU, String p_ErrorCause) {
            
            super.setError(p_ACNData_Interface, p_ACN_PDU, p_ErrorCause);

            // own error handling
            System.out.println(" Error: ACN_RootLayer " + p_ErrorCause);
            // Closing comes last, after the base handling and the printed cause, so the root is
            // not used after an error.
            close();
        }
        
        /**
         * The root registers no data members, so it has nothing to react to when members or data
         * arrive.
         */
        public void eventDataMemberReceived(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {
            
        }
        
        public void eventDataMemberFilled(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
        
        public void eventDataMemberChanged(ACNData_Interface p_ACNData_Interface, ACN_ByteData p_ACN_ByteData) {

        }
           
        public void eventDataReceived(ACNData_Interface p_ACNData_Interface) {
        
        }
        
        public void eventDataFilled(ACNData_Interface p_ACNData_Interface) {

        }
        
    }
    
    // ########################################################################
    // ########################################################################
    // Members
    
    public static ACN_RootLayer m_SelfReference = new ACN_RootLayer();
    
}
// ############################################################################
