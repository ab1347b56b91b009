/*
 * Keeps a Swing document holding only text that parses as a Java int and that every registered
 * listener accepts. Each insert, replace or remove is first applied to a copy of the current text.
 * checkString then parses that proposed text and asks the listeners in order. Only when all of
 * them pass is the edit forwarded to the super class through the FilterBypass; otherwise it is
 * dropped without any error. The constructors install the filter on the document, and the listener
 * list starts empty, so until listeners are added only parsing decides.
 */
package SelvaVik;

import java.util.ArrayList;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

// this is used to limit the characters in a document to integers
public class DocumentFilter_Integer extends DocumentFilter {
    /**
     * Extra veto on a proposed value: checkInteger gets the parsed int and the document or text
     * component given to the constructor, and returning false rejects the edit.
     */
    public interface EventIntegerListener {
        public boolean checkInteger(int p_Integer, Object p_DocumentParent);
    };

    private ArrayList<EventIntegerListener> m_EventIntegerListeners;
    
    /**
     * Stays null when the constructor got null, and listeners then receive null.
     */
    private Object m_DocumentParent; // the text component or the document
    
    public DocumentFilter_Integer(AbstractDocument p_Document) {
        initMembers();
        
        if (p_Document!=null) {
            m_DocumentParent = p_Document;
            p_Document.setDocumentFilter(this);
        }
    }
    
    public DocumentFilter_Integer(JTextComponent p_TextComponent) {
        initMembers();
        
        AbstractDocument o_AbstractDocument;
        
        if (p_TextComponent==null) {
            o_AbstractDocument = null;
        } else {
            // The cast throws ClassCastException when the component's document is not an
            // AbstractDocument; a null component leaves the filter uninstalled.
            o_AbstractDocument = (AbstractDocument) (p_TextComponent.getDocument());
        }
        
        if (o_AbstractDocument!=null) {
            m_DocumentParent = p_TextComponent;
            o_AbstractDocument.setDocumentFilter(this);
        }
    }
    
    private void initMembers() {
       m_EventIntegerListeners = new ArrayList<EventIntegerListener> (); 
    }
    
    /**
     * Drops all listeners but leaves the filter installed, so later edits are checked only by
     * parsing.
     */
    public void close() {
        m_EventIntegerListeners.clear();
    }
    
    @Override
    public void insertString(FilterBypass p_FilterBypass, int p_Offset, String p_String, AttributeSet p_AttributeSet) throws BadLocationException {
        // Every exception, including a bad offset in substring or a BadLocationException, is
        // caught here, so a failing edit is dropped rather than thrown to the caller.
        try {
            AbstractDocument o_Document = (AbstractDocument) (p_FilterBypass.getDocument());

            if (o_Document==null) return;
            
            String stringDocument; // document contents, that will be tested for (in)validness
            
            int intDocumentLength = o_Document.getLength();
            
            // On an empty document the inserted text alone is the proposed content, and the offset
            // is not used.
            if (intDocumentLength<=0) {
                stringDocument = p_String;
            } else {
                stringDocument = o_Document.getText(0,o_Document.getLength());
                // Example: with document 12, inserting 3 at offset 1 gives 1 + 3 + 2 = 132, which
                // is then parsed and checked.
                stringDocument = stringDocument.substring(0, p_Offset) + p_String + stringDocument.substring(p_Offset, stringDocument.length()); // insert
            }
            
            // A refused edit returns without calling super, so the document stays unchanged.
            if (checkString(stringDocument)==false) return;
            
            super.insertString(p_FilterBypass,p_Offset,p_String,p_AttributeSet);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    @Override
    public void replace(FilterBypass p_FilterBypass, int p_Offset, int p_Length, String p_String, AttributeSet p_AttributeSet) throws BadLocationException {
        try {
            AbstractDocument o_Document = (AbstractDocument) (p_FilterBypass.getDocument());

            if (o_Document==null) return;
            
            String stringDocument;
            
            int intDocumentLength = o_Document.getLength();
            
            if (intDocumentLength<=0) {
                stringDocument = p_String;
            } else {
                stringDocument = o_Document.getText(0,intDocumentLength);
                
                // Example: in 12345, replacing offset 1 length 2 with 9 gives 1 + 9 + 45 = 1945;
                // when the span runs past the end, everything from the offset on is replaced.
                if ((p_Offset+p_Length) <= stringDocument.length()) {
                    stringDocument = stringDocument.substring(0,p_Offset) + p_String + stringDocument.substring(p_Offset+p_Length); // replace removed part
                } else {
                    stringDocument = stringDocument.substring(0,p_Offset) + p_String; // replace removed part
                }
            }
            
            // A length larger than the whole document is refused before any check.
            if (p_Length>intDocumentLength) return;
            
            if (checkString(stringDocument)==false) return;
            
            super.replace(p_FilterBypass,p_Offset,p_Length,p_String,p_AttributeSet);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    @Override
    public void remove(FilterBypass p_FilterBypass, int p_Offset, int p_Length) throws BadLocationException {
        try {
            AbstractDocument o_Document = (AbstractDocument) (p_FilterBypass.getDocument());

            if (o_Document==null) return;
            
            String stringDocument;
            
            int intDocumentLength = o_Document.getLength();
            stringDocument = o_Document.getText(0,intDocumentLength);
            
            // Example: removing one character at offset 0 from 123 leaves 23; removing every
            // character leaves an empty string, which parseInt rejects, so that removal is
            // refused.
            if ((p_Offset+p_Length) <= stringDocument.length()) {
                stringDocument = stringDocument.substring(0,p_Offset) + stringDocument.substring(p_Offset+p_Length); // remove removed part
            } else {
                stringDocument = stringDocument.substring(0,p_Offset); // remove removed part
            }

            if (p_Length>intDocumentLength) return;
            
            if (checkString(stringDocument)==false) return;
            
            super.remove(p_FilterBypass,p_Offset,p_Length);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    public boolean checkString(String p_String) {
        try {
            // parseInt accepts an optional leading sign and rejects empty text, spaces and values
            // outside the int range, so -5 passes while 2147483648 fails.
            int intValue = Integer.parseInt(p_String);

            EventIntegerListener o_EventIntegerListener;
            
            // Listeners are asked in the order they were added, and the first false stops the
            // loop; an exception from a listener is caught below and also counts as a rejection.
            for (int intListener=0; intListener<m_EventIntegerListeners.size(); intListener++) {
                o_EventIntegerListener = m_EventIntegerListeners.get(intListener);
                
                if (o_EventIntegerListener.checkInteger(intValue,m_DocumentParent)==false) return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    
    public void addEventIntegerListener(EventIntegerListener p_EventIntegerListener) {
        if (p_EventIntegerListener==null) return;
        
        // Null and an already registered listener (by equals) are ignored, so each listener is
        // asked at most once per check.
        if (m_EventIntegerListeners.contains(p_EventIntegerListener)==true) return;
        
        m_EventIntegerListeners.add(p_EventIntegerListener);
    }
    
    public void removeEventIntegerListener(EventIntegerListener p_EventIntegerListener) {
        if (p_EventIntegerListener==null) return;
        
        if (m_EventIntegerListeners.contains(p_EventIntegerListener)==false) return;
        
        m_EventIntegerListeners.remove(p_EventIntegerListener);
    }
}
