/*
 * Handles radio groups on three screens: the theme picker, the VPN import screen and the VPN
 * connect screen. Each constructor sets kind from the target's type, and onCheckedChanged casts
 * target back to that type. Kind 0 sets AppFlags.isAdEnabled, saves a theme number through
 * PrefsHolder.editor and recreates the activity. Kinds 1 and 2 only show and hide input sections
 * and change no shared state.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velbevel.devplayer.activities.ThemeActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.super4k.R;

import app.core.AppFlags;
import app.query.PrefsHolder;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeVpnRadioListener
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * kind and target are final and are set only in the constructors, so the cast in each branch
     * matches the type the constructor received.
     */
    public final int kind;
    public final Object target;

    public ThemeVpnRadioListener(ThemeActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public ThemeVpnRadioListener(ImportVpnActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public ThemeVpnRadioListener(VPNConnectActivity target) {
        this.kind = 2;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                ThemeActivity act0 = (ThemeActivity) target;
                Intrinsics.checkNotNullParameter(act0, "this$0");
                // isAdEnabled is set to true on every theme change, before the preference write
                // and whichever button was checked.
                AppFlags.isAdEnabled = true;
                // The ids radio_theme2 to radio_theme5 map to theme numbers 2 to 5, and any other
                // checked id stores 1. Example: radio_theme4 stores themes = 4.
                switch (checkedId) {
                    case R.id.radio_theme2:
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.putInt("themes", 2);
                        }
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.apply();
                        }
                        break;
                    case R.id.radio_theme3:
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.putInt("themes", 3);
                        }
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.apply();
                        }
                        break;
                    case R.id.radio_theme4:
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.putInt("themes", 4);
                        }
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.apply();
                        }
                        break;
                    case R.id.radio_theme5:
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.putInt("themes", 5);
                        }
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.apply();
                        }
                        break;
                    default:
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.putInt("themes", 1);
                        }
                        if (PrefsHolder.editor != null) {
                            PrefsHolder.editor.apply();
                        }
                        break;
                }
                // recreate runs even when the editor is null and nothing was saved, so the rebuilt
                // activity sees whatever themes value was stored before.
                act0.recreate();
                break;
            case 1:
                ImportVpnActivity act1 = (ImportVpnActivity) target;
                Intrinsics.checkNotNullParameter(act1, "this$0");
                // The file and URL modes exclude each other. One section is VISIBLE and the other
                // is GONE, so it takes no layout space. The positive button label switches between
                // save and imports. Any other id leaves the layout unchanged.
                if (checkedId == R.id.radio_file) {
                    ((RelativeLayout) act1.findViewCached(R.id.llFile)).setVisibility(View.VISIBLE);
                    ((LinearLayout) act1.findViewCached(R.id.llUrl)).setVisibility(View.GONE);
                    Button btnPos0 =
                            (Button) act1.findViewCached(R.id.btn_positive);
                    // Only the button is null-checked. llFile and llUrl are cast and used
                    // directly.
                    if (btnPos0 != null) {
                        btnPos0.setText(act1.getString(R.string.save));
                    }
                } else if (checkedId == R.id.radio_url) {
                    ((RelativeLayout) act1.findViewCached(R.id.llFile)).setVisibility(View.GONE);
                    ((LinearLayout) act1.findViewCached(R.id.llUrl)).setVisibility(View.VISIBLE);
                    Button btnPos1 =
                            (Button) act1.findViewCached(R.id.btn_positive);
                    if (btnPos1 != null) {
                        btnPos1.setText(act1.getString(R.string.imports));
                    }
                }
                break;
            default:
                VPNConnectActivity act2 = (VPNConnectActivity) target;
                Intrinsics.checkNotNullParameter(act2, "this$0");
                // There are three credential modes. radio_yes shows both the username and password
                // rows, radioPrivateKey shows only the password row, and radio_no hides both. Any
                // other id leaves the rows unchanged.
                if (checkedId == R.id.radio_yes) {
                    ((LinearLayout) act2.findViewCached(R.id.llUsername)).setVisibility(View.VISIBLE);
                    ((LinearLayout) act2.findViewCached(R.id.llPassword)).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radioPrivateKey) {
                    ((LinearLayout) act2.findViewCached(R.id.llUsername)).setVisibility(View.GONE);
                    ((LinearLayout) act2.findViewCached(R.id.llPassword)).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_no) {
                    ((LinearLayout) act2.findViewCached(R.id.llUsername)).setVisibility(View.GONE);
                    ((LinearLayout) act2.findViewCached(R.id.llPassword)).setVisibility(View.GONE);
                }
                break;
        }
    }
}
