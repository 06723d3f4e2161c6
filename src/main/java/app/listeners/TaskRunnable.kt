/*
 * Wraps many small jobs in one Runnable. Each job is picked by an integer kind and given two
 * untyped slots. When run, it casts the slots back to the types fixed by the constructor that
 * chose the kind. Public constructors are overloaded by argument type, so the caller's argument
 * types alone decide the behaviour; the private primary constructor and the init block only store
 * the three values. Most kinds are short UI actions: launching a live stream, setting a label,
 * showing a toast, reflecting VPN status, or shifting a player position and rearming a delayed
 * runnable. Kind 2 instead blocks its thread, polling for a speed-test server list and then
 * driving ping, download and upload tests in a sleep loop, so it needs a worker thread.
 */
package app.listeners

import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.super4k.R
import core.TrackSource
import com.skyfishjy.library.RippleBackground
import java.text.DecimalFormat
import app.core.AppUtils
import app.core.CustomToast
import app.core.LoadingDialog
import app.core.launchLivePlayer
import app.myplayer.MoviePlayerRunnable
import app.player.ErrorRetryRunnable
import app.player.StreamLiveRunnable
import app.player.StreamPlayerRunnable
import app.speedtest.DownloadTest
import app.speedtest.PingTest
import app.speedtest.SpeedTestTaskModel
import app.speedtest.UploadTest
import app.state.VpnStatus
import vpn.connection.VpnConnectionManager
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

/**
 * The primary constructor is private, so the kind can only be one of the values hard-wired into
 * the secondary constructors below; run() trusts that pairing and casts without checks, so a
 * mismatched kind and slot type would throw ClassCastException.
 */
class TaskRunnable private constructor(kind: Int, target: Any?, argument: Any?) : Runnable {
    /**
     * Selects the branch in run(); set once in init and never changed, so a given instance always
     * does the same job each time it runs.
     */
    val kind: Int
    /**
     * Holds the first constructor argument, whose real type depends on kind: an activity for most
     * kinds, a TrackSource or IJKPlayerVOD for the seek kinds, a status String for kind 8, a
     * VpnConnectionManager for kind 23; argument holds the second.
     */
    val target: Any?
    val argument: Any?
    override fun run() {
        // Kinds 0 to 9 have their own branches. Only the VpnConnectionManager constructor uses
        // 23, which falls to the else branch.
        when (kind) {
            // Uses the model's streamId and the literal "live" as the player arguments. The shared
            // loading dialog is dismissed only after launchLivePlayer returns, so it stays visible
            // during the launch call.
            0 -> {
                val dashboardActivity: DashboardActivity = target as DashboardActivity
                val streamDataModel: StreamDataModel = argument as StreamDataModel
                launchLivePlayer(dashboardActivity, streamDataModel, streamDataModel.streamId, "live")
                LoadingDialog.dismissLoading()
            }
            1 -> {
                val importM3uActivity: ImportM3uActivity = target as ImportM3uActivity
                val type: String = argument as String
                // Writes the given text into the tvLoading view; as a view update, this kind is
                // meant to be posted to the UI thread.
                importM3uActivity.findViewById<TextView>(R.id.tvLoading).setText(
                    type
                )
            }
            // Kind 2 runs the full speed test. It sleeps and loops, and it reaches the UI only
            // through runOnUiThread, so it must not run on the main thread.
            2 -> {
                val speedTestActivity: SpeedTestActivity = target as SpeedTestActivity
                val format: DecimalFormat = argument as DecimalFormat
                // Status 0 is posted before any waiting, so the screen changes state even if the
                // server list never arrives.
                speedTestActivity.runOnUiThread(
                    SpeedTestStatusRunnable(
                        speedTestActivity,
                        0
                    )
                )
                // Polls up to 600 times for the server list before giving up
                var property = 600
                // speedTestTask is reread on every pass, so a task assigned by another thread
                // while this loop waits is picked up. Once isLoaded is true, the loop is never
                // left by the countdown, because every exit from the test loop below is a return.
                do {
                    val speedTestTaskModel: SpeedTestTaskModel? = speedTestActivity.speedTestTask
                    if (speedTestTaskModel!!.isLoaded) {
                        val serverUrls = speedTestTaskModel.serverUrls
                        val serverDetails = speedTestTaskModel.serverDetails
                        val latitude = speedTestTaskModel.latitude
                        val longitude = speedTestTaskModel.longitude
                        var closestIndex = 0
                        // Starting value for the nearest-distance search, in the metres returned
                        // by Location.distanceTo; a server at this distance or farther can never
                        // be chosen.
                        var minDistance = 1.9349458E7
                        var closestDistance = 0.0
                        // Picks the nearest server whose host is not in the excluded set
                        for (index in serverUrls.keys) {
                            // Element 5 of a server's detail list is compared against seenHosts; a
                            // server whose entry is in that set is skipped entirely.
                            if (!speedTestActivity.seenHosts!!.contains(serverDetails[index]!![5])) {
                                val location = Location("Source")
                                location.latitude = latitude
                                location.longitude = longitude
                                val details = serverDetails[index]
                                val location2 = Location("Dest")
                                // Elements 0 and 1 of the detail list are parsed as latitude and
                                // longitude; a non-numeric value throws NumberFormatException and
                                // ends this run.
                                location2.latitude = details!![0].toDouble()
                                location2.longitude = details[1].toDouble()
                                val distanceTo = location.distanceTo(location2).toDouble()
                                // Strict comparison: on a tie the server met first in key order
                                // wins. Example: distances 500000 and 300000 give the second
                                // index; a later 300000 would not replace it.
                                if (minDistance > distanceTo) {
                                    closestIndex = index
                                    minDistance = distanceTo
                                    // closestDistance only changes together with minDistance, so
                                    // it stays 0.0 when no server qualified.
                                    closestDistance = minDistance
                                }
                            }
                        }
                        // If every server was excluded or none existed, closestIndex keeps its
                        // default 0. The run then goes on with whatever entry sits at key 0, and
                        // stops with status 3 only if no such entry exists.
                        val serverUrl = serverUrls[closestIndex]
                        val closestDetails = serverDetails[closestIndex]
                        if (closestDetails == null) {
                            speedTestActivity.runOnUiThread(SpeedTestStatusRunnable(speedTestActivity, 3))
                            return
                        }
                        // HostLocationTask gets the chosen server's details and distance so it can
                        // show them before any test starts.
                        speedTestActivity.runOnUiThread(
                            HostLocationTask(
                                speedTestActivity,
                                closestDetails,
                                closestDistance
                            )
                        )
                        // Three renderers are built for the ping, download and upload charts with
                        // the same colours, line width and hidden labels; only the ping chart
                        // enables panning, the other two disable it.
                        val linearLayout =
                            speedTestActivity.findViewById<View>(R.id.ping) as LinearLayout
                        val xYSeriesRenderer = XYSeriesRenderer()
                        val fillOutsideLine =
                            XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL)
                        fillOutsideLine.color = Color.parseColor("#4d5a6a")
                        xYSeriesRenderer.addFillOutsideLine(fillOutsideLine)
                        xYSeriesRenderer.setDisplayChartValues(false)
                        xYSeriesRenderer.setShowLegendItem(false)
                        xYSeriesRenderer.color = Color.parseColor("#04D9F5")
                        xYSeriesRenderer.lineWidth = 5.0f
                        val xYMultipleSeriesRenderer = XYMultipleSeriesRenderer()
                        xYMultipleSeriesRenderer.xLabels = 0
                        xYMultipleSeriesRenderer.yLabels = 0
                        xYMultipleSeriesRenderer.isZoomEnabled = false
                        xYMultipleSeriesRenderer.xAxisColor = Color.parseColor("#647488")
                        xYMultipleSeriesRenderer.yAxisColor = Color.parseColor("#2F3C4C")
                        xYMultipleSeriesRenderer.setPanEnabled(true, true)
                        xYMultipleSeriesRenderer.setZoomButtonsVisible(false)
                        // An alpha of 0 makes the chart margins fully transparent, whatever the
                        // red channel is.
                        xYMultipleSeriesRenderer.marginsColor = Color.argb(0, 255, 0, 0)
                        xYMultipleSeriesRenderer.addSeriesRenderer(xYSeriesRenderer)
                        val linearLayout2 =
                            speedTestActivity.findViewById<View>(R.id.download) as LinearLayout
                        val xYSeriesRenderer2 = XYSeriesRenderer()
                        val fillOutsideLine2 =
                            XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL)
                        fillOutsideLine2.color = Color.parseColor("#4d5a6a")
                        xYSeriesRenderer2.addFillOutsideLine(fillOutsideLine2)
                        xYSeriesRenderer2.setDisplayChartValues(false)
                        xYSeriesRenderer2.color = Color.parseColor("#04D9F5")
                        xYSeriesRenderer2.setShowLegendItem(false)
                        xYSeriesRenderer2.lineWidth = 5.0f
                        val xYMultipleSeriesRenderer2 = XYMultipleSeriesRenderer()
                        xYMultipleSeriesRenderer2.xLabels = 0
                        xYMultipleSeriesRenderer2.yLabels = 0
                        xYMultipleSeriesRenderer2.isZoomEnabled = false
                        xYMultipleSeriesRenderer2.xAxisColor = Color.parseColor("#647488")
                        xYMultipleSeriesRenderer2.yAxisColor = Color.parseColor("#2F3C4C")
                        xYMultipleSeriesRenderer2.setPanEnabled(false, false)
                        xYMultipleSeriesRenderer2.setZoomButtonsVisible(false)
                        xYMultipleSeriesRenderer2.marginsColor = Color.argb(0, 255, 0, 0)
                        xYMultipleSeriesRenderer2.addSeriesRenderer(xYSeriesRenderer2)
                        val linearLayout3 =
                            speedTestActivity.findViewById<View>(R.id.upload) as LinearLayout
                        val xYSeriesRenderer3 = XYSeriesRenderer()
                        val fillOutsideLine3 =
                            XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL)
                        fillOutsideLine3.color = Color.parseColor("#4d5a6a")
                        xYSeriesRenderer3.addFillOutsideLine(fillOutsideLine3)
                        xYSeriesRenderer3.setDisplayChartValues(false)
                        xYSeriesRenderer3.color = Color.parseColor("#04D9F5")
                        xYSeriesRenderer3.setShowLegendItem(false)
                        xYSeriesRenderer3.lineWidth = 5.0f
                        val xYMultipleSeriesRenderer3 = XYMultipleSeriesRenderer()
                        xYMultipleSeriesRenderer3.xLabels = 0
                        xYMultipleSeriesRenderer3.yLabels = 0
                        xYMultipleSeriesRenderer3.isZoomEnabled = false
                        xYMultipleSeriesRenderer3.xAxisColor = Color.parseColor("#647488")
                        xYMultipleSeriesRenderer3.yAxisColor = Color.parseColor("#2F3C4C")
                        xYMultipleSeriesRenderer3.setPanEnabled(false, false)
                        xYMultipleSeriesRenderer3.setZoomButtonsVisible(false)
                        xYMultipleSeriesRenderer3.marginsColor = Color.argb(0, 255, 0, 0)
                        xYMultipleSeriesRenderer3.addSeriesRenderer(xYSeriesRenderer3)
                        // Hands the three chart containers to the UI thread before any samples are
                        // charted.
                        speedTestActivity.runOnUiThread(
                            MultiActionRunnable(
                                speedTestActivity,
                                linearLayout,
                                linearLayout2,
                                linearLayout3
                            )
                        )
                        // Sample lists grow by one value per loop pass while each test runs, and
                        // are passed whole to the chart task on every pass.
                        val pingValues = ArrayList<Double>()
                        val downloadValues = ArrayList<Double>()
                        val uploadValues = ArrayList<Double>()
                        // The ping target is element 6 of the chosen server's details, with any
                        // ":8080" removed, so the host is pinged without that port suffix.
                        val pingHost: String = closestDetails!![6].replace(":8080", "")
                        val pingTest = PingTest(pingHost, 6)
                        // Download base is the server URL without its last path segment
                        val downloadBase: String?
                        if (serverUrl == null) {
                            downloadBase = null
                        } else {
                            val split: List<String> = serverUrl.split("/")
                            // Example: "host/path/upload.php" splits into a last part
                            // "upload.php", leaving "host/path/" as the download base.
                            downloadBase = serverUrl.replace(split[split.size - 1], "")
                        }
                        val downloadTest =
                            DownloadTest(downloadBase)
                        val uploadTest = UploadTest(serverUrl)
                        // These local flags trail the tests' own isFinished values. They are
                        // copied only at the end of each pass, so each stage starts on the pass
                        // after the previous stage is seen finished.
                        var pingStarted = false
                        var pingFinished = false
                        var downloadStarted = false
                        var downloadFinished = false
                        var uploadStarted = false
                        var uploadFinished = false
                        // Runs ping, then download, then upload, reporting progress to the UI
                        while (true) {
                            // Each start call is guarded by its flag, so every test is started
                            // exactly once however many passes the loop makes.
                            if (!pingStarted) {
                                pingTest.start()
                                pingStarted = true
                            }
                            if (pingFinished && !downloadStarted) {
                                downloadTest.start()
                                downloadStarted = true
                            }
                            if (downloadFinished && !uploadStarted) {
                                uploadTest.start()
                                uploadStarted = true
                            }
                            // While ping runs, each pass takes one current reading, posts a
                            // progress result (mode 1) and redraws the ping chart (type 2). After
                            // it finishes, the final result (mode 0) is posted again on every
                            // later pass.
                            if (!pingFinished) {
                                pingValues.add(pingTest.currentPing)
                                speedTestActivity.runOnUiThread(
                                    PingResultRunnable(
                                        speedTestActivity,
                                        format,
                                        pingTest,
                                        1
                                    )
                                )
                                speedTestActivity.runOnUiThread(
                                    SpeedTestChartTask(
                                        pingValues,
                                        speedTestActivity,
                                        xYMultipleSeriesRenderer,
                                        linearLayout,
                                        2
                                    )
                                )
                            } else if (pingTest.averagePing == 0.0) {
                                // An average of exactly 0.0 is treated as a ping failure: it is
                                // only printed to stdout and no final ping result is posted, yet
                                // the download test still starts.
                                println("Ping error...")
                            } else {
                                speedTestActivity.runOnUiThread(
                                    PingResultRunnable(
                                        speedTestActivity,
                                        format,
                                        pingTest,
                                        0
                                    )
                                )
                            }
                            if (pingFinished) {
                                if (!downloadFinished) {
                                    // instantRate is sampled once per pass; that one value feeds
                                    // the chart list and the gauge angle, so both show the same
                                    // reading.
                                    val downloadRate = downloadTest.instantRate
                                    downloadValues.add(downloadRate)
                                    // The rate is mapped to an angle by rateToAngle and converted
                                    // by AppUtils.convertAngle. targetAngle is then set equal to
                                    // it after the progress runnable is posted, so both angle
                                    // fields match at the end of each pass.
                                    speedTestActivity.currentAngle =
                                        AppUtils.convertAngle(speedTestActivity.rateToAngle(downloadRate))
                                    speedTestActivity.runOnUiThread(
                                        DownloadSpeedRunnable(
                                            speedTestActivity,
                                            format,
                                            downloadTest,
                                            1
                                        )
                                    )
                                    speedTestActivity.targetAngle = speedTestActivity.currentAngle
                                    speedTestActivity.runOnUiThread(
                                        SpeedTestChartTask(
                                            downloadValues,
                                            speedTestActivity,
                                            xYMultipleSeriesRenderer2,
                                            linearLayout2,
                                            0
                                        )
                                    )
                                } else if (downloadTest.round(downloadTest.finalRate, 2) == 0.0) {
                                    // A final rate that round(..., 2) turns into 0.0 counts as a
                                    // download failure: it is printed only and no final download
                                    // result is posted, but the upload test still starts.
                                    println("Download error...")
                                } else {
                                    speedTestActivity.runOnUiThread(
                                        DownloadSpeedRunnable(
                                            speedTestActivity,
                                            format,
                                            downloadTest,
                                            0
                                        )
                                    )
                                }
                            }
                            if (downloadFinished) {
                                if (!uploadFinished) {
                                    // The upload follows the same pattern as the download, using
                                    // calculateInstantRate for the per-pass sample and chart type
                                    // 1.
                                    val uploadRate = uploadTest.calculateInstantRate()
                                    uploadValues.add(uploadRate)
                                    speedTestActivity.currentAngle =
                                        AppUtils.convertAngle(speedTestActivity.rateToAngle(uploadRate))
                                    speedTestActivity.runOnUiThread(
                                        UploadSpeedRunnable(
                                            speedTestActivity,
                                            format,
                                            uploadTest,
                                            1
                                        )
                                    )
                                    speedTestActivity.targetAngle = speedTestActivity.currentAngle
                                    speedTestActivity.runOnUiThread(
                                        SpeedTestChartTask(
                                            uploadValues,
                                            speedTestActivity,
                                            xYMultipleSeriesRenderer3,
                                            linearLayout3,
                                            1
                                        )
                                    )
                                } else if (uploadTest.round(uploadTest.finalRate, 2) == 0.0) {
                                    // As with download, a final rate that rounds to 0.0 is only
                                    // printed and no final upload result is posted.
                                    println("Upload error...")
                                } else {
                                    speedTestActivity.runOnUiThread(
                                        UploadSpeedRunnable(
                                            speedTestActivity,
                                            format,
                                            uploadTest,
                                            0
                                        )
                                    )
                                }
                            }
                            // The end check reads uploadTest.isFinished directly rather than the
                            // local flag. Since it runs before the flags are copied, ping and
                            // download must already have been seen finished on an earlier pass;
                            // status 1 is posted and run() returns.
                            if (pingFinished && downloadFinished && uploadTest.isFinished) {
                                speedTestActivity.runOnUiThread(
                                    SpeedTestStatusRunnable(
                                        speedTestActivity,
                                        1
                                    )
                                )
                                return
                            }
                            // Flags are copied after the display step, so a test that has just
                            // finished still gets one last progress pass before its final result
                            // is shown.
                            if (pingTest.isFinished) {
                                pingFinished = true
                            }
                            if (downloadTest.isFinished) {
                                downloadFinished = true
                            }
                            if (uploadTest.isFinished) {
                                uploadFinished = true
                            }
                            // Ping is started at the top of every pass, so this condition is true
                            // only after ping has finished: passes sleep 300 ms while ping runs
                            // and 100 ms afterwards.
                            if (!pingStarted || pingFinished) {
                                try {
                                    Thread.sleep(100)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                            } else {
                                try {
                                    Thread.sleep(300)
                                } catch (e2: InterruptedException) {
                                    e2.printStackTrace()
                                }
                            }
                        }
                    }
                    // This countdown runs only while the task is missing or not loaded. At 100 ms
                    // per pass, 600 passes give the list roughly 60 seconds to arrive.
                    property--
                    try {
                        Thread.sleep(100)
                    } catch (e3: InterruptedException) {
                        e3.printStackTrace()
                    }
                } while (property > 0)
                // Reached only when the list never loaded in time: status 2 is posted and the task
                // reference is cleared on this thread.
                speedTestActivity.runOnUiThread(SpeedTestStatusRunnable(speedTestActivity, 2))
                speedTestActivity.speedTestTask = null
            }
            // Kinds 3, 4, 5, 6 and 9 share one pattern: move the player by the activity's offset,
            // clamped at zero, then restart a single 3-second delayed runnable on the activity's
            // handler.
            3 -> {
                val trackSource: TrackSource = target as TrackSource
                val externalVideoPlayerActivity: ExternalVideoPlayerActivity =
                    argument as ExternalVideoPlayerActivity
                // Example: position 5000 with offset -8000 sums to -3000, which is not above zero,
                // so the player seeks to 0; a sum of exactly 0 also takes the else branch and
                // seeks to 0.
                if (trackSource.currentPosition + externalVideoPlayerActivity.seekOffset > 0) {
                    trackSource.seekTo(trackSource.currentPosition + externalVideoPlayerActivity.seekOffset)
                } else {
                    trackSource.seekTo(0)
                }
                // removeCallbacksAndMessages(null) drops every pending runnable and message on
                // that handler. Each seek therefore restarts the 3-second timer instead of
                // stacking several delayed runs.
                if (externalVideoPlayerActivity.hideHandler != null) {
                    externalVideoPlayerActivity.hideHandler!!.removeCallbacksAndMessages(null)
                }
                if (externalVideoPlayerActivity.hideHandler != null) {
                    // The null check is repeated because the handler field is read again; if it is
                    // null, no delayed runnable is scheduled and the seek still takes effect.
                    externalVideoPlayerActivity.hideHandler!!.postDelayed(
                        ErrorRetryRunnable(externalVideoPlayerActivity, 1),
                        3000
                    )
                }
            }
            // Same clamp-and-rearm steps as kind 3, using nowHandler and a StreamLiveRunnable with
            // code 3.
            4 -> {
                val trackSource2: TrackSource = target as TrackSource
                val streamLivePlayerActivity: StreamLivePlayerActivity =
                    argument as StreamLivePlayerActivity
                if (trackSource2.currentPosition + streamLivePlayerActivity.seekOffset > 0) {
                    trackSource2.seekTo(trackSource2.currentPosition + streamLivePlayerActivity.seekOffset)
                } else {
                    trackSource2.seekTo(0)
                }
                if (streamLivePlayerActivity.nowHandler != null) {
                    streamLivePlayerActivity.nowHandler!!.removeCallbacksAndMessages(null)
                }
                if (streamLivePlayerActivity.nowHandler != null) {
                    streamLivePlayerActivity.nowHandler!!.postDelayed(
                        StreamLiveRunnable(streamLivePlayerActivity, 3),
                        3000
                    )
                }
            }
            // Same steps using uiHandler and a StreamPlayerRunnable with code 1.
            5 -> {
                val trackSource3: TrackSource = target as TrackSource
                val streamPlayerActivity: StreamPlayerActivity = argument as StreamPlayerActivity
                if (trackSource3.currentPosition + streamPlayerActivity.seekOffset > 0) {
                    trackSource3.seekTo(trackSource3.currentPosition + streamPlayerActivity.seekOffset)
                } else {
                    trackSource3.seekTo(0)
                }
                if (streamPlayerActivity.uiHandler != null) {
                    streamPlayerActivity.uiHandler!!.removeCallbacksAndMessages(null)
                }
                if (streamPlayerActivity.uiHandler != null) {
                    streamPlayerActivity.uiHandler!!.postDelayed(
                        StreamPlayerRunnable(streamPlayerActivity, 1),
                        3000
                    )
                }
            }
            // Same steps on an IJKPlayerVOD instead of a TrackSource, using the movie activity's
            // uiHandler.
            6 -> {
                val iJKPlayerVOD: IJKPlayerVOD = target as IJKPlayerVOD
                val myMoviePlayerActivity: MyMoviePlayerActivity = argument as MyMoviePlayerActivity
                if (iJKPlayerVOD.currentPosition + myMoviePlayerActivity.seekOffset > 0) {
                    iJKPlayerVOD.seekTo(iJKPlayerVOD.currentPosition + myMoviePlayerActivity.seekOffset)
                } else {
                    iJKPlayerVOD.seekTo(0)
                }
                if (myMoviePlayerActivity.uiHandler != null) {
                    myMoviePlayerActivity.uiHandler!!.removeCallbacksAndMessages(null)
                }
                if (myMoviePlayerActivity.uiHandler != null) {
                    myMoviePlayerActivity.uiHandler!!.postDelayed(
                        MoviePlayerRunnable(myMoviePlayerActivity, 1),
                        3000
                    )
                }
            }
            // Shows the message through CustomToast with the values 3000 and 3 passed as they
            // stand.
            7 -> CustomToast.makeCustomToast(target as Activity, argument as String, 3000, 3).show()
            8 -> {
                // In this kind the status string sits in target and the activity in argument, the
                // reverse of the kind 23 layout.
                val status: String? = target as String?
                val vPNConnectActivity: VPNConnectActivity = argument as VPNConnectActivity
                // The status line is updated only for a non-null, non-empty status, shown as the
                // localized status label, " : ", then the raw status text.
                if (status != null && status.isNotEmpty()) {
                    val statusText = vPNConnectActivity.getString(R.string.status) + " : " + status
                    val textView = vPNConnectActivity.findViewCached<View>(R.id.tvStatus) as TextView?
                    textView?.text = statusText
                }
                // A null status or one not listed below matches no branch, so only the status line
                // may change and the connection flags keep their values.
                when (status) {
                    // Credential prompts also notify the VPN connector
                    "USER_VPN_PASSWORD", "Need Username and Password" -> {
                        // Credential prompts mark the connection down both on the activity and in
                        // the shared VpnStatus, reset the button to connect, stop the ripple, and
                        // then call requestCredentials if a connector exists.
                        vPNConnectActivity.isConnected = false
                        VpnStatus.isConnected = false
                        val button = vPNConnectActivity.findViewCached<View>(R.id.btn_positive) as Button?
                        button?.text = vPNConnectActivity.getString(R.string.connect)
                        val rippleBackground =
                            vPNConnectActivity.findViewCached<View>(R.id.pulsator) as RippleBackground?
                        rippleBackground?.stopRippleAnimation()
                        vPNConnectActivity.vpnConnector?.requestCredentials()
                    }
                    "CONNECTED" -> {
                        // CONNECTED sets only the activity's flag here; the shared VpnStatus flag
                        // is set in the kind 23 branch instead.
                        vPNConnectActivity.isConnected = true
                        val rippleBackground2 =
                            vPNConnectActivity.findViewCached<View>(R.id.pulsator) as RippleBackground?
                        rippleBackground2?.stopRippleAnimation()
                        val positiveButton = vPNConnectActivity.findViewCached<View>(R.id.btn_positive) as Button?
                        positiveButton?.text = vPNConnectActivity.getString(R.string.disconnect)
                    }
                    "Not running", "AUTH_FAILED", "Exiting", "NOPROCESS", "USER_VPN_PERMISSION", "FAILED" -> {
                        // Each terminal or failure status clears both connection flags and puts
                        // the UI back in its connect state.
                        vPNConnectActivity.isConnected = false
                        VpnStatus.isConnected = false
                        val positiveButton2 = vPNConnectActivity.findViewCached<View>(R.id.btn_positive) as Button?
                        positiveButton2?.text = vPNConnectActivity.getString(R.string.connect)
                        val rippleBackground3 =
                            vPNConnectActivity.findViewCached<View>(R.id.pulsator) as RippleBackground?
                        rippleBackground3?.stopRippleAnimation()
                    }
                }
            }
            9 -> {
                val trackSource4: TrackSource = target as TrackSource
                val filePlayerActivity: FilePlayerActivity = argument as FilePlayerActivity
                if (trackSource4.currentPosition + filePlayerActivity.seekDelta > 0) {
                    trackSource4.seekTo(trackSource4.currentPosition + filePlayerActivity.seekDelta)
                } else {
                    trackSource4.seekTo(0)
                }
                if (filePlayerActivity.uiHandler != null) {
                    filePlayerActivity.uiHandler!!.removeCallbacksAndMessages(null)
                }
                if (filePlayerActivity.uiHandler != null) {
                    filePlayerActivity.uiHandler!!.postDelayed(
                        androidx.appcompat.widget.PostedRunnable(filePlayerActivity),
                        3000
                    )
                }
            }
            else -> {
                // Only kind 23 reaches here. It casts without checks, so any other unhandled kind
                // would fail with ClassCastException.
                val vpnConnectionManager: VpnConnectionManager = target as VpnConnectionManager
                val status: String = argument as String
                // CONNECTED sets the shared flag before notifying the manager, so code reacting to
                // onConnectionChanged(true) already sees VpnStatus.isConnected as true.
                if (status == "CONNECTED") {
                    Log.e("status", "connected")
                    VpnStatus.isConnected = true
                    vpnConnectionManager.onConnectionChanged(true)
                }
                // AUTH_FAILED shows a short toast and reports the connection as down, but leaves
                // VpnStatus.isConnected unchanged; every other status is ignored by this branch.
                if (status == "AUTH_FAILED") {
                    Toast.makeText(
                        vpnConnectionManager.context,
                        "Wrong Username or Password!",
                        Toast.LENGTH_SHORT
                    ).show()
                    vpnConnectionManager.onConnectionChanged(false)
                }
            }
        }
    }

    /**
     * Kind 7. Kotlin picks the most specific constructor that fits, so a call whose first argument
     * is statically an ImportM3uActivity with a String gets kind 1, not this one.
     */
    constructor(activity: Activity?, message: String) : this(7, activity, message)

    /**
     * Kind 0; the activity may be null at construction but is cast to a non-null type in run(), so
     * a null there throws when the runnable executes.
     */
    constructor(activity: DashboardActivity?, streamDataModel: StreamDataModel) : this(
        0,
        activity,
        streamDataModel
    )

    constructor(importM3uActivity: ImportM3uActivity?, type: String) : this(
        1,
        importM3uActivity,
        type
    )

    /**
     * Kind 2; the DecimalFormat is passed on to every result runnable to format ping and rate
     * values.
     */
    constructor(speedTestActivity: SpeedTestActivity?, decimalFormat: DecimalFormat) : this(
        2,
        speedTestActivity,
        decimalFormat
    )

    /**
     * Kind 6 pairs a player with its activity.
     */
    constructor(iJKPlayerVOD: IJKPlayerVOD?, myMoviePlayerActivity: MyMoviePlayerActivity) : this(
        6,
        iJKPlayerVOD,
        myMoviePlayerActivity
    )

    /**
     * Kind 8 stores the status first and the activity second; the (VpnConnectionManager, String)
     * overload below keeps the opposite order.
     */
    constructor(connectStatus: String?, vPNConnectActivity: VPNConnectActivity) : this(
        8,
        connectStatus,
        vPNConnectActivity
    )

    /**
     * Kind 23 is outside 0 to 9, so it runs the else branch.
     */
    constructor(vpnConnectionManager: VpnConnectionManager, status: String) : this(
        23,
        vpnConnectionManager,
        status
    )




    /**
     * Kinds 3, 4, 5 and 9 all take a TrackSource first; the activity type alone selects the kind.
     */
    constructor(trackSource: TrackSource, externalVideoPlayerActivity: ExternalVideoPlayerActivity) : this(
        3,
        trackSource,
        externalVideoPlayerActivity
    )

    constructor(
        trackSource: TrackSource,
        streamLivePlayerActivity: StreamLivePlayerActivity
    ) : this(
        4,
        trackSource,
        streamLivePlayerActivity
    )

    constructor(trackSource: TrackSource, streamPlayerActivity: StreamPlayerActivity) : this(
        5,
        trackSource,
        streamPlayerActivity
    )

    constructor(trackSource: TrackSource, filePlayerActivity: FilePlayerActivity) : this(
        9,
        trackSource,
        filePlayerActivity
    )











    /**
     * The properties have no initializers, so this block is where they are first assigned. Nothing
     * reads them during construction, so its place at the end of the class body does not matter.
     */
    init {
        this.kind = kind
        this.target = target
        this.argument = argument
    }
}
