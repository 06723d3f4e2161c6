/*
 * Returns a list's size minus an offset; with an offset of 1 this gives the last index.
 */
package app.player;

import java.util.ArrayList;

public final class ListUtils {
    public static int sizeMinusOffset(ArrayList arrayList, int index) {
        return arrayList.size() - index;
    }
}
