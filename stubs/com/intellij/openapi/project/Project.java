// Stand-in for the IDE host's project: an open project, a plain object here.
package com.intellij.openapi.project;

public class Project {
}
