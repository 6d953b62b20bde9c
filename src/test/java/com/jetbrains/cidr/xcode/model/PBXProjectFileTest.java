/*
 * Tests PBXProjectFile against a project written into a temporary folder: loading its header and
 * objects, rejecting bad files, reporting changed build settings on reload, lookups of targets,
 * files, groups and build files, id generation, user data, and edits through the manipulator with
 * saving and reloading. Objects are reached by ids of the form 1D plus 22 hex digits, so obj(file,
 * 4) finds 1D0000000000000000000004. Tests that edit or reload call lock() first and run the
 * change inside a write action; addExtraC outside one throws.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static com.jetbrains.cidr.xcode.model.PBXProjectFileExample.PROJECT_TEXT;
import static com.jetbrains.cidr.xcode.model.PBXProjectFileExample.newFileReference;
import static org.junit.jupiter.api.Assertions.*;

class PBXProjectFileTest {
  /**
   * JUnit creates and removes the folder for each test, so every test writes its own project.
   */
  @TempDir Path dir;

  private PBXProjectFile load(String text) throws Exception {
    PBXProjectFileExample.writeProject(dir, text);
    // The id given here, 0xFF, is one below the first id generateNextId returns in unit-test mode.
    PBXProjectFile file = new PBXProjectFile(new Project(), vf(""), vf("Foo.xcodeproj/project.pbxproj"), id(0xFF), null);
    file.load(new ProjectFilesChanges());
    return file;
  }

  private VirtualFile vf(String path) {
    // Refreshes the file system first, so files the test just wrote are found; vf("") is the
    // temporary folder itself.
    return StandardFileSystems.local().refreshAndFindFileByPath(dir.resolve(path).toString());
  }

  private static PbxId id(int n) {
    // Pads the number to 22 uppercase hex digits after 1D, so every id has 24 characters: id(0xFF)
    // is 1D00000000000000000000FF.
    return new PbxId(String.format("1D%022X", n));
  }

  private static PBXObject obj(PBXProjectFile file, int n) {
    return file.findById(id(n));
  }

  @Test
  void loadsHeaderNamesAndObjects() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    file.checkCompatibility();
    assertEquals(List.of(1, 56), List.of(file.getArchiveVersion(), file.getObjectVersion()));
    assertEquals("Foo", file.toString());
    assertEquals(vf("Foo.xcodeproj"), file.getXcodeProjFile());
    assertEquals(vf(""), file.getBaseDir());
    // The user data folder is named after the current system user.
    assertEquals(new File(dir.toFile(), "Foo.xcodeproj/xcuserdata/" + System.getProperty("user.name") + ".xcuserdatad"), file.getUserDataDir());
    assertEquals("x-xcodeproj:" + dir + "/Foo.xcodeproj/project.pbxproj", file.getXCodeURL());

    // The listed order is fixed and differs from id order.
    assertEquals(List.of(id(10), id(4), id(5), id(2), id(3), id(6), id(1), id(9), id(8), id(7)),
                 file.getObjects().stream().map(PBXObject::getId).toList());
    assertEquals(List.of(obj(file, 2), obj(file, 3)), List.copyOf(file.getObjects(PBXGroup.class)));
    assertSame(obj(file, 1), file.getProjectObject());
    assertNull(file.findById(null));
    // Object 10 is the only one referencing id 4.
    assertEquals(List.of(obj(file, 10)), List.copyOf(file.getObjectsReferencing(id(4), null)));
    assertFalse(file.isModified());
  }

  @Test
  void refusesBadProjectFiles() throws Exception {
    PBXProjectFile old = load(PROJECT_TEXT.replace("objectVersion = 56", "objectVersion = 44"));
    // An objectVersion of 44 loads but fails the compatibility check, whose message gives both
    // version numbers.
    Exception e = assertThrows(IncompatibleVersionException.class, old::checkCompatibility);
    assertEquals("Unsupported project format: 'Xcode 14.0' (archiveVersion = 1, objectVersion = 44).\n" +
                 "Only 'Xcode 3.2' or newer format is supported. Please convert it with Xcode.", e.getMessage());
    // A missing objectVersion, a renamed rootObject key or a missing semicolon each fail already
    // while loading.
    assertThrows(InvalidSpecException.class, () -> load(PROJECT_TEXT.replace("objectVersion = 56;", "")));
    assertThrows(InvalidSpecException.class, () -> load(PROJECT_TEXT.replace("rootObject", "root")));
    assertThrows(InvalidSpecException.class, () -> load(PROJECT_TEXT.replace("isa = PBXGroup;", "isa = PBXGroup")));
    e = assertThrows(IOException.class, () -> load(""));
    assertTrue(e.getMessage().startsWith("Project file is empty: "));
  }

  @Test
  void reloadReportsChangedBuildSettings() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    file.lock();
    Files.writeString(dir.resolve("Foo.xcodeproj/project.pbxproj"), PROJECT_TEXT.replace("$(TARGET_NAME)", "Bar"));
    ProjectFilesChanges changed = new ProjectFilesChanges();
    ProjectFilesChanges unchanged = new ProjectFilesChanges();
    WriteAction.runAndWait(() -> {
      // The first load sees the new text and reports changed settings; the second reads the same
      // text again and reports none.
      file.load(changed);
      file.load(unchanged);
    });
    assertTrue(changed.areBuildSettingsChanged());
    assertFalse(unchanged.areBuildSettingsChanged());
    // The replaced $(TARGET_NAME) now reads Bar in configuration 8's own settings.
    assertEquals("Bar", ((XCBuildConfiguration)obj(file, 8)).getDeclaredBuildSettingValues().get("PRODUCT_NAME"));
  }

  @Test
  void reloadReportsAChangedXCConfigOnly() throws Exception {
    Files.writeString(dir.resolve("Base.xcconfig"), "MY_SETTING = a\n");
    // Adds file reference 11 for Base.xcconfig, lists it ahead of group 3 in the children list
    // that holds that group, and makes it the Debug configuration's base configuration.
    PBXProjectFile file = load(PROJECT_TEXT
      .replace("objects = {", "objects = {\n" + id(11) + " = {isa = PBXFileReference; path = Base.xcconfig; sourceTree = \"<group>\";};")
      .replace("1D0000000000000000000003 /* Sources */,", id(11) + ", 1D0000000000000000000003,")
      .replace("name = Debug;", "name = Debug; baseConfigurationReference = " + id(11) + ";"));
    file.lock();
    ProjectFilesChanges unchanged = new ProjectFilesChanges();
    ProjectFilesChanges changed = new ProjectFilesChanges();
    WriteAction.runAndWait(() -> file.load(unchanged));
    Files.writeString(dir.resolve("Base.xcconfig"), "MY_SETTING = b\n");
    WriteAction.runAndWait(() -> file.load(changed));
    // Reloading with an unchanged project and xcconfig reports nothing; only the xcconfig's new
    // content counts as a change.
    assertFalse(unchanged.areBuildSettingsChanged());
    assertTrue(changed.areBuildSettingsChanged());
    // The value comes from the xcconfig provider, not from the configuration's own settings.
    assertEquals("b", ((XCBuildConfiguration)obj(file, 8)).getXCConfigBuildSettingValuesProvider().getDeclaredBuildSettingValues().get("MY_SETTING"));
  }

  @Test
  void findsTargets() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    List<PBXTarget> foo = List.of((PBXTarget)obj(file, 6));
    assertEquals(foo, file.getTargets(null));
    assertEquals(foo, file.getTargets(PBXNativeTarget.class));
    assertSame(foo.get(0), file.findTarget("Foo", null));
    assertNull(file.findTarget("Bar", null));
    assertEquals(foo, file.findTargetsFor((XCBuildConfiguration)obj(file, 8)));
    assertEquals(List.of(), file.findTargetsFor(null));
    // main.c is matched to target 6 but util.h to no target, though both files are in the project.
    assertEquals(foo, file.getTargetsFor(vf("Sources/main.c"), null, false));
    assertEquals(List.of(), file.getTargetsFor(vf("Sources/util.h"), null, false));
    assertEquals(foo, file.getTargetsFor((PBXReference)obj(file, 4), null));
    assertEquals(Set.of(AppleFileType.C_SOURCE), Set.copyOf(file.getTargetSourceFileTypes(foo.get(0))));
    // main.c's reference is not the product of any target.
    assertNull(file.findTargetForProduct((PBXReference)obj(file, 4), null));
  }

  @Test
  void findsFilesReferencesAndGroups() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    // All references are groups 2 and 3 plus file references 4 and 5; getFileReferences keeps only
    // the last two.
    assertEquals(Set.of(obj(file, 2), obj(file, 3), obj(file, 4), obj(file, 5)), Set.copyOf(file.getAllReferences()));
    assertEquals(Set.of(obj(file, 4), obj(file, 5)), Set.copyOf(file.getFileReferences()));
    // Files include folders: the base folder and Sources as well as both source files.
    assertEquals(Set.of(vf(""), vf("Sources"), vf("Sources/main.c"), vf("Sources/util.h")), Set.copyOf(file.getFiles()));
    assertTrue(file.containsFile(vf("Sources/main.c")));
    assertEquals(List.of(vf("Sources/main.c")), file.findFilesByName("main.c"));
    assertEquals(List.of(), file.findFilesByName("x.c"));
    // findReferences accepts both a Path and a VirtualFile.
    assertEquals(List.of(obj(file, 5)), file.findReferences(dir.resolve("Sources/util.h")));
    assertEquals(List.of(obj(file, 4)), file.findReferences(vf("Sources/main.c")));
    assertTrue(file.getLocalSwiftPackageReferences().isEmpty() && file.getAssociatedFileRoots().isEmpty());

    assertSame(obj(file, 3), file.findGroupByName("Sources"));
    assertNull(file.findGroupByName("Nope"));
    assertSame(obj(file, 3), file.findGroupByPath(dir + "/Sources/main.c"));
    // A path inside Sources resolves to group 3, while the base folder itself gives null.
    assertNull(file.findGroupByPath(dir.toString()));
  }

  @Test
  void findsTargetsOfSynchronizedFolderSaveExceptions() throws Exception {
    Files.createDirectories(dir.resolve("App"));
    Files.writeString(dir.resolve("App/a.c"), "");
    Files.writeString(dir.resolve("App/skip.c"), "");
    // Adds synchronized root group 11 for folder App with exception set 12 listing skip.c, places
    // it next to group 3 and links it to target Foo.
    PBXProjectFile file = load(PROJECT_TEXT
      .replace("objects = {", "objects = {\n" + id(11) + " = {isa = PBXFileSystemSynchronizedRootGroup; exceptions = (" + id(12) +
                              "); path = App; sourceTree = \"<group>\";};\n" + id(12) +
                              " = {isa = PBXFileSystemSynchronizedBuildFileExceptionSet; membershipExceptions = (skip.c);};")
      .replace("1D0000000000000000000003 /* Sources */,", id(11) + ", 1D0000000000000000000003,")
      .replace("name = Foo;", "name = Foo; fileSystemSynchronizedGroups = (" + id(11) + ");"));
    assertEquals(List.of(obj(file, 6)), file.getTargetsFor(vf("App/a.c"), null, false));
    // skip.c lies in the synchronized folder but is excluded by the exception set.
    assertEquals(List.of(), file.getTargetsFor(vf("App/skip.c"), null, false));
  }

  @Test
  void findsBuildFilesWithTargetAndPhase() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    List<PBXObject> buildFile = List.of(obj(file, 10));
    assertEquals(buildFile, file.getBuildFilesFor((PBXReference)obj(file, 4)));
    assertEquals(buildFile, file.getBuildFilesFor(vf("Sources/main.c")));
    assertEquals(List.of(), file.getBuildFilesFor((PBXReference)obj(file, 5)));
    // Build file 10 sits in build phase 9 of target 6.
    assertEquals(Pair.create(obj(file, 6), obj(file, 9)), file.getTargetAndPhase((PBXBuildFile)obj(file, 10)));
  }

  @Test
  void generatesAndRegeneratesIds() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    // Outside unit-test mode only the shape is fixed: 24 uppercase hex digits.
    assertTrue(file.generateNextId().toString().matches("[0-9A-F]{24}"));
    ApplicationManager.getApplication().setUnitTestMode(true);
    try {
      // In unit-test mode ids count up from 0x100, one past the id passed when loading.
      assertEquals(List.of(id(0x100), id(0x101)), List.of(file.generateNextId(), file.generateNextId()));
    }
    finally {
      // Reset in finally, so the mode does not carry into later tests even if the assertion fails.
      ApplicationManager.getApplication().setUnitTestMode(false);
    }

    PBXObject buildFile = obj(file, 10);
    file.regenerateIds(new PbxId("AA0000000000000000000000"));
    // The new id is the base with the old id's low digits: id 10 becomes AA000000000000000000000A.
    assertEquals("AA000000000000000000000A", buildFile.getId().toString());
    // The old id no longer finds anything, while the new one finds the same object.
    assertNull(obj(file, 10));
    assertSame(buildFile, file.findById(buildFile.getId()));
    // References between objects follow: the build file's file reference and the main group are
    // renumbered the same way.
    assertEquals("AA0000000000000000000004", ((PBXBuildFile)buildFile).getFileRefId().toString());
    assertEquals("AA0000000000000000000002", file.getProjectObject().getMainGroup().getId().toString());
    assertEquals(List.of(buildFile), file.getBuildFilesFor(vf("Sources/main.c")));
  }

  @Test
  void keepsUserData() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    Key<String> key = Key.create("k");
    file.putUserData(key, "x");
    assertEquals("x", file.getUserData(key));
    // replace succeeds because the stored value equals the expected x.
    assertTrue(file.replace(key, "x", "y"));
    // The key already holds y, so z is not stored and y is returned.
    assertEquals("y", file.putUserDataIfAbsent(key, "z"));
  }

  // Changing and saving: after lock(), changes go through the manipulator inside a write action.

  private PBXFileReference addExtraC(PBXProjectFile file) throws Exception {
    // Creates the file on disk so vf("Sources/extra.c") finds it later.
    Files.writeString(dir.resolve("Sources/extra.c"), "");
    PBXFileReference extra = newFileReference(file, "extra.c", "sourcecode.c.c");
    // The comment holds quotes, a backslash, a newline and a tab; writesTextThatLoadsAgain checks
    // they survive a save and reload.
    extra.setAttribute("comments", "say \"hi\" \\ now\n\tdone");
    PBXProjectFileManipulator manipulator = file.getManipulator();
    manipulator.addObject(extra, (PBXGroup)obj(file, 3));
    // Puts the reference into group 3 and into build phase 9 of target 6.
    manipulator.addToBuildPhase(extra, (PBXTarget)obj(file, 6), (PBXBuildPhase)obj(file, 9));
    return extra;
  }

  @Test
  void addsFileToGroupAndTarget() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    file.lock();
    assertEquals(List.of(obj(file, 6)), file.getTargetsFor(vf("Sources/main.c"), null, false));
    PBXFileReference extra = addExtraCInWriteAction(file);
    // addObject gives the new reference a real id.
    assertNotEquals(PbxId.NONE, extra.getId());
    assertEquals(List.of(obj(file, 4), obj(file, 5), extra), ((PBXGroup)obj(file, 3)).getChildren());
    assertEquals(List.of(obj(file, 6)), file.getTargetsFor(vf("Sources/extra.c"), null, false));
    List<PBXBuildFile> buildFiles = file.getBuildFilesFor(vf("Sources/extra.c"));
    // The new build file is appended to phase 9 after the existing one.
    assertEquals(buildFiles, ((PBXBuildPhase)obj(file, 9)).getFiles().subList(1, 2));
    assertEquals(Pair.create(obj(file, 6), obj(file, 9)), file.getTargetAndPhase(buildFiles.get(0)));
    assertTrue(file.isModified());
  }

  private PBXFileReference addExtraCInWriteAction(PBXProjectFile file) throws Exception {
    PBXFileReference[] extra = new PBXFileReference[1];
    // A one-element array carries the result out of the lambda, which cannot assign a local
    // variable.
    WriteAction.runAndWait(() -> extra[0] = addExtraC(file));
    return extra[0];
  }

  @Test
  void removesReferencesWithTheirBuildFiles() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    file.lock();
    assertEquals(List.of(obj(file, 10)), file.getBuildFilesFor(vf("Sources/main.c")));
    XCLocalSwiftPackageReference pkg = new XCLocalSwiftPackageReference(file);
    WriteAction.runAndWait(() -> {
      file.getManipulator().addObject(pkg, null);
      // Removing reference 4 also removes build file 10 from phase 9; the package reference is
      // added and removed within the same write action.
      file.getManipulator().removeObjects(List.of(obj(file, 4), pkg));
    });
    assertNull(obj(file, 10));
    assertEquals(List.of(obj(file, 5)), ((PBXGroup)obj(file, 3)).getChildren());
    assertEquals(List.of(), ((PBXBuildPhase)obj(file, 9)).getFiles());
    assertEquals(List.of(), file.getBuildFilesFor(vf("Sources/main.c")));
    // File lists and path lookups drop main.c as well.
    assertFalse(file.getFiles().contains(vf("Sources/main.c")));
    assertEquals(List.of(), file.findReferences(dir.resolve("Sources/main.c")));
    assertEquals(List.of(), List.copyOf(file.getLocalSwiftPackageReferences()));
  }

  @Test
  void removesSynchronizedFolderWithTheGroupAroundIt() throws Exception {
    // Adds plain group 11 (path Model) holding synchronized root 12 (path Tools), placed in group
    // 3 before main.c.
    PBXProjectFile file = load(PROJECT_TEXT
      .replace("objects = {", "objects = {\n" + id(11) + " = {isa = PBXGroup; children = (" + id(12) + "); path = Model; sourceTree = \"<group>\";};\n" +
                              id(12) + " = {isa = PBXFileSystemSynchronizedRootGroup; path = Tools; sourceTree = \"<group>\";};")
      .replace("1D0000000000000000000004 /* main.c */,", id(11) + ", 1D0000000000000000000004,"));
    file.lock();
    String tool = dir.resolve("Sources/Model/Tools/t.c").toString();
    // A path under Sources/Model/Tools resolves to root 12, so the group paths nest.
    assertSame(obj(file, 12), file.getSynchronizedRootsTree().getSynchronizedRoot(tool));
    WriteAction.runAndWait(() -> file.getManipulator().removeObjects(List.of(obj(file, 11), obj(file, 12))));
    // Removing both objects also removes the root from the synchronized roots tree.
    assertNull(file.getSynchronizedRootsTree().getSynchronizedRoot(tool));
  }

  @Test
  void savesOnlyWhenLockedAndModified() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    assertFalse(file.isModified());
    assertThrows(IllegalStateException.class, file::save);
    file.lock();
    Path pbx = dir.resolve("Foo.xcodeproj/project.pbxproj");
    Files.writeString(pbx, "changed on disk");
    file.save();
    // A locked but unmodified file is not written: the text changed on disk stays.
    assertEquals("changed on disk", Files.readString(pbx));

    assertThrows(IllegalStateException.class, () -> addExtraC(file));
    addExtraCInWriteAction(file);
    assertTrue(file.isModified());
    file.save();
    // Saving clears the modified mark and writes exactly buildFileText().
    assertFalse(file.isModified());
    assertEquals(file.buildFileText(), Files.readString(pbx));
  }

  @Test
  void writesTextThatLoadsAgain() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    // An unedited file prints back its input text exactly.
    assertEquals(PROJECT_TEXT, file.buildFileText());
    file.lock();
    PBXFileReference extra = addExtraCInWriteAction(file);
    file.save();

    // Loaded with the shorter constructor, the saved file must give the same text, the comment
    // with its special characters, and target 6 for extra.c.
    PBXProjectFile saved = new PBXProjectFile(new Project(), vf(""), vf("Foo.xcodeproj/project.pbxproj"));
    saved.load(new ProjectFilesChanges());
    assertEquals(file.buildFileText(), saved.buildFileText());
    assertEquals(extra.getString("comments"), saved.findById(extra.getId()).getString("comments"));
    assertEquals(List.of(saved.findById(id(6))), saved.getTargetsFor(vf("Sources/extra.c"), null, false));
  }

  @Test
  void findsLinkedProject() throws Exception {
    PBXProjectFile file = load(PROJECT_TEXT);
    Files.createDirectories(dir.resolve("Bar.xcodeproj"));
    Files.writeString(dir.resolve("Bar.xcodeproj/project.pbxproj"), PROJECT_TEXT);
    assertEquals(List.of(), file.getDirectlyLinkedProjectFilesWithPaths());
    assertEquals(List.of(), file.getDirectlyLinkedProjects());

    // With a wrapper.pb-project reference to Bar.xcodeproj in group 2, the linked path is found
    // even though no PBXProjectFile for it exists yet.
    file.getManipulator().addObject(newFileReference(file, "Bar.xcodeproj", "wrapper.pb-project"), (PBXGroup)obj(file, 2));
    assertEquals(List.of(Pair.create(vf("Bar.xcodeproj"), dir + "/Bar.xcodeproj")), file.getDirectlyLinkedProjectFilesWithPaths());
    PBXProjectFile bar = new PBXProjectFile(file.getProject(), vf(""), vf("Bar.xcodeproj/project.pbxproj"));
    new CoreXcodeWorkspace(file.getProject(), List.of(file, bar));
    // Once a CoreXcodeWorkspace is built with both files, the link resolves to the bar object.
    assertEquals(List.of(bar), file.getDirectlyLinkedProjects());
  }
}
