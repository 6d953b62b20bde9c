package com.jetbrains.rider.coroutines

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * It holds the scope returned by Project.scope. Each access looks the service up again.
 */
private class ProjectScopeService(@Suppress("unused") project: Project, val scope: CoroutineScope)

/** The project-wide scope: a supervisor scope cancelled when the project is disposed. */
val Project.scope: CoroutineScope get() = service<ProjectScopeService>().scope
