/*
 * Exposes one fixed placeholder text as LiveData; SendFragment creates this model without ever
 * reading it.
 */
package barton.edu.app.ui.send

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SendViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is send Fragment"
    }
    val text: LiveData<String> = _text
}
