/*
 * Acts as the root SAX handler for a profile file: core elements become CoreData holding one call
 * tree each, log elements become ProfileCall entries, AdditionalInfo collects build details, and
 * basepath text is stored. Elements it does not name return null, so their subtrees are ignored.
 */
package de.cynebex.shinyprofileviewer;

import java.util.ArrayList;

import org.xml.sax.Attributes;

class ProfileXMLData extends SAXReader.StdXMLNode {
    public ArrayList<CoreData> cores;
    public ArrayList<ProfileCall> profileCalls;
    public AdditionalInfo info;
    
    public String basepath;
    
    public ProfileXMLData() {
        cores = new ArrayList<CoreData>();    
        profileCalls = new ArrayList<ProfileCall>();
    }

    @Override
    public SAXReader.IXMLNode XMLSubElementStart(String uri, String localName, String qName, Attributes atts) {
        if(localName.equals("core")) {
            CoreData c = new CoreData(atts);
            cores.add(c);
            return c;
        } else if(localName.equals("AdditionalInfo")) {
            info = new AdditionalInfo();
            return info;
        } else if(localName.equals("log")) {
            ProfileCall p = new ProfileCall();
            profileCalls.add(p);
            return p;
        }
        return null;
    }
    
    @Override
    public void XMLSubElementEnd(String localName, SAXReader.IXMLNode currentElement, String currentValue) {
        if(localName.equals("basepath")) {
            // Null when the element has no text, since SAXReader sets the value only from
            // character data.
            basepath = currentValue;
        }
    }
    
    class CoreData extends SAXReader.StdXMLNode {
        public ProfileNode root;
        public int id;
        
        public CoreData(Attributes atts) {
            // A missing id attribute leaves id at 0, and a non-numeric one throws
            // NumberFormatException.
            String s = atts.getValue("id");
            if(s != null)
                id = Integer.parseInt(s);
        }
        
        @Override
        public SAXReader.IXMLNode XMLSubElementStart(String uri, String localName, String qName, Attributes atts) {
            if(localName.equals("node")) {
                // Each node element directly under a core replaces root, so only the last one is
                // kept.
                root = new ProfileNode();
                return root;
            }
            return null;
        }
    }
    
    private static class AdditionalInfo extends SAXReader.StdXMLNode {
        String SVNRevision;
        String BuildHostname;
        String CompileDate;
        
        public AdditionalInfo() {            
        }
        
        @Override
        public void XMLSubElementEnd(String localName, SAXReader.IXMLNode currentElement, String currentValue) {
            // Stores the text of these three child elements; the value is null for an element with
            // no text.
            if(localName.equals("SVNRevision"))
                SVNRevision = currentValue;
            else if(localName.equals("BuildHostname"))
                BuildHostname = currentValue;
            else if(localName.equals("CompileDate"))
                CompileDate = currentValue;
        }
    }
}
