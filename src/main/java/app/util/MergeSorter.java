package app.util;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>Sorts the specified list according to the order induced by the specified
 * comparator. All elements in the list must be <i>mutually comparable</i>
 * using the specified comparator (that is, <tt>c.compare(e1, e2)</tt> must
 * not throw a <tt>ClassCastException</tt> for any elements <tt>e1</tt> and
 * <tt>e2</tt> in the list).<p>
 * <p>This sort is guaranteed to be <i>stable</i>. Equal elements will not be 
 * reordered as a result of the sort.<p>
 * <p>This implementation dumps the specified list into an Object array, sorts 
 * the Object array, and copies its elements back into the specified collection.
 * This implementation is a stable, adaptive, recursive merge sort which 
 * requires about n log(n) performance, unless the list is already sorted a 
 * little, in which case its performance gets reduced to a linear one.<p>
 */
class MergeSorter
{
	// disable constructor for this class since only static methods are exposed
	private MergeSorter() { }
	
	// if the size of a sublist falls below this threshold, an insertion sort is
	// used instead of merge sort
	private static final int INSERTION_THRESHOLD = 8;

	private static final Comparator DEFAULT_COMPARATOR = new ObjectComparator();

	/**
	 * Sorts the specified list into ascending order.
	 * @param list The list to be sorted.
	 * @param comparator The comparator to determine the order of the list.
	 */
	static void sort(List list, Comparator comparator)
	{
		// Sorting a copy and writing back through ListIterator.set keeps the list's identity and
		// works for lists without fast random access.
		Object array[] = list.toArray();
		sortRange(array,0,array.length,comparator);
		ListIterator iterator = list.listIterator();
		for (int i=0, n=array.length; i<n; i++)
		{
			iterator.next();
			iterator.set(array[i]);
		}
	}

	/**
	 * Sorts the specified array into ascending order.
	 * @param array The array to be sorted.
	 * @param comparator The comparator to determine the order of the array.
	 */
	static void sort(Object[] array, Comparator comparator)
	{
		sortRange(array,0,array.length,comparator);
	}

	/**
	 * Sorts a range of the specified array into ascending order.
	 * @param array The array to be sorted.
	 * @param fromIndex The index of the first element (inclusive) of the range
	 * to be sorted.
	 * @param toIndex The index of the last element (exclusive) of the range
	 * to be sorted.
	 * @param comparator The comparator to determine the order of the array.
	 */
	static void sort(Object[] array, int fromIndex, int toIndex, Comparator comparator)
	{
		sortRange(array,fromIndex,toIndex,comparator);
	}

	private static void sortRange(Object array[], int lo, int hi, Comparator comparator)
	{
		// Scratch space holds hi - lo entries and delta = -lo shifts indices so range position lo
		// maps to scratch index 0. A null comparator falls back to DEFAULT_COMPARATOR.
		mergeSort(array,new Object[hi-lo],lo,hi-1,-lo,
			(comparator != null) ? comparator : DEFAULT_COMPARATOR);
	}

	/**
	 * Performs a recursive mergesort of array<tt>[lo dotdot hi]</tt>
	 * (both inclusive), using an insertion sort for small ranges.
	 * dest serves as scratch space, its indices being shifted by delta.
	 */
	private static void mergeSort(Object array[], Object dest[], int lo, int hi, 
		int delta, Comparator comparator)
	{
		// If the region to be sorted is below the threshold use insertion sort
		if (hi - lo < INSERTION_THRESHOLD)
		{
			for (int i=lo+1, end=hi+1; i<end; i++)
			{
				Object t = array[i];
				int j = i;
				// Strict greater-than stops at equal elements, keeping insertion sort stable.
				while (j > lo && comparator.compare(array[j-1],t) > 0)
				{
					array[j] = array[j-1];
					j--;
				}
				array[j] = t;
			}
			return;
		}
		
		int mid = (lo + hi)/2;
		mergeSort(array,dest,lo,mid,delta,comparator);
		mergeSort(array,dest,mid+1,hi,delta,comparator);
		// If the left half's last element is not greater than the right half's first, the range is
		// already ordered and the merge is skipped; this makes sorted input linear.
		if (comparator.compare(array[mid],array[mid+1]) <= 0) return;
		System.arraycopy(array,lo,dest,delta+lo,mid-lo+1);
		for(int i=mid; i<hi; i++)
		{
			// The right half is copied in reverse so its largest element sits at the end; the
			// merge then takes from both ends of dest without bounds checks on the right run.
			dest[delta+hi+mid-i] = array[i+1];
		}
		int d = delta+lo;
		int dend = delta+hi;
		int mid_reverse = delta+mid;
		for (int i=lo, end=hi+1; i < end; ++i)
		{
			Object result;
			// Once the left run is used up, d passes mid_reverse and the rest comes from the right
			// run. On ties the left element is taken, which keeps the sort stable.
			if (d > mid_reverse || comparator.compare(dest[d],dest[dend]) > 0)
			{
				result = dest[dend--];
			}
			else
			{
				result = dest[d++];
			}
			array[i] = result;
		}
	}
}
