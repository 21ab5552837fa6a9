/*
 * Holds a fixed placeholder string as LiveData, exposing it read-only through text while the
 * mutable copy stays private.
 */
package barton.edu.app.ui.balance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BalanceViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is slideshow Fragment"
    }
    val text: LiveData<String> = _text
}
