/*
 * Holds the inputs of a module-build request as an immutable value: one required output path plus
 * seven optional input locations. The manifest and dex inputs each come in a single-path and a
 * directory form, and resources, assets and native code come as directories. Callers fill the
 * nested builder through its setters in any order, then call build, which checks that the output
 * path was set and hands every field to the private constructor. Getters return the stored values
 * as they are, and equals, hashCode and toString all read the same eight fields in the same order.
 */
package com.android.tools.build.bundletool;

import java.nio.file.Path;
import java.util.Optional;

final class AutoValue_BuildModuleCommand extends BuildModuleCommand {

  /**
   * Required; build refuses to produce an instance while this is still null, so it is never null
   * on a built object.
   */
  private final Path outputPath;
  /**
   * Each Optional field is empty when its setter was never called and holds the given path
   * otherwise; it is never null, because the builder starts every one at Optional.empty().
   */
  private final Optional<Path> manifestPath;
  private final Optional<Path> manifestDirPath;
  private final Optional<Path> dexPath;
  private final Optional<Path> dexDirPath;
  private final Optional<Path> resourcesDirPath;
  private final Optional<Path> assetsDirPath;
  private final Optional<Path> nativeDirPath;

  /**
   * Private, so instances come from the nested builder's build method, which is the only place
   * that checks the required output path.
   */
  private AutoValue_BuildModuleCommand(
      Path outputPath,
      Optional<Path> manifestPath,
      Optional<Path> manifestDirPath,
      Optional<Path> dexPath,
      Optional<Path> dexDirPath,
      Optional<Path> resourcesDirPath,
      Optional<Path> assetsDirPath,
      Optional<Path> nativeDirPath) {
    this.outputPath = outputPath;
    this.manifestPath = manifestPath;
    this.manifestDirPath = manifestDirPath;
    this.dexPath = dexPath;
    this.dexDirPath = dexDirPath;
    this.resourcesDirPath = resourcesDirPath;
    this.assetsDirPath = assetsDirPath;
    this.nativeDirPath = nativeDirPath;
  }

  @Override
  public Path getOutputPath() {
    return outputPath;
  }

  @Override
  public Optional<Path> getManifestPath() {
    return manifestPath;
  }

  @Override
  public Optional<Path> getManifestDirPath() {
    return manifestDirPath;
  }

  @Override
  public Optional<Path> getDexPath() {
    return dexPath;
  }

  @Override
  public Optional<Path> getDexDirPath() {
    return dexDirPath;
  }

  @Override
  public Optional<Path> getResourcesDirPath() {
    return resourcesDirPath;
  }

  @Override
  public Optional<Path> getAssetsDirPath() {
    return assetsDirPath;
  }

  @Override
  public Optional<Path> getNativeDirPath() {
    return nativeDirPath;
  }

  @Override
  public String toString() {
    return "BuildModuleCommand{"
        + "outputPath=" + outputPath + ", "
        + "manifestPath=" + manifestPath + ", "
        + "manifestDirPath=" + manifestDirPath + ", "
        + "dexPath=" + dexPath + ", "
        + "dexDirPath=" + dexDirPath + ", "
        + "resourcesDirPath=" + resourcesDirPath + ", "
        + "assetsDirPath=" + assetsDirPath + ", "
        + "nativeDirPath=" + nativeDirPath
        + "}";
  }

  /**
   * Compares against any BuildModuleCommand through its getters rather than requiring this exact
   * class, so another subclass with the same eight values counts as equal. Optional fields compare
   * by content, so two empty values match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BuildModuleCommand) {
      BuildModuleCommand that = (BuildModuleCommand) o;
      return this.outputPath.equals(that.getOutputPath())
          && this.manifestPath.equals(that.getManifestPath())
          && this.manifestDirPath.equals(that.getManifestDirPath())
          && this.dexPath.equals(that.getDexPath())
          && this.dexDirPath.equals(that.getDexDirPath())
          && this.resourcesDirPath.equals(that.getResourcesDirPath())
          && this.assetsDirPath.equals(that.getAssetsDirPath())
          && this.nativeDirPath.equals(that.getNativeDirPath());
    }
    return false;
  }

  /**
   * Folds the eight field hashes in declaration order: multiply the running value by 1000003, then
   * XOR in the next hash, letting the int wrap on overflow. It uses exactly the fields that equals
   * compares, so equal commands always get equal hashes.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= manifestPath.hashCode();
    h$ *= 1000003;
    h$ ^= manifestDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= dexPath.hashCode();
    h$ *= 1000003;
    h$ ^= dexDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= resourcesDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= assetsDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= nativeDirPath.hashCode();
    return h$;
  }

  /**
   * Collects values before build; each setter returns this builder so calls can be chained.
   */
  static final class Builder extends BuildModuleCommand.Builder {
    private Path outputPath;
    /**
     * Optional fields start empty so build succeeds without them; only outputPath starts null and
     * is checked.
     */
    private Optional<Path> manifestPath = Optional.empty();
    private Optional<Path> manifestDirPath = Optional.empty();
    private Optional<Path> dexPath = Optional.empty();
    private Optional<Path> dexDirPath = Optional.empty();
    private Optional<Path> resourcesDirPath = Optional.empty();
    private Optional<Path> assetsDirPath = Optional.empty();
    private Optional<Path> nativeDirPath = Optional.empty();
    Builder() {
    }
    @Override
    public BuildModuleCommand.Builder setOutputPath(Path outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setManifestPath(Path manifestPath) {
      // Setters reject null with NullPointerException instead of storing an empty Optional, so
      // once a path is set, none of these setters can clear it back to empty.
      if (manifestPath == null) {
        throw new NullPointerException("Null manifestPath");
      }
      this.manifestPath = Optional.of(manifestPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setManifestDirPath(Path manifestDirPath) {
      if (manifestDirPath == null) {
        throw new NullPointerException("Null manifestDirPath");
      }
      this.manifestDirPath = Optional.of(manifestDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setDexPath(Path dexPath) {
      if (dexPath == null) {
        throw new NullPointerException("Null dexPath");
      }
      this.dexPath = Optional.of(dexPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setDexDirPath(Path dexDirPath) {
      if (dexDirPath == null) {
        throw new NullPointerException("Null dexDirPath");
      }
      this.dexDirPath = Optional.of(dexDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setResourcesDirPath(Path resourcesDirPath) {
      if (resourcesDirPath == null) {
        throw new NullPointerException("Null resourcesDirPath");
      }
      this.resourcesDirPath = Optional.of(resourcesDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setAssetsDirPath(Path assetsDirPath) {
      if (assetsDirPath == null) {
        throw new NullPointerException("Null assetsDirPath");
      }
      this.assetsDirPath = Optional.of(assetsDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setNativeDirPath(Path nativeDirPath) {
      if (nativeDirPath == null) {
        throw new NullPointerException("Null nativeDirPath");
      }
      this.nativeDirPath = Optional.of(nativeDirPath);
      return this;
    }
    /**
     * Gathers the names of unset required properties into one message; here only outputPath can be
     * missing, so calling build with nothing set throws IllegalStateException with "Missing
     * required properties: outputPath".
     */
    @Override
    public BuildModuleCommand build() {
      String missing = "";
      if (this.outputPath == null) {
        missing += " outputPath";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BuildModuleCommand(
          this.outputPath,
          this.manifestPath,
          this.manifestDirPath,
          this.dexPath,
          this.dexDirPath,
          this.resourcesDirPath,
          this.assetsDirPath,
          this.nativeDirPath);
    }
  }

}
