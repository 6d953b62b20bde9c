// Stand-in for the IDE host's balloon notification: a group id, a title, a content and a type.
package com.intellij.notification;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;

  public Notification(String groupId, String title, String content, NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public String getGroupId() {
    return myGroupId;
  }

  public String getTitle() {
    return myTitle;
  }

  public String getContent() {
    return myContent;
  }

  public NotificationType getType() {
    return myType;
  }
}
