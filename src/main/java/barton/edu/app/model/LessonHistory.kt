/*
 * Record of one file posted to a class, made Parcelable so it can be passed through a Parcel.
 * writeToParcel writes nine values and the init block reads them back in exactly the same order
 * and types, so adding or moving a field means changing both places together. The companion object
 * is named CREATOR because Android rebuilds Parcelable instances through a static field of that
 * name.
 */
package barton.edu.app.model

import android.os.Parcel
import android.os.Parcelable

class LessonHistory(`in`: Parcel) : Parcelable {
    var id: Int = 0
    var className: String = ""
    var userName: String = ""
    var classId: Int = 0
    var userId: Int = 0
    var fileName: String = ""
    var fileUrl: String = ""
    var fileSize: Long = 0
    var postedOn: Long = 0


    init {
        this.id = `in`.readInt()
        // A null string read back here becomes the literal text "null", because toString is called
        // on the nullable result.
        this.className = `in`.readString().toString()
        this.userName = `in`.readString().toString()
        this.classId = `in`.readInt()
        this.userId = `in`.readInt()
        this.fileName = `in`.readString().toString()
        this.fileUrl = `in`.readString().toString()
        this.fileSize = `in`.readLong()
        this.postedOn = `in`.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.className)
        dest.writeString(this.userName)
        dest.writeInt(this.classId)
        dest.writeInt(this.userId)
        dest.writeString(this.fileName)
        dest.writeString(this.fileUrl)
        dest.writeLong(this.fileSize)
        dest.writeLong(this.postedOn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LessonHistory> {
        override fun createFromParcel(parcel: Parcel): LessonHistory {
            return LessonHistory(parcel)
        }

        override fun newArray(size: Int): Array<LessonHistory?> {
            return arrayOfNulls(size)
        }
    }
}
