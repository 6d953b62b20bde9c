// Stand-in for the IDE host's CPU architecture facts, read from the os.arch property.
package com.intellij.util.system;

public final class CpuArch {
  public static boolean isArm64() {
    String arch = System.getProperty("os.arch");
    return "aarch64".equals(arch) || "arm64".equals(arch);
  }
}
