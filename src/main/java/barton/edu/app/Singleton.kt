/*
 * Holds mutable app-wide state in lateinit fields; reading any before assignment throws.
 */
package barton.edu.app

import barton.edu.app.model.Lesson
import barton.edu.app.model.LessonHistory
import barton.edu.app.model.User

object Singleton {
    lateinit var user: User
    lateinit var lesson: Lesson
    lateinit var lessonHistory: LessonHistory
    lateinit var orderId: String
    lateinit var orderStatus: String
}
