package com.ixrevan.sns.presentation.screen.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.presentation.base.Event
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A screen's view model; its progress and thrown errors are shown by SNSBaseFragment.
 */
abstract class SNSBaseViewModel : ViewModel() {
    protected val _showProgressLiveData = MutableLiveData<Boolean>()
    val showProgress: LiveData<Boolean> get() = _showProgressLiveData

    protected val _throwErrorActionLiveData = MutableLiveData<Event<Exception>>()
    val throwErrorAction: LiveData<Event<Exception>> get() = _throwErrorActionLiveData
}

/**
 * A property kept in the saved state under [key].
 */
class StateHandleNullableDelegate<T>(private val handle: SavedStateHandle, private val key: String) :
    ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = handle.get<T>(key)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        handle.set(key, value)
    }
}
