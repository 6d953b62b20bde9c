/*
 * Adds a mutable id to PBXDictionary, together with a recursive rewrite of the references held in
 * its attributes. createReference captures the id at the time of the call, so a reference made
 * before setId holds PbxId.NONE.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.util.Function;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

// An object of a project file, known by its id; equal only to itself.
public class PBXObject extends PBXDictionary {
  private @NotNull PbxId myId = PbxId.NONE;

  public PBXObject(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull PbxId getId() {
    return myId;
  }

  public void setId(@NotNull PbxId id) {
    myId = id;
  }

  public @NotNull Iterable<Object> values() {
    return myAttributes.values();
  }

  public @NotNull ObjectReference createReference() {
    return new ObjectReference(myId);
  }

  public @NotNull String getDebugString() {
    return myId + " = " + myAttributes;
  }

  // Points every reference to one of ids, also in lists and dictionaries, at f(id); where that is null it goes.
  public void convertReferences(@NotNull Collection<PbxId> ids, @NotNull Function<PbxId, PbxId> f) {
    // Walks a copy of the keys because the loop removes entries from the map it is walking.
    for (String key : new ArrayList<>(myAttributes.keySet())) {
      final Object value = myAttributes.get(key);
      final Object converted = convert(value, ids, f);
      if (converted == null) {
        myAttributes.remove(key);
      }
      else if (converted != value) {
        myAttributes.put(key, converted);
      }
    }
  }

  private static @Nullable Object convert(Object value, @NotNull Collection<PbxId> ids, @NotNull Function<PbxId, PbxId> f) {
    if (value instanceof ObjectReference ref) {
      // References whose id is not in ids, and values such as Strings, are returned unchanged.
      if (!ids.contains(ref.getId())) return value;
      final PbxId id = f.fun(ref.getId());
      return id == null ? null : new ObjectReference(id);
    }
    if (value instanceof List<?> list) {
      ((List<Object>)list).replaceAll(each -> convert(each, ids, f));
      list.removeIf(Objects::isNull);
    }
    else if (value instanceof Dictionary dict) {
      dict.replaceAll((key, each) -> convert(each, ids, f));
      // Entries whose value became null are likewise removed from the Dictionary, through its
      // values view.
      dict.values().removeIf(Objects::isNull);
    }
    return value;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + myId;
  }
}
