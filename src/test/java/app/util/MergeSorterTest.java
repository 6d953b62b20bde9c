/*
 * Checks MergeSorter's stability, range sorting and failures.
 */
package app.util;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class MergeSorterTest {
  @Test
  void sortsStably() {
    Random random = new Random(1);
    List<int[]> list = new ArrayList<>();
    for (int i = 0; i < 200; i++) {
      list.add(new int[] {random.nextInt(10), i});
    }
    List<int[]> expected = new ArrayList<>(list);
    expected.sort(Comparator.comparingInt(a -> a[0]));
    MergeSorter.sort(list, (Comparator) Comparator.comparingInt((int[] a) -> a[0]));
    for (int i = 0; i < list.size(); i++) {
      // List.sort is stable, so identical objects at every position prove that the 200 pairs, with
      // only ten keys, kept their input order within each key.
      assertSame(expected.get(i), list.get(i));
    }
  }

  @Test
  void naturalOrderRangesAndErrors() {
    Integer[] array = {5, 4, 3, 2, 1, 0};
    MergeSorter.sort(array, 1, 5, null);
    // The range runs from 1 inclusive to 5 exclusive: 4, 3, 2, 1 become 1, 2, 3, 4, and both ends
    // stay.
    assertArrayEquals(new Integer[] {5, 1, 2, 3, 4, 0}, array);
    assertThrows(ClassCastException.class, () -> MergeSorter.sort(new Object[] {new Object(), new Object()}, null));
    assertThrows(UnsupportedOperationException.class, () -> MergeSorter.sort(List.of(2, 1), null));
  }
}
