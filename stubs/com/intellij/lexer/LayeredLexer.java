// Stand-in for the IDE host's layered lexer: each base token registered for a layer is replaced by the tokens
// that the layer's lexer makes of its range.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexer extends Lexer {
  public static final ThreadLocal<Boolean> ourDisableLayersFlag = new ThreadLocal<>();

  private final Lexer myBase;
  private final Map<IElementType, Lexer> myLayers = new HashMap<>();
  private Lexer myActiveLayer;

  public LayeredLexer(Lexer base) {
    myBase = base;
  }

  public void registerLayer(Lexer lexer, IElementType... startTokens) {
    if (ourDisableLayersFlag.get() == Boolean.TRUE) return;
    for (IElementType token : startTokens) {
      if (myLayers.put(token, lexer) != null) throw new IllegalStateException("Layer already registered for " + token);
    }
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBase.start(buffer, startOffset, endOffset, initialState);
    activateLayer();
  }

  private void activateLayer() {
    myActiveLayer = null;
    while (myBase.getTokenType() != null) {
      Lexer layer = myLayers.get(myBase.getTokenType());
      if (layer == null) return;
      layer.start(myBase.getBufferSequence(), myBase.getTokenStart(), myBase.getTokenEnd());
      if (layer.getTokenType() != null) {
        myActiveLayer = layer;
        return;
      }
      myBase.advance();
    }
  }

  private Lexer current() {
    return myActiveLayer != null ? myActiveLayer : myBase;
  }

  @Override
  public int getState() {
    return myActiveLayer != null ? 1024 : myBase.getState();
  }

  @Override
  public IElementType getTokenType() {
    return current().getTokenType();
  }

  @Override
  public int getTokenStart() {
    return current().getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return current().getTokenEnd();
  }

  @Override
  public void advance() {
    if (myActiveLayer != null) {
      myActiveLayer.advance();
      if (myActiveLayer.getTokenType() != null) return;
    }
    myBase.advance();
    activateLayer();
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBase.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myBase.getBufferEnd();
  }
}
