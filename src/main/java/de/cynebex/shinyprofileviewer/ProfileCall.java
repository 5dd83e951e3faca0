/*
 * Log entry holder; its inherited no-op XML handlers never fill its fields.
 */
package de.cynebex.shinyprofileviewer;

public class ProfileCall extends SAXReader.StdXMLNode {
    double time;
    ProfileNode pn;
    int id;
}
