// Stand-in for the IDE host's file tree visitor.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
  public static final Result CONTINUE = new Result();

  public static final class Result {
  }

  public Result visitFileEx(VirtualFile file) {
    return CONTINUE;
  }
}
