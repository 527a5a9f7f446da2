package com.bravoria.rose.webpub.gen;

/**
 * Java binding for the native xmlagent library.
 */
public class XmlAgent {

    static {
        /*
        * Exceptions while loading the native library are ignored.
        */
        try {
            // Runs once, when the class is initialized. The native methods below resolve against
            // this library.
            System.loadLibrary("xmlagent");
        } catch(Exception e) {
        }
    }

    public native void setInitParameter(String argument, String parameter);

    public native void init();

    public native String name();

    public native String GetParent(String argument);

    public native int generateFromLinkWithAParameterFile();

    public native void getAncestorsWithAParameterFile();

    public native void sync();

    public native void refresh();

    public native void releaseRef();

    public native void close();
}
