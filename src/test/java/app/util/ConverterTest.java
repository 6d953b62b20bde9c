/*
 * Checks AbstractConverter's per-type converters, mostly by round trip: text parsed to an object
 * must print back as the same text.
 */
package app.util;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.*;

class ConverterTest {
  private static Object roundTrip(Class type, String text) {
    AbstractConverter c = AbstractConverter.getConverter(type);
    Object value = c.toObject(text);
    assertEquals(text, c.toString(value));
    return value;
  }

  @Test
  void classConverter() {
    assertSame(String.class, roundTrip(Class.class, "java.lang.String"));
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> AbstractConverter.getConverter(Class.class).toObject("no.Such"));
    // The failure message names the missing class.
    assertEquals("Did not find class no.Such", e.getMessage());
  }

  @Test
  void colorConverter() {
    assertEquals(new Color(255, 0, 0, 128), roundTrip(Color.class, "#ff000080"));
    assertEquals(Color.RED, roundTrip(Color.class, "#ff0000"));
    AbstractConverter c = AbstractConverter.getConverter(Color.class);
    // A three-digit form is read as one hex number, not expanded: #fff gives 0x000fff, that is red
    // 0, green 15, blue 255.
    assertEquals(new Color(0xfff), c.toObject("#fff"));
    assertThrows(IllegalArgumentException.class, () -> c.toObject("#zz0000"));
    assertThrows(StringIndexOutOfBoundsException.class, () -> c.toObject(""));
  }

  @Test
  void dateConverter() {
    // Dates use year-month-day and hour:minute:second text.
    assertTrue(roundTrip(Date.class, "2000-01-02 03:04:05") instanceof Date);
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> AbstractConverter.getConverter(Date.class).toObject("2000"));
    assertTrue(e.getMessage().startsWith("Could not parse 2000 "));
  }

  @Test
  void fontConverter() {
    Font f = (Font) roundTrip(Font.class, "Dialog-BOLDITALIC-12");
    // The middle part names the style; BOLDITALIC sets both the bold and the italic bit.
    assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
    assertEquals("Dialog-PLAIN-10", AbstractConverter.getConverter(Font.class).toString(new Font("Dialog", Font.PLAIN, 10)));
  }

  @Test
  void localeConverter() {
    assertEquals(Locale.US, roundTrip(Locale.class, "en_US"));
    AbstractConverter c = AbstractConverter.getConverter(Locale.class);
    // en__US parses to the same locale as en_US.
    assertEquals(Locale.US, c.toObject("en__US"));
    // Printing drops the variant when the country is empty, so only en remains.
    assertEquals("en", c.toString(new Locale("en", "", "X")));
    assertThrows(NoSuchElementException.class, () -> c.toObject(""));
  }

  @Test
  void unknownTypeHasNoConverter() {
    // String has no converter, and asking for one throws.
    assertThrows(IllegalArgumentException.class, () -> AbstractConverter.getConverter(String.class));
  }
}
