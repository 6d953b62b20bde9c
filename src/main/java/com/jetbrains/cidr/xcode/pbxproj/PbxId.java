package com.jetbrains.cidr.xcode.pbxproj;

import org.jetbrains.annotations.NotNull;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The id of an object in a project file: 24 upper-case hex digits (96 bits), as Xcode writes them. Ids written by
 * other tools are kept as they are.
 */
public final class PbxId {
  public static final PbxId NONE = new PbxId("");
  /**
   * Orders by text, not by number; for 24-digit upper-case ids the two orders agree.
   */
  public static final Comparator<PbxId> COMPARATOR = Comparator.comparing(id -> id.myText);

  private final String myText;

  public PbxId(@NotNull String text) {
    myText = text;
  }

  public static @NotNull PbxId newUniqueId() {
    // Non-negative and below 2^96, so it fits in 24 hex digits.
    return of(new BigInteger(96, ThreadLocalRandom.current()));
  }

  public @NotNull PbxId nextUniqueId() {
    // Throws if the text is not hex. 00…0F gives 00…10; twenty-four F's give 25 digits, since the
    // format pads but never cuts.
    return of(new BigInteger(myText, 16).add(BigInteger.ONE));
  }

  private static PbxId of(BigInteger value) {
    return new PbxId(String.format("%024X", value));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PbxId id && myText.equals(id.myText);
  }

  @Override
  public int hashCode() {
    return myText.hashCode();
  }

  @Override
  public String toString() {
    return myText;
  }
}
