package com.android.tools.build.gradle.internal.profile;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/** Boolean options that we are interested in */
public enum BooleanOption implements ProtocolMessageEnum {
  /**
   * Placeholder value for an unknown option.
   *
   * <code>UNKNOWN_BOOLEAN_OPTION = 0;</code>
   */
  UNKNOWN_BOOLEAN_OPTION(0),
  /**
   * Whether AAPT2 is enabled.
   *
   * <code>ENABLE_AAPT2 = 1;</code>
   */
  ENABLE_AAPT2(1),
  /**
   * Whether AAPT2 runs in process.
   *
   * <code>ENABLE_IN_PROCESS_AAPT2 = 2;</code>
   */
  ENABLE_IN_PROCESS_AAPT2(2),
  /**
   * Whether AAPT2 runs in daemon mode.
   *
   * <code>ENABLE_DAEMON_MODE_AAPT2 = 3;</code>
   */
  ENABLE_DAEMON_MODE_AAPT2(3),
  /**
   * Whether the build cache is enabled.
   *
   * <code>ENABLE_BUILD_CACHE = 4;</code>
   */
  ENABLE_BUILD_CACHE(4),
  /**
   * Whether build profile generation as JSON is enabled.
   *
   * <code>ENABLE_PROFILE_JSON = 5;</code>
   */
  ENABLE_PROFILE_JSON(5),
  /**
   * Whether SDK download is enabled.
   *
   * <code>ENABLE_SDK_DOWNLOAD = 6;</code>
   */
  ENABLE_SDK_DOWNLOAD(6),
  /**
   * Whether test sharding is enabled.
   *
   * <code>ENABLE_TEST_SHARDING = 7;</code>
   */
  ENABLE_TEST_SHARDING(7),
  /**
   * Whether dex archives are enabled.
   *
   * <code>ENABLE_DEX_ARCHIVE = 8;</code>
   */
  ENABLE_DEX_ARCHIVE(8),
  /**
   * Whether to use the new resource processing pipeline.
   *
   * <code>ENABLE_NEW_RESOURCE_PROCESSING = 9;</code>
   */
  ENABLE_NEW_RESOURCE_PROCESSING(9),
  /**
   * Whether improved dependency resolution is enabled.
   *
   * <code>ENABLE_IMPROVED_DEPENDENCY_RESOLUTION = 10;</code>
   */
  ENABLE_IMPROVED_DEPENDENCY_RESOLUTION(10),
  /**
   * Whether the intermediate artifacts cache is enabled.
   *
   * <code>ENABLE_INTERMEDIATE_ARTIFACTS_CACHE = 11;</code>
   */
  ENABLE_INTERMEDIATE_ARTIFACTS_CACHE(11),
  /**
   * Whether annotation extraction is enabled.
   *
   * <code>ENABLE_EXTRACT_ANNOTATIONS = 12;</code>
   */
  ENABLE_EXTRACT_ANNOTATIONS(12),
  /**
   * Whether the version check override property is set.
   *
   * <code>VERSION_CHECK_OVERRIDE_PROPERTY = 13;</code>
   */
  VERSION_CHECK_OVERRIDE_PROPERTY(13),
  /**
   * Old name for the VERSION_CHECK_OVERRIDE_PROPERTY option.
   *
   * <code>VERSION_CHECK_OVERRIDE_PROPERTY_OLD = 14;</code>
   */
  VERSION_CHECK_OVERRIDE_PROPERTY_OLD(14),
  /**
   * Whether the path check override property is set.
   *
   * <code>OVERRIDE_PATH_CHECK_PROPERTY = 15;</code>
   */
  OVERRIDE_PATH_CHECK_PROPERTY(15),
  /**
   * Old name for the OVERRIDE_PATH_CHECK_PROPERTY option.
   *
   * <code>OVERRIDE_PATH_CHECK_PROPERTY_OLD = 16;</code>
   */
  OVERRIDE_PATH_CHECK_PROPERTY_OLD(16),
  /**
   * Whether desugaring is enabled.
   *
   * <code>ENABLE_DESUGAR = 17;</code>
   */
  ENABLE_DESUGAR(17),
  /**
   * Whether to run tasks with Gradle Workers.
   *
   * <code>ENABLE_GRADLE_WORKERS = 18;</code>
   */
  ENABLE_GRADLE_WORKERS(18),
  /**
   * Whether resource merging in libraries is disabled.
   *
   * <code>DISABLE_RES_MERGE_IN_LIBRARY = 19;</code>
   */
  DISABLE_RES_MERGE_IN_LIBRARY(19),
  /**
   * Whether D8 is enabled.
   *
   * <code>ENABLE_D8 = 20;</code>
   */
  ENABLE_D8(20),
  /**
   * Whether the deprecated NDK integration is enabled.
   *
   * <code>ENABLE_DEPRECATED_NDK = 21;</code>
   */
  ENABLE_DEPRECATED_NDK(21),
  /**
   * Whether resource validation is disabled.
   *
   * <code>DISABLE_RESOURCE_VALIDATION = 22;</code>
   */
  DISABLE_RESOURCE_VALIDATION(22),
  /**
   * Whether to build only a specific target ABI.
   *
   * <code>BUILD_ONLY_TARGET_ABI = 23;</code>
   */
  BUILD_ONLY_TARGET_ABI(23),
  /**
   * Whether timestamps are kept in the APK.
   *
   * <code>KEEP_TIMESTAMPS_IN_APK = 24;</code>
   */
  KEEP_TIMESTAMPS_IN_APK(24),
  /**
   * Whether IDE is invoking Gradle.
   *
   * <code>IDE_INVOKED_FROM_IDE = 25;</code>
   */
  IDE_INVOKED_FROM_IDE(25),
  /**
   * IDE requests Gradle to build only the model.
   *
   * <code>IDE_BUILD_MODEL_ONLY = 26;</code>
   */
  IDE_BUILD_MODEL_ONLY(26),
  /**
   * IDE requests a more advanced model version from Gradle.
   *
   * <code>IDE_BUILD_MODEL_ONLY_ADVANCED = 27;</code>
   */
  IDE_BUILD_MODEL_ONLY_ADVANCED(27),
  /**
   * IDE requests Gradle to build full dependencies in the model.
   *
   * <code>IDE_BUILD_MODEL_FEATURE_FULL_DEPENDENCIES = 28;</code>
   */
  IDE_BUILD_MODEL_FEATURE_FULL_DEPENDENCIES(28),
  /**
   * IDE requests Gradle to refresh the external native model.
   *
   * <code>IDE_REFRESH_EXTERNAL_NATIVE_MODEL = 29;</code>
   */
  IDE_REFRESH_EXTERNAL_NATIVE_MODEL(29),
  /**
   * IDE requests Gradle to generate sources only.
   *
   * <code>IDE_GENERATE_SOURCES_ONLY = 30;</code>
   */
  IDE_GENERATE_SOURCES_ONLY(30),
  /**
   * Enable separate resource APKs generation.
   *
   * <code>ENABLE_SEPARATE_APK_RESOURCES = 31;</code>
   */
  ENABLE_SEPARATE_APK_RESOURCES(31),
  /**
   * Enable checking of the buildscript classpath.
   *
   * <code>ENABLE_BUILDSCRIPT_CLASSPATH_CHECK = 32;</code>
   */
  ENABLE_BUILDSCRIPT_CLASSPATH_CHECK(32),
  /**
   * Enables experimental databinding features.
   *
   * <code>ENABLE_EXPERIMENTAL_FEATURE_DATABINDING = 33;</code>
   */
  ENABLE_EXPERIMENTAL_FEATURE_DATABINDING(33),
  /**
   * Consume dependencies as shared libraries.
   *
   * <code>CONSUME_DEPENDENCIES_AS_SHARED_LIBRARIES = 34;</code>
   */
  CONSUME_DEPENDENCIES_AS_SHARED_LIBRARIES(34),
  /**
   * Whether the new DSL and API are enabled.
   *
   * <code>ENABLE_NEW_DSL_AND_API = 35;</code>
   */
  ENABLE_NEW_DSL_AND_API(35),
  /**
   * Whether to desugar via the D8 compiler.
   *
   * <code>ENABLE_D8_DESUGARING = 36;</code>
   */
  ENABLE_D8_DESUGARING(36),
  /**
   * Whether to perform incremental desugaring.
   *
   * <code>ENABLE_INCREMENTAL_DESUGARING = 37;</code>
   */
  ENABLE_INCREMENTAL_DESUGARING(37),
  /**
   * Whether R classes are compiled separately.
   *
   * <code>ENABLE_SEPARATE_R_CLASS_COMPILATION = 38;</code>
   */
  ENABLE_SEPARATE_R_CLASS_COMPILATION(38),
  /**
   * Whether to use the D8 main dex list implementation.
   *
   * <code>ENABLE_D8_MAIN_DEX_LIST = 39;</code>
   */
  ENABLE_D8_MAIN_DEX_LIST(39),
  /**
   * Whether data binding v2 is enabled.
   *
   * <code>ENABLE_DATA_BINDING_V2 = 40;</code>
   */
  ENABLE_DATA_BINDING_V2(40),
  /**
   * Whether to run aapt2 compilation and linking using worker actions.
   *
   * <code>ENABLE_AAPT2_WORKER_ACTIONS = 41;</code>
   */
  ENABLE_AAPT2_WORKER_ACTIONS(41),
  /**
   * Whether core-lambda-stubs are enabled.
   *
   * <code>ENABLE_CORE_LAMBDA_STUBS = 42;</code>
   */
  ENABLE_CORE_LAMBDA_STUBS(42),
  /**
   * Stands for a number this enum has no constant for. It must stay last, because
   * getValueDescriptor() and valueOf(EnumValueDescriptor) assume each constant's ordinal equals
   * its index in the descriptor. The -1 is never returned by getNumber().
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * Placeholder value for an unknown option.
   *
   * <code>UNKNOWN_BOOLEAN_OPTION = 0;</code>
   */
  public static final int UNKNOWN_BOOLEAN_OPTION_VALUE = 0;
  /**
   * Whether AAPT2 is enabled.
   *
   * <code>ENABLE_AAPT2 = 1;</code>
   */
  public static final int ENABLE_AAPT2_VALUE = 1;
  /**
   * Whether AAPT2 runs in process.
   *
   * <code>ENABLE_IN_PROCESS_AAPT2 = 2;</code>
   */
  public static final int ENABLE_IN_PROCESS_AAPT2_VALUE = 2;
  /**
   * Whether AAPT2 runs in daemon mode.
   *
   * <code>ENABLE_DAEMON_MODE_AAPT2 = 3;</code>
   */
  public static final int ENABLE_DAEMON_MODE_AAPT2_VALUE = 3;
  /**
   * Whether the build cache is enabled.
   *
   * <code>ENABLE_BUILD_CACHE = 4;</code>
   */
  public static final int ENABLE_BUILD_CACHE_VALUE = 4;
  /**
   * Whether build profile generation as JSON is enabled.
   *
   * <code>ENABLE_PROFILE_JSON = 5;</code>
   */
  public static final int ENABLE_PROFILE_JSON_VALUE = 5;
  /**
   * Whether SDK download is enabled.
   *
   * <code>ENABLE_SDK_DOWNLOAD = 6;</code>
   */
  public static final int ENABLE_SDK_DOWNLOAD_VALUE = 6;
  /**
   * Whether test sharding is enabled.
   *
   * <code>ENABLE_TEST_SHARDING = 7;</code>
   */
  public static final int ENABLE_TEST_SHARDING_VALUE = 7;
  /**
   * Whether dex archives are enabled.
   *
   * <code>ENABLE_DEX_ARCHIVE = 8;</code>
   */
  public static final int ENABLE_DEX_ARCHIVE_VALUE = 8;
  /**
   * Whether to use the new resource processing pipeline.
   *
   * <code>ENABLE_NEW_RESOURCE_PROCESSING = 9;</code>
   */
  public static final int ENABLE_NEW_RESOURCE_PROCESSING_VALUE = 9;
  /**
   * Whether improved dependency resolution is enabled.
   *
   * <code>ENABLE_IMPROVED_DEPENDENCY_RESOLUTION = 10;</code>
   */
  public static final int ENABLE_IMPROVED_DEPENDENCY_RESOLUTION_VALUE = 10;
  /**
   * Whether the intermediate artifacts cache is enabled.
   *
   * <code>ENABLE_INTERMEDIATE_ARTIFACTS_CACHE = 11;</code>
   */
  public static final int ENABLE_INTERMEDIATE_ARTIFACTS_CACHE_VALUE = 11;
  /**
   * Whether annotation extraction is enabled.
   *
   * <code>ENABLE_EXTRACT_ANNOTATIONS = 12;</code>
   */
  public static final int ENABLE_EXTRACT_ANNOTATIONS_VALUE = 12;
  /**
   * Whether the version check override property is set.
   *
   * <code>VERSION_CHECK_OVERRIDE_PROPERTY = 13;</code>
   */
  public static final int VERSION_CHECK_OVERRIDE_PROPERTY_VALUE = 13;
  /**
   * Old name for the VERSION_CHECK_OVERRIDE_PROPERTY option.
   *
   * <code>VERSION_CHECK_OVERRIDE_PROPERTY_OLD = 14;</code>
   */
  public static final int VERSION_CHECK_OVERRIDE_PROPERTY_OLD_VALUE = 14;
  /**
   * Whether the path check override property is set.
   *
   * <code>OVERRIDE_PATH_CHECK_PROPERTY = 15;</code>
   */
  public static final int OVERRIDE_PATH_CHECK_PROPERTY_VALUE = 15;
  /**
   * Old name for the OVERRIDE_PATH_CHECK_PROPERTY option.
   *
   * <code>OVERRIDE_PATH_CHECK_PROPERTY_OLD = 16;</code>
   */
  public static final int OVERRIDE_PATH_CHECK_PROPERTY_OLD_VALUE = 16;
  /**
   * Whether desugaring is enabled.
   *
   * <code>ENABLE_DESUGAR = 17;</code>
   */
  public static final int ENABLE_DESUGAR_VALUE = 17;
  /**
   * Whether to run tasks with Gradle Workers.
   *
   * <code>ENABLE_GRADLE_WORKERS = 18;</code>
   */
  public static final int ENABLE_GRADLE_WORKERS_VALUE = 18;
  /**
   * Whether resource merging in libraries is disabled.
   *
   * <code>DISABLE_RES_MERGE_IN_LIBRARY = 19;</code>
   */
  public static final int DISABLE_RES_MERGE_IN_LIBRARY_VALUE = 19;
  /**
   * Whether D8 is enabled.
   *
   * <code>ENABLE_D8 = 20;</code>
   */
  public static final int ENABLE_D8_VALUE = 20;
  /**
   * Whether the deprecated NDK integration is enabled.
   *
   * <code>ENABLE_DEPRECATED_NDK = 21;</code>
   */
  public static final int ENABLE_DEPRECATED_NDK_VALUE = 21;
  /**
   * Whether resource validation is disabled.
   *
   * <code>DISABLE_RESOURCE_VALIDATION = 22;</code>
   */
  public static final int DISABLE_RESOURCE_VALIDATION_VALUE = 22;
  /**
   * Whether to build only a specific target ABI.
   *
   * <code>BUILD_ONLY_TARGET_ABI = 23;</code>
   */
  public static final int BUILD_ONLY_TARGET_ABI_VALUE = 23;
  /**
   * Whether timestamps are kept in the APK.
   *
   * <code>KEEP_TIMESTAMPS_IN_APK = 24;</code>
   */
  public static final int KEEP_TIMESTAMPS_IN_APK_VALUE = 24;
  /**
   * Whether IDE is invoking Gradle.
   *
   * <code>IDE_INVOKED_FROM_IDE = 25;</code>
   */
  public static final int IDE_INVOKED_FROM_IDE_VALUE = 25;
  /**
   * IDE requests Gradle to build only the model.
   *
   * <code>IDE_BUILD_MODEL_ONLY = 26;</code>
   */
  public static final int IDE_BUILD_MODEL_ONLY_VALUE = 26;
  /**
   * IDE requests a more advanced model version from Gradle.
   *
   * <code>IDE_BUILD_MODEL_ONLY_ADVANCED = 27;</code>
   */
  public static final int IDE_BUILD_MODEL_ONLY_ADVANCED_VALUE = 27;
  /**
   * IDE requests Gradle to build full dependencies in the model.
   *
   * <code>IDE_BUILD_MODEL_FEATURE_FULL_DEPENDENCIES = 28;</code>
   */
  public static final int IDE_BUILD_MODEL_FEATURE_FULL_DEPENDENCIES_VALUE = 28;
  /**
   * IDE requests Gradle to refresh the external native model.
   *
   * <code>IDE_REFRESH_EXTERNAL_NATIVE_MODEL = 29;</code>
   */
  public static final int IDE_REFRESH_EXTERNAL_NATIVE_MODEL_VALUE = 29;
  /**
   * IDE requests Gradle to generate sources only.
   *
   * <code>IDE_GENERATE_SOURCES_ONLY = 30;</code>
   */
  public static final int IDE_GENERATE_SOURCES_ONLY_VALUE = 30;
  /**
   * Enable separate resource APKs generation.
   *
   * <code>ENABLE_SEPARATE_APK_RESOURCES = 31;</code>
   */
  public static final int ENABLE_SEPARATE_APK_RESOURCES_VALUE = 31;
  /**
   * Enable checking of the buildscript classpath.
   *
   * <code>ENABLE_BUILDSCRIPT_CLASSPATH_CHECK = 32;</code>
   */
  public static final int ENABLE_BUILDSCRIPT_CLASSPATH_CHECK_VALUE = 32;
  /**
   * Enables experimental databinding features.
   *
   * <code>ENABLE_EXPERIMENTAL_FEATURE_DATABINDING = 33;</code>
   */
  public static final int ENABLE_EXPERIMENTAL_FEATURE_DATABINDING_VALUE = 33;
  /**
   * Consume dependencies as shared libraries.
   *
   * <code>CONSUME_DEPENDENCIES_AS_SHARED_LIBRARIES = 34;</code>
   */
  public static final int CONSUME_DEPENDENCIES_AS_SHARED_LIBRARIES_VALUE = 34;
  /**
   * Whether the new DSL and API are enabled.
   *
   * <code>ENABLE_NEW_DSL_AND_API = 35;</code>
   */
  public static final int ENABLE_NEW_DSL_AND_API_VALUE = 35;
  /**
   * Whether to desugar via the D8 compiler.
   *
   * <code>ENABLE_D8_DESUGARING = 36;</code>
   */
  public static final int ENABLE_D8_DESUGARING_VALUE = 36;
  /**
   * Whether to perform incremental desugaring.
   *
   * <code>ENABLE_INCREMENTAL_DESUGARING = 37;</code>
   */
  public static final int ENABLE_INCREMENTAL_DESUGARING_VALUE = 37;
  /**
   * Whether R classes are compiled separately.
   *
   * <code>ENABLE_SEPARATE_R_CLASS_COMPILATION = 38;</code>
   */
  public static final int ENABLE_SEPARATE_R_CLASS_COMPILATION_VALUE = 38;
  /**
   * Whether to use the D8 main dex list implementation.
   *
   * <code>ENABLE_D8_MAIN_DEX_LIST = 39;</code>
   */
  public static final int ENABLE_D8_MAIN_DEX_LIST_VALUE = 39;
  /**
   * Whether data binding v2 is enabled.
   *
   * <code>ENABLE_DATA_BINDING_V2 = 40;</code>
   */
  public static final int ENABLE_DATA_BINDING_V2_VALUE = 40;
  /**
   * Whether to run aapt2 compilation and linking using worker actions.
   *
   * <code>ENABLE_AAPT2_WORKER_ACTIONS = 41;</code>
   */
  public static final int ENABLE_AAPT2_WORKER_ACTIONS_VALUE = 41;
  /**
   * Whether core-lambda-stubs are enabled.
   *
   * <code>ENABLE_CORE_LAMBDA_STUBS = 42;</code>
   */
  public static final int ENABLE_CORE_LAMBDA_STUBS_VALUE = 42;


  @Override
  public final int getNumber() {
    // UNRECOGNIZED has no real number, so asking for one is an error. Exposing the -1 sentinel
    // instead would let it be written out as if it were a valid option.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    // Returns the number given in the constructor, not ordinal(). Adding constants never changes
    // an existing option's number.
    return value;
  }

  /**
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @Deprecated
  public static BooleanOption valueOf(int value) {
    // Kept only as an alias. It behaves exactly like forNumber, including returning null for
    // unknown numbers.
    return forNumber(value);
  }

  /**
   * Maps a numeric option to its constant, for example 20 to ENABLE_D8. Each case must match the
   * number given to the constant and its _VALUE field. A new constant without a case here comes
   * back as null.
   */
  public static BooleanOption forNumber(int value) {
    switch (value) {
      case 0: return UNKNOWN_BOOLEAN_OPTION;
      case 1: return ENABLE_AAPT2;
      case 2: return ENABLE_IN_PROCESS_AAPT2;
      case 3: return ENABLE_DAEMON_MODE_AAPT2;
      case 4: return ENABLE_BUILD_CACHE;
      case 5: return ENABLE_PROFILE_JSON;
      case 6: return ENABLE_SDK_DOWNLOAD;
      case 7: return ENABLE_TEST_SHARDING;
      case 8: return ENABLE_DEX_ARCHIVE;
      case 9: return ENABLE_NEW_RESOURCE_PROCESSING;
      case 10: return ENABLE_IMPROVED_DEPENDENCY_RESOLUTION;
      case 11: return ENABLE_INTERMEDIATE_ARTIFACTS_CACHE;
      case 12: return ENABLE_EXTRACT_ANNOTATIONS;
      case 13: return VERSION_CHECK_OVERRIDE_PROPERTY;
      case 14: return VERSION_CHECK_OVERRIDE_PROPERTY_OLD;
      case 15: return OVERRIDE_PATH_CHECK_PROPERTY;
      case 16: return OVERRIDE_PATH_CHECK_PROPERTY_OLD;
      case 17: return ENABLE_DESUGAR;
      case 18: return ENABLE_GRADLE_WORKERS;
      case 19: return DISABLE_RES_MERGE_IN_LIBRARY;
      case 20: return ENABLE_D8;
      case 21: return ENABLE_DEPRECATED_NDK;
      case 22: return DISABLE_RESOURCE_VALIDATION;
      case 23: return BUILD_ONLY_TARGET_ABI;
      case 24: return KEEP_TIMESTAMPS_IN_APK;
      case 25: return IDE_INVOKED_FROM_IDE;
      case 26: return IDE_BUILD_MODEL_ONLY;
      case 27: return IDE_BUILD_MODEL_ONLY_ADVANCED;
      case 28: return IDE_BUILD_MODEL_FEATURE_FULL_DEPENDENCIES;
      case 29: return IDE_REFRESH_EXTERNAL_NATIVE_MODEL;
      case 30: return IDE_GENERATE_SOURCES_ONLY;
      case 31: return ENABLE_SEPARATE_APK_RESOURCES;
      case 32: return ENABLE_BUILDSCRIPT_CLASSPATH_CHECK;
      case 33: return ENABLE_EXPERIMENTAL_FEATURE_DATABINDING;
      case 34: return CONSUME_DEPENDENCIES_AS_SHARED_LIBRARIES;
      case 35: return ENABLE_NEW_DSL_AND_API;
      case 36: return ENABLE_D8_DESUGARING;
      case 37: return ENABLE_INCREMENTAL_DESUGARING;
      case 38: return ENABLE_SEPARATE_R_CLASS_COMPILATION;
      case 39: return ENABLE_D8_MAIN_DEX_LIST;
      case 40: return ENABLE_DATA_BINDING_V2;
      case 41: return ENABLE_AAPT2_WORKER_ACTIONS;
      case 42: return ENABLE_CORE_LAMBDA_STUBS;
      // Unknown numbers, including -1 and negatives, give null rather than UNRECOGNIZED. Callers
      // must check for null.
      default: return null;
    }
  }

  /**
   * Lets protobuf code turn numbers into constants without knowing this type. Lookups behave
   * exactly as forNumber.
   */
  public static Internal.EnumLiteMap<BooleanOption>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * One shared stateless instance, created when the class loads.
   */
  private static final Internal.EnumLiteMap<
      BooleanOption> internalValueMap =
        new Internal.EnumLiteMap<BooleanOption>() {
          @Override
          public BooleanOption findValueByNumber(int number) {
            // Delegates so there is one number-to-constant table. Unknown numbers yield null here
            // too.
            return BooleanOption.forNumber(number);
          }
        };

  /**
   * Gives the descriptor entry for this constant. It depends on the ordinal order rule above.
   */
  @Override
  public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // Looks up the descriptor by ordinal(), not by number. This only works while the constants are
    // declared in the same order as the descriptor's values. Reordering them here, or in the
    // descriptor, silently pairs a constant with the wrong value.
    return getDescriptor().getValues().get(ordinal());
  }
  /**
   * Every constant reports the same enum descriptor, the one from getDescriptor().
   */
  @Override
  public final Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  /**
   * Resolved on each call from AnalyticsEnums; nothing is cached in this class.
   */
  public static final Descriptors.EnumDescriptor
      getDescriptor() {
    // The enum is picked by its position in AnalyticsEnums. Index 2 means the third enum type
    // there. Adding, removing or reordering enum types ahead of it in that descriptor makes this
    // return the wrong type.
    return AnalyticsEnums.getDescriptor()
        .getEnumTypes().get(2);
  }

  /**
   * Cached once because values() returns a fresh copy of the array on every call. The array must
   * not be changed, since valueOf reads it.
   */
  private static final BooleanOption[] VALUES = values();

  /**
   * Converts a descriptor entry back to a constant. It throws IllegalArgumentException if the
   * entry belongs to another enum type.
   */
  public static BooleanOption valueOf(
      Descriptors.EnumValueDescriptor desc) {
    // Compares by reference, so only the exact descriptor instance for this type is accepted. A
    // descriptor for another enum with the same numbers is rejected.
    if (desc.getType() != getDescriptor()) {
      throw new IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 marks a value the descriptor does not know. It maps to UNRECOGNIZED instead
    // of indexing the array, which would throw.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // Uses the same ordinal-equals-index rule as getValueDescriptor(). A descriptor index maps
    // straight to the constant declared at that position.
    return VALUES[desc.getIndex()];
  }

  /**
   * The option's number, fixed per constant. Its value never changes after construction.
   */
  private final int value;

  /**
   * Enum constructors are private, so the only numbers that exist are the ones listed above: 0
   * through 42 and -1.
   */
  private BooleanOption(int value) {
    this.value = value;
  }
}
