package com.raltarel.core.android;

import android.support.v4.content.FileProvider;

/**
 * Shares local files with other apps as content URIs, under the authority
 * "<package>.appara.fileprovider" and the paths of res/xml/file_paths.xml.
 */
public class BLFileProvider extends FileProvider {
}
