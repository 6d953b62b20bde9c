// Stand-in for the IDE host's virtual file: a file of the local file system, equal by normalized path.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.stream.Stream;

public class VirtualFile {
  private final Path myPath;

  public VirtualFile(Path path) {
    myPath = path.toAbsolutePath().normalize();
  }

  public String getPath() {
    return myPath.toString().replace('\\', '/');
  }

  public String getName() {
    Path name = myPath.getFileName();
    return name == null ? myPath.toString() : name.toString();
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : new VirtualFile(parent);
  }

  public VirtualFile[] getChildren() {
    if (!isDirectory()) return new VirtualFile[0];
    try (Stream<Path> children = Files.list(myPath)) {
      return children.sorted().map(VirtualFile::new).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return new VirtualFile[0];
    }
  }

  public boolean isValid() {
    return Files.exists(myPath);
  }

  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  public boolean isWritable() {
    return Files.isWritable(myPath);
  }

  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(myPath);
  }

  public Charset getCharset() {
    // This is always UTF-8 here; the host reports each file's detected or configured charset.
    return StandardCharsets.UTF_8;
  }

  /**
   * The modification stamp argument is ignored here; the host stores it as the file's new
   * modification stamp.
   */
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
    Files.write(myPath, content);
    if (newTimeStamp != -1) {
      Files.setLastModifiedTime(myPath, FileTime.fromMillis(newTimeStamp));
    }
  }

  public Path toNioPath() {
    return myPath;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile file && myPath.equals(file.myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
