package barton.edu.app.databinding

import android.view.View

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Binding of layout/course_file_list_row; it binds no variables, only the root view.
 */
class CourseFileListRowBindingImpl(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root)
