/*
 * Compares items by name, ignoring case, in three orderings. Type 0 sorts CategoryModel by
 * categoryName ascending, type 1 sorts it descending, and any other type sorts FileModel by
 * fileName descending. Null category names compare as empty strings, so they come first when
 * ascending and last when descending.
 */
package app.ui.adapters;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.ndplayer.models.FileModel;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator {
    public static final ItemNameComparator categoryNameAsc = new ItemNameComparator(0);
    public static final ItemNameComparator categoryNameDesc = new ItemNameComparator(1);
    public static final ItemNameComparator fileNameDesc = new ItemNameComparator(2);
    // Selects which ordering this comparator applies
    public final int type;

    public ItemNameComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0: {
                // For example, "apple", null and "Banana" sort as null, apple, Banana.
                String first = ((CategoryModel) obj).categoryName;
                if (first == null) {
                    first = "";
                }
                String second = ((CategoryModel) obj2).categoryName;
                if (second == null) {
                    second = "";
                }
                return first.compareToIgnoreCase(second);
            }
            case 1: {
                // Taking obj2's name first reverses the ascending order, so "apple" and "Banana"
                // come out as Banana, apple.
                String first = ((CategoryModel) obj2).categoryName;
                if (first == null) {
                    first = "";
                }
                String second = ((CategoryModel) obj).categoryName;
                if (second == null) {
                    second = "";
                }
                return first.compareToIgnoreCase(second);
            }
            default: {
                FileModel rhs = (FileModel) obj;
                FileModel lhs = (FileModel) obj2;
                // obj2's fileName is compared against obj's, which gives descending order, e.g.
                // "b.mp4" before "A.mp4". File names are not null-checked.
                return lhs.fileName.compareToIgnoreCase(rhs.fileName);
            }
        }
    }
}
