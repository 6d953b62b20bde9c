// Stand-in for the IDE host's notification severities.
package com.intellij.notification;

public enum NotificationType {
  /**
   * Only ERROR is defined in this stub; the IDE's enum also has INFORMATION and WARNING.
   */
  ERROR
}
