/*
 * Holds one fixed placeholder string as read-only LiveData, which the lesson options fragment
 * obtains but never reads.
 */
package barton.edu.app.ui.lessonoptions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LessonOptionViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
