package de.cynebex.shinyprofileviewer;

/**  An interface to receive call-backs from regitered OSX handler.
*/
interface MacOSHandler 
{
    /**
     * Every callback returns a boxed Boolean, so a result may also be null.
     */
    Boolean handleOpenApplication(String value);
    Boolean handleOpenFile(String value);
    Boolean handleAbout();
    Boolean handleQuit();
}
