package barton.edu.app.databinding

import android.view.View

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Binding of layout/layout_forgot_password; it binds no variables, only the root view.
 */
class LayoutForgotPasswordBindingImpl(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root)
