/*
 * ViewModel over a StreamDao repository, exposing the loading and success LiveData that handleEpg
 * posts to.
 */
package app.velbetor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.StreamDao

class ImportViewModel(
    val repository: StreamDao
) : ViewModel() {

    @JvmField
    val loading = MutableLiveData<Boolean?>()
    val success = MutableLiveData<Boolean?>()

}
