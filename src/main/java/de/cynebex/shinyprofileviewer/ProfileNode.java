/*
 * Represents one node of a profiled call tree, filled by SAX hooks: each nested node element
 * becomes a child, and the text of leaf elements such as name or self is stored in fields. The
 * getters scale raw times and compute percentages of a given root, and the export methods lay
 * nodes out as fixed-width text walked in pre-order. toString serves as both display label and
 * sort key, and for names starting with @ it can replace the name with a source line read from
 * disk.
 */
package de.cynebex.shinyprofileviewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

class ProfileNode extends SAXReader.StdXMLNode implements Comparable<ProfileNode> {
    
    public String name;
    public String group;
    private String file;
    public int line;
    public int hits;
    public double self;
    public double total;
    
    public double selfEnergy = 0, totalEnergy = 0;
    
    public ArrayList<ProfileNode> children;
    
    /**
     * Set once toString finds a name not starting with @; after that, toString just returns name.
     */
    boolean bStringInited;
    String absoluteFile;
   
    public ProfileNode() {
        children = new ArrayList<ProfileNode>();
        bStringInited = false;
        absoluteFile = "";
        file = group = name = "";
    }
    
    /**
     * Picks the unit by magnitude, reading dTime as microseconds: 999 gives "999.00 us", 1500
     * gives "1.50 ms", and 2500000 gives "2.50 s " with a trailing space; rounding can show
     * "1000.00 us" for 999.999.
     */
    public static String getTime(double dTime) {
    	if(dTime < 1000) {
    		return "" + String.format("%.2f", dTime) + " us";
    	} else if(dTime < 1000000) {
    		return "" + String.format("%.2f", (dTime / 1000)) + " ms";
    	} else {
    		return "" + String.format("%.2f", (dTime / 1000000)) + " s ";
    	}
    }

    public String getSelf() {
        return getTime(self);
    }
    
    /**
     * Uses double division, so a root total of zero gives Infinity or NaN rather than an
     * exception; for example, self 250 over a root total of 1000 gives 25.0.
     */
    public double getSelfPercent(ProfileNode root) {
        return self/root.total*100.0;
    }
    
    public String getTotal() {
        return getTime(total);
    }
    
    public double getTotalPercent(ProfileNode root) {
        return total/root.total*100.0;
    }
    
    public String getSelfEnergy() {
        return "" + selfEnergy;
    }
    
    public double getSelfEnergyPercent(ProfileNode root) {
        return selfEnergy/root.totalEnergy*100.0;
    }
    
    public String getTotalEnergy() {
        return "" + totalEnergy;
    }
    
    public double getTotalEnergyPercent(ProfileNode root) {
        return totalEnergy/root.totalEnergy*100.0;
    }
    
    @Override
    public String toString() {
        if(!bStringInited) {
            // If absoluteFile is null or names no existing file, a padded file:line label is
            // returned and name is left unchanged, so every later call checks the disk again.
            if(file != null &&name.startsWith("@"))
                if(absoluteFile == null || !new File(absoluteFile).exists())
                    return new File(file).getName() + ":" + line + "                                    ";
                else {
                    // Once name holds the source line, it usually no longer starts with @, so the
                    // next call takes the else branch and marks the string as initialized.
                    try {
                        BufferedReader f = new BufferedReader(new FileReader(absoluteFile));
                    	System.out.println(absoluteFile);
                        int i;
                        // Reads lines 1..line, so afterwards name holds the 1-based line number
                        // "line", or file:line if the file ends first.
                        for(i = 0; i != line && name != null; i++) {
                            name = f.readLine();
                        }
                        f.close();
                        if(name == null)
                            name = new File(file).getName() + ":" + line;
                        else if(i != line)
                            name = "";
                        else
                            name = name.trim().replace("\t", " ");
                    } catch (IOException ex) {
                    }
                }
            else
                bStringInited = true;
                
        }
        return name;
    }

    public String getFileName() {
        return file + ":" + line;
    }
    
    public String getAbrevatedFilename() {
        return file;
    }
    
    /**
     * A leading $ is replaced by ug4root, so "$/a.cpp" with ug4root "R" gives "R/a.cpp"; other
     * paths come back unchanged.
     */
    public String getFilenameResolved(String ug4root) {
        if(file.startsWith("$")) {
            return ug4root + file.substring(1);
        }
        return file;
    }
    
    @Override
    public SAXReader.IXMLNode XMLSubElementStart(String uri, String localName, String qName, Attributes atts) {
        // Returning the new child makes SAXReader route that element's own subelements to it,
        // which is how the tree nests.
        if(localName.equals("node")) {
            ProfileNode p = new ProfileNode();
            children.add(p);
            return p;
        }
        return null;
    }
    
    @Override
    public void XMLSubElementEnd(String localName, SAXReader.IXMLNode currentElement, String currentValue) {
        // A leaf element without text arrives as null; mapping it to empty keeps string fields
        // non-null, but the numeric parses then throw NumberFormatException.
        if(currentValue == null) currentValue = "";
        if(localName.equals("name")) {
            name = currentValue;
        } else if(localName.equals("groups")) {
            group = currentValue;
        }  else if(localName.equals("file")) {
            file = currentValue;
        } else if(localName.equals("line")) {
            line = Integer.parseInt(currentValue);
        } else if(localName.equals("hits")) {
            // Parsed as a double and truncated, so a hits value of "12.7" becomes 12.
            hits = (int)Double.parseDouble(currentValue);
        } else if(localName.equals("self") || localName.equals("selfTime")) {
            self = Double.parseDouble(currentValue);
        } else if(localName.equals("total") || localName.equals("totalTime")) {
            total = Double.parseDouble(currentValue);
        } else if(localName.equals("selfEnergy")) {
            selfEnergy = Double.parseDouble(currentValue);
        } else if(localName.equals("totalEnergy")) {
            totalEnergy = Double.parseDouble(currentValue);
        } 
    }

    @Override
    public int compareTo(ProfileNode t) {
        // Sorting calls toString, which may read source files from disk on first use.
        return toString().compareTo(t.toString());
    }
    
    static String whitespace(int length) {
        String s = "";

        for(int i = 0; i < length; i++)
            s += " ";
        return s;
    }
    
    /**
     * Strings of length w or more are cut to exactly w characters, otherwise padded: ("abc", 5,
     * true) gives "abc  " and ("abc", 5, false) gives "  abc".
     */
    static String setwidth(String s, int w, boolean bLeft) {
        if(s.length() >= w)
            return s.substring(0, w);
        if(bLeft)
            return s + whitespace(w - s.length());
        else
            return whitespace(w - s.length()) + s;
    }
    
    /**
     * The widths match getExportText: the two blank 8-wide slots sit above the percentage columns,
     * and both lines come to the same total width.
     */
    static String getExportHeader(String desc) {
        return setwidth(desc, 50, true) + " " + 
               setwidth("hits", 10, false) + "  " +
               setwidth("self", 10, false) + "  " + setwidth("", 8, false) + 
               " " +
               setwidth("total", 10, false) + " " + setwidth("", 8, false) +
               "\n"; 
    }
    
    String getExportText(ProfileNode root, int offset) {
        return setwidth(ProfileNode.whitespace(offset) + toString(), 50, true) + " " + 
               setwidth("" + hits, 10, false) + "  " +
               setwidth(getSelf(), 10, false) + " " + setwidth(String.format("%.2f %%", getSelfPercent(root)), 8, false) + 
               "  " +
               setwidth(getTotal(), 10, false) + " " + setwidth(String.format("%.2f %%", getTotalPercent(root)), 8, false) +
               "\n";
        
    }
    
    String getExportedTextRec(ProfileNode root, int offset) {
        String s = getExportText(root, offset);
        
        for(ProfileNode p: children) {
            // Walks every child regardless of any model filter, adding one more space of indent
            // per level.
            s += p.getExportedTextRec(root, offset + 1);
        }
        return s;
    }
     
    String[] arrGroups = null;
    /**
     * Split on single spaces and cached on the first call, so later changes to group are not seen.
     */
    String[] getGroups() {
        if(arrGroups == null)
            arrGroups = group.split(" ");
        return arrGroups;
    }
}
