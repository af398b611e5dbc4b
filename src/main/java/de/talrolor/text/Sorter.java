package de.talrolor.text;

import java.util.Vector;

/**
 * Just a utility class
 */
public final class Sorter {
    /**
     * Sorts given list of {@link Orderable} items in ascending order.
     *
     * @param input original list
     * @return <code>input</code> if it has fewer than two entries, else a new vector
     *         with the sorted input values.
     */
    public static Vector sort(Vector input) {
        // Bottom-up merge sort; every element must be Orderable. For 0 or 1 entries the input
        // itself is returned. Otherwise the input is left unchanged and a new Vector is returned.
        if (input.size() < 2) return input; // nothing to sort for 0 or 1 entries

        // preparation
        Orderable[] items = new Orderable[input.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (Orderable)input.elementAt(i);
        }

        Orderable[] buffer = new Orderable[items.length];

        // The run width doubles each pass. For 5 items the passes merge widths 1, 2 and 4.
        int maxWorkingSize = 1; // length of the sorted runs merged per turn
        while (maxWorkingSize < items.length) {
            // in a turn, all items are iterated
            for (int pos = 0; pos < items.length; pos += 2 * maxWorkingSize) {
                // determine end positions of both sections
                int endPos1 = Math.min(pos + maxWorkingSize, items.length),
                    endPos2 = Math.min(pos + maxWorkingSize * 2, items.length);

                // Both end positions are clamped to the length, so the last pair may be one short
                // run with an empty second run.
                int start1 = pos, start2 = endPos1;

                // merge both sections into the buffer
                for (int target = pos; target < endPos2; target++) {
                    // Ties take the left run, which keeps equal items in their original order.
                    if (start1 < endPos1 &&
                            (start2 >= endPos2 ||
                                    items[start1].compareWith(items[start2]) <= 0)) {
                        buffer[target] = items[start1];
                        start1++;
                    } else {
                        buffer[target] = items[start2];
                        start2++;
                    }
                }
            }
            // copy buffer back into the items
            System.arraycopy(buffer, 0, items, 0, items.length);
            maxWorkingSize *= 2;
        }

        // Each pass writes every index of buffer, so after the last pass buffer holds the sorted
        // result.
        input = new Vector(buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            input.addElement(buffer[i]);
        }

        return input;
    }
}
