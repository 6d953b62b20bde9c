/*
 * Parses a project file's text into model objects. readFile runs a recursive-descent parser:
 * readValue picks a dictionary, list or string from the next character, readString handles quoted
 * and bare tokens, and eat, expect and skipSpace move the shared cursor myPos past whitespace and
 * comments before each token. After parsing, create turns each entry of the objects dictionary
 * into a PBXObject. toReferences then rewrites every string value equal to an object key into an
 * ObjectReference. Errors report the expected token and the offset myPos had reached.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.model.*;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Reads an old-style property list: {k = v;} dictionaries, (a, b,) lists, quoted or bare strings, comments.
public final class PbxReader {
  /**
   * Holds the whole input as one String, so charAt, startsWith and indexOf can scan it by offset.
   */
  private final String myText;
  /**
   * This cursor is shared by every reading method. Each one advances it past what it consumed, and
   * error reports its value.
   */
  private int myPos;

  private PbxReader(@NotNull CharSequence text) {
    myText = text.toString();
  }

  // Fills objects in file order from the "objects" dictionary (a user file's top level), one object of its isa's class
  // per entry; a string naming one of their ids becomes an ObjectReference. Returns the other top-level attributes.
  public static @NotNull PBXDictionary readFile(boolean userFile, @NotNull CharSequence text, @NotNull PBXProjectFile file,
                                                @NotNull LinkedHashMap<PbxId, PBXObject> objects) throws IOException {
    final PbxReader reader = new PbxReader(text);
    final Object root = reader.readValue();
    reader.skipSpace();
    // The input must hold exactly one dictionary, with only whitespace or comments after it.
    // Without the offset check, readValue would accept trailing text.
    if (!(root instanceof Dictionary top) || reader.myPos < reader.myText.length()) throw reader.error("one dictionary");
    // A user file keeps its objects directly at the top level, and a project file keeps them under
    // the objects key. Either way they must form a dictionary.
    if (!((userFile ? top : top.get("objects")) instanceof Dictionary entries)) throw new InvalidSpecException("No objects");

    for (Map.Entry<String, Object> entry : entries.entrySet()) {
      // Each entry must itself be a dictionary, because its keys become the object's attributes.
      if (!(entry.getValue() instanceof Dictionary attributes)) throw new InvalidSpecException("Not an object: " + entry.getKey());
      // The class is chosen from the raw isa before any references are resolved.
      final PBXObject object = create(attributes.get("isa"), file);
      // The id is set before the attributes and keeps the key text exactly as written.
      object.setId(new PbxId(entry.getKey()));
      for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
        // The whole entries map is passed in, so a reference to an object that appears later in
        // the file still resolves.
        object.setAttribute(attribute.getKey(), toReferences(attribute.getValue(), entries));
      }
      objects.put(object.getId(), object);
    }

    final PBXDictionary result = new PBXDictionary(file);
    // A user file gets back an empty dictionary, because its top level is the objects themselves.
    if (!userFile) {
      for (Map.Entry<String, Object> entry : top.entrySet()) {
        // The other top-level values, such as rootObject, get the same rewriting, so an id there
        // becomes an ObjectReference.
        if (!"objects".equals(entry.getKey())) result.setAttribute(entry.getKey(), toReferences(entry.getValue(), entries));
      }
    }
    return result;
  }

  /**
   * A missing or non-string isa gives a plain PBXObject. Names must match exactly. Any unlisted
   * name ending in BuildPhase, such as PBXSourcesBuildPhase, becomes a PBXBuildPhase.
   */
  private static @NotNull PBXObject create(Object isa, @NotNull PBXProjectFile file) {
    if (!(isa instanceof String name)) return new PBXObject(file);
    return switch (name) {
      case "PBXProject" -> new PBXProject(file);
      case "PBXGroup", "XCVersionGroup" -> new PBXGroup(file);
      case "PBXVariantGroup" -> new PBXVariantGroup(file);
      case "PBXFileReference" -> new PBXFileReference(file);
      case "PBXReferenceProxy" -> new PBXReference(file);
      case "PBXFileSystemSynchronizedRootGroup" -> new PBXFileSystemSynchronizedRootGroup(file);
      case "PBXNativeTarget" -> new PBXNativeTarget(file);
      case "PBXAggregateTarget", "PBXLegacyTarget" -> new PBXTarget(file);
      case "PBXBuildFile" -> new PBXBuildFile(file);
      case "XCBuildConfiguration" -> new XCBuildConfiguration(file);
      case "XCConfigurationList" -> new XCConfigurationList(file);
      case "XCSwiftPackageProductDependency" -> new XCSwiftPackageProductDependency(file);
      case "XCLocalSwiftPackageReference" -> new XCLocalSwiftPackageReference(file);
      case "XCRemoteSwiftPackageReference" -> new XCRemoteSwiftPackageReference(file);
      default -> name.endsWith("BuildPhase") ? new PBXBuildPhase(file) : new PBXObject(file);
    };
  }

  /**
   * Lists and dictionaries are rewritten element by element in place and returned as the same
   * instance. Strings that are not object keys, and all other values, come back unchanged.
   */
  private static Object toReferences(Object value, @NotNull Dictionary entries) {
    if (value instanceof String s) {
      return entries.containsKey(s) ? new ObjectReference(new PbxId(s)) : s;
    }
    if (value instanceof List<?> list) {
      ((List<Object>)list).replaceAll(each -> toReferences(each, entries));
    }
    else if (value instanceof Dictionary dict) {
      dict.replaceAll((key, each) -> toReferences(each, entries));
    }
    return value;
  }

  private Object readValue() throws InvalidSpecException {
    if (eat('{')) {
      final Dictionary dict = new Dictionary();
      while (!eat('}')) {
        final String key = readString();
        expect('=');
        dict.put(key, readValue());
        expect(';');
      }
      return dict;
    }
    // A comma is optional only before the closing parenthesis. For example, (a, b,) and (a, b)
    // both parse, but (a b) fails in expect after reading a.
    if (eat('(')) {
      final List<Object> list = new ArrayList<>();
      while (!eat(')')) {
        list.add(readValue());
        if (!eat(',')) {
          expect(')');
          break;
        }
      }
      return list;
    }
    return readString();
  }

  /**
   * A quoted string runs to the next unescaped quote. A backslash makes the next character
   * literal, except that n, t and r become control characters. A backslash at the very end is
   * kept, and the missing quote then fails.
   */
  private @NotNull String readString() throws InvalidSpecException {
    if (eat('"')) {
      final StringBuilder result = new StringBuilder();
      while (true) {
        if (myPos >= myText.length()) throw error("'\"'");
        char c = myText.charAt(myPos++);
        if (c == '"') return result.toString();
        if (c == '\\' && myPos < myText.length()) {
          c = myText.charAt(myPos++);
          c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
        }
        result.append(c);
      }
    }
    final int start = myPos;
    // A bare string is a run of letters, digits and the characters _$/:.-+. In path = main.c; the
    // key stops at the space before the equals sign.
    while (myPos < myText.length() && (Character.isLetterOrDigit(myText.charAt(myPos)) || "_$/:.-+".indexOf(myText.charAt(myPos)) >= 0)) {
      myPos++;
    }
    // An empty run means the next character cannot start any value, as with a stray equals sign or
    // the end of input.
    if (start == myPos) throw error("a value");
    return myText.substring(start, myPos);
  }

  /**
   * skipSpace runs first, so whitespace or comments may come before any token.
   */
  private boolean eat(char c) throws InvalidSpecException {
    skipSpace();
    if (myPos < myText.length() && myText.charAt(myPos) == c) {
      myPos++;
      return true;
    }
    return false;
  }

  private void expect(char c) throws InvalidSpecException {
    if (!eat(c)) throw error("'" + c + "'");
  }

  private void skipSpace() throws InvalidSpecException {
    while (myPos < myText.length()) {
      if (Character.isWhitespace(myText.charAt(myPos))) {
        myPos++;
      }
      else if (myText.startsWith("//", myPos)) {
        final int end = myText.indexOf('\n', myPos);
        myPos = end < 0 ? myText.length() : end + 1;
      }
      else if (myText.startsWith("/*", myPos)) {
        final int end = myText.indexOf("*/", myPos + 2);
        if (end < 0) throw error("'*/'");
        myPos = end + 2;
      }
      else {
        return;
      }
    }
  }

  /**
   * The exception is returned rather than thrown, so callers write throw error(...) and the
   * compiler sees that branch end.
   */
  private @NotNull InvalidSpecException error(@NotNull String expected) {
    return new InvalidSpecException("Expected " + expected + " at offset " + myPos);
  }
}
