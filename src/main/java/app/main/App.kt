/*
 * Application subclass whose onCreate passes itself to Holder.instance.init.
 */
package app.main

import android.app.Application
import com.ayoubfletcher.protector.Holder

open class App : Application(){

    override fun onCreate() {
        super.onCreate()
        Holder.instance.init(this)
    }
}
