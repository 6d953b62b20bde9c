/*
 * Stores an object's attributes in a LinkedHashMap wrapped in an RWAMap with the owning project
 * file's RWA checker, keeping the order in which they were put. Typed getters return null on a
 * missing key or a wrong type. The resolve methods look ObjectReference values up through the
 * file's findById and filter the result by class.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Attributes in file order: Strings, lists, Dictionaries, and ObjectReferences to other objects of the file.
public class PBXDictionary {
  protected final @NotNull PBXProjectFile myFile;
  /**
   * Subclasses read and change this map directly; PBXObject.convertReferences rewrites it in
   * place.
   */
  protected final @NotNull Map<String, Object> myAttributes;

  public PBXDictionary(@NotNull PBXProjectFile file) {
    myFile = file;
    myAttributes = new RWAMap<>(new LinkedHashMap<>(), file.getRWAChecker());
  }

  public void setAttribute(@NotNull String key, @NotNull Object value) {
    // Replaces any earlier value stored under the key.
    myAttributes.put(key, value);
  }

  public @NotNull Map<String, Object> getAttributes() {
    // A read-only view rather than a copy, so later setAttribute calls show through it.
    return Collections.unmodifiableMap(myAttributes);
  }

  public <T> @Nullable T getAttribute(@NotNull String key, @NotNull Class<T> clazz) {
    final Object value = myAttributes.get(key);
    // Returns null both when the key is missing and when the value has another type; asking for
    // Integer on a String value gives null, not an exception.
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }

  public @Nullable String getString(@NotNull String key) {
    return getAttribute(key, String.class);
  }

  public @NotNull String getString(@NotNull String key, @NotNull String defaultValue) {
    final String value = getString(key);
    // The default also replaces a value that is present but not a String, such as a list.
    return value != null ? value : defaultValue;
  }

  // null if the attribute is missing, dangling or points at another class
  public <T extends PBXObject> @Nullable T resolveAttribute(@NotNull String key, @NotNull Class<T> clazz) {
    return resolve(myAttributes.get(key), clazz);
  }

  public <T extends PBXObject> @NotNull T resolveNotNullAttribute(@NotNull String key, @NotNull Class<T> clazz)
    throws InvalidSpecException {
    final T value = resolveAttribute(key, clazz);
    // The message shows the raw value, so a dangling reference prints its id and a missing key
    // prints null.
    if (value == null) throw new InvalidSpecException("'" + key + "' is not a " + clazz.getSimpleName() + ": " + myAttributes.get(key));
    return value;
  }

  // skips dangling references and other classes
  public <T extends PBXObject> @NotNull List<T> resolveList(@NotNull String key, @NotNull Class<T> clazz) {
    final List<T> result = new ArrayList<>();
    // A value under the key that is not a list counts as missing; the caller then gets a new,
    // empty, mutable list.
    final List<?> values = getAttribute(key, List.class);
    if (values != null) {
      for (Object value : values) {
        final T object = resolve(value, clazz);
        if (object != null) result.add(object);
      }
    }
    return result;
  }

  private <T extends PBXObject> @Nullable T resolve(@Nullable Object value, @NotNull Class<T> clazz) {
    // Only ObjectReference values are looked up, so a plain String id never resolves; a null from
    // findById fails the isInstance test below.
    final PBXObject object = value instanceof ObjectReference ref ? myFile.findById(ref.getId()) : null;
    return clazz.isInstance(object) ? clazz.cast(object) : null;
  }
}
