package com.github.mjdev.libaums.fs;

import java.io.IOException;

/**
 * Stand-in for the USB mass-storage library's file entry (libaums), which no registry here serves:
 * only the members that the app calls. Nothing in this build creates one; a USB device is not
 * rebuilt here.
 */
public interface UsbFile {

    String getName();

    boolean isDirectory();

    UsbFile[] listFiles() throws IOException;

    long getLength();

    long lastModified();
}
