// Stand-in for bundletool's SplitModuleCommand, which no served bundletool holds: the abstract value
// type that AutoValue_SplitModuleCommand implements, with only the members that it overrides.
package com.android.tools.build.bundletool;

import com.android.tools.build.bundletool.model.BundleModuleName;
import com.android.tools.build.bundletool.splitters.ModuleSplitter;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

public abstract class SplitModuleCommand {

    public abstract Path getBundlePath();

    public abstract Path getOutputDirectory();

    public abstract ImmutableList<BundleModuleName> getModuleNames();

    public abstract ImmutableList<ModuleSplitter.SplittingDimension> getSplittingDimensions();

    public abstract static class Builder {
        public abstract Builder setBundlePath(Path bundlePath);

        public abstract Builder setOutputDirectory(Path outputDirectory);

        public abstract Builder setModuleNames(ImmutableList<BundleModuleName> moduleNames);

        public abstract Builder setSplittingDimensions(ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions);

        public abstract SplitModuleCommand build();
    }
}
