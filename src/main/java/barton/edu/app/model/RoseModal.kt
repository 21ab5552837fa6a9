/*
 * Id and rose count, both defaulting to zero when omitted.
 */
package barton.edu.app.model

class RoseModal(var id:Int = 0,
                var rose:Int = 0)
