/*
 * Gradle plugin that registers a "PrivacyTransform" extension backed by PrivacyExtension, then
 * registers a PrivacyTransform with the Android library extension. The project must have that
 * library extension for getByType to find it.
 */
package com.tencent.lolm;

import com.android.build.gradle.LibraryExtension;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class PrivacyTransformPlugin implements Plugin<Project> {
    private static final String CASTER_EXTENSION_NAME = "PrivacyTransform";

    @Override
    public void apply(Project project) {
        project.getExtensions().create(CASTER_EXTENSION_NAME, PrivacyExtension.class);
        LibraryExtension libraryExtension = project.getExtensions().getByType(
            LibraryExtension.class);
        libraryExtension.registerTransform(new PrivacyTransform(project));
    }
}
