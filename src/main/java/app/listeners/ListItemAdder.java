/*
 * Resolves a string resource and asserts that it is non-null. It then turns the string, with
 * itemType and name, into an item through createDeleteItem and appends that item to addList.
 */
package app.listeners;

import com.velbevel.devplayer.activities.ClearActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ListItemAdder {
    public static void addLocalizedItem(ClearActivity clearActivity, int textId,
            String explanation, int itemType, String name, ArrayList addList) {
        final String text = clearActivity.getString(textId);
        Intrinsics.checkNotNullExpressionValue(text, explanation);
        final Object addItem = clearActivity.createDeleteItem(
                itemType, name, text
        );
        addList.add(addItem);
    }
}
