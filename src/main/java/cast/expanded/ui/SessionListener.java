/*
 * Session manager listener with two roles, picked by constructor. For the expanded controller
 * activity, only i() acts, closing the activity, and every other callback returns. For a zzh
 * analytics object, callbacks turn session changes into reports built by analytics.b and submitted
 * through analytics.a, each with its own code. Some callbacks also post or remove the runnable
 * analytics.c on handler analytics.d. f(), j() and c() read analytics.f after calling d(), and g()
 * is where that analytics session gets created or restored.
 */
package cast.expanded.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.internal.cast.zzh;
import com.google.android.gms.internal.cast.zzi;
import com.google.android.gms.internal.cast.zzj;
import com.google.android.gms.internal.cast.zzkl;
import com.google.android.gms.internal.cast.zzkm;
import com.google.android.gms.internal.cast.zzkt;
import com.google.android.gms.internal.cast.zzku;

import java.util.Objects;

public final class SessionListener implements SessionManagerListener {
    // 0: closes the expanded controller when its session ends; 1: records analytics events
    public final int mode;
    /**
     * Holds either the activity or the zzh; each callback casts it according to mode.
     */
    public final Object target;

    public SessionListener(ExpandedControllerActivity activity) {
        this.mode = 0;
        this.target = activity;
    }

    public SessionListener(zzh analytics) {
        this.mode = 1;
        this.target = analytics;
    }

    @Override
    public final void i(Session session, int i) {
        switch (this.mode) {
            case 0:
                ((ExpandedControllerActivity) this.target).finish();
                return;
            default:
                // In analytics mode, i(), h() and l() all go through the static zzh.a with the
                // session cast to CastSession, so a session of another type throws
                // ClassCastException.
                zzh.a((zzh) this.target, (CastSession) session, i);
                return;
        }
    }

    @Override
    public final void h(Session session, int i) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh.a((zzh) this.target, (CastSession) session, i);
                return;
        }
    }

    @Override
    public final void l(Session session, int i) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh.a((zzh) this.target, (CastSession) session, i);
                return;
        }
    }

    @Override
    public final void f(Session session, int i) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh analytics = (zzh) this.target;
                analytics.d((CastSession) session);
                // If no analytics session is held at this point, requireNonNull throws with the
                // message null reference before any report is built.
                Objects.requireNonNull(analytics.f, "null reference");
                zzku report = analytics.b.a(analytics.f, i);
                // After the report is submitted with code 225 and zzh.b runs, c is removed from
                // handler d, cancelling any pending post made by j() or c().
                analytics.a.a(report, 225);
                zzh.b(analytics);
                analytics.d.removeCallbacks(analytics.c);
                return;
        }
    }

    @Override
    public final void j(Session session, boolean z) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh analytics = (zzh) this.target;
                analytics.d((CastSession) session);
                Objects.requireNonNull(analytics.f, "null reference");
                zzkt builder = analytics.b.b(analytics.f);
                // zzj.c receives the callback's boolean before the builder is finished into a
                // report.
                zzj.c(builder, z);
                zzku report = (zzku) builder.g();
                analytics.a.a(report, 227);
                zzh.b(analytics);
                Handler handler = analytics.d;
                Objects.requireNonNull(handler, "null reference");
                Runnable runnable = analytics.c;
                Objects.requireNonNull(runnable, "null reference");
                // 300000 ms is five minutes; c() posts the same delay, and f() removes it.
                handler.postDelayed(runnable, 300000L);
                return;
        }
    }

    @Override
    public final void n(Session session) {
    }

    @Override
    public final void m(Session session) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh analytics = (zzh) this.target;
                // A non-null analytics.f here means an analytics session is already held; only a
                // warning is logged, and e(session) runs anyway.
                if (analytics.f != null) {
                    Logger logger = zzh.g;
                    Log.w(logger.a,
                            logger.e("Start a session while there's already an active session. Create a new one.", new Object[0]));
                }
                analytics.e((CastSession) session);
                zzj $r2 = analytics.b;
                zzi $r3 = analytics.f;
                zzkt $r4 = $r2.b($r3);
                // Only when the session's h equals 1 is an extra event with value 17 folded into
                // the builder before the report goes out with code 221.
                if ($r3.h == 1) {
                    zzkl zza = zzkm.l($r4.k());
                    zza.k(17);
                    $r4.o((zzkm) zza.g());
                }
                zzku report = (zzku) $r4.g();
                analytics.a.a(report, 221);
                return;
        }
    }

    @Override
    public final void g(Session session, String str) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh analytics = (zzh) this.target;
                SharedPreferences preferences = analytics.e;
                // Three-way choice: keep the current analytics session if g(str) accepts it, else
                // restore one from SharedPreferences and keep it if g(str) accepts that, else
                // start a new one stamped with zzh.c() and str.
                if (analytics.g(str)) {
                    zzh.g.a("Use the existing ApplicationAnalyticsSession if it is available and valid.");
                    Objects.requireNonNull(analytics.f, "null reference");
                } else {
                    analytics.f = zzi.b(preferences);
                    if (analytics.g(str)) {
                        zzh.g.a("Use the restored ApplicationAnalyticsSession if it is valid.");
                        Objects.requireNonNull(analytics.f, "null reference");
                        // The static zzi.j is set one past the restored session's c; for example,
                        // a restored c of 41 makes it 42.
                        zzi.j = analytics.f.c + 1L;
                    } else {
                        zzh.g.a("The restored ApplicationAnalyticsSession is not valid, create a new one.");
                        analytics.f = zzi.a();
                        analytics.f.a = zzh.c();
                        analytics.f.e = str;
                    }
                }
                Objects.requireNonNull(analytics.f, "null reference");
                zzkt builder = analytics.b.b(analytics.f);
                // Whichever session won, the report gets an event with value 10, and zzj.c is
                // called with true before submission under code 226.
                zzkl eventBuilder = zzkm.l(builder.k());
                eventBuilder.k(10);
                builder.o((zzkm) eventBuilder.g());
                zzj.c(builder, true);
                zzku report = (zzku) builder.g();
                analytics.a.a(report, 226);
                return;
        }
    }

    @Override
    public final void c(Session session, String str) {
        switch (this.mode) {
            case 0:
                return;
            default:
                zzh analytics = (zzh) this.target;
                analytics.d((CastSession) session);
                zzi analyticsSession = analytics.f;
                // The callback's string overwrites the session's e before the report is built from
                // that session.
                analyticsSession.e = str;
                zzku report = (zzku) analytics.b.b(analyticsSession).g();
                analytics.a.a(report, 222);
                zzh.b(analytics);
                Handler $r4 = analytics.d;
                Objects.requireNonNull($r4, "null reference");
                Runnable $r2 = analytics.c;
                Objects.requireNonNull($r2, "null reference");
                // This is the same five-minute post as in j(), and in both zzh.b runs first.
                $r4.postDelayed($r2, 300000L);
                return;
        }
    }
}
