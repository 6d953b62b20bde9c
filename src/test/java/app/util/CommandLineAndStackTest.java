/*
 * Checks CommandLine parsing of flags, options that take the next argument, and a trailing
 * operand, and ObjectStack's fixed capacity, which throws ArrayIndexOutOfBoundsException on
 * overflow and on reading an empty stack.
 */
package app.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommandLineAndStackTest {
  @Test
  void parsesFlagsOptionsAndOperand() {
    CommandLine cl = new CommandLine();
    cl.setOption("o", "def");
    cl.parse(new String[] {"-v", "-o", "out", "in"});
    assertTrue(cl.getFlag("v"));
    assertEquals("out", cl.getOption("o"));
    assertEquals("in", cl.getOperand());
    cl.unsetFlag("v");
    assertFalse(cl.getFlag("v"));
  }

  @Test
  void commandLineEdgeCases() {
    CommandLine cl = new CommandLine();
    assertNull(cl.getOperand());
    cl.parse(new String[] {"a", ""});
    // The last argument is the operand, even when empty.
    assertEquals("", cl.getOperand());
    cl.setOption("o", "def");
    cl.parse(new String[] {"-o", ""});
    assertEquals("", cl.getOption("o"));
    cl.setOption("o", "def");
    cl.parse(new String[] {"-x", "-o", "-y", "a", "b"});
    // -o followed by a dash argument gets the value "" yet hasOption reports false, and -y still
    // counts as a flag.
    assertEquals("", cl.getOption("o"));
    assertFalse(cl.hasOption("o"));
    assertTrue(cl.getFlag("y"));
    assertEquals("b", cl.getOperand());
    cl.parse(new String[] {});
    // An empty parse keeps earlier flags but clears the operand.
    assertTrue(cl.getFlag("x"));
    assertFalse(cl.hasOperand());
    cl.setOption("o", "def");
    cl.parse(new String[] {"-o"});
    // A trailing -o with no value keeps the default set just before.
    assertEquals("def", cl.getOption("o"));
  }

  @Test
  void stackPushesAndPops() {
    ObjectStack s = new ObjectStack(2);
    s.push("a");
    s.push("b");
    assertEquals("b", s.peek());
    assertEquals("b", s.pop());
    assertEquals(1, s.size());
    s.clear();
    assertTrue(s.isEmpty());
  }

  @Test
  void stackBounds() {
    ObjectStack s = new ObjectStack(1);
    assertThrows(ArrayIndexOutOfBoundsException.class, s::peek);
    assertThrows(ArrayIndexOutOfBoundsException.class, s::pop);
    assertEquals(0, s.size());
    s.push("a");
    assertEquals("a", s.pop());
    s.push("a");
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.push("b"));
    // A failed push leaves the size at 1.
    assertEquals(1, s.size());
    assertEquals("a", s.pop());
    s.push("b");
    assertEquals("b", s.peek());
  }
}
