/*
 * Pairs a text label with an integer id, both fixed after construction.
 */
package barton.edu.app.model

class Action(val label:String,val id:Int)
