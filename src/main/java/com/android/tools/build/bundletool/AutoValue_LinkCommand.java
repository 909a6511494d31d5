/*
 * Holds a link request as an immutable value: an output path and a list of split paths, both
 * required. The nested builder takes each value and rejects null at once, and build checks that
 * both were set before calling the private constructor.
 */
package com.android.tools.build.bundletool;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

final class AutoValue_LinkCommand extends LinkCommand {

  private final Path outputPath;
  private final ImmutableList<Path> splitPaths;

  private AutoValue_LinkCommand(
      Path outputPath,
      ImmutableList<Path> splitPaths) {
    this.outputPath = outputPath;
    this.splitPaths = splitPaths;
  }

  @Override
  public Path getOutputPath() {
    return outputPath;
  }

  @Override
  public ImmutableList<Path> getSplitPaths() {
    return splitPaths;
  }

  @Override
  public String toString() {
    return "LinkCommand{"
        + "outputPath=" + outputPath + ", "
        + "splitPaths=" + splitPaths
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any LinkCommand with equal values via its getters; the split lists compare element
    // by element in order, so the same paths in a different order are not equal.
    if (o instanceof LinkCommand) {
      LinkCommand that = (LinkCommand) o;
      return this.outputPath.equals(that.getOutputPath())
          && this.splitPaths.equals(that.getSplitPaths());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs in each field hash; for example, if both hashes were 0,
    // the result would be 1000003 × 1000003 wrapped to an int, which is -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= splitPaths.hashCode();
    return h$;
  }

  static final class Builder extends LinkCommand.Builder {
    private Path outputPath;
    private ImmutableList<Path> splitPaths;
    Builder() {
    }
    @Override
    public LinkCommand.Builder setOutputPath(Path outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public LinkCommand.Builder setSplitPaths(ImmutableList<Path> splitPaths) {
      if (splitPaths == null) {
        throw new NullPointerException("Null splitPaths");
      }
      this.splitPaths = splitPaths;
      return this;
    }
    @Override
    public LinkCommand build() {
      String missing = "";
      if (this.outputPath == null) {
        missing += " outputPath";
      }
      // An empty split list passes this check, since only null counts as missing; if neither value
      // was set, the message reads "Missing required properties: outputPath splitPaths".
      if (this.splitPaths == null) {
        missing += " splitPaths";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LinkCommand(
          this.outputPath,
          this.splitPaths);
    }
  }

}
