/*
 * A clicked season label is reported to the adapter's listener through onItemSelected. Both
 * branches of the switch behave the same.
 */
package app.ui.adapters;

import android.view.View;

public final class StringClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final SeasonCategoryAdapter adapter;
    public final String value;

    /**
     * The label is fixed at construction, so a rebound row needs a new listener.
     */
    public StringClickListener(SeasonCategoryAdapter seasonCategoryAdapter, String str, int i) {
        this.type = i;
        this.adapter = seasonCategoryAdapter;
        this.value = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                SeasonCategoryAdapter adapter = this.adapter;
                String value = this.value;
                // A null label is sent as an empty string, so the listener never receives null
                // from here.
                if (value == null) {
                    value = "";
                }
                adapter.listener.onItemSelected(value);
                return;
            }
            default: {
                SeasonCategoryAdapter adapter = this.adapter;
                String value = this.value;
                if (value == null) {
                    value = "";
                }
                adapter.listener.onItemSelected(value);
                return;
            }
        }
    }
}
