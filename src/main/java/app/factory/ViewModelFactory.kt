/*
 * Hands the one StreamDao to VelbeTorViewModel or ImportViewModel, whichever is requested; any
 * other class throws IllegalArgumentException.
 */
package app.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.database.StreamDao
import app.velbetor.ImportViewModel
import app.velbetor.VelbeTorViewModel

/**
 * Builds the view models that read through a StreamDao.
 */
class ViewModelFactory(private val repository: StreamDao) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom also matches a request for a supertype such as ViewModel itself, which
        // gets VelbeTorViewModel as the first case checked.
        modelClass.isAssignableFrom(VelbeTorViewModel::class.java) -> VelbeTorViewModel(repository) as T
        modelClass.isAssignableFrom(ImportViewModel::class.java) -> ImportViewModel(repository) as T
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
