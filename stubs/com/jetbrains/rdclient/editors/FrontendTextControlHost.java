// Stand-in for the IDE host's frontend text-control host: the registry of the editors open in a client session.
package com.jetbrains.rdclient.editors;

import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrontendTextControlHost {
  private static final Map<ClientAppSession, FrontendTextControlHost> ourInstances = new ConcurrentHashMap<>();
  private final List<Editor> myEditors = new CopyOnWriteArrayList<>();

  public static FrontendTextControlHost getInstance(ClientAppSession session) {
    return ourInstances.computeIfAbsent(session, s -> new FrontendTextControlHost());
  }

  public List<Editor> getEditors() {
    return List.copyOf(myEditors);
  }

  // Stand-in only: the host registers an editor when it opens.
  public void addEditor(Editor editor) {
    myEditors.add(editor);
  }
}
