/*
 * A Parcelable lesson record holding its teacher, assistant, students and time, so a Lesson can
 * travel in an Intent or Bundle. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order, so a new field must be added to both at matching positions.
 */
package barton.edu.app.model

import android.os.Parcel
import android.os.Parcelable

class Lesson() : Parcelable {
    var id = 0
    var name: String? = null
    var teacher: User? = null
    var ta: User? = null
    var students: List<User>? = null
    var time: Long = 0

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        teacher = parcel.readParcelable(User::class.java.classLoader)
        ta = parcel.readParcelable(User::class.java.classLoader)
        // When writeTypedList was given a null list, createTypedArrayList returns null, so a null
        // students list stays null.
        students = parcel.createTypedArrayList(User.CREATOR)
        time = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeParcelable(teacher, flags)
        parcel.writeParcelable(ta, flags)
        parcel.writeTypedList(students)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Lesson> {
        override fun createFromParcel(parcel: Parcel): Lesson {
            return Lesson(parcel)
        }

        override fun newArray(size: Int): Array<Lesson?> {
            return arrayOfNulls(size)
        }
    }
}
