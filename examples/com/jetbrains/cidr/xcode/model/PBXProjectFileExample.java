/*
 * Writes a small project with one C tool target to disk, loads it, queries it, edits it and
 * reloads the saved result. writeProject puts the project text and the two source files on disk,
 * so the path lookups have real files to find. main loads the project through virtual files with
 * the folder as root, checks compatibility and locks the project before running the queries. The
 * edits go through the project's manipulator inside a write action. The project is then saved, and
 * a second PBXProjectFile loads the same file to show what was written. relative prints every path
 * against the temporary folder.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

// Example: writes a small project (one C tool target, Foo) into a temporary folder, loads it as the workspace does,
// and prints what the queries return; then changes it, saves it, and prints what a new load of the saved file holds.
public final class PBXProjectFileExample {
  /**
   * Objects refer to each other by id: the root object names the main group and target Foo, the
   * group Sources holds main.c and util.h, and only main.c has a build file in Foo's single
   * Sources phase, so util.h is referenced but not built.
   */
  public static final String PROJECT_TEXT = """
// !$*UTF8*$!
{
	archiveVersion = 1;
	classes = {
	};
	objectVersion = 56;
	objects = {

/* Begin PBXBuildFile section */
		1D000000000000000000000A /* main.c in Sources */ = {isa = PBXBuildFile; fileRef = 1D0000000000000000000004 /* main.c */; };
/* End PBXBuildFile section */

/* Begin PBXFileReference section */
		1D0000000000000000000004 /* main.c */ = {isa = PBXFileReference; lastKnownFileType = sourcecode.c.c; path = main.c; sourceTree = "<group>"; };
		1D0000000000000000000005 /* util.h */ = {isa = PBXFileReference; lastKnownFileType = sourcecode.c.h; path = util.h; sourceTree = "<group>"; };
/* End PBXFileReference section */

/* Begin PBXGroup section */
		1D0000000000000000000002 = {
			isa = PBXGroup;
			children = (
				1D0000000000000000000003 /* Sources */,
			);
			sourceTree = "<group>";
		};
		1D0000000000000000000003 /* Sources */ = {
			isa = PBXGroup;
			children = (
				1D0000000000000000000004 /* main.c */,
				1D0000000000000000000005 /* util.h */,
			);
			path = Sources;
			sourceTree = "<group>";
		};
/* End PBXGroup section */

/* Begin PBXNativeTarget section */
		1D0000000000000000000006 /* Foo */ = {
			isa = PBXNativeTarget;
			buildConfigurationList = 1D0000000000000000000007 /* Build configuration list for PBXNativeTarget "Foo" */;
			buildPhases = (
				1D0000000000000000000009 /* Sources */,
			);
			name = Foo;
			productType = "com.apple.product-type.tool";
		};
/* End PBXNativeTarget section */

/* Begin PBXProject section */
		1D0000000000000000000001 /* Project object */ = {
			isa = PBXProject;
			compatibilityVersion = "Xcode 14.0";
			mainGroup = 1D0000000000000000000002;
			projectDirPath = "";
			targets = (
				1D0000000000000000000006 /* Foo */,
			);
		};
/* End PBXProject section */

/* Begin PBXSourcesBuildPhase section */
		1D0000000000000000000009 /* Sources */ = {
			isa = PBXSourcesBuildPhase;
			buildActionMask = 2147483647;
			files = (
				1D000000000000000000000A /* main.c in Sources */,
			);
			runOnlyForDeploymentPostprocessing = 0;
		};
/* End PBXSourcesBuildPhase section */

/* Begin XCBuildConfiguration section */
		1D0000000000000000000008 /* Debug */ = {
			isa = XCBuildConfiguration;
			buildSettings = {
				PRODUCT_NAME = "$(TARGET_NAME)";
			};
			name = Debug;
		};
/* End XCBuildConfiguration section */

/* Begin XCConfigurationList section */
		1D0000000000000000000007 /* Build configuration list for PBXNativeTarget "Foo" */ = {
			isa = XCConfigurationList;
			buildConfigurations = (
				1D0000000000000000000008 /* Debug */,
			);
			defaultConfigurationName = Debug;
		};
/* End XCConfigurationList section */
	};
	rootObject = 1D0000000000000000000001 /* Project object */;
}
""";

  // Writes Foo.xcodeproj/project.pbxproj with the text, Sources/main.c and Sources/util.h into the folder.
  public static Path writeProject(Path dir, String projectText) throws Exception {
    // Both folders are created first because Files.writeString does not create missing parent
    // directories.
    Files.createDirectories(dir.resolve("Foo.xcodeproj"));
    Files.createDirectories(dir.resolve("Sources"));
    Files.writeString(dir.resolve("Foo.xcodeproj/" + PBXProjectFile.PROJECT_FILE), projectText);
    Files.writeString(dir.resolve("Sources/main.c"), "int main(void){return 0;}\n");
    // util.h is written with no content; it only needs to exist on disk.
    Files.writeString(dir.resolve("Sources/util.h"), "");
    return dir;
  }

  // A new file reference with the path relative to its group, not added yet.
  public static PBXFileReference newFileReference(PBXProjectFile file, String path, String fileType) {
    // The attributes match a file reference in the project text: with sourceTree "<group>" the
    // path is relative to the group it is later added to, so extra.c under Sources means
    // Sources/extra.c.
    final PBXFileReference ref = new PBXFileReference(file);
    ref.setAttribute("isa", "PBXFileReference");
    ref.setAttribute("lastKnownFileType", fileType);
    ref.setAttribute("path", path);
    ref.setAttribute("sourceTree", "<group>");
    return ref;
  }

  public static void main(String[] args) throws Exception {
    final Path dir = writeProject(Files.createTempDirectory("xc"), PROJECT_TEXT);
    // The files were just written through java.nio, so refreshAndFindFileByPath is used to make
    // the virtual file system find them.
    final VirtualFile pbx = StandardFileSystems.local().refreshAndFindFileByPath(dir + "/Foo.xcodeproj/project.pbxproj");
    final VirtualFile mainC = StandardFileSystems.local().refreshAndFindFileByPath(dir + "/Sources/main.c");
    final VirtualFile root = StandardFileSystems.local().refreshAndFindFileByPath(dir.toString());
    final PBXProjectFile file = new PBXProjectFile(new Project(), root, pbx);
    // Loading fills in what every query below reads; the objectVersion printed later, 56, comes
    // from this load.
    file.load(new ProjectFilesChanges());
    file.checkCompatibility();
    file.lock();

    System.out.println("project " + file + " in " + dir + ", objectVersion " + file.getObjectVersion() + ": compatible");
    System.out.println("targets: " + file.getTargets(null).stream().map(PBXTarget::getName).toList());
    System.out.println("files: " + file.getFiles().stream().map(f -> relative(dir, f.getPath())).toList());
    System.out.println("references: " + file.getAllReferences().stream()
      .map(ref -> ref.getClass().getSimpleName() + " " + relative(dir, ref.resolvePath())).sorted().toList());
    System.out.println("group named Sources: " + file.findGroupByName("Sources").getDisplayName() +
                       ", group of Sources/main.c: " + file.findGroupByPath(mainC.getPath()).getDisplayName());
    // In the project text main.c has one build file, in Foo's Sources phase, so this prints target
    // Foo and phase isa PBXSourcesBuildPhase.
    for (PBXBuildFile buildFile : file.getBuildFilesFor(mainC)) {
      final Pair<PBXTarget, PBXBuildPhase> targetAndPhase = file.getTargetAndPhase(buildFile);
      System.out.println("build file " + buildFile.getId() + " of main.c: target " + targetAndPhase.first.getName() +
                         ", phase " + targetAndPhase.second.getString("isa"));
    }
    System.out.println("targets of main.c: " + file.getTargetsFor(mainC, null, false).stream().map(PBXTarget::getName).toList());

    // extra.c is written to disk before the project refers to it, as the other sources were.
    Files.writeString(dir.resolve("Sources/extra.c"), "");
    final PBXProjectFileManipulator manipulator = file.getManipulator();
    // All edits run in one write action: the new reference goes into the group Sources and then
    // into Foo's first build phase, which is its only phase, Sources; then util.h's references are
    // removed.
    WriteAction.runAndWait(() -> {
      final PBXFileReference extra = newFileReference(file, "extra.c", "sourcecode.c.c");
      manipulator.addObject(extra, file.findGroupByName("Sources"));
      final PBXTarget foo = file.findTarget("Foo", null);
      manipulator.addToBuildPhase(extra, foo, foo.getBuildPhases().get(0));
      // List.copyOf hands removeObjects a separate list instead of the collection that
      // findReferences returned.
      manipulator.removeObjects(List.copyOf(file.findReferences(dir.resolve("Sources/util.h"))));
    });
    System.out.println("added Sources/extra.c to Foo, removed util.h; modified: " + file.isModified());
    file.save();
    System.out.println("saved; modified: " + file.isModified());

    // This second instance reads the saved file from disk, not the objects edited in memory, so it
    // shows what save wrote.
    final PBXProjectFile saved = new PBXProjectFile(new Project(), root, pbx);
    saved.load(new ProjectFilesChanges());
    System.out.println("reloaded files: " + saved.getFiles().stream().map(f -> relative(dir, f.getPath())).toList());
    for (PBXTarget target : saved.getTargets(null)) {
      System.out.println("reloaded target " + target.getName() + ", sources: " +
                         target.getSources().stream().map(PBXReference::getFileName).toList());
    }
  }

  private static String relative(Path dir, String path) {
    final String relative = dir.relativize(Path.of(path)).toString();
    // Relativizing the folder against itself gives an empty string, so that case prints as ".".
    return relative.isEmpty() ? "." : relative;
  }
}
