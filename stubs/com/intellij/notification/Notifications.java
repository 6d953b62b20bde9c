// Stand-in for the IDE host's notification bus: no balloons here, what is notified is recorded.
package com.intellij.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
  final class Bus {
    /** Stand-in only: every notification shown, in order. */
    public static final List<Notification> NOTIFIED = new CopyOnWriteArrayList<>();

    public static void notify(Notification notification) {
      NOTIFIED.add(notification);
    }
  }
}
