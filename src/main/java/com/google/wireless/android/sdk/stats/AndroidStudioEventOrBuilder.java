/*
 * Defines the read-only accessor contract shared by an event message and its builder, so code that
 * only reads an event can accept either one. Each field is exposed as a presence check paired with
 * a getter. Text fields add a raw-bytes getter, and nested message fields add an OrBuilder getter.
 * Callers should check presence first when an unset field must be told apart from one holding its
 * default value, because protocol buffers getters return defaults rather than null for unset
 * optional fields. Nested records such as build, emulator, profiler and debugger statistics are
 * read through this same pattern.
 */
package com.google.wireless.android.sdk.stats;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Extending MessageOrBuilder brings in the generic reflective accessors, so these fields can also
 * be read by field descriptor as well as through the typed methods below.
 */
public interface AndroidStudioEventOrBuilder extends MessageOrBuilder {
  /**
   * Reports whether a category was set. An unset field makes getCategory return the enum's default
   * constant, so this check is the only way to know whether a category was recorded.
   */
  boolean hasCategory();

  AndroidStudioEvent.EventCategory getCategory();

  boolean hasKind();

  AndroidStudioEvent.EventKind getKind();

  boolean hasStudioSessionId();

  /**
   * Returns the session id as text. getStudioSessionIdBytes returns the same value as UTF-8 bytes,
   * which suits copying it into another message without decoding it.
   */
  String getStudioSessionId();

  ByteString getStudioSessionIdBytes();

  boolean hasProductDetails();

  ProductDetails getProductDetails();

  /**
   * Gives a read view of the nested details that may be backed by a builder. This lets a builder's
   * caller inspect the nested field without building it first.
   */
  ProductDetailsOrBuilder getProductDetailsOrBuilder();

  boolean hasProjectId();

  String getProjectId();

  ByteString getProjectIdBytes();

  boolean hasGradleSyncStats();

  GradleSyncStats getGradleSyncStats();

  GradleSyncStatsOrBuilder getGradleSyncStatsOrBuilder();

  boolean hasGradleVersion();

  String getGradleVersion();

  ByteString getGradleVersionBytes();

  boolean hasInstantRun();

  InstantRun getInstantRun();

  InstantRunOrBuilder getInstantRunOrBuilder();

  boolean hasApkDebugProject();

  ApkDebugProject getApkDebugProject();

  ApkDebugProjectOrBuilder getApkDebugProjectOrBuilder();

  boolean hasMachineDetails();

  MachineDetails getMachineDetails();

  MachineDetailsOrBuilder getMachineDetailsOrBuilder();

  boolean hasCloudTestingErrorMessage();

  String getCloudTestingErrorMessage();

  ByteString getCloudTestingErrorMessageBytes();

  boolean hasJvmDetails();

  JvmDetails getJvmDetails();

  JvmDetailsOrBuilder getJvmDetailsOrBuilder();

  boolean hasJavaProcessStats();

  JavaProcessStats getJavaProcessStats();

  JavaProcessStatsOrBuilder getJavaProcessStatsOrBuilder();

  boolean hasProfilerCaptureType();

  AndroidStudioEvent.ProfilerCaptureType getProfilerCaptureType();

  boolean hasEmulatorDetails();

  EmulatorDetails getEmulatorDetails();

  EmulatorDetailsOrBuilder getEmulatorDetailsOrBuilder();

  boolean hasEmulatorPerformanceStats();

  EmulatorPerformanceStats getEmulatorPerformanceStats();

  EmulatorPerformanceStatsOrBuilder getEmulatorPerformanceStatsOrBuilder();

  boolean hasMonitorType();

  AndroidStudioEvent.MonitorType getMonitorType();

  boolean hasMonitorPaused();

  /**
   * Read this together with hasMonitorPaused, since false here can mean either an explicit false
   * or no value at all.
   */
  boolean getMonitorPaused();

  boolean hasDeveloperServiceKind();

  AndroidStudioEvent.DeveloperServiceKind getDeveloperServiceKind();

  boolean hasAdbAssistantStats();

  AdbAssistantStats getAdbAssistantStats();

  AdbAssistantStatsOrBuilder getAdbAssistantStatsOrBuilder();

  boolean hasTemplateRenderer();

  AndroidStudioEvent.TemplateRenderer getTemplateRenderer();

  boolean hasApkAnalyzerStats();

  ApkAnalyzerStats getApkAnalyzerStats();

  ApkAnalyzerStatsOrBuilder getApkAnalyzerStatsOrBuilder();

  boolean hasStudioCrash();

  StudioCrash getStudioCrash();

  StudioCrashOrBuilder getStudioCrashOrBuilder();

  boolean hasStudioProjectChange();

  StudioProjectChange getStudioProjectChange();

  StudioProjectChangeOrBuilder getStudioProjectChangeOrBuilder();

  boolean hasHypervisor();

  Hypervisor getHypervisor();

  HypervisorOrBuilder getHypervisorOrBuilder();

  boolean hasRunConfigurationType();

  AndroidStudioEvent.RunConfigurationType getRunConfigurationType();

  boolean hasConnectionAssistantEvent();

  ConnectionAssistantEvent getConnectionAssistantEvent();

  ConnectionAssistantEventOrBuilder getConnectionAssistantEventOrBuilder();

  boolean hasStudioPerformanceStats();

  StudioPerformanceStats getStudioPerformanceStats();

  StudioPerformanceStatsOrBuilder getStudioPerformanceStatsOrBuilder();

  boolean hasLayoutEditorEvent();

  LayoutEditorEvent getLayoutEditorEvent();

  LayoutEditorEventOrBuilder getLayoutEditorEventOrBuilder();

  boolean hasCloudTestingLoadedScreenshotsCount();

  /**
   * Returns zero both when the count is unset and when zero screenshots were recorded.
   * hasCloudTestingLoadedScreenshotsCount tells the two cases apart.
   */
  int getCloudTestingLoadedScreenshotsCount();

  boolean hasGradleSyncFailure();

  /**
   * As with the other enum fields, an unset value reads back as the enum's default constant rather
   * than null.
   */
  AndroidStudioEvent.GradleSyncFailure getGradleSyncFailure();

  boolean hasGradleBuildDetails();

  GradleBuildDetails getGradleBuildDetails();

  GradleBuildDetailsOrBuilder getGradleBuildDetailsOrBuilder();

  boolean hasGradleBuildProfile();

  GradleBuildProfile getGradleBuildProfile();

  GradleBuildProfileOrBuilder getGradleBuildProfileOrBuilder();

  boolean hasGradleMissingSignature();

  /**
   * Reads as an empty string when unset, so check hasGradleMissingSignature before treating an
   * empty result as a recorded value.
   */
  String getGradleMissingSignature();

  ByteString getGradleMissingSignatureBytes();

  boolean hasAppLinksAssistantEvent();

  AppLinksAssistantEvent getAppLinksAssistantEvent();

  AppLinksAssistantEventOrBuilder getAppLinksAssistantEventOrBuilder();

  boolean hasMetaMetrics();

  MetaMetrics getMetaMetrics();

  MetaMetricsOrBuilder getMetaMetricsOrBuilder();

  boolean hasEmulatorUiEvent();

  EmulatorUiEvent getEmulatorUiEvent();

  EmulatorUiEventOrBuilder getEmulatorUiEventOrBuilder();

  boolean hasAndroidProfilerEvent();

  AndroidProfilerEvent getAndroidProfilerEvent();

  AndroidProfilerEventOrBuilder getAndroidProfilerEventOrBuilder();

  boolean hasEmulatorHost();

  EmulatorHost getEmulatorHost();

  EmulatorHostOrBuilder getEmulatorHostOrBuilder();

  boolean hasGfxTracingDetails();

  GfxTracingDetails getGfxTracingDetails();

  GfxTracingDetailsOrBuilder getGfxTracingDetailsOrBuilder();

  boolean hasUiActionStats();

  UIActionStats getUiActionStats();

  UIActionStatsOrBuilder getUiActionStatsOrBuilder();

  boolean hasAndroidProfilerDbStats();

  AndroidProfilerDbStats getAndroidProfilerDbStats();

  AndroidProfilerDbStatsOrBuilder getAndroidProfilerDbStatsOrBuilder();

  boolean hasDebuggerType();

  AndroidStudioEvent.DebuggerType getDebuggerType();

  boolean hasDeviceInfo();

  DeviceInfo getDeviceInfo();

  DeviceInfoOrBuilder getDeviceInfoOrBuilder();

  boolean hasFirebaseContextDetails();

  FirebaseContextDetails getFirebaseContextDetails();

  FirebaseContextDetailsOrBuilder getFirebaseContextDetailsOrBuilder();

  boolean hasFirebaseErrorDetails();

  FirebaseErrorDetails getFirebaseErrorDetails();

  FirebaseErrorDetailsOrBuilder getFirebaseErrorDetailsOrBuilder();

  boolean hasKotlinSupport();

  KotlinSupport getKotlinSupport();

  KotlinSupportOrBuilder getKotlinSupportOrBuilder();

  boolean hasLayoutInspectorEvent();

  LayoutInspectorEvent getLayoutInspectorEvent();

  LayoutInspectorEventOrBuilder getLayoutInspectorEventOrBuilder();

  boolean hasLldbFrontendDetails();

  LLDBFrontendDetails getLldbFrontendDetails();

  LLDBFrontendDetailsOrBuilder getLldbFrontendDetailsOrBuilder();

  boolean hasLldbPerformanceStats();

  LldbPerformanceStats getLldbPerformanceStats();

  LldbPerformanceStatsOrBuilder getLldbPerformanceStatsOrBuilder();

  boolean hasLldbSessionEndDetails();

  LldbSessionEndDetails getLldbSessionEndDetails();

  LldbSessionEndDetailsOrBuilder getLldbSessionEndDetailsOrBuilder();

  boolean hasLldbSessionFailureMessage();

  /**
   * Returns the failure text for a debugger session. Like every string field in this interface, it
   * has a matching Bytes accessor that returns the UTF-8 form.
   */
  String getLldbSessionFailureMessage();

  ByteString getLldbSessionFailureMessageBytes();

  boolean hasLldbSessionStartDetails();

  LldbSessionStartDetails getLldbSessionStartDetails();

  LldbSessionStartDetailsOrBuilder getLldbSessionStartDetailsOrBuilder();

  boolean hasOomDialogEvent();

  OomDialogEvent getOomDialogEvent();

  OomDialogEventOrBuilder getOomDialogEventOrBuilder();

  boolean hasTestRecorderDetails();

  TestRecorderDetails getTestRecorderDetails();

  TestRecorderDetailsOrBuilder getTestRecorderDetailsOrBuilder();

  boolean hasTestRun();

  /**
   * For nested messages, an unset field reads back as that message type's default instance, so the
   * result is not null. Use hasTestRun to tell whether test-run data was attached.
   */
  TestRun getTestRun();

  TestRunOrBuilder getTestRunOrBuilder();
}
