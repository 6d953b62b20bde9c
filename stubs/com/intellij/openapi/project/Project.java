// Stand-in for the IDE host's project: an open project holding its services, one instance each, until it is disposed.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Project implements ComponentManager {
  private final Map<Class<?>, Object> myServices = new LinkedHashMap<>();
  /**
   * Every service built here gets this one shared scope, which is cancelled only by dispose; the
   * host gives each service its own child scope of the project's scope.
   */
  private final CoroutineScope myScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
  private final MessageBus myMessageBus = new MessageBus();
  private volatile boolean myDisposed;

  /** Creates the service on first use through its (Project, CoroutineScope), (Project) or no-argument constructor. */
  @Override
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      try {
        service = newService(serviceClass);
      }
      catch (ReflectiveOperationException e) {
        throw new RuntimeException("Cannot create " + serviceClass.getName(), e);
      }
      myServices.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  private Object newService(Class<?> serviceClass) throws ReflectiveOperationException {
    for (Constructor<?> constructor : serviceClass.getDeclaredConstructors()) {
      constructor.setAccessible(true);
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length == 2 && types[0] == Project.class && types[1] == CoroutineScope.class) return constructor.newInstance(this, myScope);
      if (types.length == 1 && types[0] == Project.class) return constructor.newInstance(this);
    }
    Constructor<?> constructor = serviceClass.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }

  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  // Stand-in only: closes the project, disposing its services, last created first, and cancelling their scope.
  public void dispose() {
    List<Object> services;
    synchronized (this) {
      myDisposed = true;
      services = new ArrayList<>(myServices.values());
    }
    for (int i = services.size() - 1; i >= 0; i--) {
      if (services.get(i) instanceof Disposable) ((Disposable)services.get(i)).dispose();
    }
    CoroutineScopeKt.cancel(myScope, null);
  }
}
