/*
 * Builds a protobuf file descriptor once, when the class is first initialized, from a serialized
 * descriptor embedded as string literals, and exposes it through getDescriptor. The static
 * initializer hands that data to the protobuf runtime together with an assigner callback. The
 * runtime parses the data, builds the FileDescriptor and passes it back through the callback,
 * which stores it in the private static field. The two registerAllExtensions overloads are the
 * usual entry points for extension registration, but both end in an empty body, so calling them
 * changes no registry. No instance can be created, and all methods and the field are static.
 */
package com.android.tools.build.gradle.internal.profile;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Various marker enums for logging events.
 */
public final class AnalyticsEnums {
    /**
     * Accepts the full registry type, so callers holding an ExtensionRegistry use the same entry
     * point as callers holding the lite type. It forwards to the lite overload rather than keeping
     * its own body, so the two overloads cannot drift apart.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        // The cast is what selects the ExtensionRegistryLite overload. ExtensionRegistry extends
        // ExtensionRegistryLite, so an uncast argument would bind to this more specific method
        // again and recurse until the stack overflowed. The registry is left unchanged, because
        // the target overload has an empty body.
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Private and empty so the class cannot be instantiated; it only holds static members.
     */
    private AnalyticsEnums() {}

    /**
     * Adds no extensions, so any registry passed in is left as it was. The parameter is never
     * read, so passing null causes no exception here.
     */
    public static void registerAllExtensions(ExtensionRegistryLite ignored) {}

    /**
     * Calling this method triggers class initialization if it has not happened yet, so the static
     * initializer has already run by the time the field is read. If building the descriptor threw,
     * initialization fails with an error instead of this method returning a value.
     */
    public static FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Written only by the assigner callback during static initialization and never reassigned
     * afterwards. It has no initializer expression, so nothing resets it after the static block
     * assigns it. If this declaration were moved below the static block and given an initializer,
     * that initializer would run after the block, in textual order, and overwrite the built
     * descriptor.
     */
    private static FileDescriptor descriptor;
    static {
        // The serialized descriptor is split into adjacent literals joined with +, which the
        // compiler folds into one constant, so the array holds a single element. The protobuf
        // runtime treats each character as one raw byte value, and the escape sequences stand for
        // bytes rather than readable text. Reformatting, re-encoding or editing these literals by
        // hand would make parsing fail or yield a different descriptor.
        java.lang.String[] descriptorData = {
                "\n\025analytics_enums.proto*\277\006\n\034GradleTransformE" +
                "xecutionType\022\032\n\026UNKNOWN_TRANSFORM_TYPE\020\000" +
                "\022\007\n\003DEX\020\001\022\020\n\014EXTRACT_JARS\020\002\022\023\n\017INSTANT_R" +
                "UN_DEX\020\003\022\026\n\022INSTANT_RUN_SLICER\020\004\022\017\n\013INST" +
                "ANT_RUN\020\005\022\027\n\023INSTANT_RUN_VERIFER\020\006\022\020\n\014JAC" +
                "K_PRE_DEX\020\007\022\010\n\004JACK\020\010\022\n\n\006JACOCO\020\t\022\017\n\013JAR" +
                "_MERGING\020\n\022\017\n\013LIBRARY_JAR\020\013\022\024\n\020LIBRARY_J" +
                "NI_LIBS\020\f\022\030\n\024MERGE_JAVA_RESOURCES\020\r\022\r\n\tM" +
                "ULTI_DEX\020\016\022\025\n\021BUILT_IN_SHRINKER\020\017\022\027\n\023NO" +
                "_CHANGES_VERIFIER\020\020\022\r\n\tPRO_GUARD\020\021\022\024\n\020S" +
                "HRINK_RESOURCES\020\022\022 \n\034DATA_BINDING_MERGE" +
                "_ARTIFACTS\020\023\022\030\n\024INSTANT_RUN_VERIFIER\020\024\022\026" +
                "\n\022STRIP_DEBUG_SYMBOL\020\025\022\017\n\013LIBRARY_API\020\026\022" +
                "(\n$INSTANT_RUN_DEPENDENCIES_APK_BUILDER" +
                "\020\027\022\'\n#INSTANT_RUN_SLICE_SPLIT_APK_BUILDER" +
                "\020\030\022\013\n\007PRE_DEX\020\031\022\020\n\014JACK_COMPILE\020\032\022\025\n\021JACK" +
                "_GENERATE_DEX\020\033\022\020\n\014CUSTOM_CLASS\020\034\022\027\n\023DEX" +
                "_ARCHIVE_BUILDER\020\035\022\016\n\nDEX_MERGER\020\036\022\021\n\rMA" +
                "IN_DEX_LIST\020\037\022\013\n\007DESUGAR\020 \022\024\n\020FIX_STACK_" +
                "FRAMES\020!\022\030\n\024EXTERNAL_LIBS_MERGER\020\"\022\024\n\020D8" +
                "_MAIN_DEX_LIST\020#\022$\n DATA_BINDING_MERGE_G" +
                "EN_CLASS_LOG\020$*\224\032\n\027GradleTaskExecutionTy" +
                "pe\022\025\n\021UNKNOWN_TASK_TYPE\020\000\022\020\n\014AIDL_COMPILE" +
                "\020\001\022\017\n\013ANDROID_JAR\020\002\022\030\n\024ANDROID_JAVA_COMPI" +
                "LE\020\003\022\022\n\016ANDROID_REPORT\020\004\022\025\n\021ANDROID_UNIT_" +
                "TEST\020\005\022\022\n\016BUILD_EMULATOR\020\006\022\025\n\021BUILD_INFO" +
                "_LOADER\020\007\022\022\n\016CHECK_MANIFEST\020\b\022\037\n\033COMPATIB" +
                "LE_SCREENS_MANIFEST\020\t\022\035\n\031CREATE_MANIFEST_" +
                "KEEP_LIST\020\n\022\"\n\036DATA_BINDING_EXPORT_BUILD" +
                "_INFO\020\013\022 \n\034DATA_BINDING_PROCESS_LAYOUTS\020\f" +
                "\022\025\n\021DEPENDENCY_REPORT\020\r\022#\n\037DEVICE_PROVIDE" +
                "R_INSTRUMENT_TEST\020\016\022\031\n\025EXTERNAL_BUILD_AN" +
                "CHOR\020\017\022\036\n\032EXTERNAL_NATIVE_BUILD_JSON\020\020\022\031\n" +
                "\025EXTERNAL_NATIVE_BUILD\020\021\022\027\n\023EXTRACT_ANNOT" +
                "ATIONS\020\022\022\032\n\026EXTRACT_JAVA_RESOURCES\020\023\022\032\n\026E" +
                "XTRACT_PROGUARD_FILES\020\024\022!\n\035FAST_DEPLOY_R" +
                "UNTIME_EXTRACTOR\020\025\022\025\n\021FILTERED_JAR_COPY\020" +
                "\026\022\025\n\021GENERATE_APK_DATA\020\027\022\031\n\025GENERATE_BUIL" +
                "D_CONFIG\020\030\022!\n\035GENERATE_INSTANT_RUN_APP_I" +
                "NFO\020\031\022\027\n\023GENERATE_RES_VALUES\020\032\022\032\n\026GENERAT" +
                "E_SPLIT_ABI_RES\020\033\022\023\n\017GOOGLE_SERVICES\020\034\022\031\n" +
                "\025INCREMENTAL_SAFEGUARD\020\035\022\023\n\017INSTALL_VARIA" +
                "NT\020\036\022!\n\035INSTANT_RUN_SPLIT_APK_BUILDER\020\037\022\027" +
                "\n\023INSTANT_RUN_WRAPPER\020 \022\032\n\026INVOKE_MANIFES" +
                "T_MERGER\020!\022\026\n\022JACK_JACOCO_REPORT\020\"\022\021\n\rJAC" +
                "OCO_REPORT\020#\022\010\n\004LINT\020$\022\020\n\014LINT_COMPILE\020%\022" +
                "\016\n\nMERGE_FILE\020&\022\023\n\017MERGE_MANIFESTS\020\'\022\023\n\017" +
                "MERGE_RESOURCES\020(\022\034\n\030MERGE_SOURCE_SET_FOL" +
                "DERS\020)\022\030\n\024MOCKABLE_ANDROID_JAR\020*\022\017\n\013NDK_CO" +
                "MPILE\020+\022\007\n\003NDK\020,\022\027\n\023PACKAGE_APPLICATION\020-" +
                "\022\025\n\021PACKAGE_SPLIT_ABI\020.\022\025\n\021PACKAGE_SPLIT_R" +
                "ES\020/\022\021\n\rPRE_COLD_SWAP\0200\022\030\n\024PREPARE_DEPENDE" +
                "NCIES\0201\022\023\n\017PREPARE_LIBRARY\0202\022!\n\031PROCESS_AN" +
                "DROID_RESOURCES\0203\032\002\010\001\022\024\n\020PROCESS_MANIFEST" +
                "\0204\022\031\n\025PROCESS_TEST_MANIFEST\0205\022\030\n\024RENDERSCR" +
                "IPT_COMPILE\0206\022\022\n\016SHADER_COMPILE\0207\022\022\n\016SIGNI" +
                "NG_REPORT\0208\022\024\n\020SINGLE_FILE_COPY\0209\022\017\n\013SOUR" +
                "CE_SETS\020:\022\023\n\017SPLIT_ZIP_ALIGN\020;\022\020\n\014STREAM_" +
                "BASED\020<\022\"\n\036STRIP_DEBUG_SYMBOL__DEPRECATED" +
                "\020=\022\026\n\022STRIP_DEPENDENCIES\020>\022\031\n\025TEST_MODULE" +
                "_PRO_GUARD\020?\022\017\n\013TEST_SERVER\020@\022\r\n\tTRANSFORM" +
                "\020A\022\r\n\tUNINSTALL\020B\022\024\n\020VALIDATE_SIGNING\020C\022\r" +
                "\n\tZIP_ALIGN\020D\022\020\n\014JAVA_COMPILE\020E\022\025\n\021BUILD_I" +
                "NFO_WRITER\020F\022\017\n\013BUNDLE_ATOM\020G\022&\n\"CHECK_MA" +
                "NIFEST_IN_INSTANT_RUN_MODE\020H\022\031\n\025EXTERNAL_" +
                "NATIVE_CLEAN\020I\022\032\n\026GENERATE_ATOM_METADATA" +
                "\020J\022!\n\035GENERATE_INSTANT_APP_METADATA\020K\022\024\n\020J" +
                "AVA_PRE_COMPILE\020L\022\034\n\030MERGE_DEX_ATOM_RES_C" +
                "LASS\020M\022\020\n\014PACKAGE_ATOM\020N\022\027\n\023PACKAGE_INSTA" +
                "NT_APP\020O\022\020\n\014PREPARE_ATOM\020P\022!\n\035PROCESS_INS" +
                "TANT_APP_RESOURCES\020Q\022\025\n\021CLEAN_BUILD_CACHE" +
                "\020R\022\030\n\024RESOLVE_DEPENDENCIES\020S\022\037\n\033JAVA_COMPI" +
                "LE_ATOM_RES_CLASS\020T\022\033\n\027PROCESS_ATOMS_RESO" +
                "URCES\020U\022\033\n\027EXTERNAL_NATIVE_PREPARE\020V\022\024\n\020SP" +
                "LITS_DISCOVERY\020W\022\017\n\013ATOM_CONFIG\020X\022\026\n\022BUNDL" +
                "E_INSTANT_APP\020Y\022\030\n\024GENERATE_TEST_CONFIG\020Z" +
                "\022\020\n\014COPY_OUTPUTS\020[\022\021\n\rAPP_PRE_BUILD\020\\\022\022\n\016" +
                "TEST_PRE_BUILD\020]\022\035\n\031COMPILE_ANDROID_RESOU" +
                "RCES\020^\022\032\n\026LINK_ANDROID_RESOURCES\020_\022\024\n\020GEN" +
                "ERATE_R_CLASS\020`\022$\n FEATURE_SPLIT_DECLARAT" +
                "ION_WRITER\020a\022$\n FEATURE_SPLIT_PACKAGE_IDS" +
                "_WRITER\020b\022\"\n\036EXTRACT_JAVA8_LANG_SUPPORT_J" +
                "AR\020c\022\'\n#FEATURE_SPLIT_APPLICATION_ID_WRIT" +
                "ER\020d\022*\n&EXTRACT_TRY_WITH_RESOURCES_SUPPORT" +
                "_JAR\020e\022\031\n\025APPLICATION_ID_WRITER\020f\022%\n!INST" +
                "ANT_RUN_RESOURCES_APK_BUILDER\020g\022\n\n\006DELETE" +
                "\020h\022\030\n\024CHECK_PROGUARD_FILES\020i\022\034\n\030VERIFY_LI" +
                "BRARY_RESOURCES\020j\022 \n\034CHECK_TESTED_APP_OBF" +
                "USCATION\020k\022\031\n\025INSTANT_APP_PROVISION\020l\022\033\n\027" +
                "PLATFORM_ATTR_EXTRACTOR\020m\022\031\n\025INSTANT_APP" +
                "_SIDE_LOAD\020n\022\023\n\017COMPILE_R_CLASS\020o\022\"\n\036LINK_" +
                "LIBRARY_ANDROID_RESOURCES\020p\022!\n\035PROCESS_AN" +
                "DROID_APP_RESOURCES\020q\022\032\n\026BUNDLE_FEATURE_C" +
                "LASSES\020r\022\017\n\013JAR_R_CLASS\020s\022\022\n\016KOTLIN_COMPIL" +
                "E\020t\022\017\n\013LINT_GLOBAL\020u\022\024\n\020LINT_PER_VARIANT\020" +
                "v\022\024\n\020PREPARE_LINT_JAR\020w\022\023\n\017LINT_STANDALON" +
                "E\020x\022&\n\"LINK_APPLICATION_ANDROID_RESOURCE" +
                "S\020y\022\033\n\027GENERATE_LIBRARY_R_FILE\020z\022*\n&INSTA" +
                "NT_RUN_MAIN_APK_RESOURCES_BUILDER\020{\022!\n\035DAT" +
                "A_BINDING_GEN_BASE_CLASSES\020|\022\'\n#GENERATE_" +
                "NAMESPACED_LIBRARY_R_FILES\020}\022 \n\034COMPILE_S" +
                "OURCE_SET_RESOURCES\020~\022\035\n\031MAIN_APK_LIST_PE" +
                "RSISTENCE\020\177\022\032\n\025BUILD_ARTIFACT_REPORT\020\200\001*\341\n" +
                "\n\rBooleanOption\022\032\n\026UNKNOWN_BOOLEAN_OPTIO" +
                "N\020\000\022\020\n\014ENABLE_AAPT2\020\001\022\033\n\027ENABLE_IN_PROCES" +
                "S_AAPT2\020\002\022\034\n\030ENABLE_DAEMON_MODE_AAPT2\020\003\022\026" +
                "\n\022ENABLE_BUILD_CACHE\020\004\022\027\n\023ENABLE_PROFILE_" +
                "JSON\020\005\022\027\n\023ENABLE_SDK_DOWNLOAD\020\006\022\030\n\024ENABLE" +
                "_TEST_SHARDING\020\007\022\026\n\022ENABLE_DEX_ARCHIVE\020\010\022" +
                "\"\n\036ENABLE_NEW_RESOURCE_PROCESSING\020\t\022)\n%EN" +
                "ABLE_IMPROVED_DEPENDENCY_RESOLUTION\020\n\022\'\n#" +
                "ENABLE_INTERMEDIATE_ARTIFACTS_CACHE\020\013\022\036\n\032" +
                "ENABLE_EXTRACT_ANNOTATIONS\020\f\022#\n\037VERSION_C" +
                "HECK_OVERRIDE_PROPERTY\020\r\022\'\n#VERSION_CHECK" +
                "_OVERRIDE_PROPERTY_OLD\020\016\022 \n\034OVERRIDE_PATH" +
                "_CHECK_PROPERTY\020\017\022$\n OVERRIDE_PATH_CHECK_" +
                "PROPERTY_OLD\020\020\022\022\n\016ENABLE_DESUGAR\020\021\022\031\n\025ENAB" +
                "LE_GRADLE_WORKERS\020\022\022 \n\034DISABLE_RES_MERGE_" +
                "IN_LIBRARY\020\023\022\r\n\tENABLE_D8\020\024\022\031\n\025ENABLE_DEP" +
                "RECATED_NDK\020\025\022\037\n\033DISABLE_RESOURCE_VALIDAT" +
                "ION\020\026\022\031\n\025BUILD_ONLY_TARGET_ABI\020\027\022\032\n\026KEEP_T" +
                "IMESTAMPS_IN_APK\020\030\022\030\n\024IDE_INVOKED_FROM_ID" +
                "E\020\031\022\030\n\024IDE_BUILD_MODEL_ONLY\020\032\022!\n\035IDE_BUIL" +
                "D_MODEL_ONLY_ADVANCED\020\033\022-\n)IDE_BUILD_MODE" +
                "L_FEATURE_FULL_DEPENDENCIES\020\034\022%\n!IDE_REFR" +
                "ESH_EXTERNAL_NATIVE_MODEL\020\035\022\035\n\031IDE_GENERA" +
                "TE_SOURCES_ONLY\020\036\022!\n\035ENABLE_SEPARATE_APK_" +
                "RESOURCES\020\037\022&\n\"ENABLE_BUILDSCRIPT_CLASSPA" +
                "TH_CHECK\020 \022+\n\'ENABLE_EXPERIMENTAL_FEATURE" +
                "_DATABINDING\020!\022,\n(CONSUME_DEPENDENCIES_AS" +
                "_SHARED_LIBRARIES\020\"\022\032\n\026ENABLE_NEW_DSL_AND" +
                "_API\020#\022\030\n\024ENABLE_D8_DESUGARING\020$\022!\n\035ENABLE" +
                "_INCREMENTAL_DESUGARING\020%\022\'\n#ENABLE_SEPAR" +
                "ATE_R_CLASS_COMPILATION\020&\022\033\n\027ENABLE_D8_MA" +
                "IN_DEX_LIST\020\'\022\032\n\026ENABLE_DATA_BINDING_V2\020(" +
                "\022\037\n\033ENABLE_AAPT2_WORKER_ACTIONS\020)\022\034\n\030ENABL" +
                "E_CORE_LAMBDA_STUBS\020**\221\001\n\025OptionalBoolean" +
                "Option\022#\n\037UNKNOWN_OPTIONAL_BOOLEAN_OPTION" +
                "\020\000\022\026\n\022SIGNING_V1_ENABLED\020\001\022\026\n\022SIGNING_V2_E" +
                "NABLED\020\002\022\021\n\rIDE_TEST_ONLY\020\003\022\020\n\014SERIAL_AAP" +
                "T2\020\004*\217\002\n\rIntegerOption\022\032\n\026UNKNOWN_INTEGER" +
                "_OPTION\020\000\022\034\n\030ANDROID_TEST_SHARD_COUNT\020\001\022\027" +
                "\n\023ANDROID_SDK_CHANNEL\020\002\022\024\n\020THREAD_POOL_SIZ" +
                "E\020\003\022 \n\034IDE_BUILD_MODEL_ONLY_VERSION\020\004\022\031\n\025" +
                "IDE_TARGET_DEVICE_API\020\005\022\035\n\031IDE_VERSION_CO" +
                "DE_OVERRIDE\020\006\022\033\n\027DEXING_READ_BUFFER_SIZE" +
                "\020\007\022\034\n\030DEXING_WRITE_BUFFER_SIZE\020\b*G\n\nLongOp" +
                "tion\022\027\n\023UNKNOWN_LONG_OPTION\020\000\022 \n\034DEPRECAT" +
                "ED_NDK_COMPILE_LEASE\020\001*\322\004\n\014StringOption\022\031" +
                "\n\025UNKNOWN_STRING_OPTION\020\000\022\023\n\017BUILD_CACHE_" +
                "DIR\020\001\022\034\n\030IDE_BUILD_TARGET_DENSITY\020\002\022\030\n\024ID" +
                "E_BUILD_TARGET_ABI\020\003\022 \n\034IDE_RESTRICT_VARI" +
                "ANT_PROJECT\020\004\022\035\n\031IDE_RESTRICT_VARIANT_NAM" +
                "E\020\005\022\032\n\026IDE_SIGNING_STORE_TYPE\020\006\022\032\n\026IDE_SIG" +
                "NING_STORE_FILE\020\007\022\036\n\032IDE_SIGNING_STORE_PA" +
                "SSWORD\020\b\022\031\n\025IDE_SIGNING_KEY_ALIAS\020\t\022\034\n\030ID" +
                "E_SIGNING_KEY_PASSWORD\020\n\022\024\n\020IDE_APK_LOCAT" +
                "ION\020\013\022\"\n\036IDE_OPTIONAL_COMPILATION_STEPS\020\f\022" +
                "\026\n\022IDE_COLD_SWAP_MODE\020\r\022\035\n\031IDE_VERSION_NA" +
                "ME_OVERRIDE\020\016\022\036\n\032IDE_TARGET_DEVICE_CODENA" +
                "ME\020\017\022\'\n#IDE_ANDROID_CUSTOM_CLASS_TRANSFOR" +
                "MS\020\020\022\026\n\022DEVICE_POOL_SERIAL\020\021\022\026\n\022PROFILE_OU" +
                "TPUT_DIR\020\022\022\036\n\032BUILD_ARTIFACT_REPORT_FILE" +
                "\020\023B3\n/com.android.tools.build.gradle.inte" +
                "rnal.profileP\001b\006proto3"
        };
        // The only path by which the built FileDescriptor reaches this class. The runtime receives
        // this callback in the call below and invokes it once the descriptor has been built.
        FileDescriptor.InternalDescriptorAssigner assigner = new FileDescriptor.InternalDescriptorAssigner() {
            // Runs synchronously inside internalBuildGeneratedFileFrom, so it completes within the
            // static initializer, before any static method of this class returns to its caller.
            public ExtensionRegistry assignDescriptors(FileDescriptor root) {
                // Stores the built descriptor in the static field so getDescriptor can return it.
                descriptor = root;
                // Returning null tells the runtime that no extension registry is needed. The
                // descriptor is therefore kept as first parsed, instead of being parsed again with
                // a registry to resolve extensions such as custom options.
                return null;
            }
        };
        // Parses the joined string data, builds the descriptor and calls the assigner with the
        // result. The empty array means the descriptor is built against no dependency descriptors.
        // Any failure here surfaces as an error from class initialization, which leaves the class
        // unusable for the rest of the run.
        FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[] {
        }, assigner);
    }
}
