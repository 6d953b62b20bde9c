/*
 * Loads a project.pbxproj file into an id-keyed map of parsed objects, answers lookups over those
 * objects through lazily built caches, and writes the objects back to disk. load reads the text,
 * parses it into a fresh map, swaps that map into myObjects, resets the caches and sets the root
 * project object; finishLoading then resolves the base directory, drops orphan build files and
 * clears the modified flag. Every cached collection and the object map are wrapped in RWA
 * containers that share myRWAChecker, which checks read and write access and records modifications
 * for isModified and save. All caches live in one ReferencesCache instance that
 * resetReferencesCache replaces as a whole. File caches and build-file caches are built on first
 * use under myCacheLock, and addObject, updateBuildFile and the removal methods patch them in
 * place once they exist.
 */
package com.jetbrains.cidr.xcode.model;

import com.google.common.collect.ImmutableList;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.UserDataHolderEx;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.RWAList;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.RWASet;
import com.jetbrains.cidr.xcode.RWASupport;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.CachingBuildSettingsResolver;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;
import com.jetbrains.cidr.xcode.pbxproj.PbxWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Project-file model that also acts as a loadable container and a user-data holder; its user data
 * is delegated to myDataHolder.
 */
public final class PBXProjectFile implements XCContainer, XCLoadable, UserDataHolderEx {
  public static final String PROJECT_FILE = "project.pbxproj";
  /**
   * Orders project files by getName, ignoring case, so "app" and "App" compare equal.
   */
  public static final @NotNull Comparator<PBXProjectFile> COMPARATOR =
    (f1, f2) -> StringUtil.compare(f1.getName(), f2.getName(), true);

  private final @NotNull Project myProject;
  private final @NotNull VirtualFile myProjectRoot;
  private final @NotNull VirtualFile myPBXProjFile;
  /**
   * Defaults pass checkCompatibility (archive 1, object 45); parseObjects overwrites both from the
   * file header on every parse.
   */
  private volatile int myArchiveVersion = 1;
  private volatile int myObjectVersion = 45;

  /**
   * Assigned by finishLoading from the project's projectDirPath, falling back to myProjectRoot;
   * getBaseDir and findGroupByPath read it.
   */
  private @NotNull VirtualFile myBaseDir;
  /**
   * Stays null until the first parse; load treats null as "first load", which skips the
   * write-access assertion and the build-settings comparison.
   */
  private volatile PBXProject myProjectObject;
  /**
   * Insertion-ordered (see createObjectsMap), so iteration follows parse order and then the order
   * objects were added; writes go through myRWAChecker and mark the file modified.
   */
  private final RWAMap<PbxId, PBXObject> myObjects;
  private final PBXUserFile myUserFile;
  /**
   * Shared by the object map and every cache collection, so a write through any of them counts
   * toward isModified.
   */
  private final @NotNull RWAChecker myRWAChecker = new RWAChecker();

  private final @NotNull BuildSettingsProvider myBuildSettingsProvider;

  /**
   * Guards building, patching and swapping the caches; readers check the volatile fields first and
   * take the lock only when something must be built.
   */
  private final Object myCacheLock = new Object();
  /**
   * Replaced as a whole by resetReferencesCache, so a lookup that already holds the old instance
   * keeps reading consistent but stale data.
   */
  private volatile @NotNull ReferencesCache myCache = new ReferencesCache();

  /**
   * Seed for deterministic ids in unit tests; generateNextId advances it on each call.
   */
  private volatile @Nullable PbxId myCurrentIdInTests;
  private final @Nullable String myPredefinedProjectNameInTests;

  /**
   * Created once and reused by getBuildFilesFor(VirtualFile) to map each reference of a file to
   * its build files.
   */
  private final Function<PBXReference, List<PBXBuildFile>> myBuildFilesFunction = ref -> getBuildFilesFor(ref);

  private final @NotNull UserDataHolderEx myDataHolder = new UserDataHolderBase();

  public PBXProjectFile(@NotNull Project project, @NotNull VirtualFile projectRoot, @NotNull VirtualFile pbxProjFile) {
    this(project, projectRoot, pbxProjFile, null, null);
  }

  public PBXProjectFile(@NotNull Project project, @NotNull VirtualFile projectRoot, @NotNull VirtualFile pbxProjFile,
                        @Nullable PbxId idInTests, @Nullable String projectNameInTests) {
    myProject = project;
    myProjectRoot = projectRoot;
    myPBXProjFile = pbxProjFile;

    myObjects = createRWAObjectsMap();
    myUserFile = new PBXUserFile(this);
    // Resolver bound to this project file with no target, configuration, SDK or architectures, and
    // it reports SDK and architecture as overridden; getDirectlyLinkedProjectFilesWithPaths passes
    // it when resolving reference paths.
    myBuildSettingsProvider = new CachingBuildSettingsResolver(project) {
      @Override
      protected @NotNull PBXProjectFile getProjectFile() {
        return PBXProjectFile.this;
      }

      @Override
      protected PBXTarget getTarget() {
        return null;
      }

      @Override
      protected XCBuildConfiguration getBuildConfiguration() {
        return null;
      }

      @Override
      protected AppleSdk getSdk() {
        return null;
      }

      @Override
      protected @Nullable Set<ArchitectureValue> getArchitectures() {
        return null;
      }

      @Override
      protected boolean areSdkAndArchitectureOverridden() {
        return true;
      }
    };

    myCurrentIdInTests = idInTests;
    myPredefinedProjectNameInTests = projectNameInTests;
  }

  /**
   * Wraps a fresh insertion-ordered map in the shared checker so writes to objects are
   * access-checked and mark the file modified.
   */
  @NotNull
  RWAMap<PbxId, PBXObject> createRWAObjectsMap() {
    return new RWAMap<>(createObjectsMap(), myRWAChecker);
  }

  @NotNull
  public static LinkedHashMap<PbxId, PBXObject> createObjectsMap() {
    return new LinkedHashMap<>();
  }

  @NotNull
  RWASupport.Checker getRWAChecker() {
    return myRWAChecker;
  }

  @NonNls
  public String getXCodeURL() {
    // Prefixes the pbxproj path, e.g. "/w/App.xcodeproj/project.pbxproj" becomes
    // "x-xcodeproj:/w/App.xcodeproj/project.pbxproj".
    return "x-xcodeproj:" + myPBXProjFile.getPath();
  }

  @Override
  public void load(@NotNull ProjectFilesChanges changes) throws IOException {
    final boolean firstLoad = myProjectObject == null;
    if (!firstLoad) {
      ApplicationManager.getApplication().assertWriteAccessAllowed();
    }

    // The file is read before anything is touched, so an IOException here leaves the current model
    // unchanged.
    final CharSequence text = loadFile(myPBXProjFile);

    List<Object> buildSettingsValues = Collections.emptyList();
    // The before/after comparison is skipped on the first load and when changes already records a
    // build-settings change, since the answer would not change what is reported.
    final boolean calcBuildSettingsChange = !firstLoad && !changes.areBuildSettingsChanged();
    if (calcBuildSettingsChange) {
      // The snapshot must be taken before parseObjects, which replaces every configuration object
      // the snapshot reads from.
      buildSettingsValues = collectBuildSettingsValues();
    }

    // Order matters: objects first, then the user file, then finishLoading, which resets the
    // modified flag and lets the user file finish against the new objects.
    parseObjects(text);
    myUserFile.load();
    finishLoading();

    if (calcBuildSettingsChange) {
      // Compares the pre-parse snapshot with a fresh one using equals; any difference in project
      // settings or in any configuration's declared or xcconfig values reports a change.
      changes.addBuildSettingsChange(!buildSettingsValues.equals(collectBuildSettingsValues()));
    }
  }

  /**
   * Reads the whole file as bytes and decodes it with LoadTextUtil using the file's detected
   * encoding. Invalid files, directories and files that decode to empty text all raise IOException
   * rather than yielding an empty model.
   */
  public static @NotNull CharSequence loadFile(VirtualFile file) throws IOException {
    if (!file.isValid() || file.isDirectory()) {
      throw new IOException("File not found: " + file);
    }

    final byte[] bytes;
    try (InputStream stream = file.getInputStream()) {
      bytes = stream.readAllBytes();
    }
    final CharSequence text = LoadTextUtil.getTextByBinaryPresentation(bytes, file);
    if (text.isEmpty()) {
      throw new IOException("Project file is empty: " + file);
    }
    return text;
  }

  @Override
  public void checkCompatibility() throws IncompatibleVersionException {
    // The compatibilityVersion string only appears in the error message; the check itself uses the
    // two parsed version numbers.
    final String compatibilityVersion = getProjectObject().getString("compatibilityVersion", "unknown");
    // Accepts only archiveVersion exactly 1 and objectVersion 45 or higher; e.g. objectVersion 44
    // is rejected, and so is 46 with archiveVersion 2.
    if (myArchiveVersion != 1 || myObjectVersion < 45) {
      throw new IncompatibleVersionException("Unsupported project format: '" +
                                             compatibilityVersion +
                                             "' (archiveVersion = " +
                                             myArchiveVersion +
                                             ", objectVersion = " +
                                             myObjectVersion +
                                             ").\n" +
                                             "Only 'Xcode 3.2' or newer format is supported. Please convert it with Xcode.");
    }
  }

  /**
   * Builds a comparable snapshot: a two-element list holding the project's user build settings and
   * a map from each configuration id to its declared values and the declared values from its
   * xcconfig file.
   */
  private @NotNull List<Object> collectBuildSettingsValues() {
    final Collection<XCBuildConfiguration> allBuildConfigurations = getObjects(XCBuildConfiguration.class);

    final Map<PbxId, List<Dictionary>> xcConfigMap = new HashMap<>(allBuildConfigurations.size());
    for (XCBuildConfiguration configuration : allBuildConfigurations) {
      xcConfigMap.put(configuration.getId(), Arrays.asList(configuration.getDeclaredBuildSettingValues(),
                                                           configuration.getXCConfigBuildSettingValuesProvider().getDeclaredBuildSettingValues()));
    }
    return Arrays.asList(getProjectObject().getUserBuildSettings(),
                         xcConfigMap);
  }

  @TestOnly
  public void parseInTests(@NotNull CharSequence text) throws IOException {
    parseObjects(text);
    finishLoading();
  }

  /**
   * Parses into a separate map first, so if PbxReader or the version parsing throws, myObjects and
   * the caches are left as they were.
   */
  private void parseObjects(@NotNull CharSequence text) throws IOException {
    final LinkedHashMap<PbxId, PBXObject> objectsMap = createObjectsMap();
    final PBXDictionary dict = PbxReader.readFile(false, text, this, objectsMap);
    try {
      // A missing or non-numeric version makes Integer.parseInt throw NumberFormatException (it
      // does so for null too), which is rethrown as InvalidSpecException.
      setArchiveVersion(Integer.parseInt(dict.getAttribute("archiveVersion", String.class)));
      setObjectVersion(Integer.parseInt(dict.getAttribute("objectVersion", String.class)));
    }
    catch (NumberFormatException e) {
      throw new InvalidSpecException(e);
    }
    // Clearing and refilling the existing RWAMap keeps the same wrapper and checker. The caches
    // are reset right after because they hold objects from the previous parse.
    myObjects.clear();
    myObjects.putAll(objectsMap);
    resetReferencesCache();

    // The rootObject attribute must resolve to a PBXProject; it becomes the project object that
    // the target, group and build-setting lookups start from.
    setProjectObject(dict.resolveNotNullAttribute("rootObject", PBXProject.class));
  }

  /**
   * Finalises a parse. The base directory is resolved first, and resetModified runs after
   * removeDanglingBuildFiles so that cleaning up orphan build files does not mark a freshly loaded
   * file as modified.
   */
  void finishLoading() {
    myBaseDir = resolveBaseDir();
    // Each configuration reads its .xcconfig now, so that a reload compares against what this load saw.
    for (XCBuildConfiguration each : getObjects(XCBuildConfiguration.class)) {
      each.getXCConfigBuildSettingValuesProvider();
    }
    removeDanglingBuildFiles();
    myRWAChecker.resetModified();
    myUserFile.finishLoading();
  }

  /**
   * Removes build files that have neither a file reference id nor a product reference to a Swift
   * package product dependency. Candidates are collected first so myObjects is not changed while
   * it is iterated, and removeObjects also clears references to them held by phases.
   */
  private void removeDanglingBuildFiles() {
    final List<PBXBuildFile> toRemove = new ArrayList<>();
    for (PBXBuildFile each : getObjects(PBXBuildFile.class)) {
      if (each.getFileRefId() != null || isXCSwiftPackageProductDependency(each)) continue;
      toRemove.add(each);
    }

    removeObjects(toRemove);
  }

  /**
   * True only when the product reference id resolves to an existing
   * XCSwiftPackageProductDependency; a dangling product id counts as false.
   */
  private boolean isXCSwiftPackageProductDependency(@NotNull PBXBuildFile each) {
    final PbxId productRefId = each.getProductRefId();
    return productRefId != null && findById(productRefId) instanceof XCSwiftPackageProductDependency;
  }

  /**
   * Locks both the project checker and the user file; save asserts this lock before writing.
   */
  @Override
  public void lock() {
    myRWAChecker.lock();
    myUserFile.lock();
  }

  /**
   * Resolves projectDirPath against the project root when relative, e.g. "../src" under "/w/App"
   * becomes "/w/App/../src". A blank value, or a path that the local file system cannot find after
   * refresh, falls back to myProjectRoot.
   */
  private @NotNull VirtualFile resolveBaseDir() {
    String projectDirPath = myProjectObject.getString("projectDirPath");
    if (projectDirPath != null && !StringUtil.isEmptyOrSpaces(projectDirPath)) {
      if (!FileUtil.isAbsolute(projectDirPath)) {
        projectDirPath = new File(myProjectRoot.getPath(), projectDirPath).getPath();
      }

      final VirtualFile baseDir = StandardFileSystems.local().refreshAndFindFileByPath(projectDirPath);
      if (baseDir != null) {
        return baseDir;
      }
    }
    return myProjectRoot;
  }

  public @NotNull PBXProjectFileManipulator getManipulator() {
    return getManipulator(true);
  }

  /**
   * Returns a new manipulator on every call; autoFireNotifications is passed through unchanged.
   */
  public @NotNull PBXProjectFileManipulator getManipulator(boolean autoFireNotifications) {
    return new PBXProjectFileManipulator(this, autoFireNotifications);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull BuildSettingsProvider getBuildSettingsProvider() {
    return myBuildSettingsProvider;
  }

  void setProjectObject(@NotNull PBXProject projectObject) {
    myProjectObject = projectObject;
  }

  public @NotNull PBXProject getProjectObject() {
    return myProjectObject;
  }

  public int getArchiveVersion() {
    return myArchiveVersion;
  }

  void setArchiveVersion(int archiveVersion) {
    myArchiveVersion = archiveVersion;
  }

  public int getObjectVersion() {
    return myObjectVersion;
  }

  void setObjectVersion(int objectVersion) {
    myObjectVersion = objectVersion;
  }

  public @NotNull @NlsSafe String getName() {
    // The test-supplied name wins; otherwise the name of the bundle directory without extension,
    // e.g. "App.xcodeproj" gives "App".
    return myPredefinedProjectNameInTests != null ?
           myPredefinedProjectNameInTests :
           getXcodeProjFile().getNameWithoutExtension();
  }

  @Override
  public @NotNull VirtualFile getLoadableRootFile() {
    return getXcodeProjFile();
  }

  @Override
  public @NotNull VirtualFile getLoadableDataFile() {
    return getPBXProjFile();
  }

  public @NotNull VirtualFile getPBXProjFile() {
    return myPBXProjFile;
  }

  public @NotNull VirtualFile getXcodeProjFile() {
    // The pbxproj file sits directly inside the .xcodeproj bundle, so its parent is that bundle
    // directory.
    return myPBXProjFile.getParent();
  }

  public @NotNull VirtualFile getBaseDir() {
    return myBaseDir;
  }

  public @NotNull String getXcodeProjFileName() {
    return getXcodeProjFile().getName();
  }

  @Override
  public @NotNull File getContainerBaseDir() {
    return new File(getBaseDir().getPath());
  }

  @Override
  public @NotNull File getUserDataDir() {
    return XCContainer.Helper.getUserDataDir(getXcodeProjFile());
  }

  @Override
  public @NotNull File getSharedDataDir() {
    return XCContainer.Helper.getSharedDataDir(getXcodeProjFile());
  }

  public @NotNull PBXUserFile getUserFile() {
    return myUserFile;
  }

  /**
   * Returns a random unique id unless running in unit-test mode with a seed set. In that case each
   * call returns the seed's next id and stores it as the new seed, so a test sees the same
   * sequence on every run.
   */
  public @NotNull PbxId generateNextId() {
    final PbxId idInTests = myCurrentIdInTests;
    if (idInTests == null || !ApplicationManager.getApplication().isUnitTestMode()) {
      return PbxId.newUniqueId();
    }
    else {
      PbxId id;
      myCurrentIdInTests = id = idInTests.nextUniqueId();
      return id;
    }
  }

  @TestOnly
  public void setCurrentIdInTests(@Nullable PbxId value) {
    myCurrentIdInTests = value;
  }

  public @NotNull Collection<PBXObject> getObjects() {
    return getObjects(null);
  }

  /**
   * Without a class, returns a read-only live view of all objects that reflects later additions
   * and removals. With a class, returns a read-only snapshot of the matching objects in map order.
   */
  public @NotNull <T extends PBXObject> Collection<T> getObjects(@Nullable Class<T> clazz) {
    if (clazz == null) {
      return Collections.unmodifiableCollection((Collection<T>)myObjects.values());
    }
    else {
      final List<T> objs = new SmartList<>();

      for (PBXObject o : myObjects.values()) {
        if (clazz.isInstance(o)) {
          objs.add((T)o);
        }
      }
      return Collections.unmodifiableCollection(objs);
    }
  }

  /**
   * Returns objects of the given class that hold the id directly as an ObjectReference value.
   * References nested inside other values are not examined, and an object appears once per
   * matching value; a null id gives an empty list.
   */
  public @NotNull <T extends PBXObject> Collection<T> getObjectsReferencing(@Nullable PbxId id, @Nullable Class<T> clazz) {
    if (id == null) return Collections.emptyList();
    final List<T> objs = new SmartList<>();

    for (T o : getObjects(clazz)) {
      for (Object value : o.values()) {
        if (value instanceof ObjectReference objectReference && id.equals(objectReference.getId())) {
          objs.add(o);
        }
      }
    }
    return Collections.unmodifiableCollection(objs);
  }

  public @Nullable PBXObject findById(@Nullable PbxId id) {
    return id == null ? null : myObjects.get(id);
  }

  /**
   * Renumbers every object in the order given by PbxId.COMPARATOR over the old ids. The first new
   * id is prefix.nextUniqueId() (or the next id after a random one when prefix is null), and each
   * following id is the next after the previous.
   */
  public void regenerateIds(@Nullable PbxId prefix) {
    final TreeSet<PbxId> oldIds = new TreeSet<>(PbxId.COMPARATOR);
    final Map<PbxId, PbxId> oldIdToNew = new HashMap<>();

    oldIds.addAll(myObjects.keySet());

    PbxId nextId = prefix == null ? PbxId.newUniqueId() : prefix;
    for (PbxId oldId : oldIds) {
      nextId = nextId.nextUniqueId();

      // Removing and re-inserting each object also reorders the insertion-ordered map into sorted
      // old-id order. The id is updated on the object itself, not only in the map key.
      final PBXObject obj = myObjects.remove(oldId);
      obj.setId(nextId);
      myObjects.put(nextId, obj);
      oldIdToNew.put(oldId, nextId);
    }
    // Rewrites references only after every object has its new id, mapping each old id to its new
    // one; caches keyed by the old ids are then discarded.
    for (PBXObject object : myObjects.values()) {
      object.convertReferences(oldIdToNew.keySet(), id -> oldIdToNew.get(id));
    }

    resetReferencesCache();
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Registers a new object, which must still have PbxId.NONE, under a fresh id, and links it under
   * parentGroup when one is given. Already-built caches are patched in place rather than
   * discarded; caches that were never built are left for lazy building.
   */
  void addObject(@NotNull PBXObject object, @Nullable PBXGroup parentGroup) {
    myRWAChecker.checkWrite();

    if (object.getId() != PbxId.NONE) throw new RuntimeException("Cannot add already added object:\n" + object.getDebugString());

    PbxId nextId;
    // Draws ids until one is unused, so a collision with an existing object, for example from a
    // repeated test seed, just takes the next id.
    do {
      nextId = generateNextId();
    }
    while (myObjects.containsKey(nextId));

    object.setId(nextId);
    myObjects.put(nextId, object);

    synchronized (myCacheLock) {
      if (object instanceof PBXReference ref) {
        // Appending to the parent group happens whether or not any cache is built; it is what
        // places the new reference in the group tree.
        if (parentGroup != null) parentGroup.appendChild(ref.createReference());

        if (ref.isLinkedProject()) {
          // Any added linked-project reference invalidates the cached linked projects, which are
          // recomputed on next access.
          myCache.myDirectlyLinkedProjects = null;
        }

        if (myCache.myReferenceToParentGroupMap != null && parentGroup != null) {
          myCache.myReferenceToParentGroupMap.put(ref, parentGroup);
        }

        VirtualFile refFile = null;
        // The file is refreshed and looked up only when the file caches exist, because it is only
        // needed to patch them.
        if (myCache.myFileCachesBuilt) {
          refFile = ref.refreshAndFindFile();
        }
        if (myCache.myFileCachesBuilt) {
          addRefToCaches(ref, refFile, myCache.myReferences, myCache.myFileReferences,
                         myCache.myLocalSwiftPackageReferences, myCache.myRemoteSwiftPackageReferences,
                         myCache.myAllProjectFiles, myCache.myReferenceToCacheEntryMap, myCache.myPathToReferencesMap,
                         myCache.myFileToReferencesMap, myCache.myFileNameToFileMap, myCache.myFileToAssociatedFilesMap,
                         myCache.myFileToAssociatedRootMap, myCache.myFileRefTree, myCache.mySynchronizedRootsTree);
        }
      }
      // Runs for every added object, not only references, so new targets and configurations
      // invalidate the target lookups.
      resetTargetConfigCachesOnChange(object);
    }
  }

  /**
   * Must be called with myCacheLock held. A new or removed target changes the target list and both
   * target maps; a configuration changes only the maps keyed by configuration and by name.
   */
  private void resetTargetConfigCachesOnChange(@NotNull PBXObject object) {
    if (object instanceof PBXTarget) {
      myCache.myTargets = null;
      myCache.myConfigToTargetMap = null; //invalidated in any case
      myCache.myNameToTargetMap = null; //invalidated in any case
    }
    else if (object instanceof XCBuildConfiguration) {
      myCache.myConfigToTargetMap = null;
      myCache.myNameToTargetMap = null;
    }
  }

  /**
   * Patches the three build-file caches after buildFile for ref is added to phase of target; each
   * cache is skipped if it has not been built. Called with the new build file already attached, so
   * later rebuilds would produce the same entries.
   */
  void updateBuildFile(@NotNull PBXReference ref, @NotNull PBXBuildFile buildFile, @NotNull PBXTarget target, @NotNull PBXBuildPhase phase) {
    synchronized (myCacheLock) {
      final RWAMap<PbxId, List<PBXBuildFile>> refToBuildFilesMap = myCache.myReferenceIdToBuildFilesMap;
      if (refToBuildFilesMap != null) {
        List<PBXBuildFile> buildFiles = refToBuildFilesMap.get(ref.getId());
        if (buildFiles == null) {
          // New lists are wrapped in the checker here because this cache is already published and
          // later edits must be tracked.
          refToBuildFilesMap.put(ref.getId(), buildFiles = new RWAList<>(new SmartList<>(), myRWAChecker));
        }
        buildFiles.add(buildFile);
      }

      final RWAMap<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> refToTargetsMap = myCache.myReferenceIdToTargetsAndConfigsMap;
      if (refToTargetsMap != null) {

        // When the reference already had targets, the entry is rebuilt by walking the project's
        // targets in order and keeping the old ones plus the new target. E.g. old [A] and new B
        // with project targets [A, B, C] give [A, B] with A's and B's configurations, and a target
        // already present is not listed twice.
        final Pair<List<PBXTarget>, List<XCBuildConfiguration>> oldPair = refToTargetsMap.remove(ref.getId());
        if (oldPair != null) {
          final Set<PBXTarget> oldTargets = new HashSet<>(oldPair.first);
          for (PBXTarget each : getTargets(null)) {
            if (each != target && !oldTargets.contains(each)) continue;
            addRefTarget(ref, each, each.getBuildConfigurations(), refToTargetsMap, false);
          }
          // addRefTarget built plain lists during the rebuild, so the finished pair is wrapped in
          // checked lists before being stored back.
          refToTargetsMap.put(ref.getId(), wrapAsRWAPair(refToTargetsMap.get(ref.getId())));
        }
        else {
          // First target for this reference: the entry is created directly with checked lists.
          addRefTarget(ref, target, target.getBuildConfigurations(), refToTargetsMap, true);
        }
      }

      final RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> buildFileToTargetMap = myCache.myBuildFileToTargetAndPhase;
      if (buildFileToTargetMap != null) {
        buildFileToTargetMap.put(buildFile, Pair.create(target, phase));
      }
    }
  }

  /**
   * Removes the objects, plus any build files that point at removed references, and then sets
   * every remaining reference to a removed id to null in every remaining object.
   */
  void removeObjects(@NotNull Collection<? extends PBXObject> col) {
    final Set<PbxId> removedIds = new HashSet<>();

    collectRemovedIds(col, removedIds);

    final Function<PbxId, PbxId> reducer = external -> null;
    for (PBXObject object : myObjects.values()) {
      object.convertReferences(removedIds, reducer);
    }
  }

  /**
   * Requires write access. Object removal runs first so that the set of removed reference ids is
   * complete before their build files are looked up.
   */
  private void collectRemovedIds(Collection<? extends PBXObject> col, Set<PbxId> removed) {
    myRWAChecker.checkWrite();
    final Set<PbxId> removedRefIds = new HashSet<>();

    for (PBXObject each : col) {
      doRemoveObject(each.getId(), removed, removedRefIds);
    }

    doRemoveBuildFilesForReferences(removedRefIds, removed);
  }

  /**
   * Removes one object and patches whichever caches are built. An id that is not in the map still
   * lands in the removed set, so references to it are still cleared.
   */
  private void doRemoveObject(@NotNull PbxId objectId, @NotNull Set<PbxId> removed, @NotNull Set<PbxId> removedRefIds) {
    final PBXObject object = removeObjectById(objectId, removed);
    if (object == null) return;

    synchronized (myCacheLock) {
      if (object instanceof PBXReference pbxRef) {
        removedRefIds.add(objectId);

        if (pbxRef.isLinkedProject()) {
          myCache.myDirectlyLinkedProjects = null;
        }
        removeRefFromCaches(pbxRef);
      }
      else if (object instanceof PBXBuildFile && myCache.myBuildFileCacheBuilt) {
        final RWAMap<PbxId, List<PBXBuildFile>> buildFileMap = myCache.myReferenceIdToBuildFilesMap;
        final RWAMap<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> targetsMap = myCache.myReferenceIdToTargetsAndConfigsMap;
        final PBXBuildFile buildFile = (PBXBuildFile)object;

        PBXTarget target = null;
        final Pair<PBXTarget, PBXBuildPhase> targetAndPhase = myCache.myBuildFileToTargetAndPhase.remove(buildFile);
        if (targetAndPhase != null) {
          target = targetAndPhase.first;
        }

        final PbxId fileRefId = buildFile.getFileRefId();
        final List<PBXBuildFile> buildFiles = buildFileMap.get(fileRefId);
        if (buildFiles != null) {
          buildFiles.remove(buildFile);
          if (buildFiles.isEmpty()) {
            buildFileMap.remove(fileRefId);
          }
        }
        if (target != null) {
          final Pair<List<PBXTarget>, List<XCBuildConfiguration>> pair = targetsMap.get(fileRefId);
          // Removing the target's configurations from the shared list keeps the configuration list
          // in step with the remaining targets; when the last target goes, the whole entry is
          // dropped instead.
          pair.first.remove(target);
          if (pair.first.isEmpty()) {
            targetsMap.remove(fileRefId);
          }
          else {
            pair.second.removeAll(target.getBuildConfigurations());
          }
        }
      }
      resetTargetConfigCachesOnChange(object);
    }
  }

  /**
   * Records the id before removing, so the removed set contains it even when no object had that
   * id.
   */
  private PBXObject removeObjectById(PbxId objectId, Set<PbxId> removed) {
    removed.add(objectId);
    return myObjects.remove(objectId);
  }

  /**
   * Removes build files whose file reference was removed. Uses the reference-to-build-files cache
   * when it exists; otherwise scans every build file. Removed build files also go into
   * removedObjectIds so references to them are cleared too.
   */
  private void doRemoveBuildFilesForReferences(@NotNull Set<PbxId> removedRefIds, @NotNull Set<PbxId> removedObjectIds) {
    if (removedRefIds.isEmpty()) return;

    synchronized (myCacheLock) {
      final RWAMap<PbxId, List<PBXBuildFile>> referenceToBuildFilesMap = myCache.myReferenceIdToBuildFilesMap;
      if (referenceToBuildFilesMap != null) {
        final RWAMap<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> referenceToTargetMap =
          myCache.myReferenceIdToTargetsAndConfigsMap;
        final RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> buildFileToTargetMap = myCache.myBuildFileToTargetAndPhase;

        for (PbxId referenceId : removedRefIds) {
          referenceToTargetMap.remove(referenceId);
          // These build files leave myObjects directly, not through doRemoveObject, so their cache
          // entries are cleared here.
          final List<PBXBuildFile> files = referenceToBuildFilesMap.remove(referenceId);
          if (files != null) {
            for (PBXBuildFile buildFile : files) {
              buildFileToTargetMap.remove(buildFile);
              removeObjectById(buildFile.getId(), removedObjectIds);
            }
          }
        }
      }
      else {
        for (PBXBuildFile buildFile : getObjects(PBXBuildFile.class)) {
          if (removedRefIds.contains(buildFile.getFileRefId())) {
            removeObjectById(buildFile.getId(), removedObjectIds);
          }
        }
      }
    }
  }

  /**
   * Includes files under associated roots such as folder references and asset catalogs, not only
   * files that references point at directly.
   */
  public Collection<VirtualFile> getFiles() {
    ensureFileCachesBuilt();
    return Collections.unmodifiableCollection(myCache.myAllProjectFiles.keySet());
  }

  public Collection<PBXReference> getAllReferences() {
    ensureFileCachesBuilt();
    return Collections.unmodifiableCollection(myCache.myReferences);
  }

  public Collection<PBXFileReference> getFileReferences() {
    ensureFileCachesBuilt();
    return Collections.unmodifiableCollection(myCache.myFileReferences);
  }

  public Collection<XCLocalSwiftPackageReference> getLocalSwiftPackageReferences() {
    ensureFileCachesBuilt();
    // After the build these sets are always assigned, so the null check only matters if a cache
    // instance is read before building finishes.
    return myCache.myLocalSwiftPackageReferences != null
           ? Collections.unmodifiableCollection(myCache.myLocalSwiftPackageReferences)
           : Collections.emptyList();
  }

  public Collection<XCRemoteSwiftPackageReference> getRemoteSwiftPackageReferences() {
    ensureFileCachesBuilt();
    return myCache.myRemoteSwiftPackageReferences != null
           ? Collections.unmodifiableCollection(myCache.myRemoteSwiftPackageReferences)
           : Collections.emptyList();
  }

  public Collection<VirtualFile> getAssociatedFileRoots() {
    ensureFileCachesBuilt();
    return Collections.unmodifiableCollection((myCache.myFileToAssociatedRootMap.keySet()));
  }

  public FileRefTree getFileRefTree() {
    ensureFileCachesBuilt();
    return myCache.myFileRefTree;
  }

  public SynchronizedRootsTree getSynchronizedRootsTree() {
    ensureFileCachesBuilt();
    return myCache.mySynchronizedRootsTree;
  }

  /**
   * Null, or a file not known to the file caches, gives false; building the caches may happen on
   * this call.
   */
  public boolean containsFile(@Nullable VirtualFile file) {
    return file != null && getFiles().contains(file);
  }

  /**
   * Several files may share one name, so this returns all of them; a null or unknown name gives an
   * empty list.
   */
  public @NotNull List<VirtualFile> findFilesByName(@Nullable String fileName) {
    final List<VirtualFile> files = fileName == null ? null : getFileNameToFilesMap().get(fileName);
    return files == null ? Collections.emptyList() : Collections.unmodifiableList(files);
  }

  /**
   * Only references that resolved to an existing file when cached are found by path; a null path
   * gives an empty list.
   */
  public @NotNull List<PBXReference> findReferences(@Nullable Path path) {
    final List<PBXReference> refs = path == null ? null : getPathToReferencesMap().get(path);
    return refs == null ? Collections.emptyList() : Collections.unmodifiableList(refs);
  }

  public @NotNull List<PBXReference> findReferences(@Nullable VirtualFile file) {
    final List<PBXReference> refs = file == null ? null : getFileToReferencesMap().get(file);
    return refs == null ? Collections.emptyList() : Collections.unmodifiableList(refs);
  }

  /**
   * Builds the target list once per cache instance from the project object, using double-checked
   * locking on the volatile field, and then filters it by class.
   */
  public @NotNull <T extends PBXTarget> List<T> getTargets(@Nullable Class<T> targetClass) {
    List<PBXTarget> all = myCache.myTargets;
    if (all == null) {
      synchronized (myCacheLock) {
        if (myCache.myTargets == null) {
          myCache.myTargets = Collections.unmodifiableList(getProjectObject().getTargets());
        }
        all = myCache.myTargets;
      }
    }
    return selectTargets(all, targetClass);
  }

  /**
   * Combines targets of the synchronized root group containing the file with targets of each
   * reference to the file. With effectiveValues, each reference is first mapped to its effective
   * target member; a target can appear in both parts.
   */
  public @NotNull <T extends PBXTarget> List<T> getTargetsFor(@Nullable VirtualFile file, @Nullable Class<T> targetClass, boolean effectiveValues) {
    return ContainerUtil.concat(ContainerUtil.flatMap(getSynchronizedRootGroupsFor(file), g -> getTargetsForSynchronizedGroup(g, targetClass)),
                                ContainerUtil.flatMap(findReferences(file),
                                                      ref -> getTargetsFor(effectiveValues ? PBXReference.effectiveTargetMember(ref) : ref, targetClass)));
  }

  /**
   * Uses the build-file cache, so a reference only has targets when one of its build files sits in
   * some target's build phase.
   */
  public @NotNull <T extends PBXTarget> List<T> getTargetsFor(@Nullable PBXReference ref, @Nullable Class<T> targetClass) {
    final Pair<List<PBXTarget>, List<XCBuildConfiguration>> targetsAndBuildConfigsPair =
      ref == null ? null : getRefIdToTargetsAndConfigsMap().get(ref.getId());

    return targetsAndBuildConfigsPair == null ? Collections.emptyList() : selectTargets(targetsAndBuildConfigsPair.first, targetClass);
  }

  /**
   * With no filter, the given list itself is returned, not a copy; with a filter, a new read-only
   * list of matching targets in the same order.
   */
  static @NotNull <T extends PBXTarget> List<T> selectTargets(@NotNull List<PBXTarget> all, @Nullable Class<T> filter) {
    if (filter == null) return (List<T>)all;

    final List<T> list = new SmartList<>();
    for (PBXTarget target : all) {
      if (filter.isInstance(target)) {
        list.add((T)target);
      }
    }
    return Collections.unmodifiableList(list);
  }

  /**
   * Targets are grouped by name because names may repeat. With no class the first target of that
   * name is returned; otherwise the first one that is an instance of the class, or null.
   */
  public @Nullable <T extends PBXTarget> T findTarget(@Nullable String name, @Nullable Class<T> clazz) {
    if (name == null) return null;

    var map = myCache.myNameToTargetMap;
    if (map == null) {
      synchronized (myCacheLock) {
        map = myCache.myNameToTargetMap;
        if (map == null) {
          map = new MostlySingularMultiMap<>();
          for (PBXTarget target : getTargets(null)) {
            map.add(target.getName(), target);
          }
          myCache.myNameToTargetMap = map;
        }
      }
    }

    final Iterable<PBXTarget> targets = map.get(name);
    return clazz == null ? (T)CollectionsKt.firstOrNull(targets) : (T)ContainerUtil.findInstance(targets, clazz);
  }

  /**
   * Maps each configuration to every target that lists it, building the map once under the lock; a
   * configuration used by no target yields whatever the multimap returns for a missing key.
   */
  public @NotNull List<PBXTarget> findTargetsFor(@Nullable XCBuildConfiguration configuration) {
    var map = myCache.myConfigToTargetMap;
    if (map == null) {
      synchronized (myCacheLock) {
        map = myCache.myConfigToTargetMap;
        if (map == null) {
          map = new MostlySingularMultiMap<>();
          for (PBXTarget target : getTargets(null)) {
            for (XCBuildConfiguration buildConfiguration : target.getBuildConfigurations()) {
              map.add(buildConfiguration, target);
            }
          }
          myCache.myConfigToTargetMap = map;
        }
      }
    }
    return (List<PBXTarget>)map.get(configuration);
  }

  /**
   * Returns the first native target whose product matches, trying in turn the same reference
   * object, the same resolved file, and then equal resolved paths.
   */
  public @Nullable PBXNativeTarget findTargetForProduct(@NotNull PBXReference productFileRef, @Nullable BuildSettingsProvider buildSettingsProvider) {
    return ContainerUtil.find(getTargets(PBXNativeTarget.class), target -> {
      final PBXFileReference productReference = target.getProductReference();
      if (productReference == null) {
        return false;
      }

      if (productFileRef.equals(productReference)) {
        return true;
      }
      final VirtualFile file = productFileRef.findFile(buildSettingsProvider);
      if (file != null && file.equals(productReference.findFile(buildSettingsProvider))) {
        return true;
      }
      final String path = productFileRef.resolvePath(buildSettingsProvider);
      return path != null && FileUtil.pathsEqual(path, productReference.resolvePath(buildSettingsProvider));
    });
  }

  /**
   * Finds the synchronized root covering the file and makes the file path relative to it, e.g.
   * root "/p/Sources" and file "/p/Sources/a/b.swift" give "a/b.swift". If that relative path is
   * in the root's exceptions, or nothing resolves, the list is empty.
   */
  private @NotNull List<PBXFileSystemSynchronizedRootGroup> getSynchronizedRootGroupsFor(@Nullable VirtualFile file) {
    final var synchronizedRoot = file != null ? getSynchronizedRootsTree().getSynchronizedRoot(file.getPath()) : null;
    final String synchronizedRootPath = synchronizedRoot == null ? null : synchronizedRoot.resolvePath();
    final String relativePath = synchronizedRootPath == null ? null : Path.of(synchronizedRootPath).relativize(file.toNioPath()).toString();

    return synchronizedRoot == null || relativePath == null || synchronizedRoot.getExceptions().contains(relativePath)
           ? Collections.emptyList()
           : ContainerUtil.createMaybeSingletonList(synchronizedRoot);
  }

  /**
   * A target qualifies when its own synchronized groups include this group.
   */
  private @NotNull <T extends PBXTarget> List<T> getTargetsForSynchronizedGroup(@NotNull PBXFileSystemSynchronizedRootGroup group, Class<T> targetClass) {
    return ContainerUtil.mapNotNull(getTargets(targetClass), target -> target.getSynchronizedGroups().contains(group) ? target : null);
  }

  /**
   * A file can have several references, so build files from all of them are concatenated.
   */
  public @NotNull List<PBXBuildFile> getBuildFilesFor(@Nullable VirtualFile file) {
    return ContainerUtil.flatMap(findReferences(file), myBuildFilesFunction);
  }

  public @NotNull List<PBXBuildFile> getBuildFilesFor(@Nullable PBXReference ref) {
    final List<PBXBuildFile> files = ref == null ? null : getBuildFilesMap().get(ref.getId());
    return files == null ? Collections.emptyList() : Collections.unmodifiableList(files);
  }

  /**
   * Null for a null target or for a target that was not in the build-file cache when it was built.
   */
  public @Nullable @Unmodifiable Collection<AppleFileType> getTargetSourceFileTypes(@Nullable PBXTarget target) {
    return target == null ? null : getTargetToSourceFileTypesMap().get(target);
  }

  public @Nullable Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase(@Nullable PBXBuildFile buildFile) {
    return buildFile == null ? null : getBuildFileToTargetMap().get(buildFile);
  }

  private @NotNull RWAMap<Path, List<PBXReference>> getPathToReferencesMap() {
    ensureFileCachesBuilt();
    return myCache.myPathToReferencesMap;
  }

  private @NotNull RWAMap<VirtualFile, List<PBXReference>> getFileToReferencesMap() {
    ensureFileCachesBuilt();
    return myCache.myFileToReferencesMap;
  }

  private @NotNull RWAMap<String, List<VirtualFile>> getFileNameToFilesMap() {
    ensureFileCachesBuilt();
    return myCache.myFileNameToFileMap;
  }

  /**
   * Builds every file-based cache once per cache instance. All entries are computed in plain
   * collections, wrapped in checked containers and published, and the volatile flag is set last so
   * a reader that sees it true also sees every field.
   */
  private void ensureFileCachesBuilt() {
    myRWAChecker.checkRead();

    if (!myCache.myFileCachesBuilt) {
      synchronized (myCacheLock) {
        if (!myCache.myFileCachesBuilt) {
          final Set<PBXReference> allReferences = new HashSet<>();
          final Set<PBXFileReference> allFileRefs = new HashSet<>();
          final Set<XCLocalSwiftPackageReference> localSwiftPackageRefs = new HashSet<>();
          final Set<XCRemoteSwiftPackageReference> remoteSwiftPackageRefs = new HashSet<>();
          final Map<VirtualFile, List<PBXReference>> fileToRefsCache = new HashMap<>();
          final Map<PBXReference, ReferenceCacheEntry> refToCacheEntryCache = new HashMap<>();
          final Map<Path, List<PBXReference>> pathToRefsCache = new HashMap<>();
          final Map<String, List<VirtualFile>> nameToFileCache = new HashMap<>();
          final Map<VirtualFile, Integer> allFiles = new LinkedHashMap<>();
          final Map<VirtualFile, Collection<VirtualFile>> assocFilesMapCache = new HashMap<>();
          final Map<VirtualFile, List<PBXReference>> assocFileRootsCache = new HashMap<>();
          final FileRefTree fileRefTree = new FileRefTree();
          final SynchronizedRootsTree synchronizedRootsTree = new SynchronizedRootsTree();

          for (PBXReference ref : getObjects(PBXReference.class)) {
            // The bulk build uses findFile, while addObject refreshes before looking up a single
            // new reference.
            addRefToCaches(ref, ref.findFile(), allReferences, allFileRefs, localSwiftPackageRefs, remoteSwiftPackageRefs, allFiles, refToCacheEntryCache,
                           pathToRefsCache, fileToRefsCache, nameToFileCache, assocFilesMapCache, assocFileRootsCache, fileRefTree, synchronizedRootsTree);
          }
          myCache.myAllProjectFiles = new RWAMap<>(allFiles, myRWAChecker);
          myCache.myReferences = new RWASet<>(allReferences, myRWAChecker);
          myCache.myReferenceToCacheEntryMap = new RWAMap<>(refToCacheEntryCache, myRWAChecker);
          myCache.myFileReferences = new RWASet<>(allFileRefs, myRWAChecker);
          myCache.myLocalSwiftPackageReferences = new RWASet<>(localSwiftPackageRefs, myRWAChecker);
          myCache.myRemoteSwiftPackageReferences = new RWASet<>(remoteSwiftPackageRefs, myRWAChecker);
          myCache.myPathToReferencesMap = new RWAMap<>(pathToRefsCache, myRWAChecker);
          myCache.myFileToReferencesMap = new RWAMap<>(fileToRefsCache, myRWAChecker);
          myCache.myFileNameToFileMap = new RWAMap<>(nameToFileCache, myRWAChecker);
          myCache.myFileToAssociatedFilesMap = new RWAMap<>(assocFilesMapCache, myRWAChecker);
          myCache.myFileToAssociatedRootMap = new RWAMap<>(assocFileRootsCache, myRWAChecker);
          myCache.myFileRefTree = fileRefTree;
          myCache.mySynchronizedRootsTree = synchronizedRootsTree;
          myCache.myFileCachesBuilt = true;
        }
      }
    }
  }

  /**
   * Adds one reference to every file cache; shared by the bulk build and addObject. Type-specific
   * sets record the reference by kind. The file-keyed maps and associated-file roots are filled
   * only when a file was found, and the path trees use the file's path or else the reference's
   * resolved path.
   */
  private static void addRefToCaches(@NotNull PBXReference ref,
                                     @Nullable VirtualFile refFile,
                                     @NotNull Set<PBXReference> allRefsCache,
                                     @NotNull Set<PBXFileReference> allFileRefsCache,
                                     @NotNull Set<XCLocalSwiftPackageReference> localSwiftPackageRefs,
                                     @NotNull Set<XCRemoteSwiftPackageReference> remoteSwiftPackageRefs,
                                     @NotNull Map<VirtualFile, Integer> allFiles,
                                     @NotNull Map<PBXReference, ReferenceCacheEntry> refToCacheEntryCache,
                                     @NotNull Map<Path, List<PBXReference>> pathToRefsCache,
                                     @NotNull Map<VirtualFile, List<PBXReference>> fileToRefsCache,
                                     @NotNull Map<String, List<VirtualFile>> nameToFileCache,
                                     @NotNull Map<VirtualFile, Collection<VirtualFile>> assocFilesMapCache,
                                     @NotNull Map<VirtualFile, List<PBXReference>> assocFileRootsCache,
                                     @NotNull FileRefTree fileRefTree,
                                     @NotNull SynchronizedRootsTree synchronizedRootsTree) {
    allRefsCache.add(ref);
    if (ref instanceof PBXFileReference) {
      allFileRefsCache.add((PBXFileReference)ref);
    }
    if (ref instanceof XCLocalSwiftPackageReference) {
      localSwiftPackageRefs.add((XCLocalSwiftPackageReference)ref);
    }
    if (ref instanceof XCRemoteSwiftPackageReference) {
      remoteSwiftPackageRefs.add((XCRemoteSwiftPackageReference)ref);
    }
    if (refFile != null) {
      addToNameToFileMap(nameToFileCache, refFile);
      addToPathToRefMap(pathToRefsCache, ref, refFile);
      addToFileToRefMap(fileToRefsCache, allFiles, ref, refFile);
      handleAssociatedRootAddition(ref, refFile, allFiles, assocFileRootsCache, assocFilesMapCache, fileRefTree);
    }
    final String refPath = refFile != null ? refFile.getPath() : ref.resolvePath();
    if (refPath != null) {
      // Synchronized root groups are registered by the same path that later lookups in
      // getSynchronizedRootGroupsFor resolve against.
      if (ref instanceof PBXFileSystemSynchronizedRootGroup) {
        synchronizedRootsTree.registerRoot(refPath, (PBXFileSystemSynchronizedRootGroup)ref);
      }
      fileRefTree.addReference(refPath, ref);
    }
    // Remembers the exact file and path used here, so removal undoes the same entries even if the
    // reference would resolve elsewhere later.
    refToCacheEntryCache.put(ref, new ReferenceCacheEntry(refFile, refPath));
  }

  /**
   * Undoes addRefToCaches using the cached entry rather than re-resolving the reference. When the
   * file caches were never built, only the parent-group map, if present, is updated.
   */
  private void removeRefFromCaches(@NotNull PBXReference ref) {
    if (myCache.myFileCachesBuilt) {
      @NotNull RWAMap<String, List<VirtualFile>> nameToFileCache = myCache.myFileNameToFileMap;
      @NotNull RWAMap<VirtualFile, Integer> allFiles = myCache.myAllProjectFiles;
      @NotNull RWAMap<VirtualFile, Collection<VirtualFile>> assocFilesMapCache = myCache.myFileToAssociatedFilesMap;
      @NotNull RWAMap<PBXReference, ReferenceCacheEntry> refToCacheEntryCache = myCache.myReferenceToCacheEntryMap;
      @NotNull FileRefTree fileRefTree = myCache.myFileRefTree;

      final ReferenceCacheEntry cacheEntry = refToCacheEntryCache.get(ref);
      final String refPath = cacheEntry == null ? null : cacheEntry.path;
      final VirtualFile refFile = cacheEntry == null ? null : cacheEntry.file;

      if (ref instanceof PBXFileReference) {
        myCache.myFileReferences.remove(ref);
      }
      if (ref instanceof XCLocalSwiftPackageReference) {
        myCache.myLocalSwiftPackageReferences.remove(ref);
      }
      if (ref instanceof XCRemoteSwiftPackageReference) {
        myCache.myRemoteSwiftPackageReferences.remove(ref);
      }
      // Synchronized roots are unregistered by the cached path they were registered under.
      if (ref instanceof PBXFileSystemSynchronizedRootGroup && refPath != null) {
        myCache.mySynchronizedRootsTree.unregisterRoot(refPath, (PBXFileSystemSynchronizedRootGroup)ref);
      }
      myCache.myReferences.remove(ref);
      if (refFile != null) {
        removeFromListMap(myCache.myFileToReferencesMap, refFile, ref);
        // The path key is rebuilt from the cached file the same way addToPathToRefMap built it, so
        // the entry is found again.
        removeFromListMap(myCache.myPathToReferencesMap, refFile.toNioPath(), ref);
        removeFromCountingSet(allFiles, refFile);
        removeFromNameToFileMap(nameToFileCache, refFile);
        handleAssociatedRootRemoval(ref, refFile, allFiles, myCache.myFileToAssociatedRootMap, assocFilesMapCache, fileRefTree);
      }
      if (refPath != null) {
        fileRefTree.removeReference(refPath, ref);
      }

      refToCacheEntryCache.remove(ref);
    }

    if (myCache.myReferenceToParentGroupMap != null) {
      myCache.myReferenceToParentGroupMap.remove(ref);
    }

  }

  /**
   * For a reference that is an associated root, it is recorded under its file. Only the first
   * reference to that root walks all descendants, counting each one not already known; later
   * references to the same root reuse that recorded list.
   */
  private static void handleAssociatedRootAddition(@NotNull PBXReference ref,
                                                   @NotNull VirtualFile refFile,
                                                   @NotNull Map<VirtualFile, Integer> allFiles,
                                                   @NotNull Map<VirtualFile, List<PBXReference>> assocFileRootsCache,
                                                   @NotNull Map<VirtualFile, Collection<VirtualFile>> assocFilesMapCache,
                                                   @NotNull FileRefTree fileRefTree) {
    if (isAssociatedFileRoot(ref, refFile)) {
      final List<PBXReference> root2RefsList = assocFileRootsCache.get(refFile);
      final boolean firstAddition = root2RefsList == null || root2RefsList.isEmpty();
      addToListMap(assocFileRootsCache, refFile, ref);

      if (firstAddition) {
        final ArrayList<VirtualFile> assocFiles = new ArrayList<>();
        VfsUtilCore.visitChildrenRecursively(
          refFile, new VirtualFileVisitor<Void>() {
          @Override
          public @NotNull Result visitFileEx(@NotNull VirtualFile file) {
            if (!refFile.equals(file)) {
              // Files that were already counted are neither counted again nor recorded, so
              // removing the root later will not decrement them.
              if (!allFiles.containsKey(file)) { //skip preexisting files like MyCoreData.xcdatamodeld/.xccurrentversion
                fileRefTree.incAssociatedFiles(file.getPath());
                addToCountingSet(allFiles, file);
                assocFiles.add(file);
              }
            }
            return CONTINUE;
          }
        });
        // The list is kept for the life of the cache, so its spare capacity is released.
        assocFiles.trimToSize();
        assocFilesMapCache.put(refFile, assocFiles);
      }
    }
  }

  /**
   * Descendant counts are released only when the last reference to the root is removed, i.e. when
   * the remaining count for that root is zero.
   */
  private static void handleAssociatedRootRemoval(@NotNull PBXReference ref, @NotNull VirtualFile refFile,
                                                  @NotNull Map<VirtualFile, Integer> allFiles,
                                                  @NotNull Map<VirtualFile, List<PBXReference>> assocFileRootsCache,
                                                  @NotNull Map<VirtualFile, Collection<VirtualFile>> assocFilesMapCache,
                                                  @NotNull FileRefTree fileRefTree) {
    if (removeFromListMap(assocFileRootsCache, refFile, ref) == 0) {
      final Collection<VirtualFile> assocFiles = assocFilesMapCache.get(refFile);
      if (assocFiles != null) {
        for (VirtualFile file : assocFiles) {
          removeFromCountingSet(allFiles, file);
          fileRefTree.decAssociatedFiles(file.getPath());
        }
      }
      assocFilesMapCache.remove(refFile);
    }
  }

  private static void addToNameToFileMap(@NotNull Map<String, List<VirtualFile>> nameToFileMap, @NotNull VirtualFile file) {
    addToListMap(nameToFileMap, file.getName(), file);
  }

  private static void removeFromNameToFileMap(@NotNull Map<String, List<VirtualFile>> nameToFileMap, @NotNull VirtualFile file) {
    removeFromListMap(nameToFileMap, file.getName(), file);
  }


  /**
   * Map values count how many references or roots contribute a file, e.g. two references to one
   * file give 2.
   */
  private static <T> void addToCountingSet(@NotNull Map<T, Integer> map, @NotNull T obj) {
    final Integer count = map.get(obj);
    map.put(obj, (count == null ? 0 : count) + 1);
  }

  /**
   * Decrements the count and removes the key when it would reach zero, e.g. 2 becomes 1, then the
   * key is removed; an absent key is ignored.
   */
  private static <T> void removeFromCountingSet(@NotNull Map<T, Integer> map, @NotNull T obj) {
    final Integer count = map.get(obj);
    if (count == null) return;
    if (count <= 1) {
      map.remove(obj);
    }
    else {
      map.put(obj, count - 1);
    }
  }

  /**
   * Creates a SmartList on first use because most keys hold one value.
   */
  private static <K, V> void addToListMap(@NotNull Map<K, List<V>> map, @NotNull K key, @NotNull V value) {
    List<V> values = map.get(key);
    if (values == null) {
      map.put(key, values = new SmartList<>());
    }
    values.add(value);
  }

  /**
   * Returns how many values remain for the key. Zero means the key was absent or its list became
   * empty and was removed; e.g. [a, b] minus a returns 1.
   */
  private static <K, V> int removeFromListMap(@NotNull Map<K, List<V>> map, @NotNull K key, @NotNull V value) {
    final List<V> values = map.get(key);
    if (values == null) return 0;
    values.remove(value);
    if (values.isEmpty()) {
      map.remove(key);
      return 0;
    }
    return values.size();
  }

  private static void addToPathToRefMap(@NotNull Map<Path, List<PBXReference>> pathToRefMap,
                                        @NotNull PBXReference ref, @NotNull VirtualFile file) {
    addToListMap(pathToRefMap, file.toNioPath(), ref);
  }

  private static void addToFileToRefMap(@NotNull Map<VirtualFile, List<PBXReference>> fileToRefMap,
                                        @NotNull Map<VirtualFile, Integer> allFiles, @NotNull PBXReference ref,
                                        @NotNull VirtualFile refFile) {
    addToListMap(fileToRefMap, refFile, ref);
    addToCountingSet(allFiles, refFile);
  }

  /**
   * Associated roots are Core Data model packages, directory references and asset catalogs; files
   * inside them count as project files.
   */
  private static boolean isAssociatedFileRoot(@NotNull PBXReference ref, @NotNull VirtualFile refFile) {
    return isCoreDataModelPackage(ref, refFile) || ref.isDirectoryRef() || ref.isAssetCatalog();
  }

  private static boolean isCoreDataModelPackage(@NotNull PBXReference ref, @NotNull VirtualFile refFile) {
    // A file reference whose file is a directory with the "xcdatamodel" extension.
    return ref instanceof PBXFileReference && refFile.isDirectory() && "xcdatamodel".equals(refFile.getExtension());
  }

  /**
   * Holds every derived lookup for one generation of objects; all fields start null or false and
   * are filled lazily. File caches are grouped under myFileCachesBuilt and build-file caches under
   * myBuildFileCacheBuilt; myDirectlyLinkedProjects is read and written only under myCacheLock.
   */
  private static final class ReferencesCache {
    private volatile @Nullable RWAMap<PBXReference, PBXGroup> myReferenceToParentGroupMap;

    private volatile boolean myFileCachesBuilt;
    private volatile @Nullable RWASet<PBXReference> myReferences;
    private volatile @Nullable RWASet<PBXFileReference> myFileReferences;
    private volatile @Nullable RWASet<XCLocalSwiftPackageReference> myLocalSwiftPackageReferences;
    private volatile @Nullable RWASet<XCRemoteSwiftPackageReference> myRemoteSwiftPackageReferences;
    private volatile @Nullable List<PBXTarget> myTargets;
    private volatile @Nullable MostlySingularMultiMap<XCBuildConfiguration, PBXTarget> myConfigToTargetMap;
    private volatile @Nullable MostlySingularMultiMap<String, PBXTarget> myNameToTargetMap;
    private volatile @Nullable RWAMap<PBXReference, ReferenceCacheEntry> myReferenceToCacheEntryMap;
    private volatile @Nullable RWAMap<Path, List<PBXReference>> myPathToReferencesMap;
    private volatile @Nullable RWAMap<VirtualFile, List<PBXReference>> myFileToReferencesMap;
    private volatile @Nullable RWAMap<String, List<VirtualFile>> myFileNameToFileMap;
    private volatile @Nullable RWAMap<VirtualFile, Integer> myAllProjectFiles;
    private volatile @Nullable RWAMap<VirtualFile, Collection<VirtualFile>> myFileToAssociatedFilesMap;
    private volatile @Nullable RWAMap<VirtualFile, List<PBXReference>> myFileToAssociatedRootMap;
    private volatile @Nullable FileRefTree myFileRefTree;
    private volatile @Nullable SynchronizedRootsTree mySynchronizedRootsTree;
    private volatile boolean myBuildFileCacheBuilt;
    private volatile @Nullable RWAMap<PbxId, List<PBXBuildFile>> myReferenceIdToBuildFilesMap;
    private volatile @Nullable RWAMap<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> myReferenceIdToTargetsAndConfigsMap;
    private volatile @Nullable RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> myBuildFileToTargetAndPhase;
    private volatile @Nullable RWAMap<PBXTarget, Collection<AppleFileType>> myTargetToSourceFileTypesMap;
    private @Nullable List<PBXProjectFile> myDirectlyLinkedProjects;
  }

  /**
   * Keeps the file and path a reference had when it entered the file caches, so removal can find
   * the same keys.
   */
  private static class ReferenceCacheEntry {
    @Nullable VirtualFile file;
    @Nullable String path;

    ReferenceCacheEntry(@Nullable VirtualFile file, @Nullable String path) {
      this.file = file;
      this.path = path;
    }
  }

  /**
   * Builds the reference-to-build-files, reference-to-targets-and-configurations,
   * build-file-to-target-and-phase and target-to-source-file-types maps once per cache instance,
   * with double-checked locking on the volatile flag, which is set last.
   */
  private void ensureBuildFileCachesBuilt() {
    myRWAChecker.checkRead();

    if (!myCache.myBuildFileCacheBuilt) {
      synchronized (myCacheLock) {
        if (!myCache.myBuildFileCacheBuilt) {
          final MultiMap<PBXReference, PBXBuildFile> buildFileMultiMap = new MultiMap<>();
          // Build files are grouped by resolved file reference; a build file without one, such as
          // a package product, appears in no reference list.
          for (PBXBuildFile buildFile : getObjects(PBXBuildFile.class)) {
            final PBXReference fileRef = buildFile.getFileRef();
            if (fileRef != null) {
              buildFileMultiMap.putValue(fileRef, buildFile);
            }
          }
          final Map<PbxId, List<PBXBuildFile>> referenceIdToBuildFilesMap = new HashMap<>();
          final Map<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> refToTargetsAndBuildConfigsMap = new HashMap<>();
          final Map<PBXTarget, Collection<AppleFileType>> targetToSourceFileTypesMap = new HashMap<>();

          for (PBXReference ref : buildFileMultiMap.keySet()) {
            referenceIdToBuildFilesMap.put(ref.getId(), new RWAList<>(new ArrayList<>(buildFileMultiMap.get(ref)), myRWAChecker));
          }
          final Map<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> buildFileToTargetMap = new HashMap<>();
          // Walks every target's phases in project order, linking each referenced file to the
          // target and its configurations and each build file to its target and phase.
          for (PBXTarget target : getTargets(null)) {
            final List<XCBuildConfiguration> buildConfigurations = target.getBuildConfigurations();

            for (PBXBuildPhase phase : target.getBuildPhases()) {
              for (PBXBuildFile buildFile : phase.getFiles()) {
                final PBXReference fileRef = buildFile.getFileRef();
                if (fileRef != null) {
                  addRefTarget(fileRef, target, buildConfigurations, refToTargetsAndBuildConfigsMap, false);
                }
                buildFileToTargetMap.put(buildFile, Pair.create(target, phase));
              }
            }
            targetToSourceFileTypesMap.put(target, getSourceFileTypes(target));
          }

          // Lists are built plain and wrapped once complete, so later patches by updateBuildFile
          // and doRemoveObject go through the checker.
          for (Map.Entry<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> entry : refToTargetsAndBuildConfigsMap.entrySet()) {
            entry.setValue(wrapAsRWAPair(entry.getValue()));
          }

          myCache.myReferenceIdToBuildFilesMap = new RWAMap<>(referenceIdToBuildFilesMap, myRWAChecker);
          myCache.myReferenceIdToTargetsAndConfigsMap = new RWAMap<>(refToTargetsAndBuildConfigsMap, myRWAChecker);
          myCache.myBuildFileToTargetAndPhase = new RWAMap<>(buildFileToTargetMap, myRWAChecker);
          myCache.myTargetToSourceFileTypesMap = new RWAMap<>(targetToSourceFileTypesMap, myRWAChecker);
          myCache.myBuildFileCacheBuilt = true;
        }
      }
    }
  }

  /**
   * Sources whose file name matches no known file type are dropped from the set.
   */
  private static @NotNull @Unmodifiable Set<AppleFileType> getSourceFileTypes(@NotNull PBXTarget target) {
    return ContainerUtil.map2SetNotNull(target.getSources(),
                                        source -> AppleFileTypeManager.getInstance().findFileTypeByFilename(source.getFileName()));
  }

  /**
   * Appends the target and its configurations to the reference's entry, creating it first if
   * needed. makeRWA wraps new lists only when the entry goes straight into a published cache.
   */
  private void addRefTarget(@NotNull PBXReference ref,
                            @NotNull PBXTarget target,
                            @NotNull List<XCBuildConfiguration> configurations,
                            @NotNull Map<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> refToTargetsAndBuildConfigsMap,
                            boolean makeRWA) {
    Pair<List<PBXTarget>, List<XCBuildConfiguration>> pair = refToTargetsAndBuildConfigsMap.get(ref.getId());
    if (pair == null) {
      List<PBXTarget> targets = new SmartList<>();
      List<XCBuildConfiguration> buildConfigurations = new ArrayList<>(configurations.size());
      if (makeRWA) {
        targets = new RWAList<>(targets, myRWAChecker);
        buildConfigurations = new RWAList<>(buildConfigurations, myRWAChecker);
      }
      refToTargetsAndBuildConfigsMap.put(ref.getId(), pair = Pair.create(targets, buildConfigurations));
    }

    pair.first.add(target);
    pair.second.addAll(configurations);
  }

  private Pair<List<PBXTarget>, List<XCBuildConfiguration>> wrapAsRWAPair(Pair<List<PBXTarget>, List<XCBuildConfiguration>> value) {
    return new Pair<>(new RWAList<>(value.first, myRWAChecker), new RWAList<>(value.second, myRWAChecker));
  }

  private @NotNull RWAMap<PbxId, Pair<List<PBXTarget>, List<XCBuildConfiguration>>> getRefIdToTargetsAndConfigsMap() {
    ensureBuildFileCachesBuilt();
    return myCache.myReferenceIdToTargetsAndConfigsMap;
  }

  private @NotNull Map<PbxId, List<PBXBuildFile>> getBuildFilesMap() {
    ensureBuildFileCachesBuilt();
    return myCache.myReferenceIdToBuildFilesMap;
  }

  private @NotNull RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> getBuildFileToTargetMap() {
    ensureBuildFileCachesBuilt();
    return myCache.myBuildFileToTargetAndPhase;
  }

  private @NotNull RWAMap<PBXTarget, @Unmodifiable Collection<AppleFileType>> getTargetToSourceFileTypesMap() {
    ensureBuildFileCachesBuilt();
    return myCache.myTargetToSourceFileTypesMap;
  }

  /**
   * Computes the linked projects once per cache under the lock and stores an immutable copy;
   * adding or removing a linked-project reference, or resetting the cache, clears it.
   */
  @Deprecated
  public @NotNull List<PBXProjectFile> getDirectlyLinkedProjects() {
    myRWAChecker.checkRead();
    synchronized (myCacheLock) {
      List<PBXProjectFile> directlyLinkedProjects = myCache.myDirectlyLinkedProjects;
      if (directlyLinkedProjects != null) {
        return directlyLinkedProjects;
      }
      myCache.myDirectlyLinkedProjects = directlyLinkedProjects = ImmutableList.copyOf(collectDirectlyLinkedProjects());
      return directlyLinkedProjects;
    }
  }

  /**
   * Without a workspace the result is empty; linked files the workspace does not know are skipped.
   */
  private @NotNull Set<PBXProjectFile> collectDirectlyLinkedProjects() {
    final CoreXcodeWorkspace workspace = CoreXcodeWorkspace.getInstance(getProject());
    if (workspace == null) return Collections.emptySet();
    Set<PBXProjectFile> linkedProjects = new LinkedHashSet<>();
    for (Pair<VirtualFile, String> pair : getDirectlyLinkedProjectFilesWithPaths()) {
      ContainerUtil.addIfNotNull(linkedProjects, workspace.findProject(pair.first));
    }
    return linkedProjects;
  }

  /**
   * Pairs each linked-project reference's file (or null) with its path, taken from the file or
   * else the resolved path. References with no path are skipped, and duplicate pairs are kept once
   * in first-seen order.
   */
  public @NotNull List<Pair<VirtualFile, String>> getDirectlyLinkedProjectFilesWithPaths() {
    Set<Pair<VirtualFile, String>> linkedProjects = new LinkedHashSet<>();
    for (PBXFileReference ref : getObjects(PBXFileReference.class)) {
      if (ref.isLinkedProject()) {
        final VirtualFile vFile = ref.findFile(getBuildSettingsProvider());
        final String path = vFile != null ? vFile.getPath() : ref.resolvePath(getBuildSettingsProvider());
        if (path != null) {
          ContainerUtil.addIfNotNull(linkedProjects, Pair.create(vFile, path));
        }
      }
    }

    return Collections.unmodifiableList(new SmartList<>(linkedProjects));
  }

  /**
   * Depth-first, pre-order search from the main group; the first group whose display name matches
   * exactly wins.
   */
  public @Nullable PBXGroup findGroupByName(@Nullable @NonNls String name) {
    return findGroupByDisplayName(name, getProjectObject().getMainGroup());
  }

  private static @Nullable PBXGroup findGroupByDisplayName(@Nullable String name, @Nullable PBXGroup group) {
    if (name == null || group == null) return null;

    if (name.equals(group.getDisplayName())) {
      return group;
    }

    for (PBXReference child : group.getChildren()) {
      if (child instanceof PBXGroup) {
        final PBXGroup subRes = findGroupByDisplayName(name, (PBXGroup)child);
        if (subRes != null) return subRes;
      }
    }

    return null;
  }

  /**
   * Tries the path, then each parent while that parent lies strictly inside the base directory.
   * E.g. base "/p" and "/p/a/b/c.m" try "/p/a/b/c.m", "/p/a/b" and "/p/a", then stop, because "/p"
   * is not strictly inside itself.
   */
  public @Nullable PBXGroup findGroupByPath(@Nullable String path) {
    if (path == null) return null;

    File file = new File(path);
    PBXGroup group;

    final File base = new File(getBaseDir().getPath());
    while ((group = findGroupByPathIn(file.getPath(),
                                      getProjectObject().getMainGroup())) == null) {
      file = file.getParentFile();
      if (file == null || !VfsUtilCore.isAncestor(base, file, true)) break;
    }
    return group;
  }

  /**
   * Only physical groups are compared, by resolved path, with the search running depth-first from
   * the given group.
   */
  private static @Nullable PBXGroup findGroupByPathIn(@Nullable String path, @Nullable PBXGroup group) {
    if (path == null || group == null) return null;

    if (group.isPhysical()) {
      final String physicalPath = group.resolvePath();
      if (physicalPath != null && FileUtil.pathsEqual(physicalPath, path)) {
        return group;
      }
    }

    for (PBXReference child : group.getChildren()) {
      if (child instanceof PBXGroup) {
        final PBXGroup subRes = findGroupByPathIn(path, (PBXGroup)child);
        if (subRes != null) return subRes;
      }
    }

    return null;
  }

  /**
   * Null for a null reference or one that no group lists as a child.
   */
  @Nullable PBXGroup resolveParentObject(@Nullable PBXReference reference) {
    return reference == null ? null : getParentsMap().get(reference);
  }

  /**
   * Maps each child to the group listing it; if a reference is listed by several groups, the one
   * visited last is kept.
   */
  private @NotNull Map<PBXReference, PBXGroup> getParentsMap() {
    myRWAChecker.checkRead();
    if (myCache.myReferenceToParentGroupMap == null) {
      synchronized (myCacheLock) {
        if (myCache.myReferenceToParentGroupMap == null) {
          final Map<PBXReference, PBXGroup> refToGroupMap = new HashMap<>();
          for (PBXGroup group : getObjects(PBXGroup.class)) {
            for (PBXReference child : group.getChildren()) {
              refToGroupMap.put(child, group);
            }
          }
          myCache.myReferenceToParentGroupMap = new RWAMap<>(refToGroupMap, myRWAChecker);
        }
      }
    }
    return myCache.myReferenceToParentGroupMap;
  }

  /**
   * Swapping in a fresh instance drops every cache at once; each one is rebuilt lazily on next
   * use.
   */
  public void resetReferencesCache() {
    synchronized (myCacheLock) {
      myCache = new ReferencesCache();
    }
  }

  /**
   * The user file's changes count too, so this can be true while the pbxproj itself is unchanged.
   */
  public boolean isModified() {
    myRWAChecker.checkRead();
    return myRWAChecker.isModified() || myUserFile.isModified();
  }

  public void save() throws IOException {
    save(false);
  }

  /**
   * Writes only when forced or modified, and requires the file to be locked. With a workspace,
   * writability is requested through it; otherwise the file must already be writable, else
   * IOException.
   */
  public void save(boolean saveAnyway) throws IOException {
    myRWAChecker.checkRead();
    myRWAChecker.assertLocked();

    if (saveAnyway || myRWAChecker.isModified()) {
      final CoreXcodeWorkspace workspace = CoreXcodeWorkspace.getInstance(myProject);
      final boolean ask = workspace != null;

      if (ask ? !workspace.ensureFilesWritable(myPBXProjFile) : !myPBXProjFile.isWritable()) {
        throw new IOException("File is read-only");
      }

      final String text = buildFileText();

      // If the file on disk changed within the last second, the new timestamp is set one second
      // after it; e.g. modified at 12.5 s with now at 12.9 s gives 13.5 s. Otherwise -1 lets the
      // file system choose.
      final long ioTime = VfsUtilCore.virtualToIoFile(myPBXProjFile).lastModified();

      WriteAction.runAndWait(
        () -> myPBXProjFile.setBinaryContent(
          text.getBytes(myPBXProjFile.getCharset()),
          -1, System.currentTimeMillis() - ioTime < 1000 ? ioTime + 1000 : -1
        )
        );

      // Cleared only after the write succeeds, so a failed save leaves the file marked modified.
      myRWAChecker.resetModified();
    }
  }

  /**
   * Serialises the current objects through PbxWriter without touching the file on disk.
   */
  public String buildFileText() {
    PbxWriter pbxWriter = new PbxWriter();
    pbxWriter.write(this);
    return pbxWriter.getResult();
  }

  /**
   * User data is stored in myDataHolder, separate from the parsed objects, so reloads do not clear
   * it.
   */
  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    return myDataHolder.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myDataHolder.putUserData(key, value);
  }

  @Override
  public <T> boolean replace(@NotNull Key<T> key, @Nullable T oldValue, @Nullable T newValue) {
    return myDataHolder.replace(key, oldValue, newValue);
  }

  @Override
  public @NotNull <T> T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
    return myDataHolder.putUserDataIfAbsent(key, value);
  }
}
