/*
 * Sorts items by name, ignoring case. Type 0 orders CategoryModel by categoryName from Z to A, and
 * any other type orders FolderModel by folderName from A to Z.
 */
package app.ui.adapters;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.ndplayer.models.FolderModel;

import java.util.Comparator;

public final class FolderNameComparator implements Comparator {
    public static final FolderNameComparator categoryNameDesc = new FolderNameComparator(0);
    public static final FolderNameComparator folderNameAsc = new FolderNameComparator(1);
    // Selects which ordering this comparator applies
    public final int type;

    public FolderNameComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0: {
                // Reading obj2's name before obj's reverses the order, and a null name counts as
                // an empty string. For example, the names "b", null and "A" sort as b, A, null.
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
                FolderModel lhs = (FolderModel) obj;
                FolderModel rhs = (FolderModel) obj2;
                // folderName is not null-checked here, so every FolderModel being sorted must have
                // a name.
                return lhs.folderName.compareToIgnoreCase(rhs.folderName);
            }
        }
    }
}
