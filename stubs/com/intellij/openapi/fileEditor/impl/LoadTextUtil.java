// Stand-in for the IDE host's text loader: decodes file bytes in the file's charset, without a byte order mark.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

public final class LoadTextUtil {
  public static CharSequence getTextByBinaryPresentation(byte[] bytes, VirtualFile file) {
    String text = new String(bytes, file.getCharset());
    return text.startsWith("\uFEFF") ? text.substring(1) : text;
  }
}
