/*
 * Implements a SAX ContentHandler that dispatches parse events to a tree of IXMLNode handlers. The
 * first element goes to the root handler. For each nested element, the current handler's
 * XMLSubElementStart picks the handler, and a null return silences that whole subtree. A stack
 * keeps the parent handler of every open element, so endElement can report the element's text to
 * both its own handler and its parent before restoring the parent.
 */
package de.cynebex.shinyprofileviewer;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class SAXReader implements ContentHandler {
    /**
     * No-op defaults, so subclasses override only the hooks they use; the default
     * XMLSubElementStart ignores every child element.
     */
    public static class StdXMLNode implements IXMLNode {
        @Override
        public IXMLNode XMLSubElementStart(String uri, String localName, String qName, Attributes atts) {
            return null;
        }
        
        @Override
        public void XMLSubElementEnd(String localName, IXMLNode currentElement, String currentValue) {
        }
        
        @Override
        public void XMLElementStart(String uri, String localName, String qName, Attributes atts) {
        }

        @Override
        public void XMLElementEnd(String uri, String localName, String qName, String currentValue) {
        }
        
    }
    
    public interface IXMLNode {
        IXMLNode XMLSubElementStart(String uri, String localName, String qName, Attributes atts);
        void XMLSubElementEnd(String localName, IXMLNode currentElement, String currentValue);
        void XMLElementStart(String uri, String localName, String qName, Attributes atts);
        void XMLElementEnd(String uri, String localName, String qName, String currentValue);
    }

    public IXMLNode currentElement;
    private String currentValue;
    /**
     * Holds the parent handler of each open element, with null pushed for the root element.
     */
    private Stack<IXMLNode> elements;
    private IXMLNode rootReader;
    
    SAXReader(IXMLNode rootReader) {
        currentElement = null;
        currentValue = null;
        elements = new Stack<IXMLNode>();
        this.rootReader = rootReader;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Text is reset at every start and end tag, so an element's value is only the text after
        // its last child element.
        currentValue = null;
        
        // True only for the document's first element; XMLElementStart is called only on the root
        // handler.
        if(currentElement == null && elements.isEmpty()) {
            elements.push(null);

            rootReader.XMLElementStart(uri, localName, qName, atts);
            
            currentElement = rootReader;
            
        } else {
            elements.push(currentElement);
             
            // Once a handler is null, all its descendants stay null, because nothing is asked for
            // them.
            if(currentElement != null)
                currentElement = currentElement.XMLSubElementStart(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        IXMLNode e = elements.pop();
        
        if(currentElement != null)
            currentElement.XMLElementEnd(uri, localName, qName, currentValue);
        
        // Leaf elements with no handler are still reported here to their parent, which is how
        // ProfileNode receives name, self and similar text.
        if(e != null)
            e.XMLSubElementEnd(localName, currentElement, currentValue);
        
        currentElement = e;
        currentValue = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Only leading whitespace is skipped and trailing whitespace is kept. SAX may split one
        // text into several calls (at an entity such as &lt;), so the parts are joined.
        if(currentValue == null || currentValue.isEmpty())
            for(; length > 0 && Character.isWhitespace(ch[start]); length--, start++);
        currentValue = (currentValue == null ? "" : currentValue) + new String(ch, start, length);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
