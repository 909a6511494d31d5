// Stand-in for bundletool's LinkCommand, which no served bundletool holds: the abstract value type
// that AutoValue_LinkCommand implements, with only the members that it overrides.
package com.android.tools.build.bundletool;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

public abstract class LinkCommand {

    public abstract Path getOutputPath();

    public abstract ImmutableList<Path> getSplitPaths();

    public abstract static class Builder {
        public abstract Builder setOutputPath(Path outputPath);

        public abstract Builder setSplitPaths(ImmutableList<Path> splitPaths);

        public abstract LinkCommand build();
    }
}
