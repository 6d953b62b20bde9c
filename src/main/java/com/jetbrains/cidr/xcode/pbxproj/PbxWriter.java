/*
 * Serializes a PBXProjectFile back into project-file text. write first groups objects by isa in a
 * TreeMap, so sections come out in name order. It also records in myOwners the object that owns
 * each configuration list and the phase that holds each build file, which commentOf needs to name
 * them. Each object then goes through writeValue, which recurses through maps and lists, and
 * writeReference, which appends an id with an optional comment. Text builds up in myResult and is
 * read with getResult; myResult is never cleared, so a second write appends to the first.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.model.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Writes the model as Xcode lays a project file out: objects in one section per isa, sorted by id; build files and
// file references on one line; references followed by a comment naming the object, as PbxReader skips them.
public final class PbxWriter {
  private final StringBuilder myResult = new StringBuilder();
  /**
   * Set at the start of write so that writeReference can resolve ids while text is produced.
   */
  private PBXProjectFile myFile;
  /**
   * Maps a child's id to its owner: a configuration list to its project or target, and a build
   * file to its phase.
   */
  private final Map<PbxId, PBXObject> myOwners = new HashMap<>();

  public void write(@NotNull PBXProjectFile file) {
    myFile = file;
    final TreeMap<String, List<PBXObject>> sections = new TreeMap<>();
    for (PBXObject object : file.getObjects()) {
      sections.computeIfAbsent(object.getString("isa", ""), isa -> new ArrayList<>()).add(object);
      final ObjectReference list = object.getAttribute("buildConfigurationList", ObjectReference.class);
      if (list != null) myOwners.put(list.getId(), object);
      if (object instanceof PBXBuildPhase phase) {
        // A build file listed in several phases keeps the last phase seen.
        for (PBXBuildFile each : phase.getFiles()) myOwners.put(each.getId(), phase);
      }
    }

    // classes is always written empty, while the archive and object versions come from the file
    // model.
    myResult.append("// !$*UTF8*$!\n{\n\tarchiveVersion = ").append(file.getArchiveVersion())
      .append(";\n\tclasses = {\n\t};\n\tobjectVersion = ").append(file.getObjectVersion()).append(";\n\tobjects = {\n");
    sections.forEach((isa, objects) -> {
      myResult.append("\n/* Begin ").append(isa).append(" section */\n");
      // Ids are compared as text, so an id beginning 0A sorts before one beginning 1B.
      objects.sort((o1, o2) -> PbxId.COMPARATOR.compare(o1.getId(), o2.getId()));
      for (PBXObject object : objects) {
        myResult.append("\t\t");
        writeReference(object.createReference(), true);
        myResult.append(" = ");
        // Build files and file references each go on one line, and every other object puts one
        // attribute per line.
        writeValue(object.getAttributes(), 2, !isa.equals("PBXBuildFile") && !isa.equals("PBXFileReference"), true);
        myResult.append(";\n");
      }
      myResult.append("/* End ").append(isa).append(" section */\n");
    });
    myResult.append("\t};\n\trootObject = ");
    writeReference(file.getProjectObject().createReference(), true);
    myResult.append(";\n}\n");
  }

  // Object attributes name their references in comments; nested dictionaries do not.
  private void writeValue(Object value, int indent, boolean multiLine, boolean comments) {
    // multiLine passes down unchanged, so a one-line object keeps its nested values on that line.
    // remoteGlobalIDString is written as a bare id with no comment.
    final String tabs = "\t".repeat(indent);
    if (value instanceof Map<?, ?> map) {
      myResult.append('{').append(multiLine ? "\n" : "");
      map.forEach((key, each) -> {
        // Keys are quoted by the same rule as values.
        myResult.append(multiLine ? tabs + "\t" : "").append(quote((String)key)).append(" = ");
        writeValue(each, indent + 1, multiLine, comments && !(map instanceof Dictionary) && !"remoteGlobalIDString".equals(key));
        // Every entry ends with a semicolon and every list element with a comma, the last one
        // included, which PbxReader accepts.
        myResult.append(multiLine ? ";\n" : "; ");
      });
      myResult.append(multiLine ? tabs : "").append('}');
    }
    else if (value instanceof List<?> list) {
      myResult.append('(').append(multiLine ? "\n" : "");
      for (Object each : list) {
        myResult.append(multiLine ? tabs + "\t" : "");
        writeValue(each, indent + 1, multiLine, comments);
        myResult.append(multiLine ? ",\n" : ", ");
      }
      myResult.append(multiLine ? tabs : "").append(')');
    }
    else if (value instanceof ObjectReference ref) {
      writeReference(ref, comments);
    }
    else {
      // Strings, and any other value through String.valueOf, are written with quote.
      myResult.append(quote(String.valueOf(value)));
    }
  }

  /**
   * If findById finds no object, commentOf returns null and no comment is written.
   */
  private void writeReference(@NotNull ObjectReference ref, boolean comment) {
    final String text = comment ? commentOf(myFile.findById(ref.getId())) : null;
    myResult.append(ref.getId()).append(text == null ? "" : " /* " + text + " */");
  }

  /**
   * For example, a build file whose file reference is named main.c, held by an unnamed phase with
   * isa PBXSourcesBuildPhase, gives main.c in Sources.
   */
  private @Nullable String commentOf(@Nullable PBXObject object) {
    if (object == null) return null;
    final String isa = object.getString("isa", "");
    final PBXObject owner = myOwners.get(object.getId());
    if (object instanceof PBXProject) return "Project object";
    if (object instanceof PBXBuildFile buildFile) {
      // A build file is named after its file reference, or after its product dependency when it
      // has no file reference.
      final String file = commentOf(myFile.findById(buildFile.getFileRefId() != null ? buildFile.getFileRefId() : buildFile.getProductRefId()));
      return owner == null ? file : file + " in " + commentOf(owner);
    }
    if (object instanceof PBXBuildPhase) return object.getString("name", isa.replaceAll("^PBX|BuildPhase$", ""));
    if (isa.equals("XCConfigurationList") && owner != null) {
      // The project's list is named after the file, and other owners after their name attribute.
      final String name = owner instanceof PBXProject ? myFile.getName() : owner.getString("name");
      return "Build configuration list for " + owner.getString("isa") + " \"" + name + "\"";
    }
    if (isa.equals("XCSwiftPackageProductDependency")) return object.getString("productName");
    if (isa.equals("XCLocalSwiftPackageReference")) return isa + " \"" + object.getString("relativePath") + "\"";
    if (isa.equals("XCRemoteSwiftPackageReference")) {
      // The repository URL is cut to its last path segment without .git, so a URL ending in
      // /lib.git gives lib.
      return isa + " \"" + object.getString("repositoryURL", "").replaceAll("^.*/|\\.git$", "") + "\"";
    }
    if (isa.equals("PBXContainerItemProxy") || isa.equals("PBXTargetDependency") || isa.endsWith("ExceptionSet")) return isa;
    final String name = object.getString("name");
    // Any other object is named by name, then by path, and gets no comment when it has neither.
    return name != null ? name : object.getString("path");
  }

  private static @NotNull String quote(@NotNull String s) {
    if (s.matches("[\\w$/.]+") && !s.contains("//") && !s.contains("/*")) return s;
    return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + '"';
  }

  public @NotNull String getResult() {
    return myResult.toString();
  }
}
