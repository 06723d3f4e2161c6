/*
 * Handles clicks on the account info screen, choosing the action by a type fixed at construction.
 * Types 0 and 1 send a back press to the activity's dispatcher, and any other type
 * re-authenticates the stored account. For that, it reads the current user id from
 * PrefsHolder.prefs and looks up the matching multi_users row through MultiUserDatabase inside a
 * read transaction. When the row has non-empty p1, p2 and p3, it sends an authenticate call whose
 * response ApiLoginCallback handles later, with an AccountRefreshListener built from the activity.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.velbevel.devplayer.activities.AccountInfoActivity;
import com.velbevel.devplayer.models.MultiUserDBModel;
import com.velbevel.devplayer.models.UserAuthModelClass;
import com.velbevel.super4k.R;

import app.core.ApiClient;
import app.core.ApiLoginCallback;
import app.core.ApiService;
import app.query.MultiUserDatabase;
import app.query.PrefsHolder;
import retrofit2.Call;

public final class AccountInfoClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0 and 1 takes the re-authentication
     * path.
     */
    public final int type;
    public final AccountInfoActivity activity;

    public AccountInfoClickListener(AccountInfoActivity accountInfoActivity, int i) {
        this.type = i;
        this.activity = accountInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        AccountInfoActivity accountInfoActivity;
        switch (this.type) {
            case 0:
                accountInfoActivity = this.activity;
                accountInfoActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                accountInfoActivity = this.activity;
                accountInfoActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                accountInfoActivity = this.activity;
                MultiUserDatabase multiUserDatabase = new MultiUserDatabase(accountInfoActivity);
                SharedPreferences sharedPreferences = PrefsHolder.prefs;
                // With no preferences holder or no stored userId, the lookup uses "-1" as the key,
                // so the query still runs against that id.
                String userId = sharedPreferences != null ? sharedPreferences.getString("userId", "-1") : null;
                if (userId == null) {
                    userId = "-1";
                }
                // If getReadableDatabase returns null, no query runs, the model stays null and the
                // click ends without sending any request.
                SQLiteDatabase readableDatabase = multiUserDatabase.getReadableDatabase();
                if (readableDatabase != null) {
                    readableDatabase.beginTransaction();
                }
                String query = "SELECT *FROM multi_users WHERE userid=?";
                Log.i("query", "MultiUser " + query);
                MultiUserDBModel multiUserDBModel = null;
                Cursor rawQuery = null;
                try {
                    // The user id is bound as a query argument; only the first matching row is
                    // converted into a model.
                    rawQuery = readableDatabase == null ? null : readableDatabase.rawQuery(query, new String[]{userId});
                    if (rawQuery != null && rawQuery.moveToFirst()) {
                        multiUserDBModel = multiUserDatabase.cursorToModel(rawQuery);
                    }
                    // The transaction is marked successful only when the query and conversion
                    // finish without throwing; otherwise endTransaction rolls it back, which for
                    // this read-only query changes no data.
                    if (readableDatabase != null) {
                        readableDatabase.setTransactionSuccessful();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("MultiUserDatabase", "getuser()->" + exception);
                } finally {
                    // The cursor is closed first, then the transaction is ended and the database
                    // closed, so each is released even when the query throws.
                    if (rawQuery != null) {
                        rawQuery.close();
                    }
                    if (readableDatabase != null) {
                        readableDatabase.endTransaction();
                    }
                    if (readableDatabase != null) {
                        readableDatabase.close();
                    }
                }
                // A missing row or an empty p1, p2 or p3 makes the click do nothing; the request
                // goes out only when all three have at least one character.
                if (multiUserDBModel != null && (multiUserDBModel.getP1().length() > 0) && (multiUserDBModel.getP2().length() > 0) && (multiUserDBModel.getP3().length() > 0)) {
                    ProgressBar progressBar = (ProgressBar) accountInfoActivity.findViewCached(R.id.progressBar);
                    if (progressBar != null) {
                        // The bar is shown here, and nothing in this method hides it again.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    String p1 = multiUserDBModel.getP1();
                    String p2 = multiUserDBModel.getP2();
                    AccountRefreshListener accountRefreshListener = new AccountRefreshListener(accountInfoActivity);
                    try {
                        // The service is built from p3, and the same p3 plus p1 and p2 go to
                        // ApiLoginCallback along with the refresh listener and activity; enqueue
                        // returns at once and the response arrives later on that callback.
                        ApiService api = ApiClient.INSTANCE.createService(multiUserDBModel.getP3());
                        if (api != null) {
                            Call<UserAuthModelClass> authenticate = api.authenticate(p1, p2);
                            if (authenticate != null) {
                                authenticate.enqueue(new ApiLoginCallback(multiUserDBModel.getP3(), accountRefreshListener, accountInfoActivity, p1, p2));
                                return;
                            }
                        }
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        accountRefreshListener.onError("Something went wrong, Please try again");
                        return;
                    }
                }
                return;
        }
    }
}
