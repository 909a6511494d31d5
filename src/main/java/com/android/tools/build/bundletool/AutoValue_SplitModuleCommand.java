/*
 * Holds a module-splitting request as an immutable value: the bundle path, an output directory, a
 * list of module names and a list of splitting dimensions, all four required. Callers set each one
 * through the nested builder, whose setters reject null immediately, and build then confirms that
 * none was skipped before calling the private constructor. Getters hand back the stored
 * references, and equals, hashCode and toString read the four fields in declaration order.
 */
package com.android.tools.build.bundletool;

import com.android.tools.build.bundletool.model.BundleModuleName;
import com.android.tools.build.bundletool.splitters.ModuleSplitter;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

final class AutoValue_SplitModuleCommand extends SplitModuleCommand {

  private final Path bundlePath;
  private final Path outputDirectory;
  /**
   * Both lists are ImmutableList, so a built instance's contents cannot be changed through these
   * references; an empty list is accepted.
   */
  private final ImmutableList<BundleModuleName> moduleNames;
  private final ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions;

  private AutoValue_SplitModuleCommand(
      Path bundlePath,
      Path outputDirectory,
      ImmutableList<BundleModuleName> moduleNames,
      ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions) {
    this.bundlePath = bundlePath;
    this.outputDirectory = outputDirectory;
    this.moduleNames = moduleNames;
    this.splittingDimensions = splittingDimensions;
  }

  @Override
  public Path getBundlePath() {
    return bundlePath;
  }

  @Override
  public Path getOutputDirectory() {
    return outputDirectory;
  }

  @Override
  public ImmutableList<BundleModuleName> getModuleNames() {
    return moduleNames;
  }

  @Override
  public ImmutableList<ModuleSplitter.SplittingDimension> getSplittingDimensions() {
    return splittingDimensions;
  }

  @Override
  public String toString() {
    return "SplitModuleCommand{"
        + "bundlePath=" + bundlePath + ", "
        + "outputDirectory=" + outputDirectory + ", "
        + "moduleNames=" + moduleNames + ", "
        + "splittingDimensions=" + splittingDimensions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SplitModuleCommand and compares through its getters; list comparison is
    // order-sensitive, so listing the same module names in another order makes the commands
    // unequal.
    if (o instanceof SplitModuleCommand) {
      SplitModuleCommand that = (SplitModuleCommand) o;
      return this.bundlePath.equals(that.getBundlePath())
          && this.outputDirectory.equals(that.getOutputDirectory())
          && this.moduleNames.equals(that.getModuleNames())
          && this.splittingDimensions.equals(that.getSplittingDimensions());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Four rounds of multiply-by-1000003 then XOR, one per field, with int overflow wrapping
    // silently; it uses exactly the fields that equals compares, which keeps equal commands on
    // equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= bundlePath.hashCode();
    h$ *= 1000003;
    h$ ^= outputDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= moduleNames.hashCode();
    h$ *= 1000003;
    h$ ^= splittingDimensions.hashCode();
    return h$;
  }

  /**
   * Starts with every field null, so each of the four setters must be called before build
   * succeeds; setting a field twice keeps the last value.
   */
  static final class Builder extends SplitModuleCommand.Builder {
    private Path bundlePath;
    private Path outputDirectory;
    private ImmutableList<BundleModuleName> moduleNames;
    private ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions;
    Builder() {
    }
    @Override
    public SplitModuleCommand.Builder setBundlePath(Path bundlePath) {
      if (bundlePath == null) {
        throw new NullPointerException("Null bundlePath");
      }
      this.bundlePath = bundlePath;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setOutputDirectory(Path outputDirectory) {
      if (outputDirectory == null) {
        throw new NullPointerException("Null outputDirectory");
      }
      this.outputDirectory = outputDirectory;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setModuleNames(ImmutableList<BundleModuleName> moduleNames) {
      if (moduleNames == null) {
        throw new NullPointerException("Null moduleNames");
      }
      this.moduleNames = moduleNames;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setSplittingDimensions(
        ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions) {
      if (splittingDimensions == null) {
        throw new NullPointerException("Null splittingDimensions");
      }
      this.splittingDimensions = splittingDimensions;
      return this;
    }
    @Override
    public SplitModuleCommand build() {
      // Each unset property appends its name with a leading space, in field order, so if
      // bundlePath and splittingDimensions were never set, the exception reads "Missing required
      // properties: bundlePath splittingDimensions"; every gap is reported at once, not just the
      // first.
      String missing = "";
      if (this.bundlePath == null) {
        missing += " bundlePath";
      }
      if (this.outputDirectory == null) {
        missing += " outputDirectory";
      }
      if (this.moduleNames == null) {
        missing += " moduleNames";
      }
      if (this.splittingDimensions == null) {
        missing += " splittingDimensions";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SplitModuleCommand(
          this.bundlePath,
          this.outputDirectory,
          this.moduleNames,
          this.splittingDimensions);
    }
  }

}
